/*
 * Edits one smart scene on a Zigbee gateway and sends it to that gateway as pipe data. Devices are
 * learned from payloads cached in SharedPreferences named after the gateway MAC and from live pipe
 * broadcasts. Each payload goes through Samrt_modle, which registers devices and their action
 * labels in the ExcutionManage singleton and then posts message 1 to mHandler. That handler stops
 * the progress dialog and rebuilds the task list from the "scene-Load" extra. Child screens return
 * the trigger or the task set through onActivityResult. The save dialog picks a scene slot and
 * packs the trigger, delay and the "index.action" array Loid into the sent string.
 */
package com.garbeno.zigbee;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.calterel.R;
import com.jiongbull.jlog.JLog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.SetTimerActivity;
import com.garbeno.adapter.Executedevice;
import com.garbeno.bean.Device;
import com.garbeno.bean.FrdBean;
import com.garbeno.bean.addExecutedevice;
import com.garbeno.fragment.FrdFragment;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.Json;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.ExcutionManage;
import com.garbeno.manage.ZgwManage;
import com.garbeno.modle.ZigbeeModle;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.T;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Time;
import com.garbeno.util.Utils;
import com.garbeno.view.btn.FButton;
import com.garbeno.view.dialog.CustomMultiChoiceDialog;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.edittex.ClearEditText;
import com.garbeno.view.togglebutton.ToggleButton;
import com.evtera.CloseActivityClass;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.SendPipeListener;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class New_intelligent_scene extends SwipeBackActivity implements
		View.OnClickListener {
	private RelativeLayout Condition_add, Task_add;
	private RelativeLayout Condition, Task;
	/**
	 * Static so the static MibGet_ZigbeeGW can read it; it is set only from a timer result in
	 * onActivityResult and is shared by every instance of this screen.
	 */
	private static String time;
	/**
	 * Week value from the "scene-Wk" extra or from a timer result; on save, 128 selects TimeType 1
	 * and any other value selects TimeType 2.
	 */
	private static int wk;
	private RelativeLayout Settimer, countTime;
	private TextView Period, Timers, Time_delay, textcountTime;
	private ToggleButton TimerEnable, TimerdelayEnable;
	/**
	 * SencenID 0 marks a new scene, which gets a free slot from 1 to 6 on save. TimerEnabler is 0
	 * or 1 and follows the timer toggle. Hour and Minute start from extras, and 255:255 is
	 * displayed as not set.
	 */
	private int SencenID = 1, TimerEnabler = 0, TimeType = 0, Hour = 0, Minute = 0;
	private ImageView img_Condition;
	private TextView  Condition_text;
	private FButton btn_keep;
	/**
	 * JSON array of "index.action" strings sent as the scene's tasks; it stays null until tasks
	 * are restored or chosen, and the save dialog refuses to send while it is null.
	 */
	private JSONArray Loid;
	private SharedPreferences sp;
	private Context context = this;
	/**
	 * Assigned in onCreate and not cleared in onDestroy.
	 */
	public static New_intelligent_scene instance = null;
	private RelativeLayout theme_table;
	private RelativeLayout set_layout;
	private String Mac;
	private static final String TAG = "New_intelligent_scene";
	private LayoutInflater inflater=null;
	/**
	 * The picker stores seconds here: 01:30 gives 1*3600 + 30*60 = 5400. The value restored from
	 * "scene-countTime" is used as given.
	 */
	private int delaytime = 0;
	/**
	 * Guards onDestroy, because unregistering a receiver that was never registered throws
	 * IllegalArgumentException.
	 */
	private boolean isRegisterBroadcast = false;
	/**
	 * Raw bytes of the last pipe broadcast of either action, kept whatever MAC the broadcast
	 * carried.
	 */
	byte[] pipeData;

	public String getMac() {
		return Mac;
	}

	public void setMac(String mac) {
		Mac = mac;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: sp must exist before init reads "oldmac", and init must bind the views
		// before ineven attaches listeners and initTheme colors btn_keep.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intelligent_scene);
		CloseActivityClass.activityList.add(this);
		sp = getSharedPreferences("SceneZigbeemac",Context.MODE_PRIVATE);
		context = this;
		instance = this;
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		init();
		ineven();
		initTheme();
	}

	// 主题设置
	@SuppressWarnings("deprecation")
	private void initTheme() {
		// Paints the title bar, the settings header, the save button and the status bar tint with
		// the current theme color.
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);
		ThemeUtils.Theme currentThem = ThemeUtils.getCurrentTheme(this);
		theme_table.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(currentThem)));
		set_layout.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(currentThem)));
		btn_keep.setButtonColor(getResources().getColor(
				ThemeUtils.changeTheme(currentThem)));
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices get the tint manager
		// without a translucent status bar.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils
				.changeTheme(currentThem));
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		// The flag is changed on a copy of the window attributes, which takes effect only when
		// written back with setAttributes.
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

	private ImageButton imgback;

	private void ineven() {
		// Pressing swaps the back icon; releasing finishes with a slide-out animation. Returning
		// false leaves the event unconsumed.
		imgback.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imgback.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					imgback.setImageResource(R.drawable.top_back1);

				}
				return false;
			}
		});
		// Only this toggle feeds the saved scene, through TimerEnabler.
		TimerEnable
				.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

					@Override
					public void onToggle(boolean on) {

						if (on) {
							TimerEnabler = 1;
						} else {
							TimerEnabler = 0;
						}

					}
				});
		// This listener does nothing, so the delay that is sent comes from delaytime alone.
		TimerdelayEnable
				.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

					@Override
					public void onToggle(boolean on) {
					}
				});
	}

	private void init() {
		// A fresh addMap is made every time the screen is created.
		ExcutionManage.getInstance();
		ExcutionManage.addMap = new ConcurrentHashMap<>();
		imgback = (ImageButton) findViewById(R.id.back);
		Condition_add = (RelativeLayout) findViewById(R.id.Condition_add);
		Task_add = (RelativeLayout) findViewById(R.id.Task_add);
		Condition = (RelativeLayout) findViewById(R.id.Condition);
		Task = (RelativeLayout) findViewById(R.id.Task);
		Settimer = (RelativeLayout) findViewById(R.id.set_scenetimer);
		countTime = (RelativeLayout) findViewById(R.id.set_delay);
		TimerEnable = (ToggleButton) findViewById(R.id.Timer_Enable_Scene);
		TimerdelayEnable = (ToggleButton) findViewById(R.id.Timer_delay_Enable_Scene);
		ThemeUtils.Theme currentThem = ThemeUtils.getCurrentTheme(this);
		TimerEnable.setOnColor(getResources().getColor(ThemeUtils.changeTheme(currentThem)));
		TimerdelayEnable.setOnColor(getResources().getColor(ThemeUtils.changeTheme(currentThem)));
		img_Condition = (ImageView) findViewById(R.id.img_Condition);
		Condition_text = (TextView) findViewById(R.id.Condition_text);
		Period = (TextView) findViewById(R.id.Period_scene);
		Timers = (TextView) findViewById(R.id.Timer_scene);
		textcountTime = (TextView) findViewById(R.id.textcountTime);
		Time_delay = (TextView) findViewById(R.id.Time_delay);
		
		
		
		Task_list = (ListView) findViewById(R.id.Task_list);
		img_Condition.setImageResource(R.drawable.condition_click_icon);
		Condition_text.setText(getResources().getString(R.string.Click_Start));
		Condition_add.setOnClickListener(this);
		Condition.setOnClickListener(this);
		Task_add.setOnClickListener(this);
		Settimer.setOnClickListener(this);
		countTime.setOnClickListener(this);
		btn_keep = (FButton) findViewById(R.id.btn_keep);
		btn_keep.setOnClickListener(this);
		Intent intent = getIntent();
		// Without the extra the ID is 0, which makes the save dialog allocate a new slot.
		SencenID = intent.getIntExtra("scene-sceneID",0);
		setMac(intent.getStringExtra("device-mac"));
		// "oldmac" holds the gateway edited last time. When the current gateway differs, the
		// static device, result and add maps are replaced so entries from the other gateway do not
		// mix in.
		String oldmac = sp.getString("oldmac", "");
		if (oldmac != null || oldmac.length() > 0) {
			if (!oldmac.equals(getMac())) {
				ExcutionManage.getInstance();
				ExcutionManage.deviceMap = new ConcurrentHashMap<>();
				ExcutionManage.getInstance();
				ExcutionManage.resultMap = new ConcurrentHashMap<>();
				ExcutionManage.getInstance();
				ExcutionManage.addMap = new ConcurrentHashMap<>();
			}
		}
		final SharedPreferences.Editor editor = sp.edit();
		editor.putString("oldmac", getMac());
		// commit writes synchronously, so the new MAC is stored before initData parses the cached
		// payloads.
		editor.commit();
		// Fills ExcutionManage from cached payloads before the gateway answers the live request.
		initData();
		String title = intent.getStringExtra("device-name");
		TextView hd_title = (TextView) findViewById(R.id.hd_title);
		hd_title.setText(title);

			// Restores the existing trigger and delay from extras; any exception skips the rest of
			// the restore and the defaults stay.
			try {
				TimerEnabler = intent.getIntExtra("scene-TimeEnable", 0);
				if (TimerEnabler == 0) {
					TimerEnable.setToggleOff();
				} else {
					TimerEnable.setToggleOn();
				}
				int hous = intent.getIntExtra("scene-Hour", 0);
				int min = intent.getIntExtra("scene-Min", 0);
				int wks = intent.getIntExtra("scene-Wk", 0);
				wk = wks;
				Hour = hous;
				Minute = min;
				Period.setText(getResources().getString(R.string.open_period) + ":   " + Utils.getwk(context, wks));
				// 255 for both hour and minute means no time was set. Other values are shown
				// unpadded, so 7 and 5 appear as "7:5".
				if (hous == 255 && min == 255) {
					Timers.setText(getResources().getString(R.string.NotSetting));
				} else {
					Timers.setText(getResources().getString(R.string.on_time) + ":   " + hous + ":" + min);
				}
				delaytime = intent.getIntExtra("scene-countTime",0);
				// A delay of 0 switches the delay toggle off. Above 60 the text uses hours plus
				// minutes, otherwise only the Time.hous part with the minute label.
				if (delaytime == 0) {
					TimerdelayEnable.setToggleOff();
					Time_delay.setText(getResources().getString(R.string.NotSetting));
				} else {
					TimerdelayEnable.setToggleOn();
					if (delaytime > 60) {
						Time_delay.setText(getResources().getString(R.string.at) + Time.hous(delaytime) + getResources().getString(R.string.Hour) + Time.cal(delaytime) + getResources().getString(R.string.Minute)+ getResources().getString(R.string.delayation));

					} else {
						Time_delay.setText(getResources().getString(R.string.at) + Time.hous(delaytime) +getResources().getString(R.string.Minute)+ getResources().getString(R.string.delayation));

					}

				}
			} catch (Exception e) {
			}
		
		intent.getIntExtra("device-type",0);
		// Both pipe actions go to the same receiver. It is registered before upDateList sends its
		// request so the reply cannot be missed.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		isRegisterBroadcast = true;
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		// The dialog closes when mHandler handles message 1. Messages queued by initData are
		// handled after onCreate returns, so with cached payloads the dialog is dismissed almost
		// at once.
		startProgressDialog();
		upDateList();
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(android.content.Context context,
				android.content.Intent intent) {
			// Both actions are handled the same way: the bytes are decoded as UTF-8 and parsed
			// only when the broadcast's MAC equals this gateway's.
			String action = intent.getAction();
			String mac = intent.getStringExtra("device-mac");
			if (action.equals(Constants.BROADCAST_RECVPIPE)) {
				byte[] data = intent.getByteArrayExtra("data");
				try {
					String res = new String(data,"utf-8");	
					if (getMac().equals(mac)) {
						Samrt_modle(res,mac);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				pipeData = data;
			}  else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
				byte[] data = intent.getByteArrayExtra("data");
				try {
					String res = new String(data,"utf-8");	
					if (getMac().equals(mac)) {
						Samrt_modle(res,mac);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				pipeData = data;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// The receiver is unregistered only when the flag says it was registered.
		super.onDestroy();
		if (isRegisterBroadcast) {
			unregisterReceiver(mBroadcastReceiver);
		}
	}
	
	private void initData(){
		// The preferences file named after the gateway MAC holds payloads whose values are parsed
		// like live broadcasts. The iteration order of getAll is not defined.
		SharedPreferences splist = getSharedPreferences(getMac(),Context.MODE_PRIVATE);
		Map<String, ?> allContent = splist.getAll();  
		for (String key : allContent.keySet()) {   
		    String vavle = allContent.get(key).toString();
		    Samrt_modle(vavle,getMac());
		    JLog.i("index:" + vavle);
		} 
	}
	
	
	/**
	 * The two arrays sit in separate try blocks, so a payload lacking "2.1.1.3.4" still has its
	 * "2.1.1.3.1" array parsed. A JSON error ends only the array it occurs in. Each matching entry
	 * becomes a ZigbeeModle with state noset, registered by addDevice, and its action labels are
	 * registered under its zigbeeMac. The list position of a label is the action's order.
	 */
	public void Samrt_modle(String payload,String GW_mac) {
		try {
		
		JSONArray jsonArray = new JSONObject(payload).getJSONObject("PL")
				.getJSONArray("2.1.1.3.4");
		int iSize = jsonArray.length();
		for (int i = 0; i < iSize; i++) {
			JSONObject jsonObj = jsonArray.getJSONObject(i);
			int deviceType = jsonObj.getInt("deviceType");
			String name = jsonObj.getString("name");
			int index = jsonObj.getInt("index");
			String zigbeeMac = jsonObj.getString("zigbeeMac");
			// Device types 17 and 19 get two labels, Arming and DeviceDisarm; entries of other
			// types in this array are ignored.
			if (deviceType == 17 || deviceType == 19) {
				ArrayList<String> strings = new ArrayList<String>();
				ZigbeeModle zigbeemodle = new ZigbeeModle();
				zigbeemodle.setName(name);
				zigbeemodle.setDeviceType(deviceType);
				zigbeemodle.setDevice_state(getResources().getString(R.string.noset));
				zigbeemodle.setGW_Mac(GW_mac);
				zigbeemodle.setIndex(index);
				zigbeemodle.setZigbeeMac(zigbeeMac);
				ExcutionManage.getInstance().addDevice(zigbeemodle);
				strings.add(getResources().getString(R.string.Arming));
				strings.add(getResources().getString(R.string.DeviceDisarm));
				ExcutionManage.getInstance().addresult(strings, zigbeeMac);
			}
		}

		} catch (Exception e) {
		}

		try {
		JSONArray jsonArray = new JSONObject(payload).getJSONObject("PL")
				.getJSONArray("2.1.1.3.1");
		int iSize = jsonArray.length();
		for (int i = 0; i < iSize; i++) {
			JSONObject jsonObj = jsonArray.getJSONObject(i);
			String name = jsonObj.getString("name");
			int deviceType = jsonObj.getInt("deviceType");
			int index = jsonObj.getInt("index");
			String zigbeeMac = jsonObj.getString("zigbeeMac");
			// Type 67 gets eight power/USB labels, type 68 gets poweroff and poweron (for example
			// [poweroff, poweron]), and type 1 gets three light labels. Other types in this array
			// are ignored.
			if (deviceType == 67) {
				ArrayList<String> strings = new ArrayList<String>();
				ZigbeeModle zigbeemodle = new ZigbeeModle();
				zigbeemodle.setName(name);
				zigbeemodle.setDeviceType(deviceType);
				zigbeemodle.setDevice_state(getResources().getString(R.string.noset));
				zigbeemodle.setZigbeeMac(zigbeeMac);
				zigbeemodle.setGW_Mac(GW_mac);
				zigbeemodle.setIndex(index);
				ExcutionManage.getInstance().addDevice(zigbeemodle);
				strings.add(getResources().getString(R.string.poweroff));
				strings.add(getResources().getString(R.string.poweron));
				strings.add(getResources().getString(R.string.usboff));
				strings.add(getResources().getString(R.string.usbon));
				strings.add(getResources().getString(R.string.PNUN));
				strings.add(getResources().getString(R.string.PNUF));
				strings.add(getResources().getString(R.string.PFUN));
				strings.add(getResources().getString(R.string.PFUF));
				ExcutionManage.getInstance().addresult(strings, zigbeeMac);
				Log.e(TAG, "这是添加一个ZIGBEE插座");
			} else if (deviceType == 68) {
				ArrayList<String> strings = new ArrayList<String>();
				ZigbeeModle zigbeemodle = new ZigbeeModle();
				zigbeemodle.setName(name);
				zigbeemodle.setDeviceType(deviceType);
				zigbeemodle.setDevice_state(getResources().getString(R.string.noset));
				zigbeemodle.setZigbeeMac(zigbeeMac);
				zigbeemodle.setGW_Mac(GW_mac);
				zigbeemodle.setIndex(index);
				ExcutionManage.getInstance().addDevice(zigbeemodle);
				strings.add(getResources().getString(R.string.poweroff));
				strings.add(getResources().getString(R.string.poweron));
				ExcutionManage.getInstance().addresult(strings, zigbeeMac);
			} else if (deviceType == 1) {
				ArrayList<String> strings = new ArrayList<String>();
				ZigbeeModle zigbeemodle = new ZigbeeModle();
				zigbeemodle.setName(name);
				zigbeemodle.setDeviceType(deviceType);
				zigbeemodle.setDevice_state(getResources().getString(R.string.noset));
				zigbeemodle.setZigbeeMac(zigbeeMac);
				zigbeemodle.setGW_Mac(GW_mac);
				zigbeemodle.setIndex(index);
				ExcutionManage.getInstance().addDevice(zigbeemodle);
				strings.add(getResources().getString(R.string.Lights_have_been_turned_on));
				strings.add(getResources().getString(R.string.Lights_have_been_turned_off));
				strings.add(getResources().getString(R.string.Lantern_brightness));
				ExcutionManage.getInstance().addresult(strings, zigbeeMac);
				Log.e(TAG, "这是添加一个ZIGBEE灯");
			}
		}
		} catch (Exception e) {
			
		}
		// Always posted, even when nothing matched, so every payload closes the progress dialog
		// and triggers a task-list rebuild.
		mHandler.sendEmptyMessage(1);
	}
	
	private void upDateList(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The request is built and sent on a worker thread; the gateway's answer comes
				// back as a pipe broadcast handled by mBroadcastReceiver.
				String Include = ZigbeeGW.MibGet_ZigbeeGW_Nameand_Include(Json.mgetSN(),"999");
				ZgwManage.getInstance().sendData(Include,null,getMac());
			}
		}).start();
	}

	private Executedevice executedevice;
	private ListView Task_list;

	private CustomProgressDialog progressDialog = null;
	/**
	 * Created lazily; stopProgressDialog nulls it, so each later start builds a new dialog.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.waite_for_linke));
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Runs on the main thread, so Samrt_modle posts here rather than touching the task list
	 * itself.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
					stopProgressDialog();
					try {
						Intent intent = getIntent();
						// Only an existing scene has tasks to restore; for a new scene message 1
						// only closes the dialog.
						if (SencenID != 0) {
							String load = intent.getStringExtra("scene-Load");
							try {
								JSONArray jsonArray = new JSONArray(load);
								int iSize = jsonArray.length();
								for (int i = 0; i < iSize; i++) {
									String lodtext = jsonArray.getString(i);
									System.out.println("lodtext:" + lodtext);
									// Each element is "index.action" split at the first dot: "3.1"
									// gives index 3 and activion 1. An element without a dot
									// throws here, and the outer catch then drops the rest of the
									// rebuild.
									String indexstring = lodtext.substring(0,lodtext.indexOf("."));
									System.out.println("index:" + indexstring);
									String activionstring = lodtext.substring(lodtext.indexOf(".") + 1, lodtext.length());
									System.out.println("activion:" + activionstring);
									int index = Integer.parseInt(indexstring);
									int activion = Integer.parseInt(activionstring);
									System.out.println("index:" + index + "activion:" + activion);
									ArrayList<ZigbeeModle> arraylist = ExcutionManage.getInstance().getDevices();
									System.out.println("index arraylist:" + arraylist.size());
									for (int j = 0; j < arraylist.size(); j ++) {
										// A registered device whose index matches becomes a task
										// labeled by Utils.getSceneactivon for its type. Index 1
										// matches every registered device, and each such match
										// adds an entry for the gateway itself with type 769,
										// index 1 and the gateway's name from DeviceManage.
										if (index == arraylist.get(j).getIndex() || index == 1) {
											JLog.i("index:" + index);
											if (index != 1) {
												addExecutedevice addexecutedevice =   new addExecutedevice();
												addexecutedevice.setDevicemac(arraylist.get(j).getZigbeeMac());
												addexecutedevice.setDevicename(arraylist.get(j).getName());
												addexecutedevice.setDevicetype(arraylist.get(j).getDeviceType());
												addexecutedevice.setDeviceindex(arraylist.get(j).getIndex());
												addexecutedevice.setDevicetaskname(Utils.getSceneactivon(context, arraylist.get(j).getDeviceType(), activion));
												ExcutionManage.getInstance().addExecutedevice(addexecutedevice);
											} else {
												addExecutedevice addexecutedevice =   new addExecutedevice();
												addexecutedevice.setDevicemac(arraylist.get(j).getGW_Mac());
												Device device = DeviceManage.getInstance().getDevice(arraylist.get(j).getGW_Mac());
												addexecutedevice.setDevicename(device.getDevicename());
												addexecutedevice.setDevicetype(769);
												addexecutedevice.setDeviceindex(1);
												addexecutedevice.setDevicetaskname(Utils.getSceneactivon(context,769, activion));
												ExcutionManage.getInstance().addExecutedevice(addexecutedevice);
											}
											Task.setVisibility(View.VISIBLE);
											// The adapter is rebuilt over the whole
											// executed-device list after each match.
											executedevice = new Executedevice(
													New_intelligent_scene.this,
													ExcutionManage
															.getInstance()
															.getaddExecutedevice());
											Task_list.setAdapter(executedevice);
											JLog.i("index 显示。。。手机开");
										}
									}
								}

								// Message 2 matches an empty case and has no effect.
								mHandler.sendEmptyMessage(2);
								// Loid is rebuilt from the executed-device list, turning each task
								// label back into an action number with Utils.Sceneactivon. Index
								// 3 whose label maps to 1 gives "3.1". This is the array the save
								// dialog sends.
								Loid = new JSONArray();
								ArrayList<addExecutedevice> arraylist = ExcutionManage
										.getInstance().getaddExecutedevice();
								for (int i = 0; i < arraylist.size(); i++) {
									System.out.println(arraylist.get(i)
											.getDevicename());
									int Devicetask = arraylist.get(i)
											.getDevicetask();
									int DeviceIndex = arraylist.get(i)
											.getDeviceindex();
									int DeviceType = arraylist.get(i)
											.getDevicetype();
									String DeviceName = arraylist.get(i)
											.getDevicename();
									String DeviceMac = arraylist.get(i)
											.getDevicemac();
									int loadindex = arraylist.get(i).getDeviceindex();
									String loadaction = arraylist.get(i).getDevicetaskname();
									int action = Utils.Sceneactivon(context, loadaction);
									Loid.put(loadindex + "." + action);
									Log.e(TAG,"ExcutionManageDeviceIndex:" + DeviceIndex + "Devicetask:"+ Devicetask);
								}
								Log.e(TAG, "ExcutionManage" + Loid.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						
					}
					
					
					break;
				case 2:
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode, not requestCode: 0 carries a trigger choice and 1 a task result.
		// A child closed with back also reports 0 (RESULT_CANCELED) with null data, and the
		// exception that follows is caught, so nothing changes.
		switch (resultCode) {
		case 0:
			try {
					choice = (Integer) data.getExtras().get("data");
					Log.i(TAG, "choice:" + choice);
					// Choice 1 resets the condition display to click-start. Choice 2 copies the
					// chosen time and week, sets TimeType from wk, and turns the timer on.
					switch (choice) {
					case 1:
						Condition.setVisibility(View.VISIBLE);
						img_Condition.setImageResource(R.drawable.condition_click_icon);
						Condition_text.setText(getResources().getString(R.string.Click_Start));
						break;
					case 2:
						Condition.setVisibility(View.VISIBLE);
						Date Timer = (Date) data.getExtras().get("Timer");
						Hour = Time.getHour(Timer);
						Minute =Time.getMinute(Timer);
						time = Time.getTime(Timer);
						wk = (Integer) data.getExtras().get("wk");
						String everyperiod = (String) data.getExtras().get("everyperiod");
						if (wk == 128) {
							TimeType = 1;
						} else {
							TimeType = 2;
						}
						Log.i(TAG, "everyperiod:" + everyperiod + "Timer:"+ Time.getTime(Timer) + "wk" + wk);
						Period.setText(getResources().getString(R.string.open_period)+ ":  " + everyperiod);
						Timers.setText(getResources().getString(R.string.on_time)+ ":  " + Time.getTime(Timer));
					TimerEnable.setToggleOn();
						TimerEnabler = 1;
						break;
					}
			} catch (Exception e) {

			}

			break;
		case 1:
				try {
					final String str = (String) data.getExtras().get("complete");
					// Unless "complete" is "yes", both addMap and listaddExe are cleared, so the
					// list shows no tasks. In both cases Loid is rebuilt from the current list
					// below.
					if (str.equals("yes")) {
						Task.setVisibility(View.VISIBLE);
						executedevice = new Executedevice(this, ExcutionManage.getInstance().getaddExecutedevice());
						Task_list.setAdapter(executedevice);
					} else {
						ExcutionManage.getInstance();
						ExcutionManage.addMap.clear();
						ExcutionManage.getInstance();
						ExcutionManage.listaddExe.clear();
						Task.setVisibility(View.VISIBLE);
						executedevice = new Executedevice(this, ExcutionManage.getInstance().getaddExecutedevice());
						Task_list.setAdapter(executedevice);
					}
					
						Loid = new JSONArray();
						ArrayList<addExecutedevice> arraylist = ExcutionManage.getInstance().getaddExecutedevice();
						for (int i = 0; i < arraylist.size(); i++) {
							System.out.println(arraylist.get(i).getDevicename());
							int Devicetask = arraylist.get(i).getDevicetask();
							int DeviceIndex = arraylist.get(i).getDeviceindex();
							int DeviceType = arraylist.get(i).getDevicetype();
							String DeviceName = arraylist.get(i).getDevicename();
							String DeviceMac = arraylist.get(i).getDevicemac();
							int loadindex = arraylist.get(i).getDeviceindex();
							String loadaction = arraylist.get(i).getDevicetaskname();
							int action = Utils.Sceneactivon(context, loadaction);
							Loid.put(loadindex + "." + action);
							Log.e(TAG, "ExcutionManageDeviceIndex:" + DeviceIndex + "Devicetask:" + Devicetask);
						}
						Log.e(TAG, "ExcutionManage" + Loid.toString());
				} catch (Exception e) {
					
				}
			break;
		default:
			break;
		}
	}

	public void alert(Context context, String str) {
		Toast.makeText(context, str, Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // The hardware back key finishes without the slide animation used by the on-screen back
		 // button.
		 if (keyCode == KeyEvent.KEYCODE_BACK){
		     finish();
		     return true;
		 }
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Condition_add and Condition also report clicks here but match no case.
		switch (v.getId()) {
		case R.id.btn_keep:
			showCustomMessage();
			break;
		case R.id.Task_add:
			// The gateway's name and MAC go to the task picker with request code 1, and its answer
			// is read in onActivityResult.
			Device device = DeviceManage.getInstance().getDevice(getMac());
			Bundle b = new Bundle();
			b.putSerializable("device-name", device.getDevicename());
			b.putSerializable("device-mac", device.getMacAddress());
			Intent intent = new Intent();
			intent.putExtras(b);
			intent.setClass(this, Execution_condition.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.set_delay:
			getcountTime();
			break;
		case R.id.set_scenetimer:
			// The timer screen is preset from the original intent's hour and minute, not from a
			// time picked since. The case falls through into default, which only breaks.
			Intent intents = getIntent();
			Bundle bs = new Bundle();
			int hous = intents.getIntExtra("scene-Hour", 0);
			int min = intents.getIntExtra("scene-Min", 0);
			bs.putSerializable("scene-Hour", hous);
			bs.putSerializable("scene-Min", min);
			Intent intper = new Intent();
			intper.putExtras(bs);
			intper.setClass(this, SetTimerActivity.class);
			startActivityForResult(intper, 0);
			
		default:
			break;
		}
	}
	TimePickerView pvTime;
	/**
	 * Presets the picker from the current delay through Time.hous and Time.cal; if that string
	 * does not parse, the picker keeps its own default.
	 */
	private void getcountTime() {
		pvTime = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
		try {
			pvTime.setTime(Time.stringToDate(Time.hous(delaytime) + ":" + Time.cal(delaytime), "HH:mm"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		pvTime.setCyclic(true);
		pvTime.setCancelable(true);
		//时间选择后回调
		pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				// Both branches store HH*3600 + mm*60, and only the text differs: 00:45 shows just
				// minutes and gives 2700. Picking 00:00 still turns the toggle on while delaytime
				// becomes 0.
				if (Time.dateToString(date, "HH").equals("00")) {
					Time_delay.setText(getResources().getString(R.string.at) +  Time.dateToString(date, "mm") + getResources().getString(R.string.Minute)+ getResources().getString(R.string.delayation));
					delaytime = (Integer.parseInt(Time.dateToString(date, "HH")) * 60 * 60) + (Integer.parseInt(Time.dateToString(date, "mm")) * 60);
				} else {
					Time_delay.setText(getResources().getString(R.string.at) +  Time.dateToString(date, "HH") + getResources().getString(R.string.Hour) + Time.dateToString(date, "mm") + getResources().getString(R.string.Minute)+ getResources().getString(R.string.delayation));
					delaytime = Integer.parseInt(Time.dateToString(date, "HH")) * 60 * 60 + Integer.parseInt(Time.dateToString(date, "mm")) * 60;
				}
				TimerdelayEnable.setToggleOn();
			}
		});
		pvTime.show();
	}

	private void showCustomMessage() {
		// Asks for the scene name, prefilled from the "device-name" extra, and on confirm sends
		// the scene and closes this screen.
		final Dialog lDialog = new Dialog(this, R.style.CustomProgressDialog);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.rename_pop);
		final ClearEditText Rename = (ClearEditText) lDialog.findViewById(R.id.rename);
		final String title = getIntent().getStringExtra("device-name");
		Rename.setText(title);
		Rename.setHint(getResources().getString(R.string.please_scene_name));
		TextView textView = (TextView) lDialog.findViewById(R.id.textView1);
		textView.setText(getResources().getString(R.string.scene_name));
		 Button delete = (Button) lDialog.findViewById(R.id.sign_cancle);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lDialog.dismiss();
			}
		});
		Button sign_define = (Button) lDialog.findViewById(R.id.sign_define);
		sign_define.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty name shakes the field and keeps the dialog open.
				if (TextUtils.isEmpty(Rename.getText())) {
					Rename.setShakeAnimation();
					T.showToast(context,getResources().getString(R.string.scenenam));
				} else {
					if (Loid != null) {
						String Name = Rename.getText().toString();
						boolean  hasScene1 = false;
						boolean  hasScene2 = false;
						boolean  hasScene3 = false;
						boolean  hasScene4 = false;
						boolean  hasScene5 = false;
						boolean  hasScene6 = false;
						int bit1 = 0 ;
						int bit2 = 0 ;
						int bit3 = 0 ;
						int bit4 = 0 ;
						int bit5 = 0 ;
						int bit6 = 0 ;
						// Collects the slots already used on this gateway: slot k sets hasScenek
						// and the bit 1 << (k-1), so slot 3 sets 0x04.
						ArrayList<FrdBean> listDev = FrdFragment.getDevices();
						for (int i = 0; i < listDev.size(); i++) {
							if (getMac().equals(listDev.get(i).getGW_mac())) {
								switch (listDev.get(i).getSceneId()) {
								case 1:
									hasScene1 = true;
									bit1 = 0x01;
									break;
								case 2:
									hasScene2 = true;
									bit2 = 0x02;
									break;
								case 3:
									hasScene3 = true;
									bit3 = 0x04;
									break;
								case 4:
									hasScene4 = true;
									bit4 = 0x08;
									break;
								case 5:
									hasScene5 = true;
									bit5 = 0x10;
									break;
								case 6:
									hasScene6 = true;
									bit6 = 0x20;
									break;
								default:
									break;
								}
							}
						}
						// Only a new scene gets a slot; an existing one keeps its ID. With all six
						// slots used, a toast appears and the dialog stays open. With exactly one
						// slot free, that slot is taken. Otherwise the bit chain below applies:
						// used slots 1 and 2 give bit1 0x01, bit2 0x02 and bit3 0, so SencenID
						// becomes 3.
						if (SencenID == 0) {
							if (hasScene1 && hasScene2 && hasScene3 && hasScene4
									&& hasScene5 && hasScene6) {
								T.showToast(context,getResources().getString(R.string.GWONE));
								return;
							} else if (hasScene1 && hasScene2 && hasScene3
									&& hasScene4 && hasScene5) {
								SencenID = 6;
								} else if (hasScene1 && hasScene2 && hasScene3
										&& hasScene4 && hasScene6) {
								SencenID = 5;
							} else if (hasScene1 && hasScene2 && hasScene3
									&& hasScene5 && hasScene6) {
								SencenID = 4;
							} else if (hasScene1 && hasScene2 && hasScene5
									&& hasScene3 && hasScene4 && hasScene6) {
								SencenID = 3;
							} else if (hasScene1 && hasScene5 && hasScene3
									&& hasScene4 && hasScene6) {
								SencenID = 2;
							} else if (hasScene5 && hasScene2 && hasScene3
									&& hasScene4 && hasScene6) {
								SencenID = 1;
							} else {
								// take the lowest scene slot that is still free
								if (0x01 == bit1) {
									if (0x02 == bit2) {
										if (0x04 == bit3) {
											if (0x08 == bit4) {
												if (0x10 == bit5) {
													if (0x20 == bit6) {
													} else {
														SencenID = 6;
													}
												} else {
													SencenID = 5;
												}
											} else {
												SencenID = 4;
											}
										} else {
											SencenID = 3;
										}
									} else {
										SencenID = 2;
									}

								} else {
									SencenID = 1;
								}
							}
						}
						Calendar sc = Calendar.getInstance();
						// Calendar.MONTH counts from 0, so January is sent as 0; it is passed to
						// SetScene unchanged.
						int month = sc.get(Calendar.MONTH);
						int day = sc.get(Calendar.DAY_OF_MONTH);
						final int hour = sc.get(Calendar.HOUR_OF_DAY);
						final int minute = sc.get(Calendar.MINUTE);
						// For wk 128, the current time is compared with the chosen Hour:Minute
						// only for logging; the result does not change what is sent.
						if (wk == 128) {
							TimeType = 1;
							try {
								Date previous_time = Time
										.stringToDate(hour + ":" + minute,
												"HH:mm");
								Date current_time = Time.stringToDate(Hour + ":"
										+ Minute, "HH:mm");
								if (Time.comparedate(previous_time, current_time) == 1) {
									JLog.i("-----------------编译1");
								} else if (Time.comparedate(previous_time,
										current_time) == 2) {
									JLog.i("-----------------编译2");

								} else {
									JLog.e("-----------------编译3");
								}
							} catch (Exception e) {

							}
						} else {
							TimeType = 2;
						}
									// The scene string combines the slot, name, timer flag,
									// TimeType, wk, today's month and day, the trigger time,
									// delaytime and Loid.
									String Scene = ZigbeeGW.SetScene(SencenID,
											Name, TimerEnabler,TimeType, wk, month, day, Hour, Minute, delaytime, Loid);
									Log.i(TAG, "字符串:"+Scene);
									Device devices = DeviceManage.getInstance().getDevice(getMac());
									// getBytes without an argument encodes with the platform
									// default charset.
									byte[] bs = Scene.getBytes();
									// The pipe data goes to the XDevice of the gateway looked up
									// by this screen's MAC.
									XlinkAgent.getInstance().sendPipeData(devices.getXDevice(), bs,new SendPipeListener() {
										@Override
										public void onSendLocalPipeData(XDevice arg0,int code, int arg2) {
											// 0: sent, -100: timed out, 10: device offline
											if (code == 0) {
												XlinkUtils.shortTips(getResources().getString(R.string.gpio_success));
											} else 							
											if (code == -100){
												XlinkUtils.shortTips(getResources().getString(R.string.SendTimeout));
											} else if (code == 10){
												XlinkUtils.shortTips(getResources().getString(R.string.Deviceoffline));	
											} 
										}
									});
								// Dismissing and finishing happen right after sendPipeData
								// returns, without waiting for the send callback.
								lDialog.dismiss();
									finish();
								
					} else {
						  T.showToast(context, getResources().getString(R.string.ADDDEVICE));
					}
					
				}
			}
		});
		lDialog.show();
	}

	/**
	 * Static because the static MibGet_ZigbeeGW reads it as "Event"; it is set from the timer
	 * screen's result.
	 */
	private static int choice;

	/**
	 * Builds a JSON scene description with a fixed Sceneid of 1, a Start block holding choice and
	 * the static time and wk, and an "Imdement" array with one object per executed device. It
	 * returns null if JSONException is thrown.
	 */
	public static String MibGet_ZigbeeGW(String Name) {

		String s = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("SceneName", Name);
			obj.put("Sceneid", 1);
			JSONObject Scene = new JSONObject();
			JSONObject start = new JSONObject();
			JSONObject timer = new JSONObject();
			JSONArray Imdement = new JSONArray();
			timer.put("timer", time);
			timer.put("wk", wk);
			start.put("Event", choice);
			start.put("Timer", timer);
			Scene.put("Start", start);
			ArrayList<addExecutedevice> arraylist = ExcutionManage.getInstance().getaddExecutedevice();
			for (int i = 0; i < arraylist.size(); i++) {
				JSONObject Imdementjob = new JSONObject();
				System.out.println(arraylist.get(i).getDevicename());
				int Devicetask = arraylist.get(i).getDevicetask();
				int DeviceIndex = arraylist.get(i).getDeviceindex();
				int DeviceType = arraylist.get(i).getDevicetype();
				String DeviceName = arraylist.get(i).getDevicename();
				String DeviceMac = arraylist.get(i).getDevicemac();
				Imdementjob.put("Devicetask", Devicetask);
				Imdementjob.put("DeviceIndex", DeviceIndex);
				Imdementjob.put("DeviceType", DeviceType);
				Imdementjob.put("DeviceName", DeviceName);
				Imdementjob.put("DeviceMac", DeviceMac);
				Imdement.put(Imdementjob);
			}
			Scene.put("Imdement", Imdement);
			obj.put("Scene", Scene);
			s = obj.toString();
			Log.i(TAG, "Scene:" + s);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}

	private CustomMultiChoiceDialog.Builder multiChoiceDialogBuilder;

	/**
	 * Posts the value under Constants.SMARTSCENE through HttpAgent2; both callbacks are empty, so
	 * the outcome is not acted on.
	 */
	private static void SetProperty(final String value) {
		HttpAgent2.getInstance().SetProperty(Constants.SMARTSCENE, value,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1,String arg2) {
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,String arg2, Throwable arg3) {
					}
				});
	}
}
