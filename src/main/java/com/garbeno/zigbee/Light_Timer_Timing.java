/*
 * Lists the light timers that the gateway returns for the index from Zigbee_RGB.getIndex().
 * onCreate builds the views and starts SendTimerThread, which sends the timer query to the MAC
 * from Zigbee_Activity.getMac(). It also registers a receiver; when a pipe broadcast arrives,
 * Samrt_Timer parses its JSON into Socket_timer rows and swaps in a new adapter. The background
 * thread touches the UI only through mHandler, whose message makes the main thread refresh the
 * list. The receiver is registered in onCreate and removed in onDestroy, so the two must stay
 * paired.
 */
package com.garbeno.zigbee;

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
import android.widget.ListView;

import com.calterel.R;
import com.garbeno.adapter.Light_timer_adpter;
import com.garbeno.http.Constants;
import com.garbeno.json.Json;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.ZgwManage;
import com.garbeno.bean.Socket_timer;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.evtera.CloseActivityClass;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Light_Timer_Timing extends SwipeBackActivity {
	protected static final String TAG = "Light_Timer_Timing";
	private ImageButton back, add;
	private ListView m_listview;
	/**
	 * Public and static, so other classes can reach it. initView sets the first adapter, and
	 * Samrt_Timer replaces it with a new one on every parsed reply.
	 */
	public static Light_timer_adpter m_adaper;
	/**
	 * Raw bytes of the latest pipe broadcast, stored after they have been parsed.
	 */
	byte[] pipeData;
	/**
	 * Rows shown by m_adaper; each parse assigns a fresh list rather than clearing the old one.
	 */
	private ArrayList<Socket_timer> apk_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_timing);
		// 将当前的activity添加到集合中，以方便退出程序
		CloseActivityClass.activityList.add(this);

		// initView must run before initEvent, since the listeners are attached to the back and add
		// fields that initView looks up; reversed, initEvent would throw a NullPointerException.
		initView();
		initEvent();

		try {
			// The query is sent off the main thread; its reply does not come back through this
			// thread but as a broadcast handled by mBroadcastReceiver.
			Thread sendTimerThread = new Thread(new SendTimerThread());
			sendTimerThread.start();

			// Four actions are registered, but onReceive acts only on the two pipe actions;
			// device-changed and device-sync broadcasts arrive and are ignored.
			IntentFilter myIntentFilter = new IntentFilter();
			myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
			myIntentFilter
					.addAction(Constants.BROADCAST_DEVICE_CHANGED);
			myIntentFilter.addAction(Constants.BROADCAST_DEVICE_SYNC);
			myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
			// 注册广播
			registerReceiver(mBroadcastReceiver, myIntentFilter);
		} catch (Exception e) {

		}
		// =====支持4.4版本的沉浸式状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.tatten_bg);// 通知栏所需颜色

		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Only the translucent-status bit is touched and other flags keep their values, e.g. flags
		// 0x2 with on=true become 0x2 | FLAG_TRANSLUCENT_STATUS.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String macString = intent.getStringExtra("device-mac");

			// Both pipe actions are handled the same way: decode the bytes as UTF-8, parse them,
			// then keep the raw bytes.
			if (action.equals(Constants.BROADCAST_RECVPIPE)) {
				byte[] update = intent.getByteArrayExtra("data");
				String res = null;
				try {
					// UTF-8 is a charset every Java platform must support, so the catch only
					// satisfies the checked exception the constructor declares.
					res = new String(update, "UTF-8");
					Samrt_Timer(res);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				pipeData = update;
			} else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
				byte[] update = intent.getByteArrayExtra("data");
				String res = null;
				try {
					res = new String(update, "UTF-8");
					Samrt_Timer(res);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				pipeData = update;
			}
		}
	};

	/**
	 * @category 解析zigbee-gateway智能对时信息
	 */
	public void Samrt_Timer(String payload) {
		// Receivers registered with registerReceiver and no handler run on the main thread, so
		// this method may set the ListView adapter directly.
		try {
			Log.d("Samrt_Timer", "1");
			JSONObject json = new JSONObject(payload);
			JSONObject PLjson = json.getJSONObject("PL");
			Log.d("Samrt_Timer", "2");
			// The array key is the fixed prefix plus the index, e.g. index 3 gives
			// "2.1.1.3.1.15.3"; if the reply lacks that key, getJSONArray throws before the list
			// is replaced.
			JSONArray jsonArray = PLjson.getJSONArray("2.1.1.3.1.15."
					+ Zigbee_RGB.getIndex());
			// The new adapter is attached before the loop and holds apk_list, so the rows added
			// below are what it shows; if a later entry throws JSONException, entries parsed
			// before it stay in the list.
			apk_list = new ArrayList<Socket_timer>();
			m_adaper = new Light_timer_adpter(this, apk_list);
			m_listview.setAdapter(m_adaper);
			int iSize = jsonArray.length();
			Log.d("Samrt_Timer", "3");
			for (int i = 0; i < iSize; i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				boolean enable = jsonObj.getBoolean("enable");
				int timerId = jsonObj.getInt("timerId");
				JSONObject timerCmd = jsonObj.getJSONObject("timerCmd");
				String type = timerCmd.getString("type");
				int timerFlag = timerCmd.getInt("timerFlag");
				// Only "week" and "single" types become rows; any other type is skipped. Within
				// each type, timerFlag values other than 1 or 2 build a Socket_timer that is never
				// added.
				if (type.equals("week")) {
					Socket_timer socket_timer = new Socket_timer();
					socket_timer.setTimerFlag(timerFlag);
					// wkFlag is required for week entries; if it is missing, getInt throws and the
					// rest of the array is not parsed.
					int wkFlag = timerCmd.getInt("wkFlag");
					int hour, min;
					// One time point: onoff 1 is labelled as an on time, anything else as an off
					// time. The time is not zero-padded, so hour 7 and min 5 show as "7:5".
					if (timerFlag == 1) {
						JSONObject timer1 = timerCmd.getJSONObject("timer1");
						hour = timer1.getInt("hour");
						min = timer1.getInt("min");
						JSONObject PLtimer = timer1.getJSONObject("PL");
						int onoff = PLtimer.getInt("onoff");
						try {
							if (onoff == 1) {
								socket_timer.setOpen_time("开启时间");
								socket_timer.setEnable(enable);
								socket_timer.setTimerId(timerId);
								socket_timer.setTimer_on(hour + ":" + min);
								socket_timer.setHour1(hour);
								socket_timer.setMin1(min);
								socket_timer.setWkFlag(wkFlag);
								// The single spaces fill the separator and end-time columns for
								// one-point entries.
								socket_timer.setTimer_leng(" ");
								socket_timer.setTimer_off(" ");
								socket_timer.setOnoff(onoff);
								Log.d("1", "开启时段");
								apk_list.add(socket_timer);
							} else {
								socket_timer.setOpen_time("关闭时间");
								socket_timer.setEnable(enable);
								socket_timer.setTimerId(timerId);
								socket_timer.setTimer_on(hour + ":" + min);
								socket_timer.setHour1(hour);
								socket_timer.setMin1(min);
								socket_timer.setWkFlag(wkFlag);
								socket_timer.setTimer_leng(" ");
								socket_timer.setTimer_off(" ");
								socket_timer.setOnoff(onoff);
								Log.d("0", "关闭时段");
								apk_list.add(socket_timer);
							}
						} catch (Exception e) {
						}
						Log.d("时间", "+1");

					} else if (timerFlag == 2) {
						JSONObject timer1 = timerCmd.getJSONObject("timer1");
						hour = timer1.getInt("hour");
						min = timer1.getInt("min");
						socket_timer.setHour1(hour);
						socket_timer.setMin1(min);
						JSONObject PLtimer = timer1.getJSONObject("PL");
						int onoff = PLtimer.getInt("onoff");
						JSONObject timer2 = timerCmd.getJSONObject("timer2");
						int hour2 = timer2.getInt("hour");
						int min2 = timer2.getInt("min");
						socket_timer.setHour2(hour2);
						socket_timer.setMin2(min2);
						JSONObject PLtimer2 = timer2.getJSONObject("PL");
						int onoff2 = PLtimer2.getInt("onoff");
						socket_timer.setEnable(enable);
						socket_timer.setTimerId(timerId);
						socket_timer.setTimer_on(hour + ":" + min);
						socket_timer.setTimer_leng("-");
						socket_timer.setTimer_off(hour2 + ":" + min2);
						socket_timer.setWkFlag(wkFlag);
						socket_timer.setOpen_time("开启时段");
						Log.d("0", "开启时段");
						apk_list.add(socket_timer);
						Log.d("时间", "+1");
					}
					System.out.println("数据" + apk_list.size());
				} else if (type.equals("single")) {
					Socket_timer socket_timer = new Socket_timer();
					socket_timer.setTimerFlag(timerFlag);
					int hour, min;
					if (timerFlag == 1) {
						JSONObject timer1 = timerCmd.getJSONObject("timer1");
						hour = timer1.getInt("hour");
						min = timer1.getInt("min");
						JSONObject PLtimer = timer1.getJSONObject("PL");
						int onoff = PLtimer.getInt("onoff");
						try {
							if (onoff == 1) {
								socket_timer.setOpen_time("开启时段");
								socket_timer.setEnable(enable);
								socket_timer.setTimerId(timerId);
								socket_timer.setTimer_on(hour + ":" + min);
								socket_timer.setHour1(hour);
								socket_timer.setMin1(min);
								socket_timer.setTimer_leng("");
								apk_list.add(socket_timer);
							} else {
								socket_timer.setOpen_time("关闭时段");
								socket_timer.setEnable(enable);
								socket_timer.setTimerId(timerId);
								socket_timer.setTimer_on(hour + ":" + min);
								socket_timer.setHour1(hour);
								socket_timer.setMin1(min);
								socket_timer.setTimer_leng("");
								apk_list.add(socket_timer);
							}
						} catch (Exception e) {
						}

					} else if (timerFlag == 2) {
						// Same range layout as the week case, without wkFlag.
						JSONObject timer1 = timerCmd.getJSONObject("timer1");
						hour = timer1.getInt("hour");
						min = timer1.getInt("min");
						socket_timer.setHour1(hour);
						socket_timer.setMin1(min);
						JSONObject PLtimer = timer1.getJSONObject("PL");
						int onoff = PLtimer.getInt("onoff");
						JSONObject timer2 = timerCmd.getJSONObject("timer2");
						int hour2 = timer2.getInt("hour");
						int min2 = timer2.getInt("min");
						socket_timer.setHour2(hour2);
						socket_timer.setMin2(min2);
						JSONObject PLtimer2 = timer2.getJSONObject("PL");
						int onoff2 = PLtimer2.getInt("onoff");
						socket_timer.setEnable(enable);
						socket_timer.setTimerId(timerId);
						socket_timer.setTimer_on(hour + ":" + min);
						socket_timer.setTimer_leng("-");
						socket_timer.setTimer_off(hour2 + ":" + min2);
						socket_timer.setOpen_time("开启时间");
						apk_list.add(socket_timer);
					}
				}
			}
		} catch (JSONException e) {
			// A parse error ends the loop here; the adapter set above stays on the list with
			// whatever rows it already has.
			System.out.println("Timer error");
			e.printStackTrace();
		}
	}

	private void initEvent() {
		// Returning false leaves the event unconsumed, so the button's own press handling still
		// runs. ACTION_UP fires whenever the finger lifts, even off the button, so releasing
		// anywhere closes the screen.
		back.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					back.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					back.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});
		// Releasing opens Light_Period_Activity; this screen stays on the back stack beneath it.
		add.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					add.setImageResource(R.drawable.um_icon_add_nor);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					add.setImageResource(R.drawable.um_icon_add_press);
					Intent intent = new Intent(Light_Timer_Timing.this,
							Light_Period_Activity.class);
					startActivity(intent);
				}
				return false;
			}
		});
	}

	private void initView() {
		back = (ImageButton) findViewById(R.id.timer_back);
		add = (ImageButton) findViewById(R.id.imgbtn_add);
		m_listview = (ListView) findViewById(R.id.List_socket_control);

		// Starting with an empty list and adapter ensures m_adaper is not null when mHandler's
		// refresh runs, even if no reply has been parsed yet.
		apk_list = new ArrayList<Socket_timer>();
		m_adaper = new Light_timer_adpter(this, apk_list);
		m_listview.setAdapter(m_adaper);
	}

	class SendTimerThread implements Runnable {

		@Override
		public void run() {
			Log.d("线程", "发送获取方式");

			// The request is built from Json.mgetSN(), the literal "999" and the index, then
			// addressed to the MAC from Zigbee_Activity.getMac().
			String Timing = ZigbeeGW.Get_Timer(Json.mgetSN(), "999",
					Zigbee_RGB.getIndex());
			ZgwManage.getInstance().sendData(Timing, null,
					Zigbee_Activity.getMac());
			// The message is posted right after sending, not after the reply, so this refresh sees
			// the list as it stands then; the reply's rows arrive later through Samrt_Timer.
			Message message = new Message();
			message.what = 1;
			mHandler.sendMessage(message);
		}

	}

	/**
	 * Created while the activity is constructed on the main thread, so the no-argument Handler
	 * binds to the main Looper and handleMessage runs where views may be touched.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Reattaching after notifying binds the list to whatever m_adaper currently is,
				// which Samrt_Timer may have replaced.
				m_adaper.notifyDataSetChanged();
				m_listview.setAdapter(m_adaper);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pipe broadcasts from reaching Samrt_Timer once the screen is gone.
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Returning true consumes the key, so the superclass handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
