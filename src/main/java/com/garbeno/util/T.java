/*
 * Both methods build and show a short toast at once; resId must name a string resource.
 */
package com.garbeno.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示
 */
public class T {

	public static void showShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
