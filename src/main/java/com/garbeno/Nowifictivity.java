/*
 * Keeps an iswifi flag refreshed in onResume and onRestart, so returning from system settings
 * re-checks the connection before the next tap. The Next button reads that flag and the
 * "device-type" extra, which defaults to 0 when absent, to pick the setup screen. It finishes this
 * screen when it proceeds. The Back button just finishes. The status bar is made translucent on
 * API 19 and above and tinted white.
 */
package com.garbeno;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.beltera.SmartplugActivity;
import com.calterel.R;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.NetUtils;
import com.garbeno.util.T;
import com.evtera.CloseActivityClass;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Shown when setup starts without Wi-Fi. Once Wi-Fi is on, it proceeds to SmartplugActivity for
 * the metering plug (type 2048) and to Smartlinkactivity for the others. Otherwise it opens
 * system settings.
 */
public class Nowifictivity extends SwipeBackActivity{
	private  Button btn_next;
	private Button back;
	/**
	 * Written only in onRestart and onResume; onResume runs after onCreate, so it is set before
	 * the first tap.
	 */
	private boolean iswifi;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nowifi);
		CloseActivityClass.activityList.add(this);
		initView();
		initEvent();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		// The tint is fixed white here rather than taken from the theme.
		tintManager.setStatusBarTintResource(R.color.white);
		
		setEdgeFromLeft();
	}
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	/**
	 * 返回界面刷新状态
	 */
	@Override
	protected void onRestart() {
		// Set before super.onRestart; the onResume that follows sets it again.
		iswifi = NetUtils.isWifiConnected(this);
		Log.i("onRestart", "" + iswifi);
		super.onRestart();
	}

	/**
	 * 界面获取焦点刷新状态
	 */
	@Override
	protected void onResume() {
		super.onResume();
		iswifi = NetUtils.isWifiConnected(this);
		Log.i("onResume", "" + iswifi);
	}

	private void initEvent() {
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (iswifi) {
					Intent intent = new Intent(Nowifictivity.this, Smartlinkactivity.class);
					// The metering plug (type 2048) has its own setup, as on the intro screen.
					if (getIntent().getIntExtra("device-type", 0) == 2048) {
						intent.setClass(Nowifictivity.this, SmartplugActivity.class);
					}
					startActivity(intent);
					// Finishing keeps this screen out of the back stack, so going back from setup
					// skips it.
					finish();
				} else {
					T.showToast(Nowifictivity.this, getResources().getString(R.string.PleasesetWIFI));
					// API 11 and later open the main settings screen, older versions the wireless
					// settings. On return, onRestart and onResume re-read the flag, so the next
					// tap can proceed.
					if (Build.VERSION.SDK_INT > 10) {
						startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
					} else {
						startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
					}
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Unlike the back key, this closes without a custom transition.
				finish();
			}
		});
		
		
	}
	private void initView() {
		btn_next = (Button) findViewById(R.id.btn_nextnowifi);
		back = (Button) findViewById(R.id.btn_onwifi);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key closes the screen, with a slide-out transition.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
