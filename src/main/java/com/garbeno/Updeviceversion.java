/*
 * Shows a firmware-update progress screen for a device. A self-reposting handler message moves the
 * bar forward one point per second and closes the screen at 100. A device reply can close it
 * early: pipe broadcasts are parsed by BackOK, and a CID 30012 reply whose PL flag "2.1.1.4.6" is
 * false shows a success toast and finishes. onDestroy stops the timer loop and unregisters the
 * receiver.
 */
package com.garbeno;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calterel.R;
import com.garbeno.http.Constants;
import com.garbeno.view.loading.HorizontalProgressBarWithNumber;
import com.garbeno.view.loading.SpinnerLoader;
import com.evtera.CloseActivityClass;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class Updeviceversion extends Activity {
	private HorizontalProgressBarWithNumber mProgressBar;
	private static final int MSG_PROGRESS_UPDATE = 0x110;
	/**
	 * Each message adds 1 to the bar and re-posts itself after 1000 ms. The first message is sent
	 * at once from onCreate and sets 1, so the 100th arrives about 99 s later, reaches 100 and
	 * finishes.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			int progress = mProgressBar.getProgress();
			mProgressBar.setProgress(++progress);
			if (progress >= 100) {
				mHandler.removeMessages(MSG_PROGRESS_UPDATE);
				finish();
				return;
			}
			mHandler.sendEmptyMessageDelayed(MSG_PROGRESS_UPDATE, 1000);
		};
	};

	private ImageButton back;
	private TextView text_loding;
	SpinnerLoader onespinnerloader;
	private final static String TAG = null;
	byte[] pipeData;
	/**
	 * Set just before registration so onDestroy unregisters only a receiver that was actually
	 * registered.
	 */
	private boolean isRegisterBroadcast = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updevice_version);
		CloseActivityClass.activityList.add(this);

		initView(); // 初始化控件
		initData(); // 初始化数据
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_DEVICE_CHANGED);
		myIntentFilter.addAction(Constants.BROADCAST_DEVICE_SYNC);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		isRegisterBroadcast = true;
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		// Starts the one-second progress loop; it runs whether or not any device reply ever
		// arrives.
		mHandler.sendEmptyMessage(MSG_PROGRESS_UPDATE);

	}

	// 关闭页面的时候取消注册广播
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		// Removing pending messages stops the loop, so no further update reaches the progress bar
		// after the activity is gone.
		mHandler.removeMessages(MSG_PROGRESS_UPDATE);
		if (isRegisterBroadcast) {
			unregisterReceiver(mBroadcastReceiver);
		}
	};

	private void initData() {
		back.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					back.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					back.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});
	}

	// 初始化控件
	private void initView() {
		text_loding = (TextView) findViewById(R.id.text_loding);
		onespinnerloader = (SpinnerLoader) findViewById(R.id.one);
		back = (ImageButton) findViewById(R.id.img_btn_back_test);
		mProgressBar = (HorizontalProgressBarWithNumber) findViewById(R.id.id_progressbar01);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			String mac = intent.getStringExtra("device-mac");
			// Both pipe actions are handled the same way. An encoding failure is dropped silently,
			// and pipeData keeps the last raw bytes either way.
			if (action.equals(Constants.BROADCAST_RECVPIPE)) {
				byte[] data = intent.getByteArrayExtra("data");
				try {
					String res = new String(data, "UTF-8");
					try {
						BackOK(res, mac);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (UnsupportedEncodingException e) {
				}
				pipeData = data;
			} else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {

				byte[] data = intent.getByteArrayExtra("data");

				try {
					String res = new String(data, "UTF-8");
					try {
						BackOK(res, mac);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (UnsupportedEncodingException e) {
				}
				pipeData = data;
			}
		}
	};

	/**
	 * "PL" is read before CID is checked, so any reply without "PL" throws, even one with another
	 * CID. Only CID 30012 with "2.1.1.4.6" false closes the screen; true leaves the progress loop
	 * running.
	 */
	private void BackOK(String res, String mac) throws JSONException {
		Log.i(TAG, mac + "BackOK1");
		JSONObject json = new JSONObject(res);
		Log.i(TAG, "BackOK2");
		JSONObject PLjson = json.getJSONObject("PL");
		int CID = json.getInt("CID");
		Log.i(TAG, "BackOK3");
		if (CID == 30012) {
			boolean update = PLjson.getBoolean("2.1.1.4.6");
			Log.i(TAG, "BackOK4");
			if (update == false) {
				// Both values are discarded, but a missing "type" or "softwareVer" still throws
				// before the toast, so the screen stays open.
				PLjson.getInt("type");// 设备类型
				PLjson.getString("softwareVer"); // 软件版本
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.gpio_success), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the same slide animation as the back button and consumes the
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
