/*
 * A singleton that puts itself in front of whatever default uncaught-exception handler existed
 * when init first ran, logs each crash and passes it on. The language checks do not touch that
 * path and only read a context's locale.
 */
package com.garbeno.util;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

/**
 * UncaughtException处理类：记录未捕获的异常后交给原来的处理器；另外按系统语言判断界面用哪种文字。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static final CrashHandler INSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * 把本处理器设为默认处理器（已经是时不再设置），返回处理器
	 */
	public static CrashHandler init(Context context) {
		synchronized (INSTANCE) {
			// Only the first non-null context is kept, as its application context.
			if (INSTANCE.mContext == null && context != null) {
				INSTANCE.mContext = context.getApplicationContext();
			}
			Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
			// Skipping when already installed keeps mDefaultHandler from pointing at this
			// instance, which would make uncaughtException call itself without end.
			if (current != INSTANCE) {
				INSTANCE.mDefaultHandler = current;
				Thread.setDefaultUncaughtExceptionHandler(INSTANCE);
			}
		}
		return INSTANCE;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		// With no earlier handler the crash is only logged.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 系统语言是否为中文
	 */
	public boolean isZh(Context context) {
		return "zh".equals(getLocale(context).getLanguage());
	}

	/**
	 * 系统语言是否为波兰语
	 */
	public boolean isPL(Context context) {
		return "pl".equals(getLocale(context).getLanguage());
	}

	private static Locale getLocale(Context context) {
		Locale locale = null;
		if (context != null) {
			locale = context.getResources().getConfiguration().locale;
		}
		// A null context or a missing locale falls back to the JVM default.
		return locale != null ? locale : Locale.getDefault();
	}
}
