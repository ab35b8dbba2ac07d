/*
 * Keeps at most one Toast in a static field shared by the whole app. cancelToast cancels it if
 * present and always clears the reference.
 */
package com.brirevel.network;

import android.widget.Toast;

/**
 * Holds the toast on show, so a screen that closes can cancel it.
 */
public class ToastMaster {
	private static Toast sToast = null;

	private ToastMaster() {
	}

	public static void cancelToast() {
		if (sToast != null) {
			sToast.cancel();
		}
		sToast = null;
	}
}
