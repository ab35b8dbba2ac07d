/*
 * Stores string properties in the application's private 'xtglobals' preferences file; commit
 * writes synchronously, so each call blocks until the value is saved.
 */
package com.garbeno.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtera.MyApp;

/**
 * 全局保存的属性（文件 xtglobals）
 */
public class XTGlobals {

	private static SharedPreferences getShared() {
		return MyApp.getApp().getSharedPreferences("xtglobals", Context.MODE_PRIVATE);
	}

	public static void setProperty(String key, String value) {
		getShared().edit().putString(key, value).commit();
	}

	public static void deleteProperty(String key) {
		getShared().edit().remove(key).commit();
	}
}
