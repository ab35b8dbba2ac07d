/*
 * Opens a URL in an app that can browse it.
 */
package com.garbeno.http;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 用浏览器打开网址
 */
public class Open_Url {

	public static void startBrower(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		// Starting an activity from outside an Activity without FLAG_ACTIVITY_NEW_TASK throws, so
		// the flag is added only for non-Activity contexts. If no app can handle the intent, the
		// URL itself is shown as a toast.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			XlinkUtils.shortTips(url);
		}
	}
}
