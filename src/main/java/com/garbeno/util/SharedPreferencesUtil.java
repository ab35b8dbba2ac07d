/*
 * All four accessors go through getShared, which creates the MyApp field on first use and reuses
 * it afterwards, so values written here are visible to other code reading that field.
 */
package com.garbeno.util;

import android.app.Activity;
import android.content.SharedPreferences;

import com.evtera.MyApp;

/**
 * 登录信息（appId、authKey）的存取，使用 MyApp.sharedPreferences（文件 XlinkOfficiaDemo）
 */
public class SharedPreferencesUtil {

	private static SharedPreferences getShared() {
		if (MyApp.sharedPreferences == null) {
			MyApp.sharedPreferences = MyApp.getApp().getSharedPreferences("XlinkOfficiaDemo",
					Activity.MODE_PRIVATE);
		}
		return MyApp.sharedPreferences;
	}

	public static void keepShared(String key, String value) {
		getShared().edit().putString(key, value).commit();
	}

	public static void keepShared(String key, int value) {
		getShared().edit().putInt(key, value).commit();
	}

	/**
	 * 没有存过时为 0
	 */
	public static int queryIntValue(String key) {
		// A key saved with the String overload must be read with queryValue; reading it here
		// throws ClassCastException.
		return getShared().getInt(key, 0);
	}

	public static String queryValue(String key, String defvalue) {
		return getShared().getString(key, defvalue);
	}
}
