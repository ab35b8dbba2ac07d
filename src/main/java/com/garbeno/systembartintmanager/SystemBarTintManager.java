/*
 * Two switches gate two colour setters: a bar is coloured only if its switch was turned on before
 * the setter is called and the device runs Lollipop or later; otherwise the call does nothing and
 * the window is left as it was.
 */
package com.garbeno.systembartintmanager;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏与导航栏着色
 */
public class SystemBarTintManager {
	private final Activity mActivity;
	private boolean mStatusBarTintEnabled;
	private boolean mNavBarTintEnabled;

	public SystemBarTintManager(Activity activity) {
		mActivity = activity;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintEnabled = enabled;
	}

	public void setNavigationBarTintEnabled(boolean enabled) {
		mNavBarTintEnabled = enabled;
	}

	/**
	 * 状态栏设为颜色资源 res 的颜色（需先启用着色）
	 */
	public void setStatusBarTintResource(int res) {
		if (!mStatusBarTintEnabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		Window window = prepareWindow();
		// A translucent status bar ignores setStatusBarColor, so that flag is cleared first.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.setStatusBarColor(mActivity.getResources().getColor(res));
	}

	/**
	 * 导航栏设为颜色资源 res 的颜色（需先启用着色）
	 */
	public void setNavigationBarTintResource(int res) {
		if (!mNavBarTintEnabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		Window window = prepareWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		window.setNavigationBarColor(mActivity.getResources().getColor(res));
	}

	private Window prepareWindow() {
		Window window = mActivity.getWindow();
		// Bar colours set on the window only take effect once the window draws the system bar
		// backgrounds itself.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		return window;
	}
}
