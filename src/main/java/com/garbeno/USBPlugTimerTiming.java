/*
 * Lists the timers stored on one smart-plug device and refreshes that list from the device's
 * replies. onCreate looks up the device by SocketControl.getmMac() and initialises it with
 * XlinkAgent. It then starts a background thread that asks for the timer list, but only if the
 * device is connected. Replies arrive as broadcasts: mBroadcastReceiver decodes the bytes as UTF-8
 * and passes them to Samrt_Timer, which rebuilds apk_list and the adapter. Samrt_Timer then posts
 * a message so mHandler redraws the ListView. myNumber, set while parsing, decides whether the add
 * button may open USBPeriodActivity.
 */
package com.garbeno;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calterel.R;
import com.garbeno.adapter.Socket_timer_adpter;
import com.garbeno.bean.Device;
import com.garbeno.bean.Sockettimer;
import com.garbeno.http.Constants;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.Json;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.Devicesetmanage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.evtera.CloseActivityClass;

import io.xlink.wifi.sdk.XlinkAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class USBPlugTimerTiming extends SwipeBackActivity {

	private ImageButton back, add;
	private ListView m_listview;
	private ArrayList<Sockettimer> apk_list;
	protected static final String TAG = "PlugTimerTiming";
	private String usborpower;
	private int myNumber = 0;
	/**
	 * Static, so the adapter outlives this activity instance; Samrt_Timer replaces it with a new
	 * one on every reply it parses.
	 */
	public static Socket_timer_adpter m_adaper;
	byte[] pipeData;
	public Device device;
	public Devicesetmanage devicesend;
	private RelativeLayout set_layout, theme_table;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_timing);
		CloseActivityClass.activityList.add(this);
		devicesend = new Devicesetmanage();
		device = DeviceManage.getInstance().getDevice(SocketControl.getmMac());
		XlinkAgent.getInstance().initDevice(device.getXDevice());
		// initView must run before initEvent, because initEvent attaches listeners to back and
		// add, which are only looked up in initView.
		initView(); // 初始化控件
		initEvent();
		// The request is sent off the main thread, and its answer does not come back here; it
		// arrives later through mBroadcastReceiver.
		Thread t = new Thread(new SendTimerThread());
		t.start();

		initTheme();// 初始化页面 主题

	}

	// 设置主题界面控件的背景
	private void initTheme() {
		theme_table = (RelativeLayout) this.findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);
		ThemeUtils.Theme currentTheme = ThemeUtils
				.getCurrentTheme(USBPlugTimerTiming.this);
		theme_table.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so older releases skip it and get only
		// the tint below.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		// Colours the status bar with the same theme colour as the title bar and settings layout,
		// so they read as one band.
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils
				.changeTheme(currentTheme));
		set_layout.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}

	/**
	 * Sets or clears only the translucent-status bit with OR or AND-NOT, leaving the other window
	 * flags alone. The change takes effect only once the attributes are written back.
	 */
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
	 * Built as a field while the activity is constructed, so it is bound to the main looper;
	 * message what=1 re-binds the list there after a parse.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				m_adaper.notifyDataSetChanged();
				// Setting the adapter again after the notify makes the ListView rebind from
				// scratch against the adapter Samrt_Timer just created.
				m_listview.setAdapter(m_adaper);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * When the device is not connected nothing is sent, and the list stays empty until a RECVPIPE
	 * or RECVPIPE_SYNC broadcast arrives.
	 */
	class SendTimerThread implements Runnable {
		public void run() {
			Log.d("线程", "发送获取方式");

			// 获取XDevice并发送Socket
			if (device.isConnect()) {
				devicesend.sendData(Json.SmartPlug_Get_Timer(Json.mgetSN(),
						"999").getBytes(), null, device.getXDevice());
			}
		}
	};

	/**
	 * Expects JSON whose "PL" object holds an array under "2.1.1.2.2". A missing key throws
	 * JSONException before apk_list is replaced, so the old rows stay. If the exception is thrown
	 * inside the loop, the rows added so far stay in the new list, but the what=1 message is never
	 * sent.
	 */
	public void Samrt_Timer(String res) throws JSONException {
		Log.i("Samrt_Timer", "1");
		Log.i("Samrt_Timer", res);
		Log.i(TAG, "解析开始");
		JSONObject json = new JSONObject(res);
		Log.i(TAG, "解析1");
		JSONObject PLjson = json.getJSONObject("PL");
		Log.i(TAG, "解析2");
		JSONArray jsonArray = PLjson.getJSONArray("2.1.1.2.2");
		Log.i(TAG, "解析成功");
		apk_list = new ArrayList<Sockettimer>();
		// The fresh adapter is bound at once, so the list shows empty rows while the loop fills
		// apk_list.
		m_adaper = new Socket_timer_adpter(this, apk_list);
		m_listview.setAdapter(m_adaper);
		int iSize = jsonArray.length();
		Log.i("Samrt_Timer", "3");
		myNumber = 0;

		for (int i = 0; i < iSize; i++) {
			// Counts every array element, including ones skipped below for an unknown type or
			// onoff. An array of 5 entries, one of them skipped, still gives myNumber 5 and blocks
			// the add button. An empty array leaves it at 0.
			myNumber = i + 1;

			JSONObject jsonObj = jsonArray.getJSONObject(i);
			boolean enable = jsonObj.getBoolean("enable");
			int timerId = jsonObj.getInt("timerId");// 定时ID
			JSONObject timerCmd = jsonObj.getJSONObject("timerCmd");
			String type = timerCmd.getString("type");
			int timerFlag = timerCmd.getInt("timerFlag");// 定时类型
			// For "week", timerFlag 1 is a single time point: onoff 3 is labelled RunningTime,
			// onoff 2 OffTime, and any other value adds no row. timerFlag 2 is a pair, shown only
			// when timer1's onoff is 3.
			if (type.equals("week")) {
				Sockettimer socket_timer = new Sockettimer();
				socket_timer.setTimerFlag(timerFlag);
				int wkFlag = timerCmd.getInt("wkFlag");// 星期
				if (timerFlag == 1) {
					JSONObject timer1 = timerCmd.getJSONObject("timer1");
					int hour = timer1.getInt("hour");// 时
					int min = timer1.getInt("min");// 分
					JSONObject PLtimer = timer1.getJSONObject("PL");
					int onoff = PLtimer.getInt("onoff");// 开或者关
					if (onoff == 3) {
						// Any exception from the resource lookup or the setters is swallowed, and
						// that timer is simply not added.
						try {
							socket_timer.setOpen_time(getResources().getString(
									R.string.RunningTime));
							socket_timer.setEnable(enable);
							socket_timer.setTimerId(timerId);
							// Hours and minutes are not zero-padded, so hour 8, min 5 shows as
							// "8:5".
							socket_timer.setTimer_on(hour + ":" + min);
							socket_timer.setHour1(hour);
							socket_timer.setMin1(min);
							socket_timer.setWkFlag(wkFlag);
							socket_timer.setTimer_leng(" ");
							socket_timer.setTimer_off(" ");
							socket_timer.setOnoff(onoff);
							Log.i("1", "开启时段");
							apk_list.add(socket_timer);
						} catch (Exception ex) {

						}
					} else if (onoff == 2) {
						try {
							socket_timer.setOpen_time(getResources().getString(
									R.string.OffTime));
							socket_timer.setEnable(enable);
							socket_timer.setTimerId(timerId);
							socket_timer.setTimer_on(hour + ":" + min);
							socket_timer.setHour1(hour);
							socket_timer.setMin1(min);
							socket_timer.setWkFlag(wkFlag);
							socket_timer.setTimer_leng(" ");
							socket_timer.setTimer_off(" ");
							socket_timer.setOnoff(onoff);
							Log.i("0", "关闭时段");
							apk_list.add(socket_timer);
						} catch (Exception ex) {

						}
					}

					Log.i("时间", "+1");
				} else if (timerFlag == 2) {
					JSONObject timer1 = timerCmd.getJSONObject("timer1");

					int hour = timer1.getInt("hour");// 时
					int min = timer1.getInt("min");// 分
					socket_timer.setHour1(hour);
					socket_timer.setMin1(min);
					JSONObject PLtimer = timer1.getJSONObject("PL");
					int onoff = PLtimer.getInt("onoff");// 开或者关
					if (onoff == 3) {
						JSONObject timer2 = timerCmd.getJSONObject("timer2");
						int hour2 = timer2.getInt("hour");// 时
						int min2 = timer2.getInt("min");// 分
						socket_timer.setHour2(hour2);
						socket_timer.setMin2(min2);
						JSONObject PLtimer2 = timer2.getJSONObject("PL");
						// The value is discarded, but getInt still throws when "onoff" is missing,
						// which aborts the whole parse.
						PLtimer2.getInt("onoff");// 开或者关
						socket_timer.setEnable(enable);
						socket_timer.setTimerId(timerId);
						socket_timer.setTimer_on(hour + ":" + min);
						socket_timer.setTimer_leng("-");
						// Shown as timer_on, then "-", then timer_off, for example "8:0-17:30" for
						// 8:0 to 17:30.
						socket_timer.setTimer_off(hour2 + ":" + min2);
						socket_timer.setWkFlag(wkFlag);
						socket_timer.setOpen_time(getResources().getString(
								R.string.RunningPeriod));
						Log.i("0", "开启时段");
						apk_list.add(socket_timer);
						Log.i("时间", "+1");
					}
				}
				System.out.println("数据" + apk_list.size());
			} else if (type.equals("single")) {
				Sockettimer socket_timer = new Sockettimer();
				socket_timer.setTimerFlag(timerFlag);
				if (timerFlag == 1) {
					JSONObject timer1 = timerCmd.getJSONObject("timer1");
					int hour = timer1.getInt("hour");// 时
					int min = timer1.getInt("min");// 分
					JSONObject PLtimer = timer1.getJSONObject("PL");
					int onoff = PLtimer.getInt("onoff");// 开或者关
					try {

						if (onoff == 3) {
							socket_timer.setOpen_time(getResources().getString(
									R.string.RunningPeriod));
							socket_timer.setEnable(enable);
							socket_timer.setTimerId(timerId);
							socket_timer.setTimer_on(hour + ":" + min);
							socket_timer.setHour1(hour);
							socket_timer.setMin1(min);
							socket_timer.setTimer_leng("");
							apk_list.add(socket_timer);
						} else if (onoff == 2) {
							socket_timer.setOpen_time(getResources().getString(
									R.string.OffPeriod));
							socket_timer.setEnable(enable);
							socket_timer.setTimerId(timerId);
							socket_timer.setTimer_on(hour + ":" + min);
							socket_timer.setHour1(hour);
							socket_timer.setMin1(min);
							socket_timer.setTimer_leng("");
							apk_list.add(socket_timer);
						}

					} catch (Exception ex) {

					}
				} else if (timerFlag == 2) {
					JSONObject timer1 = timerCmd.getJSONObject("timer1");
					int hour = timer1.getInt("hour");// 时
					int min = timer1.getInt("min");// 分
					socket_timer.setHour1(hour);
					socket_timer.setMin1(min);
					JSONObject PLtimer = timer1.getJSONObject("PL");
					int onoff = PLtimer.getInt("onoff");// 开或者关
					if (onoff == 3) {
						JSONObject timer2 = timerCmd.getJSONObject("timer2");
						int hour2 = timer2.getInt("hour");// 时
						int min2 = timer2.getInt("min");// 分
						socket_timer.setHour2(hour2);
						socket_timer.setMin2(min2);
						JSONObject PLtimer2 = timer2.getJSONObject("PL");
						PLtimer2.getInt("onoff");// 开或者关
						socket_timer.setEnable(enable);
						socket_timer.setTimerId(timerId);
						socket_timer.setTimer_on(hour + ":" + min);
						socket_timer.setTimer_leng("-");
						socket_timer.setTimer_off(hour2 + ":" + min2);
						socket_timer.setOpen_time(getResources().getString(
								R.string.RunningTime));
						apk_list.add(socket_timer);
					}
				}
			}
		}
		// Sent only after the whole array is parsed, so the ListView redraws once per reply rather
		// than once per row.
		Message message = new Message();
		message.what = 1;
		mHandler.sendMessage(message);
		Log.i("时间", "线程");
	}

	private void initEvent() {
		// getExtras() must be non-null, so the starting intent has to carry a "plug-power" extra.
		this.setUsborpower(getIntent().getExtras().getString("plug-power"));
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_DEVICE_CHANGED);
		myIntentFilter.addAction(Constants.BROADCAST_DEVICE_SYNC);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		// Registers for both pipe actions and both device actions; the two pipe actions feed the
		// same parser.
		registerReceiver(mBroadcastReceiver, myIntentFilter);

		// Returns false so the touch is not consumed. ACTION_DOWN swaps the icon, and ACTION_UP
		// closes the screen.
		back.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					back.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();

					back.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});
		add.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					add.setImageResource(R.drawable.um_icon_add_nor);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					add.setImageResource(R.drawable.um_icon_add_press);
					// myNumber comes from the last parsed reply, so before any reply arrives it is
					// 0 and adding is always allowed. At 5 or more, only the SupportMax toast is
					// shown.
					if (myNumber < 5) {
						Intent intent = new Intent(USBPlugTimerTiming.this,
								USBPeriodActivity.class);
						USBPlugTimerTiming.this.startActivity(intent);
					} else {
						showToast(getResources()
								.getString(R.string.SupportMax));
					}
				}
				return false;
			}
		});
	}

	private void showToast(String msg) {
		Toast.makeText(USBPlugTimerTiming.this, msg, Toast.LENGTH_SHORT).show();
	}

	private void initView() {
		back = (ImageButton) findViewById(R.id.timer_back);
		add = (ImageButton) findViewById(R.id.imgbtn_add);
		m_listview = (ListView) findViewById(R.id.List_socket_control);
		apk_list = new ArrayList<Sockettimer>();
		m_adaper = new Socket_timer_adpter(USBPlugTimerTiming.this, apk_list);
		m_listview.setAdapter(m_adaper);

	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			intent.getStringExtra("device-mac");
			// RECVPIPE and RECVPIPE_SYNC are handled the same way: decode as UTF-8, parse, log the
			// bytes as hex, and keep the raw bytes in pipeData.
			if (action.equals(Constants.BROADCAST_RECVPIPE)) {
				byte[] data = intent.getByteArrayExtra("data");

				try {
					String res = new String(data, "UTF-8");

					Log.i(TAG, "收到SYNC数据：" + res);
					Log.i(TAG, "进入samrt_time");
					try {
						Samrt_Timer(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				Log.i(TAG, "收到数据：" + XlinkUtils.getHexBinString(data));
				pipeData = data;
			} else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {

				byte[] data = intent.getByteArrayExtra("data");
				try {
					String res = new String(data, "UTF-8");
					try {
						Samrt_Timer(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				Log.i(TAG, "收到SYNC数据：" + XlinkUtils.getHexBinString(data));
				pipeData = data;
			} else if (action.equals(Constants.BROADCAST_DEVICE_CHANGED)) {

				// -1 when the extra is absent or reconnecting, -3 connected, -2 failed; any other
				// status is ignored.
				int status = intent.getIntExtra("status", -1);
				if (status == -1) {
					Log.i(TAG, "正在重连设备...");
				} else if (status == -3) {
					devicesend.setDeviceStatus(true);
					Log.i(TAG, "连接设备成功");
					XlinkUtils.shortTips("连接设备成功");
				} else if (status == -2) {
					devicesend.setDeviceStatus(false);
					XlinkUtils.shortTips("连接设备失败");
					Log.i(TAG, "连接设备失败");
				}
			} else if (action.equals(Constants.BROADCAST_DEVICE_SYNC)) {
				// device sync needs no handling here
			} else if (action.equals(Constants.BROADCAST_EXIT)) {
				USBPlugTimerTiming.this.finish();
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key after finishing, so the default back handling does
		// not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public String getUsborpower() {
		return usborpower;
	}

	public void setUsborpower(String usborpower) {
		this.usborpower = usborpower;
	}
}
