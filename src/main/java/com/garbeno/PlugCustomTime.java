/*
 * Lets the user set a countdown on a plug's USB output or main power, and shows the time the
 * device reports as remaining. Two circular pickers set the hours (0 to 23) and the minutes. The
 * start button turns them into seconds and sends a countdown command, or removes the countdown
 * when one is running. A Timer sends a countdown query every second. Replies arrive as broadcasts,
 * are parsed into leftTime and onoff, and are handed to mHandler, which redraws the pickers, the
 * text and the button. The "plug-power" extra, "USBPower" or "Power", picks which output every
 * branch works with.
 */
package com.garbeno;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calterel.R;
import com.pgyersdk.crash.PgyCrashManager;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.Json;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.Devicesetmanage;
import com.garbeno.seekcircle.CircularSeekBar;
import com.garbeno.seekcircle.SeekCircle;
import com.garbeno.seekcircle.SeekCircles;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.Time;
import com.garbeno.view.btn.FButton;
import com.evtera.CloseActivityClass;

import io.xlink.wifi.sdk.XlinkAgent;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插座自定义时间
 */
public class PlugCustomTime extends SwipeBackActivity {
	private ImageButton imgback;
	private FButton btn_Start;
	/**
	 * Hours picked on the SeekCircles picker, 0 to 23; written by uphousText and read by
	 * updateText and the start button.
	 */
	private int hous;
	/**
	 * Minutes picked on the SeekCircle picker; written by updateText and read by uphousText and
	 * the start button.
	 */
	private int minute;
	/**
	 * Remaining time last reported by the device; zero means no countdown is running and makes
	 * mHandler reset the screen.
	 */
	private int leftTime;
	/**
	 * Output state sent with the last array-style countdown reply; while counting, it picks the
	 * minutesf or minutesn text suffix.
	 */
	private boolean onoff;
	/**
	 * Polls the device for its countdown; cancelled and set to null in onDestroy.
	 */
	private Timer timethread = new Timer();
	/**
	 * Either "USBPower" or "Power" from the launching intent; any other value leaves most text and
	 * commands untouched. It is compared with equals, so it must be non-null once the pickers or
	 * replies use it.
	 */
	private String usborpower;
	/**
	 * Both switch flags are copied from SocketControl once in onCreate and are not refreshed here.
	 * They choose the text suffix and which countdown command is sent.
	 */
	private boolean isUsbSwitch;//USB的开关
	private boolean isSwitch;//主控开关
	private static final String TAG = "Plug_Custom_Time";
	/**
	 * True while the button offers to start. Set false once a countdown is sent or a nonzero
	 * leftTime is shown, and back to true on stop or when leftTime reaches zero.
	 */
	private boolean isStart=true;
	/**
	 * Last value from Time.calsss, fed to the outer circular seek bar.
	 */
	private int values = 1;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@SuppressLint("CutPasteId")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				SeekCircle seekCircle = (SeekCircle) findViewById(R.id.seekCircle);
				int cal = Time.cal(getLeftTime());
				seekCircle.setProgress(cal);

				SeekCircles seekCircles = (SeekCircles) findViewById(R.id.seekCircles);
				// 设置进度值 也可以动态改变进度值
				int housa = Time.hous(getLeftTime());
				seekCircles.setProgress(housa);

				int cals = (int) Math.floor(getLeftTime());
				values =	Time.calsss(getLeftTime());
				seekbar.setProgress(values);
				
				// At zero the countdown is over. The text is reset to 0 hours 0 minutes with the
				// suffix for the current switch state, the button goes back to start, and break
				// skips the running-countdown text below.
				if (getLeftTime() == 0) {
					if(usborpower.equals("USBPower")){
					if (isUsbSwitch) {
						TextView textProgress = (TextView) findViewById(R.id.textProgress);
						textProgress
								.setText("0"
										+ getResources().getString(
												R.string.Hour)
										+ "0"
										+ getResources().getString(
												R.string.usbxminutesf));
						isStart=true;
						btn_Start.setText(getResources().getString(
								R.string.Startup));
						seekbar.setProgress(0);
					} else {
						TextView textProgress = (TextView) findViewById(R.id.textProgress);
						textProgress
								.setText("0"
										+ getResources().getString(
												R.string.Hour)
										+ "0"
										+ getResources().getString(
												R.string.usbxminutesn));
						isStart=true;
						btn_Start.setText(getResources().getString(
								R.string.Startup));
					}
					
					}else if(usborpower.equals("Power")){
						if (isSwitch) {
							TextView textProgress = (TextView) findViewById(R.id.textProgress);
							textProgress
									.setText("0"
											+ getResources().getString(
													R.string.Hour)
											+ "0"
											+ getResources().getString(
													R.string.powerxminutesf));
							isStart=true;
							btn_Start.setText(getResources().getString(
									R.string.Startup));
							seekbar.setProgress(0);
						} else {
							TextView textProgress = (TextView) findViewById(R.id.textProgress);
							textProgress
									.setText("0"
											+ getResources().getString(
													R.string.Hour)
											+ "0"
											+ getResources().getString(
													R.string.powerxminutesn));
							isStart=true;
							btn_Start.setText(getResources().getString(
									R.string.Startup));
							seekbar.setProgress(0);
						}
					}
					break;
				}
				
				
				// While counting, the text shows Time.hous and Time.cal of leftTime and the button
				// offers Stop, so the next click removes the countdown.
				if(isOnoff()){
					TextView textProgress = (TextView) findViewById(R.id.textProgress);
					textProgress.setText(Time.hous(getLeftTime())
							+ getResources().getString(R.string.Hour)
							+ Time.cal(getLeftTime())
							+ getResources().getString(R.string.minutesf));
					btn_Start.setText(getResources().getString(
							R.string.Stop));
					isStart=false;
				}else{
					TextView textProgress = (TextView) findViewById(R.id.textProgress);
					textProgress.setText(Time.hous(getLeftTime())
							+ getResources().getString(R.string.Hour)
							+ Time.cal(getLeftTime())
							+ getResources().getString(R.string.minutesn));
					btn_Start.setText(getResources().getString(
							R.string.Stop));
					isStart=false;
				}
				break;
			case 2:
				SeekCircle seekCircle2 = (SeekCircle) findViewById(R.id.seekCircle);
				int cals2 = Time.cal(getLeftTime());
				seekCircle2.setProgress(cals2);
				
				SeekCircles seekCircles2 = (SeekCircles) findViewById(R.id.seekCircles);
				// 设置进度值 也可以动态改变进度值
				int housa2 = Time.hous(getLeftTime());
				seekCircles2.setProgress(housa2);
				
				int cals3 = (int) Math.floor(getLeftTime());
				values =	Time.calsss(getLeftTime());
				seekbar.setProgress(values);
				
				// Same zero handling as case 1: the text is reset and break leaves before the
				// running-countdown text.
				if(getLeftTime()==0){
					
					if(usborpower.equals("USBPower")){
						if (isUsbSwitch) {
							TextView textProgress = (TextView) findViewById(R.id.textProgress);
							textProgress
							.setText("0"
									+ getResources().getString(
											R.string.Hour)
											+ "0"
													+ getResources().getString(
															R.string.usbxminutesf));
							isStart=true;
							btn_Start.setText(getResources().getString(
									R.string.Startup));
							seekbar.setProgress(0);
						} else {
							TextView textProgress = (TextView) findViewById(R.id.textProgress);
							textProgress
							.setText("0"
									+ getResources().getString(
											R.string.Hour)
											+ "0"
													+ getResources().getString(
															R.string.usbxminutesn));
							isStart=true;
							btn_Start.setText(getResources().getString(
									R.string.Startup));
						}
						
					}else if(usborpower.equals("Power")){
						if (isSwitch) {
							TextView textProgress = (TextView) findViewById(R.id.textProgress);
							textProgress
							.setText("0"
									+ getResources().getString(
											R.string.Hour)
											+ "0"
													+ getResources().getString(
															R.string.powerxminutesf));
							isStart=true;
							btn_Start.setText(getResources().getString(
									R.string.Startup));
							seekbar.setProgress(0);
						} else {
							TextView textProgress = (TextView) findViewById(R.id.textProgress);
							textProgress
							.setText("0"
									+ getResources().getString(
											R.string.Hour)
											+ "0"
													+ getResources().getString(
															R.string.powerxminutesn));
							isStart=true;
							btn_Start.setText(getResources().getString(
									R.string.Startup));
							seekbar.setProgress(0);
						}
					}
					
					break;
				}
				
				// Nonzero leftTime: the onoff value reported by the device picks the suffix, and
				// isStart becomes false so the button acts as stop.
				if(isOnoff()){
					TextView textProgresss = (TextView) findViewById(R.id.textProgress);
					textProgresss.setText(Time.hous(getLeftTime())
							+ getResources().getString(R.string.Hour)
							+ Time.cal(getLeftTime())
							+ getResources().getString(R.string.minutesf));
					btn_Start.setText(getResources().getString(
							R.string.Stop));
					isStart=false;
				}else{
					TextView textProgresss = (TextView) findViewById(R.id.textProgress);
					textProgresss.setText(Time.hous(getLeftTime())
							+ getResources().getString(R.string.Hour)
							+ Time.cal(getLeftTime())
							+ getResources().getString(R.string.minutesn));
					btn_Start.setText(getResources().getString(
							R.string.Stop));
					isStart=false;
				}
				break;
			}

		}

	};
	/**
	 * Assigned in initView before initEvent registers the receiver, so replies never reach
	 * mHandler while it is unset.
	 */
	private CircularSeekBar seekbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_time);
		CloseActivityClass.activityList.add(PlugCustomTime.this);
		// devicesend must exist before initView, which may send the first query through it.
		devicesend = new Devicesetmanage();

		// The switch flags are read before initView because updateText and uphousText already use
		// them to pick the text suffix.
		isUsbSwitch = SocketControl.isUsbSwitch();
		isSwitch = SocketControl.isSwitch();

		try {
			initView();
			initEvent();
			// First poll after 500 ms, then every 1000 ms. It is skipped if initView or initEvent
			// throws; in that case the error is only reported.
			timethread.schedule(task, 500, 1000); // task为一个实现Runnable的类
		} catch (Exception e) {
			PgyCrashManager.reportCaughtException(PlugCustomTime.this, e);
		}

		

		 // The translucent status flag exists from API 19, hence the version check; the tint
		 // manager then colours the status bar white.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		 setTranslucentStatus(true);
		 }
		 SystemBarTintManager tintManager = new SystemBarTintManager(this);
		 // enable status bar tint
		 tintManager.setStatusBarTintEnabled(true);
		 tintManager.setStatusBarTintResource(R.color.white);

			// 左边缘滑动退出当前Activity
			setEdgeFromLeft();
			// 不覆盖退出动画
			setOverrideExitAniamtion(false);
	}

	/**
	 * Sets or clears FLAG_TRANSLUCENT_STATUS without touching the other window flags: true ORs the
	 * bit in, false ANDs the flags with its complement.
	 */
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

	@Override
	protected void onRestart() {

		Log.d(TAG, "onRestart");
		super.onRestart();

	}

	@Override
	protected void onResume() {

		super.onResume();
		Log.d(TAG, "onResume");

	}

	@Override
	protected void onPause() {

		Log.d(TAG, "onPause");
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		// Stops the polling task so no query is sent after the screen is gone; the null marks the
		// timer as cancelled, since a cancelled Timer cannot be scheduled again.
		if (timethread!=null) {
			timethread.cancel();
			timethread = null;
		}
		
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
	}
	/**
	 * Runs on the main thread, which lets leftTimejson change views directly. Both pipe actions
	 * decode the payload as UTF-8 and try both reply layouts.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String mac = intent.getStringExtra("device-mac");
			if (action.equals(Constants.BROADCAST_RECVPIPE)) {

				byte[] data = intent.getByteArrayExtra("data");
				try {
					String res = new String(data, "UTF-8");
					Log.i(TAG, "收到数据：" + res);
					// Each parser runs in its own try because a reply fits at most one layout.
					// leftTimejson expects an array under the key and leftTimeOK expects an
					// object, so the other parser throws JSONException and is skipped.
					try {
						leftTimejson(res, mac);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						leftTimeOK(res, mac);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Log.i(TAG, "收到数据：" + XlinkUtils.getHexBinString(data));
				// Keeps the last raw payload.
				pipeData = data;
			} else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
				byte[] data = intent.getByteArrayExtra("data");
				try {
					String res = new String(data, "UTF-8");
					Log.i(TAG, "收到SYNC数据：" + res);
					try {
						leftTimejson(res, mac);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						leftTimeOK(res, mac);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Log.i(TAG, "收到SYNC数据：" + XlinkUtils.getHexBinString(data));
				pipeData = data;
			} else if (action.equals(Constants.BROADCAST_DEVICE_CHANGED)) {
				// Status -1 is logged as reconnecting, -3 as connected and -2 as failed; the last
				// two also show a toast. A missing status reads as -1.
				int status = intent.getIntExtra("status", -1);
				if (status == -1) {
					Log.i(TAG, "正在重连设备...");
				} else if (status == -3) {
					Log.i(TAG, "连接设备成功");
					XlinkUtils.shortTips("连接设备成功");

				} else if (status == -2) {
					XlinkUtils.shortTips("连接设备失败");
					Log.i(TAG, "连接设备失败");
				}
			} else if (action.equals(Constants.BROADCAST_DEVICE_SYNC)) {
			} else if (action.equals(Constants.BROADCAST_EXIT)) {
				PlugCustomTime.this.finish();
			}

		}
	};


	public Devicesetmanage devicesend;
	/**
	 * Looked up by SocketControl.getmMac() in initView; all commands and polls go to its XDevice.
	 */
	public Device device;
	byte[] pipeData;
	/**
	 * Set true on the first run of the poll task; the start button schedules the task only while
	 * this is still false.
	 */
	private boolean istask = false;

	/**
	 * Runs on the Timer thread and only sends the countdown query; the reply comes back through
	 * mBroadcastReceiver. Any exception, for example device still null after a failed initView, is
	 * swallowed so the timer thread keeps running.
	 */
	TimerTask task = new TimerTask() {

		@Override
		public void run() {

			try {
				istask = true;
				Log.i(TAG, "发送数据");
				devicesend.sendData(Json.SmartPlug_Get_Countdown(Json.mgetSN(), "9999").getBytes(), null, device.getXDevice());
				Log.i(TAG, "发送数据222");
			} catch (Exception e) {

			}

		}

	};

	/**
	 * Registers the receiver for the pipe, pipe sync, device-changed and device-sync actions.
	 */
	private void initEvent() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_DEVICE_CHANGED);
		myIntentFilter.addAction(Constants.BROADCAST_DEVICE_SYNC);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		// Shows the pressed drawable on down and finishes on up; returning false leaves the event
		// to other handlers.
		imgback.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imgback.setImageResource(R.drawable.back_p);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					imgback.setImageResource(R.drawable.back);
				}
				return false;
			}
		});
	}

	/**
	 * Reads the plug-power extra, binds the device and pickers, and wires the start button. If the
	 * device is connected, the first countdown query goes out at once rather than waiting 500 ms
	 * for the timer.
	 */
	private void initView() {
		usborpower = this.getIntent().getExtras().getString("plug-power");
		device = DeviceManage.getInstance().getDevice(SocketControl.getmMac());
		XlinkAgent.getInstance().initDevice(device.getXDevice());
		if (device.isConnect()) {
			devicesend.sendData(Json.SmartPlug_Get_Countdown(Json.mgetSN(), "9999").getBytes(),
					null, device.getXDevice());
		}
		imgback = (ImageButton) findViewById(R.id.nigh_set_back_img);
		btn_Start = (FButton) findViewById(R.id.btn_Start);

		final SeekCircle seekCircle = (SeekCircle) findViewById(R.id.seekCircle);
		seekCircle
				.setOnSeekCircleChangeListener(new SeekCircle.OnSeekCircleChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekCircle seekCircle) {

					}

					@Override
					public void onStartTrackingTouch(SeekCircle seekCircle) {

					}

					@Override
					public void onProgressChanged(SeekCircle seekCircle,
							int progress, boolean fromUser) {
						updateText();
					}
				});

		// Runs before the hours picker is wired, so the first text uses hous as 0.
		updateText();

		final SeekCircles seekCircles = (SeekCircles) findViewById(R.id.seekCircles);
		// Hours range 0 to 23.
		seekCircles.setMax(23);
		seekCircles
				.setOnSeekCircleChangeListener(new SeekCircles.OnSeekCircleChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekCircles seekCircle) {

					}

					@Override
					public void onStartTrackingTouch(SeekCircles seekCircle) {

					}

					@Override
					public void onProgressChanged(SeekCircles seekCircle,
							int progress, boolean fromUser) {
						uphousText();
					}
				});

		uphousText();

		seekbar = (CircularSeekBar) findViewById(R.id.circularSeekBar1);
		seekbar.setProgress(Time.calsss(getLeftTime()));
		btn_Start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Start branch. The seconds come from the pickers: 1 hour 30 minutes gives 30*60 +
				// 1*3600 = 5400.
				if (isStart) {
					int time = minute * 60 + hous * 3600;
					// The USB command gets the opposite of the current USB switch as its flag; for
					// power, the OFF command is sent when the switch is on and the ON command
					// otherwise.
					if (usborpower.equals("USBPower")) {

						if (isUsbSwitch) {
							devicesend.sendData(Json
									.USBCountDown_ONOFF(Json.mgetSN(), "999", time,
											false).getBytes(), null, device.getXDevice());
							Log.e(TAG, "跳出1");
						} else {
							devicesend.sendData(Json
									.USBCountDown_ONOFF(Json.mgetSN(), "999", time, true)
									.getBytes(), null, device.getXDevice());
							Log.e(TAG, "跳出2");
						}
					} else if (usborpower.equals("Power")) {
						if (isSwitch) {
							devicesend.sendData(Json
									.SmartPlug_CountDown_OFF(Json.mgetSN(), "999",
											time).getBytes(), null, device.getXDevice());
							Log.e(TAG, "跳出3");
						} else {
							devicesend.sendData(Json
									.SmartPlug_CountDown_ON(Json.mgetSN(), "999", time)
									.getBytes(), null, device.getXDevice());
							Log.e(TAG, "跳出4");
						}

					}
					btn_Start.setText(getResources().getString(R.string.Stop));

					isStart = false;
				} else {
					// Stop branch: removes the countdown, and for USB also sends a zero-second USB
					// countdown with false.
					devicesend.sendData(
							Json.Remove_CountDown(Json.mgetSN(), "999")
									.getBytes(), null, device.getXDevice());

					if (usborpower.equals("USBPower")) {
						devicesend.sendData(
								Json.USBCountDown_ONOFF(Json.mgetSN(), "999", 0, false)
										.getBytes(), null, device.getXDevice());
					}
					isStart = true;
					btn_Start.setText(getResources()
							.getString(R.string.Start));
				}
				Log.i(TAG, isStart + "+++++++++++++++++++++++++++++++++++222222222");
				try {
					
					// A TimerTask can be scheduled only once. Scheduling the same task again, for
					// example if this is clicked within the first 500 ms, throws
					// IllegalStateException, which the catch absorbs.
					if (!istask) {
						
						Log.i(TAG, "来来来啊");
						timethread.schedule(task, 500, 1000); // task为一个实现Runnable的类
					}
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * Copies the hours picker into hous and redraws the text with the current minute. The suffix
	 * comes from usborpower and the matching switch flag. It does nothing when either view is
	 * missing, and swallows exceptions such as one from a null usborpower.
	 */
	private void uphousText() {
		SeekCircles seekCircles = (SeekCircles) findViewById(R.id.seekCircles);
		TextView textProgress = (TextView) findViewById(R.id.textProgress);

		if (textProgress != null && seekCircles != null) {
			int progresss = seekCircles.getProgress();
			hous = progresss;
			try {
				if(usborpower.equals("USBPower")){
					if (isUsbSwitch) {
						textProgress.setText(hous
								+ getResources().getString(R.string.Hour)
								+ minute
								+ getResources().getString(
										R.string.usbxminutesf));
						
					}else{
						textProgress.setText(hous
								+ getResources().getString(R.string.Hour)
								+ minute
								+ getResources().getString(
										R.string.usbxminutesn));
					}
				}else if(usborpower.equals("Power")){
					if (isSwitch) {
						textProgress.setText(hous
								+ getResources().getString(R.string.Hour)
								+ minute
								+ getResources().getString(
										R.string.powerxminutesf));
					}else{
						textProgress.setText(hous
								+ getResources().getString(R.string.Hour)
								+ minute
								+ getResources().getString(
										R.string.powerxminutesn));
					}
					
				}
				
			} catch (Exception e) {

			}

		}
	}

	/**
	 * Mirror of uphousText for minutes: stores the picker value in minute and redraws the text
	 * with the current hous.
	 */
	private void updateText() {
		SeekCircle seekCircle = (SeekCircle) findViewById(R.id.seekCircle);
		TextView textProgress = (TextView) findViewById(R.id.textProgress);

		if (textProgress != null && seekCircle != null) {
			int progress = seekCircle.getProgress();
			minute = progress;
			try {
				if(usborpower.equals("USBPower")){
					if (isUsbSwitch) {
						textProgress.setText(hous
								+ getResources().getString(R.string.Hour)
								+ Integer.toString(progress)
								+ getResources().getString(
										R.string.usbxminutesf));
						
					}else{
						textProgress.setText(hous
								+ getResources().getString(R.string.Hour)
								+ Integer.toString(progress)
								+ getResources().getString(
										R.string.usbxminutesn));
					}
				}else if(usborpower.equals("Power")){
					if (isSwitch) {
						textProgress.setText(hous
								+ getResources().getString(R.string.Hour)
								+ Integer.toString(progress)
								+ getResources().getString(
										R.string.powerxminutesf));
						
					}else{
						textProgress.setText(hous
								+ getResources().getString(R.string.Hour)
								+ Integer.toString(progress)
								+ getResources().getString(
										R.string.powerxminutesn));
					}
					
				}
				
			} catch (Exception e) {

			}

		}
	}

	/**
	 * The back key finishes the activity and consumes the event; other keys go to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handles replies where PL holds an array under "2.1.1.2.3"; each element gives leftTime and
	 * an inner PL with the output state. A nonzero leftTime is posted to mHandler as what 2. Zero
	 * resets the button and the outer bar right here, with the same steps on every branch. With
	 * several elements, the fields keep the last element's values.
	 */
	protected void leftTimejson(String sn, String mac) throws JSONException {

		JSONObject jsonObject = new JSONObject(sn).getJSONObject("PL");
		JSONArray jsonArray = jsonObject.getJSONArray("2.1.1.2.3");
		int len = jsonArray.length();
		for(int i=0;i<len;i++){
			JSONObject jsonObj = jsonArray.getJSONObject(i);
			JSONObject jsonOb = jsonObj.getJSONObject("PL");
			 if (usborpower.equals("USBPower")) { // usb延时
				Log.i("Samrt_Timer", "5");
				setLeftTime(jsonObj.getInt("leftTime"));
				// usbonoff is optional: when it is missing, onoff keeps its previous value and
				// leftTime still applies.
				try {
					setOnoff(jsonOb.getBoolean("usbonoff"));
					jsonOb.getBoolean("usbonoff");
					
				} catch (Exception e) {
				}
				
				if(getLeftTime() !=0){
					
					Message message = new Message();
					message.what = 2;
					mHandler.sendMessage(message);
				}else{
					if(usborpower.equals("USBPower")){
						if (isUsbSwitch) {
									isStart=true;
									btn_Start.setText(getResources().getString(
											R.string.Start));
									seekbar.setProgress(0);
									Log.i(TAG, "关闭延时");
						
							
						}else{
									isStart=true;
									btn_Start.setText(getResources().getString(
											R.string.Start));
									seekbar.setProgress(0);
									Log.i(TAG, "关闭延时");
						
							
						}
						
					}else if(usborpower.equals("Power")){
						if (isSwitch) {
									isStart=true;
									btn_Start.setText(getResources().getString(
											R.string.Start));
									seekbar.setProgress(0);
									Log.i(TAG, "关闭延时");
							
						}else{
									isStart=true;
									btn_Start.setText(getResources().getString(
											R.string.Start));
									seekbar.setProgress(0);
									Log.i(TAG, "关闭延时");
							
						}
					}
				}
				Log.i("Samrt_Timer", "5");
				
			} else if (usborpower.equals("Power")) { // 电源的
				// For main power, onoff is required: a missing key throws before leftTime is set,
				// so both old values stay.
				setOnoff(jsonOb.getBoolean("onoff"));
				setLeftTime(jsonObj.getInt("leftTime"));
				if(jsonOb.getBoolean("onoff")){
					
				}else{
					
				}
				if(getLeftTime() !=0){
					
					Message message = new Message();
					message.what = 2;
					mHandler.sendMessage(message);
				}else{
					if(usborpower.equals("USBPower")){
						if (isUsbSwitch) {
									isStart=true;
									btn_Start.setText(getResources().getString(
											R.string.Start));
									seekbar.setProgress(0);
									Log.i(TAG, "关闭延时");
							
								
						}else{
									isStart=true;
									btn_Start.setText(getResources().getString(
											R.string.Start));
									seekbar.setProgress(0);
									Log.i(TAG, "关闭延时");
									
									
						}
						
					}else if(usborpower.equals("Power")){
						if (isSwitch) {
									isStart=true;
									btn_Start.setText(getResources().getString(
											R.string.Start));
									seekbar.setProgress(0);
									Log.i(TAG, "关闭延时");
								
							
						}else{
									isStart=true;
									btn_Start.setText(getResources().getString(
											R.string.Start));
									seekbar.setProgress(0);
									Log.i(TAG, "关闭延时");
									
								
						}
					}
				}
				
				Log.i("Samrt_Timer", "6");
			}
		 }
		
		
	}

	/**
	 * Handles replies where PL holds a single object under the same key; onoff is not read here.
	 * Only a nonzero leftTime triggers a redraw; zero is stored but the screen is left as it was.
	 */
	private void leftTimeOK(String sn, String mac) throws JSONException {

		JSONObject jsonObject = new JSONObject(sn);
		JSONObject obj = jsonObject.getJSONObject("PL");
		JSONObject obj2 = obj.getJSONObject("2.1.1.2.3");
		setLeftTime(obj2.getInt("leftTime"));
		
		if (getLeftTime() != 0) {
			Message message = new Message();
			message.what = 2;
			mHandler.sendMessage(message);
		}
	}

	public int getLeftTime() {
		return leftTime;
	}

	/**
	 * Written on the main thread by the two parsers and read by mHandler; the poll task does not
	 * touch it.
	 */
	public void setLeftTime(int leftTime) {
		this.leftTime = leftTime;
	}

	public boolean isOnoff() {
		return onoff;
	}

	public void setOnoff(boolean onoff) {
		this.onoff = onoff;
	}

}
