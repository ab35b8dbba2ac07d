// Stand-in for the xlink SDK's MyLog (io.xlink.wifi.sdk.util): its log helper.
package io.xlink.wifi.sdk.util;

import android.util.Log;

public class MyLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
