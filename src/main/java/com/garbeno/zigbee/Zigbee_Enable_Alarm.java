/*
 * Lets the user view and edit a timed alarm-enable setting for one numbered entry of a Zigbee
 * device: a start time, an end time and a set of weekdays. On creation it reads the entry index
 * from the launching intent, registers a broadcast receiver and sends a query for that entry
 * through ZgwManage. A reply whose device-mac matches Zigbee_Activity.getMac() reaches
 * Enable_Alarm, which fills the two time labels and, through setwf, checks the weekday boxes. Taps
 * on day rows toggle per-day bits, and the two time rows open a wheel picker in a popup that
 * writes back hour1/mins1 or hour2/mins2. Saving adds the day bits to Period_Sign, sends the set
 * request with both times and closes the screen; onDestroy unregisters the receiver.
 */
package com.garbeno.zigbee;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calterel.R;
import com.garbeno.http.Constants;
import com.garbeno.json.Json;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.ZgwManage;
import com.garbeno.smarplug.time.NumericWheelAdapter;
import com.garbeno.smarplug.time.WheelView;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.evtera.CloseActivityClass;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SwipeBackActivity for swipe-to-close and serves as the one click listener for the save
 * button, both time rows and all seven day rows, with onClick dispatching on the view id.
 */
public class Zigbee_Enable_Alarm extends SwipeBackActivity implements OnClickListener {
	private final static String TAG = "Zigbee_Enable_Alarm";
    
	/**
	 * Hour wheel of the picker popup built most recently; getTimePick and getTimePick_on both
	 * reassign it, and their OK handlers read the field at click time, so it refers to the wheels
	 * of the latest popup.
	 */
	private WheelView hour;

	/**
	 * Minute wheel, reassigned and read the same way as hour.
	 */
	private WheelView mins;
 
	/**
	 * Checkbox images for the day rows; onClick and setwf swap them between the checkbox_on and
	 * checkbox_off drawables.
	 */
	private ImageView Monday_Img, Tuesday_Img, Wednesday_Img, Thursday_Img,
			Friday_Img, Saturday_Img, Sunday_Img;

	/**
	 * Tappable day rows; their ids select the toggle branch in onClick.
	 */
	private RelativeLayout Monday_R, Tuesday_R, Wednesday_R, Thursday_R,
			Friday_R, Saturday_R, Sunday_R;

	/**
	 * Rows that open the start-time and end-time pickers.
	 */
	private RelativeLayout open_time_set, off_time_set;

	private ImageButton imgback;

	private Button Preservation;

	/**
	 * Inverted selection flags: true means the day is not chosen, so the next tap checks it. Each
	 * stays in step with its *_f field, true pairing with 0 and false with the day's bit.
	 */
	private boolean isMonday = true, isTuesday = true, isWednesday = true,
			isThursday = true, isFriday = true, isSaturday = true,
			isSunday = true;
	
	/**
	 * The day bits chosen on this screen, 0 for a day not chosen; they start clear, like the is*
	 * flags above.
	 */
	private int Monday_f = 0, Tuesday_f = 0, Wednesday_f = 0,
			Thursday_f = 0, Friday_f = 0, Saturday_f = 0, Sunday_f = 0;

	/**
	 * Rebuilt on each save as the chosen day bits plus Period_Sign; Monday and Friday give 1 + 16
	 * + 128 = 145.
	 */
	private int wkFlag; // 星期标志位

	/**
	 * Single-bit weights for the days, Monday lowest; since each is a distinct power of two,
	 * summing the chosen days gives the same value as OR-ing them.
	 */
	public final static int Monday = 1;
	public final static int Tuesday = 2;
	public final static int Wednesday = 4;
	public final static int Thursday = 8;
	public final static int Friday = 16;
	public final static int Saturday = 32;
	public final static int Sunday = 64;
	/**
	 * Extra bit added to the day mask on save and subtracted from the received wf before setwf
	 * decodes it.
	 */
	public final static int Period_Sign = 128;
	/**
	 * All seven day bits together, which is 127.
	 */
	public final static int Everyday = (Monday | Tuesday | Wednesday
			| Thursday | Friday | Saturday | Sunday);

	/**
	 * The open time-picker popup, or null once it has been dismissed.
	 */
	private PopupWindow menuWindow;

	/**
	 * Text last confirmed in the start picker and the end picker respectively; str_on belongs to
	 * the end-time picker.
	 */
	private String str_open, str_on; // 显示器上要显示的时间字符串
 
	/**
	 * Start time sent on save; set from a query reply or from the start picker, otherwise left at
	 * 0.
	 */
	private int hour1, mins1; // 断言起始时间的小时和分钟

	/**
	 * End time sent on save; set from a query reply or from the end picker, otherwise left at 0.
	 */
	private int hour2, mins2; // 断言结束时间的小时和分钟

	private RelativeLayout theme_table, set_layout; // 主题换肤的对象
    private TextView on_time, off_time; // 显示时间的对象
	/**
	 * Raw payload bytes of the last received broadcast, stored even when the mac did not match.
	 */
	byte[] pipeData;

	/**
	 * Set in onCreate and used to inflate the picker layout for each popup.
	 */
	private LayoutInflater inflater = null;
	/**
	 * Entry number from the intent extra "index"; it selects the entry in the query, the JSON key
	 * parsed in Enable_Alarm and the save request.
	 */
	private int index;
	
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.zigbee_enable_alarm);
		CloseActivityClass.activityList.add(this);

		inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
		// init must come before ineven, which attaches listeners to the views init looks up, and
		// before the query, which needs index; registering the receiver in init before the send
		// also means a quick reply is not missed.
		init();
		ineven();
		
		// Asks for the current setting of entry index; the answer arrives later as a broadcast
		// handled by mBroadcastReceiver, not as a return value.
		String Alarm = ZigbeeGW.MibGet_ZigbeeGW_SetActAlmEN(Json.mgetSN(),"999", index);
		ZgwManage.getInstance().sendData(Alarm, null, Zigbee_Activity
				.getMac());
		// Colors the title and settings areas and the status bar with the current theme.
		initTheme();
	}

	/**
	 * 主题换肤
	 */
	private void initTheme() {
		// 对象的引用必定要在setContentView()后
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);

		// One theme lookup feeds both backgrounds and the status-bar tint, so all three get the
		// same color resource from ThemeUtils.changeTheme.
		ThemeUtils.Theme theme = ThemeUtils.getCurrentTheme(this);
		theme_table.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(theme)));
		set_layout.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(theme)));

		// Translucent status is requested only from KitKat on, matching the @TargetApi(19) on
		// setTranslucentStatus; the tint manager then paints the area behind the status bar in the
		// theme color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager;
		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(theme));
		// 设置滑动样式
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);

	}

	/**
	 * Sets or clears only FLAG_TRANSLUCENT_STATUS in the window attributes, leaves the other flags
	 * as they were, and reapplies them through setAttributes.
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

	/**
	 * Attaches listeners to the views found by init, so it must run after init; this activity
	 * takes the clicks, while the back image uses a touch listener.
	 */
	private void ineven() {
		
		Preservation.setOnClickListener(this);

		Monday_R.setOnClickListener(this);
		Tuesday_R.setOnClickListener(this);
		Wednesday_R.setOnClickListener(this);
		Thursday_R.setOnClickListener(this);
		Friday_R.setOnClickListener(this);
		Saturday_R.setOnClickListener(this);
		Sunday_R.setOnClickListener(this);

		open_time_set.setOnClickListener(this);
		off_time_set.setOnClickListener(this);

		// ACTION_DOWN shows the pressed icon; ACTION_UP closes the screen and restores the faded
		// icon. Returning false leaves the event unconsumed, so other handling of the touch still
		// runs.
		imgback.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					imgback.setImageResource(R.drawable.title_bar_back_white);

				else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					imgback.setImageResource(R.drawable.title_bar_back_white_alpha50);
				}
				return false;
			}
		});
	}

	/**
	 * 初始化控件，注册广播并读取索引
	 */
	private void init() {

		// Looks up every view used later; all ids belong to the zigbee_enable_alarm layout set in
		// onCreate, so this must follow setContentView.
		imgback = (ImageButton) findViewById(R.id.img_zigbee_enable_alarm_back);

		Preservation = (Button) findViewById(R.id.btn_Preservation);

		Monday_R = (RelativeLayout) findViewById(R.id.Monday);
		Tuesday_R = (RelativeLayout) findViewById(R.id.Tuesday);
		Wednesday_R = (RelativeLayout) findViewById(R.id.Wednesday);
		Thursday_R = (RelativeLayout) findViewById(R.id.Thursday);
		Friday_R = (RelativeLayout) findViewById(R.id.Friday);
		Saturday_R = (RelativeLayout) findViewById(R.id.Saturday);
		Sunday_R = (RelativeLayout) findViewById(R.id.Sunday);

		open_time_set = (RelativeLayout) findViewById(R.id.zigbee_open_time_set);
		off_time_set = (RelativeLayout) findViewById(R.id.zigbee_off_time_set);

		Monday_Img = (ImageView) findViewById(R.id.Monday_img);
		Tuesday_Img = (ImageView) findViewById(R.id.Tuesday_img);
		Wednesday_Img = (ImageView) findViewById(R.id.Wednesday_img);
		Thursday_Img = (ImageView) findViewById(R.id.Thursday_img);
		Friday_Img = (ImageView) findViewById(R.id.Friday_img);
		Saturday_Img = (ImageView) findViewById(R.id.Saturday_img);
		Sunday_Img = (ImageView) findViewById(R.id.Sunday_img);
		on_time = (TextView) findViewById(R.id.open_time);
		off_time = (TextView) findViewById(R.id.off_time);

		 
		// 注册广播接受
		IntentFilter myIntentFilter = new IntentFilter();
		// Both pipe actions carry a reply payload and mBroadcastReceiver handles them alike.
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		Intent intent1 = getIntent();
		// getInt returns 0 when the bundle has no "index" key, so a missing extra selects entry 0.
		index = intent1.getExtras().getInt("index");
	}

	/**
	 * Shows view in a new popup and keeps it in menuWindow until dismissed; the picker buttons
	 * close it through that field.
	 */
	private void showPopwindow(View view) {
		menuWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key and touch focus while it is shown.
        menuWindow.setFocusable(true);
        // An empty background drawable is what lets a PopupWindow close on an outside touch or a
        // back press on older platform versions.
        menuWindow.setBackgroundDrawable(new BitmapDrawable());
		menuWindow.showAtLocation(view, Gravity.CENTER_HORIZONTAL, 0, 0);
		menuWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Clearing the field records that no popup is open.
				menuWindow = null;

			}
		});

	}
	
	/**
	 * Parses one reply: takes the object under "PL", then the entry keyed by the fixed prefix plus
	 * index and ".5", and reads start hour and minute, end hour and minute and the day flags. A
	 * JSONException, such as from a reply without that key, is printed and leaves the screen
	 * unchanged, because every read comes before the first UI update.
	 */
	protected void Enable_Alarm(String res) {
		// 获取部分状态值
		try {			
			JSONObject PLjson = new JSONObject(res).getJSONObject("PL");
			// For index 3 the key is "2.1.1.3.4.20.3.5".
			JSONObject setActAlmEn = PLjson.getJSONObject("2.1.1.3.4.20"+ "." + index+".5");
			int  sh = setActAlmEn.getInt("sh");
			int  sm = setActAlmEn.getInt("sm");
			int  eh = setActAlmEn.getInt("eh");
			int  em = setActAlmEn.getInt("em");
			int  wf = setActAlmEn.getInt("wf");
			// Strips Period_Sign before decoding; a received 145 becomes 17, which setwf shows as
			// Monday and Friday.
			wf =wf-128;
			// setwf only turns boxes on, so days checked earlier stay checked when a later reply
			// arrives; it also sets the *_f bits, so a save without taps resends the same days.
			setwf(wf);  
			// Times are shown without zero padding, so 7 and 5 show as "7:5", the same format the
			// pickers produce.
			on_time.setText(sh+":"+sm);
			off_time.setText(eh+":"+em);
			// Keeping the received times means a save without opening either picker resends them
			// unchanged.
			hour1 = sh; mins1 = sm; hour2 = eh; mins2 = em;
		 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 时间显示框控件初始化
	 */
	private View getTimePick() {

		// Builds the start-time picker, inflating a fresh timepick view on each call so every
		// popup gets new wheels.
		View view = inflater.inflate(R.layout.timepick, null);

		hour = (WheelView) view.findViewById(R.id.hour____period);
		// Hours run 0 to 23 and minutes 0 to 59, and both wheels wrap around because they are
		// cyclic.
		hour.setAdapter(new NumericWheelAdapter(0, 23));
		hour.setLabel("");
		hour.setCyclic(true);

		mins = (WheelView) view.findViewById(R.id.mins____period);
		mins.setAdapter(new NumericWheelAdapter(0, 59));
		mins.setLabel("");
		mins.setCyclic(true);

		Calendar c = Calendar.getInstance();
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour22 = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);

		// The wheels open at the current clock time, not at the stored start time; an item
		// position equals its value because both adapters start at 0.
		hour.setCurrentItem(hour22);
		mins.setCurrentItem(minute);

		Button bt = (Button) view.findViewById(R.id.set___ok);
		bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming copies the wheel positions to the start label and to hour1/mins1,
				// then closes the popup; items 8 and 30 give "8:30".
				str_open = (hour.getCurrentItem()) + ":"
						+ (mins.getCurrentItem());
				Toast.makeText(Zigbee_Enable_Alarm.this, str_open,
						Toast.LENGTH_LONG).show();
				on_time.setText(str_open);
				hour1 = hour.getCurrentItem();
				mins1 = mins.getCurrentItem();
				menuWindow.dismiss();
			}
		});

		Button cancel = (Button) view.findViewById(R.id.cancel___off);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel closes the popup without touching the stored time.
				menuWindow.dismiss();
			}
		});
		return view;
	}

	/**
	 * 时间显示框控件初始化
	 */
	private View getTimePick_on() {

		// Same picker as getTimePick, but confirming writes the end label, str_on and hour2/mins2.
		View view = inflater.inflate(R.layout.timepick, null);

		hour = (WheelView) view.findViewById(R.id.hour____period);
		hour.setAdapter(new NumericWheelAdapter(0, 23));
		hour.setLabel("");
		hour.setCyclic(true);

		mins = (WheelView) view.findViewById(R.id.mins____period);
		mins.setAdapter(new NumericWheelAdapter(0, 59));
		mins.setLabel(" ");
		mins.setCyclic(true);

		Calendar c = Calendar.getInstance();
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour22 = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);

		hour.setCurrentItem(hour22);
		mins.setCurrentItem(minute);

		Button bt = (Button) view.findViewById(R.id.set___ok);

		bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Items 18 and 5 give "18:5" on the end label, with hour2 = 18 and mins2 = 5.
				str_on = (hour.getCurrentItem()) + ":"
						+ (mins.getCurrentItem());
				Toast.makeText(Zigbee_Enable_Alarm.this, str_on,
						Toast.LENGTH_LONG).show();
				off_time.setText(str_on);
				hour2 = hour.getCurrentItem();
				mins2 = mins.getCurrentItem();
				menuWindow.dismiss();

			}
		});

		Button cancel = (Button) view.findViewById(R.id.cancel___off);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menuWindow.dismiss();
			}
		});
		return view;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in init, so the receiver stops getting broadcasts once the
		// activity is gone.
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without saving; returning true marks the key as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handles both pipe actions the same way, differing only in an extra log line for the sync
	 * action. The payload is decoded as UTF-8 and passed to Enable_Alarm only when its device-mac
	 * equals Zigbee_Activity.getMac(), so replies from other devices do not change the screen.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String mac = intent.getStringExtra("device-mac");
			if (action.equals(Constants.BROADCAST_RECVPIPE)) {
				byte[] data = intent.getByteArrayExtra("data");
			
				String res = null;
				try {
					res = new String(data, "UTF-8");

					if (Zigbee_Activity.getMac().equals(mac)) {
						Enable_Alarm(res);
						Log.i(TAG, "收到数据：" + res);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				pipeData = data;
			} else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
				byte[] data = intent.getByteArrayExtra("data");
		 
				String res = null;
				try {
					res = new String(data, "UTF-8");
					if (Zigbee_Activity.getMac().equals(mac)) {
						Enable_Alarm(res);
						Log.i(TAG, "收到数据：" + res);
					}
					// Unlike the log line above, this one runs whatever the mac.
					Log.i(TAG, "收到云端数据：" + res);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				pipeData = data;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Save sums the day bits with Period_Sign, sends the set request for entry index with both
		// times, and closes; with only Wednesday checked, wkFlag is 4 + 128 = 132, and with no day
		// checked it is 128.
		case R.id.btn_Preservation:
			wkFlag = (Monday_f + Tuesday_f + Wednesday_f + Thursday_f
					+ Friday_f + Saturday_f + Sunday_f) + Period_Sign;
				String EnableAlarm = ZigbeeGW.MibGet_ZigbeeGW_Sensor_SetActAlmEn(Json.mgetSN(),
			"999", index , true, hour1, mins1, hour2, mins2, wkFlag);
			 // The request is built a second time only for the debug log, from the same arguments
			 // as the one sent.
			 Log.d(TAG,
					 ZigbeeGW.MibGet_ZigbeeGW_Sensor_SetActAlmEn(Json.mgetSN(),
							 "999", index, true, hour1, mins1, hour2, mins2, wkFlag));
			 
			ZgwManage.getInstance().sendData(
					EnableAlarm, null, Zigbee_Activity.getMac());
			// The screen closes right after sending, without waiting for a reply.
			finish();
			break;
		case R.id.zigbee_open_time_set:
			// Start-time row; the picker view is built first and then handed to showPopwindow.
			showPopwindow(getTimePick());
			break;
		case R.id.zigbee_off_time_set:
			showPopwindow(getTimePick_on());
			break;
		// Each day branch flips the inverted is* flag, swaps the checkbox image and sets the day's
		// *_f to its bit or 0; a first tap on Monday sets Monday_f to 1, a second tap sets it back
		// to 0.
		case R.id.Monday:
			if (isMonday) {
				Monday_Img.setImageResource(R.drawable.checkbox_on);
				isMonday = false;
				Monday_f = Monday;
			} else {
				Monday_Img.setImageResource(R.drawable.checkbox_off);
				Monday_f = 0;
				isMonday = true;
			}
			break;
		case R.id.Tuesday:
			if (isTuesday) {
				Tuesday_Img.setImageResource(R.drawable.checkbox_on);
				isTuesday = false;
				Tuesday_f = Tuesday;
			} else {
				Tuesday_Img.setImageResource(R.drawable.checkbox_off);
				isTuesday = true;
				Tuesday_f = 0;
			}
			break;
		case R.id.Wednesday:
			if (isWednesday) {
				Wednesday_Img.setImageResource(R.drawable.checkbox_on);
				isWednesday = false;
				Wednesday_f = Wednesday;
			} else {
				Wednesday_Img.setImageResource(R.drawable.checkbox_off);
				isWednesday = true;
				Wednesday_f = 0;
			}

			break;
		case R.id.Thursday:
			if (isThursday) {
				Thursday_Img.setImageResource(R.drawable.checkbox_on);
				isThursday = false;
				Thursday_f = Thursday;
			} else {
				Thursday_Img.setImageResource(R.drawable.checkbox_off);
				isThursday = true;
				Thursday_f = 0;
			}
			break;
		case R.id.Friday:
			if (isFriday) {
				Friday_Img.setImageResource(R.drawable.checkbox_on);
				isFriday = false;
				Friday_f = Friday;
			} else {
				Friday_Img.setImageResource(R.drawable.checkbox_off);
				isFriday = true;
				Friday_f = 0;
			}
			break;
		case R.id.Saturday:
			if (isSaturday) {
				Saturday_Img.setImageResource(R.drawable.checkbox_on);
				isSaturday = false;
				Saturday_f = Saturday;
			} else {
				Saturday_Img.setImageResource(R.drawable.checkbox_off);
				isSaturday = true;
				Saturday_f = 0;
			}

			break;
		case R.id.Sunday:
			if (isSunday) {
				Sunday_Img.setImageResource(R.drawable.checkbox_on);
				isSunday = false;
				Sunday_f = Sunday;
			} else {
				Sunday_Img.setImageResource(R.drawable.checkbox_off);
				isSunday = true;
				Sunday_f = 0;
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Takes the weekday mask with Period_Sign already removed and checks the matching boxes, using
	 * the same bit weights as the constants.
	 */
	private void setwf(int wf) {
		// 按wf位标志勾选对应星期
		switch (wf) {
		// A case checks the days whose bits sum to its value, so 3 = Monday 1 + Tuesday 2 checks
		// both. Cases only check boxes and never uncheck one or reset a flag.
		case 1:
			Monday_Img.setImageResource(R.drawable.checkbox_on);
			isMonday = false;
			Monday_f = Monday;
			break;
		case 2:
			Tuesday_Img.setImageResource(R.drawable.checkbox_on);
			isTuesday = false;
			Tuesday_f = Tuesday;
			break;
		case 3:
			Monday_Img.setImageResource(R.drawable.checkbox_on);
			isMonday = false;
			Monday_f = Monday;
			Tuesday_Img.setImageResource(R.drawable.checkbox_on);
			isTuesday = false;
			Tuesday_f = Tuesday;
			break;
		case 4:
			Wednesday_Img.setImageResource(R.drawable.checkbox_on);
			isWednesday = false;
			Wednesday_f = Wednesday;
			break;
		case 5:
			Monday_Img.setImageResource(R.drawable.checkbox_on);
			isMonday = false;
			Monday_f = Monday;
			Wednesday_Img.setImageResource(R.drawable.checkbox_on);
			isWednesday = false;
			Wednesday_f = Wednesday;
			break;
		case 6:
			Tuesday_Img.setImageResource(R.drawable.checkbox_on);
			isTuesday = false;
			Tuesday_f = Tuesday;
			Wednesday_Img.setImageResource(R.drawable.checkbox_on);
			isWednesday = false;
			Wednesday_f = Wednesday;
			break;
		case 7:

			Tuesday_Img.setImageResource(R.drawable.checkbox_on);
			isTuesday = false;
			Tuesday_f = Tuesday;
			Monday_Img.setImageResource(R.drawable.checkbox_on);
			isMonday = false;
			Monday_f = Monday;
			Wednesday_Img.setImageResource(R.drawable.checkbox_on);
			isWednesday = false;
			Wednesday_f = Wednesday;
			break;
		case 8:

			Thursday_Img.setImageResource(R.drawable.checkbox_on);
			isThursday = false;
			Thursday_f = Thursday;
			break;
		case 9:

			Monday_Img.setImageResource(R.drawable.checkbox_on);
			isMonday = false;
			Monday_f = Monday;
			Thursday_Img.setImageResource(R.drawable.checkbox_on);
			isThursday = false;
			Thursday_f = Thursday;
			break;
		case 10:

			Tuesday_Img.setImageResource(R.drawable.checkbox_on);
			isTuesday = false;
			Tuesday_f = Tuesday;
			Thursday_Img.setImageResource(R.drawable.checkbox_on);
			isThursday = false;
			Thursday_f = Thursday;
			break;
		case 11:

			Tuesday_Img.setImageResource(R.drawable.checkbox_on);
			isTuesday = false;
			Tuesday_f = Tuesday;
			Monday_Img.setImageResource(R.drawable.checkbox_on);
			isMonday = false;
			Monday_f = Monday;
			Thursday_Img.setImageResource(R.drawable.checkbox_on);
			isThursday = false;
			Thursday_f = Thursday;
			break;
		case 12:

			Wednesday_Img.setImageResource(R.drawable.checkbox_on);
			isWednesday = false;
			Wednesday_f = Wednesday;
			Thursday_Img.setImageResource(R.drawable.checkbox_on);
			isThursday = false;
			Thursday_f = Thursday;

			break;

		// Values with no case of their own, such as 13, go to default.
		case 14:
			Tuesday_Img.setImageResource(R.drawable.checkbox_on);
			isTuesday = false;
			Tuesday_f = Tuesday;
			Wednesday_Img.setImageResource(R.drawable.checkbox_on);
			isWednesday = false;
			Wednesday_f = Wednesday;
			Thursday_Img.setImageResource(R.drawable.checkbox_on);
			isThursday = false;
			Thursday_f = Thursday;
			break;
		case 15:
			Monday_Img.setImageResource(R.drawable.checkbox_on);
			isMonday = false;
			Monday_f = Monday;
			Tuesday_Img.setImageResource(R.drawable.checkbox_on);
			isTuesday = false;
			Tuesday_f = Tuesday;
			Wednesday_Img.setImageResource(R.drawable.checkbox_on);
			isWednesday = false;
			Wednesday_f = Wednesday;
			Thursday_Img.setImageResource(R.drawable.checkbox_on);
			isThursday = false;
			Thursday_f = Thursday;

			break;

		case 16:

			Friday_Img.setImageResource(R.drawable.checkbox_on);
			isFriday = false;
			Friday_f = Friday;

			break;
		case 17:
			Monday_Img.setImageResource(R.drawable.checkbox_on);
			isMonday = false;
			Monday_f = Monday;
			Friday_Img.setImageResource(R.drawable.checkbox_on);
			isFriday = false;
			Friday_f = Friday;
			break;

		case 18:

			Tuesday_Img.setImageResource(R.drawable.checkbox_on);
			isTuesday = false;
			Tuesday_f = Tuesday;
			Friday_Img.setImageResource(R.drawable.checkbox_on);
			isFriday = false;
			Friday_f = Friday;
			break;
		case 19:
			Tuesday_Img.setImageResource(R.drawable.checkbox_on);
			isTuesday = false;
			Tuesday_f = Tuesday;

			Monday_Img.setImageResource(R.drawable.checkbox_on);
			isMonday = false;
			Monday_f = Monday;
			Friday_Img.setImageResource(R.drawable.checkbox_on);
			isFriday = false;
			Friday_f = Friday;

			break;

		case 20:
			Wednesday_Img.setImageResource(R.drawable.checkbox_on);
			isWednesday = false;
			Wednesday_f = Wednesday;
			Friday_Img.setImageResource(R.drawable.checkbox_on);
			isFriday = false;
			Friday_f = Friday;
			break;

		case 22:

			Tuesday_Img.setImageResource(R.drawable.checkbox_on);
			isTuesday = false;
			Tuesday_f = Tuesday;
			Wednesday_Img.setImageResource(R.drawable.checkbox_on);
			isWednesday = false;
			Wednesday_f = Wednesday;
			Friday_Img.setImageResource(R.drawable.checkbox_on);
			isFriday = false;
			Friday_f = Friday;

			break;
		case 23:

			Monday_Img.setImageResource(R.drawable.checkbox_on);
			isMonday = false;
			Monday_f = Monday;
			Tuesday_Img.setImageResource(R.drawable.checkbox_on);
			isTuesday = false;
			Tuesday_f = Tuesday;
			Wednesday_Img.setImageResource(R.drawable.checkbox_on);
			isWednesday = false;
			Wednesday_f = Wednesday;
			Friday_Img.setImageResource(R.drawable.checkbox_on);
			isFriday = false;
			Friday_f = Friday;

			break;
		case 24:

			Thursday_Img.setImageResource(R.drawable.checkbox_on);
			isThursday = false;
			Thursday_f = Thursday;
			Friday_Img.setImageResource(R.drawable.checkbox_on);
			isFriday = false;
			Friday_f = Friday;

			break;
		case 28:
			Wednesday_Img.setImageResource(R.drawable.checkbox_on);
			isWednesday = false;
			Wednesday_f = Wednesday;
			Thursday_Img.setImageResource(R.drawable.checkbox_on);
			isThursday = false;
			Thursday_f = Thursday;
			Friday_Img.setImageResource(R.drawable.checkbox_on);
			isFriday = false;
			Friday_f = Friday;
			break;
		case 30:

			Tuesday_Img.setImageResource(R.drawable.checkbox_on);
			isTuesday = false;
			Tuesday_f = Tuesday;
			Friday_Img.setImageResource(R.drawable.checkbox_on);
			isFriday = false;
			Friday_f = Friday;
			Wednesday_Img.setImageResource(R.drawable.checkbox_on);
			isWednesday = false;
			Wednesday_f = Wednesday;
			Thursday_Img.setImageResource(R.drawable.checkbox_on);
			isThursday = false;
			Thursday_f = Thursday;
			break;

		case 31:

			Monday_Img.setImageResource(R.drawable.checkbox_on);
			isMonday = false;
			Monday_f = Monday;
			Tuesday_Img.setImageResource(R.drawable.checkbox_on);
			isTuesday = false;
			Tuesday_f = Tuesday;
			Wednesday_Img.setImageResource(R.drawable.checkbox_on);
			isWednesday = false;
			Wednesday_f = Wednesday;
			Thursday_Img.setImageResource(R.drawable.checkbox_on);
			isThursday = false;
			Thursday_f = Thursday;
			Friday_Img.setImageResource(R.drawable.checkbox_on);
			isFriday = false;
			Friday_f = Friday;
			break;

		case 32:
			Saturday_Img.setImageResource(R.drawable.checkbox_on);
			isSaturday = false;
			Saturday_f = Saturday;
			break;

		case 33:
			Monday_Img.setImageResource(R.drawable.checkbox_on);
			isMonday = false;
			Monday_f = Monday;
			Saturday_Img.setImageResource(R.drawable.checkbox_on);
			isSaturday = false;
			Saturday_f = Saturday;
			break;
		case 34:
			Tuesday_Img.setImageResource(R.drawable.checkbox_on);
			isTuesday = false;
			Tuesday_f = Tuesday;
			Saturday_Img.setImageResource(R.drawable.checkbox_on);
			isSaturday = false;
			Saturday_f = Saturday;

			break;

		case 35:
			Tuesday_Img.setImageResource(R.drawable.checkbox_on);
			isTuesday = false;
			Tuesday_f = Tuesday;
			Monday_Img.setImageResource(R.drawable.checkbox_on);
			isMonday = false;
			Monday_f = Monday;
			Saturday_Img.setImageResource(R.drawable.checkbox_on);
			isSaturday = false;
			Saturday_f = Saturday;
			break;
		case 36:
			Wednesday_Img.setImageResource(R.drawable.checkbox_on);
			isWednesday = false;
			Wednesday_f = Wednesday;
			Saturday_Img.setImageResource(R.drawable.checkbox_on);
			isSaturday = false;
			Saturday_f = Saturday;
			break;
		case 38:
			Tuesday_Img.setImageResource(R.drawable.checkbox_on);
			isTuesday = false;
			Tuesday_f = Tuesday;
			Wednesday_Img.setImageResource(R.drawable.checkbox_on);
			isWednesday = false;
			Wednesday_f = Wednesday;
			Saturday_Img.setImageResource(R.drawable.checkbox_on);
			isSaturday = false;
			Saturday_f = Saturday;
			break;
		case 39:
			Monday_Img.setImageResource(R.drawable.checkbox_on);
			isMonday = false;
			Monday_f = Monday;
			Tuesday_Img.setImageResource(R.drawable.checkbox_on);
			isTuesday = false;
			Tuesday_f = Tuesday;
			Wednesday_Img.setImageResource(R.drawable.checkbox_on);
			isWednesday = false;
			Wednesday_f = Wednesday;
			Saturday_Img.setImageResource(R.drawable.checkbox_on);
			isSaturday = false;
			Saturday_f = Saturday;
			break;

		case 40:
			Thursday_Img.setImageResource(R.drawable.checkbox_on);
			isThursday = false;
			Thursday_f = Thursday;
			Saturday_Img.setImageResource(R.drawable.checkbox_on);
			isSaturday = false;
			Saturday_f = Saturday;
			break;

		case 44:
			Wednesday_Img.setImageResource(R.drawable.checkbox_on);
			isWednesday = false;
			Wednesday_f = Wednesday;
			Thursday_Img.setImageResource(R.drawable.checkbox_on);
			isThursday = false;
			Thursday_f = Thursday;
			Saturday_Img.setImageResource(R.drawable.checkbox_on);
			isSaturday = false;
			Saturday_f = Saturday;
			break;
		case 46:
			Tuesday_Img.setImageResource(R.drawable.checkbox_on);
			isTuesday = false;
			Tuesday_f = Tuesday;
			Wednesday_Img.setImageResource(R.drawable.checkbox_on);
			isWednesday = false;
			Wednesday_f = Wednesday;
			Thursday_Img.setImageResource(R.drawable.checkbox_on);
			isThursday = false;
			Thursday_f = Thursday;
			Saturday_Img.setImageResource(R.drawable.checkbox_on);
			isSaturday = false;
			Saturday_f = Saturday;
			break;
		case 47:
			Monday_Img.setImageResource(R.drawable.checkbox_on);
			isMonday = false;
			Monday_f = Monday;
			Tuesday_Img.setImageResource(R.drawable.checkbox_on);
			isTuesday = false;
			Tuesday_f = Tuesday;
			Wednesday_Img.setImageResource(R.drawable.checkbox_on);
			isWednesday = false;
			Wednesday_f = Wednesday;
			Thursday_Img.setImageResource(R.drawable.checkbox_on);
			isThursday = false;
			Thursday_f = Thursday;
			Saturday_Img.setImageResource(R.drawable.checkbox_on);
			isSaturday = false;
			Saturday_f = Saturday;
			break;
		case 48:

			Friday_Img.setImageResource(R.drawable.checkbox_on);
			isFriday = false;
			Friday_f = Friday;
			Saturday_Img.setImageResource(R.drawable.checkbox_on);
			isSaturday = false;
			Saturday_f = Saturday;
			break;
		case 56:
			Thursday_Img.setImageResource(R.drawable.checkbox_on);
			isThursday = false;
			Thursday_f = Thursday;
			Friday_Img.setImageResource(R.drawable.checkbox_on);
			isFriday = false;
			Friday_f = Friday;
			Saturday_Img.setImageResource(R.drawable.checkbox_on);
			isSaturday = false;
			Saturday_f = Saturday;
			break;
		case 60:
			Wednesday_Img.setImageResource(R.drawable.checkbox_on);
			isWednesday = false;
			Wednesday_f = Wednesday;
			Thursday_Img.setImageResource(R.drawable.checkbox_on);
			isThursday = false;
			Thursday_f = Thursday;
			Friday_Img.setImageResource(R.drawable.checkbox_on);
			isFriday = false;
			Friday_f = Friday;
			Saturday_Img.setImageResource(R.drawable.checkbox_on);
			isSaturday = false;
			Saturday_f = Saturday;
			break;
		case 62:
			Tuesday_Img.setImageResource(R.drawable.checkbox_on);
			isTuesday = false;
			Tuesday_f = Tuesday;
			Wednesday_Img.setImageResource(R.drawable.checkbox_on);
			isWednesday = false;
			Wednesday_f = Wednesday;
			Thursday_Img.setImageResource(R.drawable.checkbox_on);
			isThursday = false;
			Thursday_f = Thursday;
			Friday_Img.setImageResource(R.drawable.checkbox_on);
			isFriday = false;
			Friday_f = Friday;
			Saturday_Img.setImageResource(R.drawable.checkbox_on);
			isSaturday = false;
			Saturday_f = Saturday;
			break;
		case 63:
			Monday_Img.setImageResource(R.drawable.checkbox_on);
			isMonday = false;
			Monday_f = Monday;
			Tuesday_Img.setImageResource(R.drawable.checkbox_on);
			isTuesday = false;
			Tuesday_f = Tuesday;
			Wednesday_Img.setImageResource(R.drawable.checkbox_on);
			isWednesday = false;
			Wednesday_f = Wednesday;
			Thursday_Img.setImageResource(R.drawable.checkbox_on);
			isThursday = false;
			Thursday_f = Thursday;
			Friday_Img.setImageResource(R.drawable.checkbox_on);
			isFriday = false;
			Friday_f = Friday;
			Saturday_Img.setImageResource(R.drawable.checkbox_on);
			isSaturday = false;
			Saturday_f = Saturday;
			break;

		// Values from 64 up include Sunday, whose bit is 64.
		case 64:
			Sunday_Img.setImageResource(R.drawable.checkbox_on);
			isSunday = false;
			Sunday_f = Sunday;
			break;
		case 65:
			Monday_Img.setImageResource(R.drawable.checkbox_on);
			isMonday = false;
			Monday_f = Monday;
			Sunday_Img.setImageResource(R.drawable.checkbox_on);
			isSunday = false;
			Sunday_f = Sunday;
			break;
		case 66:
			Tuesday_Img.setImageResource(R.drawable.checkbox_on);
			isTuesday = false;
			Tuesday_f = Tuesday;
			Sunday_Img.setImageResource(R.drawable.checkbox_on);
			isSunday = false;
			Sunday_f = Sunday;
			break;
		case 67:

			Tuesday_Img.setImageResource(R.drawable.checkbox_on);
			isTuesday = false;
			Tuesday_f = Tuesday;
			Monday_Img.setImageResource(R.drawable.checkbox_on);
			isMonday = false;
			Monday_f = Monday;
			Sunday_Img.setImageResource(R.drawable.checkbox_on);
			isSunday = false;
			Sunday_f = Sunday;

			break;

		case 68:
			Wednesday_Img.setImageResource(R.drawable.checkbox_on);
			isWednesday = false;
			Wednesday_f = Wednesday;
			Sunday_Img.setImageResource(R.drawable.checkbox_on);
			isSunday = false;
			Sunday_f = Sunday;
			break;

		case 70:
			Tuesday_Img.setImageResource(R.drawable.checkbox_on);
			isTuesday = false;
			Tuesday_f = Tuesday;
			Wednesday_Img.setImageResource(R.drawable.checkbox_on);
			isWednesday = false;
			Wednesday_f = Wednesday;
			Sunday_Img.setImageResource(R.drawable.checkbox_on);
			isSunday = false;
			Sunday_f = Sunday;
			break;
		case 71:
			Monday_Img.setImageResource(R.drawable.checkbox_on);
			isMonday = false;
			Monday_f = Monday;
			Tuesday_Img.setImageResource(R.drawable.checkbox_on);
			isTuesday = false;
			Tuesday_f = Tuesday;
			Wednesday_Img.setImageResource(R.drawable.checkbox_on);
			isWednesday = false;
			Wednesday_f = Wednesday;
			Sunday_Img.setImageResource(R.drawable.checkbox_on);
			isSunday = false;
			Sunday_f = Sunday;
			break;

		case 72:
			Thursday_Img.setImageResource(R.drawable.checkbox_on);
			isThursday = false;
			Thursday_f = Thursday;
			Sunday_Img.setImageResource(R.drawable.checkbox_on);
			isSunday = false;
			Sunday_f = Sunday;
			break;
		case 76:
			Wednesday_Img.setImageResource(R.drawable.checkbox_on);
			isWednesday = false;
			Wednesday_f = Wednesday;
			Thursday_Img.setImageResource(R.drawable.checkbox_on);
			isThursday = false;
			Thursday_f = Thursday;
			Sunday_Img.setImageResource(R.drawable.checkbox_on);
			isSunday = false;
			Sunday_f = Sunday;
			break;
		case 78:
			Tuesday_Img.setImageResource(R.drawable.checkbox_on);
			isTuesday = false;
			Tuesday_f = Tuesday;
			Wednesday_Img.setImageResource(R.drawable.checkbox_on);
			isWednesday = false;
			Wednesday_f = Wednesday;
			Thursday_Img.setImageResource(R.drawable.checkbox_on);
			isThursday = false;
			Thursday_f = Thursday;
			Sunday_Img.setImageResource(R.drawable.checkbox_on);
			isSunday = false;
			Sunday_f = Sunday;

			break;
		case 79:
			Monday_Img.setImageResource(R.drawable.checkbox_on);
			isMonday = false;
			Monday_f = Monday;
			Tuesday_Img.setImageResource(R.drawable.checkbox_on);
			isTuesday = false;
			Tuesday_f = Tuesday;
			Wednesday_Img.setImageResource(R.drawable.checkbox_on);
			isWednesday = false;
			Wednesday_f = Wednesday;
			Thursday_Img.setImageResource(R.drawable.checkbox_on);
			isThursday = false;
			Thursday_f = Thursday;
			Sunday_Img.setImageResource(R.drawable.checkbox_on);
			isSunday = false;
			Sunday_f = Sunday;

			break;
		case 80:

			Friday_Img.setImageResource(R.drawable.checkbox_on);
			isFriday = false;
			Friday_f = Friday;
			Sunday_Img.setImageResource(R.drawable.checkbox_on);
			isSunday = false;
			Sunday_f = Sunday;
			break;
		case 88:
			Thursday_Img.setImageResource(R.drawable.checkbox_on);
			isThursday = false;
			Thursday_f = Thursday;
			Friday_Img.setImageResource(R.drawable.checkbox_on);
			isFriday = false;
			Friday_f = Friday;
			Sunday_Img.setImageResource(R.drawable.checkbox_on);
			isSunday = false;
			Sunday_f = Sunday;
			break;
		case 92:
			Wednesday_Img.setImageResource(R.drawable.checkbox_on);
			isWednesday = false;
			Wednesday_f = Wednesday;
			Thursday_Img.setImageResource(R.drawable.checkbox_on);
			isThursday = false;
			Thursday_f = Thursday;
			Friday_Img.setImageResource(R.drawable.checkbox_on);
			isFriday = false;
			Friday_f = Friday;
			Sunday_Img.setImageResource(R.drawable.checkbox_on);
			isSunday = false;
			Sunday_f = Sunday;
			break;
		case 94:
			Tuesday_Img.setImageResource(R.drawable.checkbox_on);
			isTuesday = false;
			Tuesday_f = Tuesday;
			Wednesday_Img.setImageResource(R.drawable.checkbox_on);
			isWednesday = false;
			Wednesday_f = Wednesday;
			Thursday_Img.setImageResource(R.drawable.checkbox_on);
			isThursday = false;
			Thursday_f = Thursday;
			Friday_Img.setImageResource(R.drawable.checkbox_on);
			isFriday = false;
			Friday_f = Friday;
			Sunday_Img.setImageResource(R.drawable.checkbox_on);
			isSunday = false;
			Sunday_f = Sunday;
			break;
		case 95:
			Monday_Img.setImageResource(R.drawable.checkbox_on);
			isMonday = false;
			Monday_f = Monday;
			Tuesday_Img.setImageResource(R.drawable.checkbox_on);
			isTuesday = false;
			Tuesday_f = Tuesday;
			Wednesday_Img.setImageResource(R.drawable.checkbox_on);
			isWednesday = false;
			Wednesday_f = Wednesday;
			Thursday_Img.setImageResource(R.drawable.checkbox_on);
			isThursday = false;
			Thursday_f = Thursday;
			Friday_Img.setImageResource(R.drawable.checkbox_on);
			isFriday = false;
			Friday_f = Friday;
			Sunday_Img.setImageResource(R.drawable.checkbox_on);
			isSunday = false;
			Sunday_f = Sunday;
			break;

		case 96:
			Saturday_Img.setImageResource(R.drawable.checkbox_on);
			isSaturday = false;
			Saturday_f = Saturday;
			Sunday_Img.setImageResource(R.drawable.checkbox_on);
			isSunday = false;
			Sunday_f = Sunday;
			break;
		case 112:
			Friday_Img.setImageResource(R.drawable.checkbox_on);
			isFriday = false;
			Friday_f = Friday;
			Saturday_Img.setImageResource(R.drawable.checkbox_on);
			isSaturday = false;
			Saturday_f = Saturday;
			Sunday_Img.setImageResource(R.drawable.checkbox_on);
			isSunday = false;
			Sunday_f = Sunday;
			break;
		case 120:
			Thursday_Img.setImageResource(R.drawable.checkbox_on);
			isThursday = false;
			Thursday_f = Thursday;
			Friday_Img.setImageResource(R.drawable.checkbox_on);
			isFriday = false;
			Friday_f = Friday;
			Saturday_Img.setImageResource(R.drawable.checkbox_on);
			isSaturday = false;
			Saturday_f = Saturday;
			Sunday_Img.setImageResource(R.drawable.checkbox_on);
			isSunday = false;
			Sunday_f = Sunday;
			break;
		case 124:
			Wednesday_Img.setImageResource(R.drawable.checkbox_on);
			isWednesday = false;
			Wednesday_f = Wednesday;
			Thursday_Img.setImageResource(R.drawable.checkbox_on);
			isThursday = false;
			Thursday_f = Thursday;
			Friday_Img.setImageResource(R.drawable.checkbox_on);
			isFriday = false;
			Friday_f = Friday;
			Saturday_Img.setImageResource(R.drawable.checkbox_on);
			isSaturday = false;
			Saturday_f = Saturday;
			Sunday_Img.setImageResource(R.drawable.checkbox_on);
			isSunday = false;
			Sunday_f = Sunday;
			break;

		case 126:
			Tuesday_Img.setImageResource(R.drawable.checkbox_on);
			isTuesday = false;
			Tuesday_f = Tuesday;
			Wednesday_Img.setImageResource(R.drawable.checkbox_on);
			isWednesday = false;
			Wednesday_f = Wednesday;
			Thursday_Img.setImageResource(R.drawable.checkbox_on);
			isThursday = false;
			Thursday_f = Thursday;
			Friday_Img.setImageResource(R.drawable.checkbox_on);
			isFriday = false;
			Friday_f = Friday;
			Saturday_Img.setImageResource(R.drawable.checkbox_on);
			isSaturday = false;
			Saturday_f = Saturday;
			Sunday_Img.setImageResource(R.drawable.checkbox_on);
			isSunday = false;
			Sunday_f = Sunday;
			break;

		case 127:
			Monday_Img.setImageResource(R.drawable.checkbox_on);
			isMonday = false;
			Monday_f = Monday;
			Tuesday_Img.setImageResource(R.drawable.checkbox_on);
			isTuesday = false;
			Tuesday_f = Tuesday;
			Wednesday_Img.setImageResource(R.drawable.checkbox_on);
			isWednesday = false;
			Wednesday_f = Wednesday;
			Thursday_Img.setImageResource(R.drawable.checkbox_on);
			isThursday = false;
			Thursday_f = Thursday;
			Friday_Img.setImageResource(R.drawable.checkbox_on);
			isFriday = false;
			Friday_f = Friday;

			Saturday_Img.setImageResource(R.drawable.checkbox_on);
			isSaturday = false;
			Saturday_f = Saturday;
			Sunday_Img.setImageResource(R.drawable.checkbox_on);
			isSunday = false;
			Sunday_f = Sunday;
			break;

		default:
			// A set of days with no case of its own is checked one day at a time.
			for (int day = Monday; day <= Sunday; day <<= 1) {
				if ((wf & day) != 0) {
					// For wf 13 the loop visits 1, 4 and 8 and calls setwf with each, reaching the
					// single-day cases for Monday, Wednesday and Thursday; bits above Sunday are
					// never visited, and wf 0 checks nothing.
					setwf(day);
				}
			}
			break;
		}
	}
}
