/*
 * Both methods open the same private file and choose the typed accessor from the runtime type of
 * the value passed in, so a key must be read with a default of the type it was written with.
 */
package com.garbeno.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按值的类型存取设置（文件 share_data）
 */
public class SPUtils {
	public static final String FILE_NAME = "share_data";

	/**
	 * 存入 String、Integer、Boolean、Float 或 Long；其它类型按 toString 存
	 */
	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			// null and unlisted types land here, so null is stored as the string "null".
			editor.putString(key, String.valueOf(object));
		}
		editor.commit();
	}

	/**
	 * 按默认值的类型读取；没有存过时返回默认值
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		if (defaultObject instanceof String) {
			return sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			// Reading a key saved as a String with an Integer default throws ClassCastException.
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		// With a null or unlisted default the raw stored value comes back, or the default when the
		// key is absent.
		return sp.contains(key) ? sp.getAll().get(key) : defaultObject;
	}
}
