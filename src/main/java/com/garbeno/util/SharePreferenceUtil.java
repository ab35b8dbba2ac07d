/*
 * Wraps one preferences file chosen by name; each flag pairs a getter that supplies a default for
 * a never-written key with a setter that commits synchronously, so a read straight after a set
 * returns the new value.
 */
package com.garbeno.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户的应用设置：通知、声音、震动、横屏、自动下载
 */
public class SharePreferenceUtil {
	private static final String SHARED_KEY_NOTIFY = "shared_key_notify";
	/**
	 * The voice flag lives under the key shared_key_sound; changing any of these key strings makes
	 * previously saved choices read as their defaults.
	 */
	private static final String SHARED_KEY_VOICE = "shared_key_sound";
	private static final String SHARED_KEY_VIBRATE = "shared_key_vibrate";
	private static final String SHARED_KEY_CROSS = "shared_key_cross";
	private static final String SHARED_KEY_AUTOMATIC = "shared_key_automatic";

	private final SharedPreferences mSharedPreferences;

	/**
	 * Objects built with different names read and write separate files, so every place sharing
	 * these settings must pass the same name.
	 */
	public SharePreferenceUtil(Context context, String name) {
		mSharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	// 是否显示推送通知，默认显示
	public boolean isAllowPushNotify() {
		return mSharedPreferences.getBoolean(SHARED_KEY_NOTIFY, true);
	}

	public void setPushNotifyEnable(boolean isChecked) {
		mSharedPreferences.edit().putBoolean(SHARED_KEY_NOTIFY, isChecked).commit();
	}

	// 通知是否响铃，默认响铃
	public boolean isAllowVoice() {
		return mSharedPreferences.getBoolean(SHARED_KEY_VOICE, true);
	}

	public void setAllowVoiceEnable(boolean isChecked) {
		mSharedPreferences.edit().putBoolean(SHARED_KEY_VOICE, isChecked).commit();
	}

	// 通知是否震动，默认震动
	public boolean isAllowVibrate() {
		return mSharedPreferences.getBoolean(SHARED_KEY_VIBRATE, true);
	}

	public void setAllowVibrateEnable(boolean isChecked) {
		mSharedPreferences.edit().putBoolean(SHARED_KEY_VIBRATE, isChecked).commit();
	}

	// 横屏显示，默认关
	public boolean isSHARED_KEY_CROSS() {
		return mSharedPreferences.getBoolean(SHARED_KEY_CROSS, false);
	}

	public void setSHARED_KEY_CROSS(boolean isChecked) {
		mSharedPreferences.edit().putBoolean(SHARED_KEY_CROSS, isChecked).commit();
	}

	// 自动下载更新：true 仅 Wi-Fi，false 从不；默认仅 Wi-Fi
	public boolean isSHARED_KEY_Automatic() {
		return mSharedPreferences.getBoolean(SHARED_KEY_AUTOMATIC, true);
	}

	public void setSHARED_KEY_Automatic(boolean isChecked) {
		mSharedPreferences.edit().putBoolean(SHARED_KEY_AUTOMATIC, isChecked).commit();
	}
}
