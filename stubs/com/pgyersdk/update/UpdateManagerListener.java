// Stand-in for the Pgyer update service's UpdateManagerListener (com.pgyersdk.update): the answer
// of an update check, with helpers to read it and fetch the new version.
package com.pgyersdk.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pgyersdk.javabean.AppBean;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpdateManagerListener {
    /** result: {"downloadURL": ...}. */
    public abstract void onUpdateAvailable(String result);

    public abstract void onNoUpdateAvailable();

    public static AppBean getAppBeanFromString(String result) {
        try {
            return new AppBean(new JSONObject(result).optString("downloadURL"));
        } catch (JSONException e) {
            return new AppBean("");
        }
    }

    /** Hands the download of the new version to the system. */
    public static void startDownloadTask(Activity activity, String downloadURL) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadURL)));
    }
}
