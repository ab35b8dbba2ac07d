/*
 * Sets a night light's on-duration, in minutes and seconds, on the Zigbee gateway that
 * Zigbee_Activity.getMac() names. onCreate registers a receiver for pipe broadcasts and then sends
 * a read request. Replies from that MAC reach lightTime, which moves the wheels and records the
 * two enable flags. The OK button turns the wheels into seconds and sends them with the flags as
 * last read, then closes the screen. The receiver stays registered until onDestroy.
 */
package com.garbeno.zigbee;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.calterel.R;
import com.garbeno.http.Constants;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.ZgwManage;
import com.garbeno.smarplug.time.NumericWheelAdapter;
import com.garbeno.smarplug.time.WheelView;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.btn.FButton;
import com.evtera.CloseActivityClass;

import java.io.UnsupportedEncodingException;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小夜灯自定义亮灯时长（分、秒）。
 * 先读网关设置得到当前时长与两个使能，确定时与预设时长一样用 SetZigbeeGW_light_time 写入网关；
 * 网关的回报由 Zigbee_Night_light_Set 的 defence() 读取。
 */
public class Zigbee_Custom_time extends SwipeBackActivity {
	private ImageButton imgback;
	private FButton btn_ok;
	private WheelView mins, secs;
	/**
	 * Both flags stay false until a reply carries lgenable or lgenable_door, so pressing OK before
	 * any reply sends both as 0.
	 */
	private boolean isenable;
	private boolean iswdoorenable;

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts from other devices are dropped by the MAC check below, so only this
			// gateway's replies move the wheels.
			String mac = intent.getStringExtra("device-mac");
			if (action.equals(Constants.BROADCAST_RECVPIPE) || action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
				byte[] data = intent.getByteArrayExtra("data");
				try {
					// Decodes the raw pipe bytes as UTF-8 text for the JSON parser in lightTime;
					// the encoding exception is only printed.
					String res = new String(data, "UTF-8");
					// The stored MAC is the receiver of equals, so a broadcast without a
					// device-mac extra simply does not match.
					if (Zigbee_Activity.getMac().equals(mac)) {
						lightTime(res);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zigbee_custom_time);
		CloseActivityClass.activityList.add(this);
		init();
		ineven();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		// Registered before the read request is sent, so the gateway's reply cannot arrive while
		// no receiver is listening.
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		// 读取当前的亮灯时长与使能
		String GetV = ZigbeeGW.Get_ZigbeeGW(ZigbeeGW.ZIGBEE, "");
		ZgwManage.getInstance().sendData(GetV, null, Zigbee_Activity.getMac());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.tatten_bg);
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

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

	private void init() {
		imgback = (ImageButton) findViewById(R.id.zigbee_custom_time_back);
		btn_ok = (FButton) findViewById(R.id.zigbee_custom_time_ok);
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		btn_ok.setShadowEnabled(false);
		btn_ok.setButtonColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));

		mins = (WheelView) findViewById(R.id.zigbee_custom_time_min);
		// Both wheels run from 0 to 59 and wrap around, so the longest time that can be set is
		// 59*60+59 = 3599 seconds.
		mins.setAdapter(new NumericWheelAdapter(0, 59));
		mins.setLabel(getResources().getString(R.string.Minute));
		mins.setCyclic(true);
		secs = (WheelView) findViewById(R.id.zigbee_custom_time_sec);
		secs.setAdapter(new NumericWheelAdapter(0, 59));
		secs.setLabel(getResources().getString(R.string.Second));
		secs.setCyclic(true);
		// Shows 1 min 0 s until the gateway's reply replaces it.
		mins.setCurrentItem(1);
		secs.setCurrentItem(0);
	}

	private void ineven() {
		imgback.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imgback.setImageResource(R.drawable.back_p);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					imgback.setImageResource(R.drawable.back);
				}
				// Returning false lets the view's own touch handling continue.
				return false;
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, 2 on the minute wheel and 30 on the second wheel give 2*60+30 = 150
				// seconds.
				int time = mins.getCurrentItem() * 60 + secs.getCurrentItem();
				String lightTime = ZigbeeGW.SetZigbeeGW_light_time(time, isenable, iswdoorenable);
				ZgwManage.getInstance().sendData(lightTime, null, Zigbee_Activity.getMac());
				// Closes right after sending without waiting for the gateway's answer; this screen
				// then no longer receives it.
				finish();
			}
		});
	}

	/**
	 * 网关设置在 "2.1.1.3.248" 或 "2.1.1.3.244" 下：lgtimer 秒，lgenable、lgenable_door 为 1/0
	 */
	protected void lightTime(String res) {
		JSONObject light;
		try {
			JSONObject PL = new JSONObject(res).getJSONObject("PL");
			// Uses the ZigbeeGW.ZIGBEE object if PL has one, and otherwise "2.1.1.3.244". If PL or
			// both keys are missing, a JSONException ends the method and the wheels and flags stay
			// as they were.
			light = PL.has(ZigbeeGW.ZIGBEE) ? PL.getJSONObject(ZigbeeGW.ZIGBEE) : PL.getJSONObject("2.1.1.3.244");
		} catch (JSONException e) {
			return;
		}
		// A missing lgtimer reads as -1. Only values from 0 to 3599 fit the two wheels, so for
		// example 125 shows as 2 min 5 s, and 3600 or more leaves the wheels untouched.
		int lgtimer = light.optInt("lgtimer", -1);
		if (lgtimer >= 0 && lgtimer < 3600) {
			mins.setCurrentItem(lgtimer / 60);
			secs.setCurrentItem(lgtimer % 60);
		}
		// Each flag changes only when its key is present; an absent key keeps the value from an
		// earlier reply.
		if (light.has("lgenable")) {
			isenable = light.optInt("lgenable") == 1;
		}
		if (light.has("lgenable_door")) {
			iswdoorenable = light.optInt("lgenable_door") == 1;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
