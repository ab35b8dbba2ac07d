// Stand-in for the Pgyer crash service's PgyCrashManager (com.pgyersdk.crash). There is no crash
// server here: reported exceptions go to the log.
package com.pgyersdk.crash;

import android.content.Context;
import android.util.Log;

public class PgyCrashManager {
    private static final String TAG = "PgyCrashManager";

    /**
     * Installs no uncaught-exception handler, unlike Pgyer's register.
     */
    public static void register(Context context) {
        Log.i(TAG, "crash reports go to the log");
    }

    public static void reportCaughtException(Context context, Exception e) {
        Log.e(TAG, "caught exception", e);
    }
}
