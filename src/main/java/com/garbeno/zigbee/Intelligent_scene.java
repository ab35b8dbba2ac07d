/*
 * Shows a list of scene and timer entries built from JSON carried by broadcasts, in a swipe-back
 * screen coloured by the current theme. onCreate finds the views, wires the touch handlers, starts
 * a background runnable, registers a receiver for one action and then applies the theme. Each
 * broadcast goes through addintelligent, which empties the shared apk_list, refills it from the
 * payload and posts message 1 to mHandler. The handler then refreshes the list. The adapter is
 * built once in initView around that same apk_list, so changes to the list are what the screen
 * shows.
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.calterel.R;
import com.flyco.animation.BaseAnimatorSet;
import com.garbeno.adapter.Intelligen_scene_adapetr;
import com.garbeno.bean.Socket_timer;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.evtera.CloseActivityClass;

import java.util.ArrayList;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Intelligent_scene extends SwipeBackActivity {
	private TextView pule_name,add_text ;
	private ImageButton back,add;
	/**
	 * Static, so it holds the adapter from whichever instance ran initView most recently.
	 */
	public static Intelligen_scene_adapetr m_adaper;


	private RelativeLayout theme_table,set_layout;
	private ListView m_listview;
	private ArrayList<Socket_timer> apk_list;
	private BaseAnimatorSet bas_in;
	private BaseAnimatorSet bas_out;
	public void setBasIn(BaseAnimatorSet bas_in) {
		this.bas_in = bas_in;
	}
	public void setBasOut(BaseAnimatorSet bas_out) {
		this.bas_out = bas_out;
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_timing);
		CloseActivityClass.activityList.add(this);
		// initView must run before initEvent, which sets listeners on the back and add buttons
		// that initView looks up.
		initView();
		initEvent() ;
		// Any exception from starting the thread or registering the receiver is swallowed, so
		// initTheme below still runs.
		try {
			Thread sendTimerThread = new Thread(new SendTimerThread());
			sendTimerThread.start();
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction("xxxxxx");
			this.registerReceiver(new MyRecevier(), iFilter);
		} catch (Exception e) {
		}
		initTheme();
	}
	/**
	 * Both bars and the status bar tint take the same colour resource, which
	 * ThemeUtils.changeTheme picks for the current theme.
	 */
	private void initTheme(){
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);
		ThemeUtils.Theme mTheme = ThemeUtils.getCurrentTheme(this);
		theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(mTheme)));
		set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(mTheme)));
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			//使状态栏透明
			setTranslucentStatus(true);
		}
		//创建状态栏的管理实例
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		//激活状态栏设置
		tintManager.setStatusBarTintEnabled(true);
		//设置一个颜色给系统栏
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(mTheme));

		this.setEdgeFromLeft();
		this.setOverrideExitAniamtion(false);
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

	class SendTimerThread implements Runnable {
		public void run() {
		}
	}
	/**
	 * The receiver reads the "payload" string extra and hands it to addintelligent.
	 */
	public class MyRecevier extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String payload = intent.getStringExtra("payload");
			addintelligent(payload);

		}
	}
	/**
	 * The payload needs SEID, TEID and PL at the top level; PL holds an array under a fixed key.
	 * Each array element becomes one Socket_timer that carries the shared SEID and TEID.
	 */
	public void addintelligent(String payload) {
		try {
			JSONObject json = new JSONObject(payload);
			String SEID = json.getString("SEID");
			String TEID = json.getString("TEID");
			JSONObject PLjson = json.getJSONObject("PL");

			JSONArray jsonArray = PLjson.getJSONArray("2.1.1.2.252");
			// Each payload replaces the previous list. If a JSONException occurs partway through,
			// entries added before it stay and the rest of the payload is dropped.
			apk_list.clear();
			int iSize = jsonArray.length();
			for (int i = 0; i < iSize; i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				boolean enable = jsonObj.getBoolean("enable");
				int robotId = jsonObj.getInt("robotId");
				JSONObject robotCmd = jsonObj.getJSONObject("robotCmd");
				String name = robotCmd.getString("name");
				String ID = robotCmd.getString("ID");
				JSONObject input = robotCmd.getJSONObject("input");
				// The inner catch lets an element without an input symbol still be parsed.
				try {
					String symbol = input.getString("symbol");

				} catch (Exception e) {
				}

				// Every output entry must have EID, delay and PL. If one is missing, the
				// JSONException ends parsing for the whole payload.
				JSONArray output = robotCmd.getJSONArray("output");
				int outputiSize = output.length();
				for (int j = 0; j < outputiSize; j++) {
					JSONObject outputObj = output.getJSONObject(j);
					String outputEID = outputObj.getString("EID");
					int outputdelay = outputObj.getInt("delay");
					JSONObject outputPL = outputObj.getJSONObject("PL");
				}
				// SH:SM is the start time, EH:EM is the end time, and wk is stored unchanged as
				// the week flag.
				JSONObject time = robotCmd.getJSONObject("time");
				int EH = time.getInt("EH");
				int SH = time.getInt("SH");
				int EM = time.getInt("EM");
				int SM = time.getInt("SM");
				int wk = time.getInt("wk");

				Socket_timer socket_timer = new Socket_timer();
				socket_timer.setEnable(enable);
				socket_timer.setTimerId(robotId);
				socket_timer.setHour1(SH);
				socket_timer.setMin1(SM);
				socket_timer.setWkFlag(wk);
				socket_timer.setHour2(EH);
				socket_timer.setMin2(EM);
				socket_timer.setOpen_time(name);
				// Numbers are joined without zero padding, so SH=7 and SM=5 give "7:5".
				socket_timer.setTimer_on(SH + ":" + SM);
				socket_timer.setTimer_leng("-");
				socket_timer.setTimer_off(EH + ":" + EM);
				socket_timer.setTEID(TEID);
				socket_timer.setSEID(SEID);
				// Duplicate detection depends on Socket_timer's equals.
				if (!apk_list.contains(socket_timer)) {
					apk_list.add(socket_timer);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The refresh is posted even after a parse failure, so the list may show partial or empty
		// data.
		Message message = new Message();
		message.what = 1;
		mHandler.sendMessage(message);
	}
	/**
	 * The handler binds to the looper of the thread that constructs the activity. Only what == 1
	 * triggers a refresh, which notifies the adapter and attaches it again.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				m_adaper.notifyDataSetChanged();
				m_listview.setAdapter(m_adaper);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	private void initEvent() {
		// Returning false leaves the touch unconsumed. Releasing the button finishes the activity
		// and then restores the normal icon.
		back.setOnTouchListener(new View.OnTouchListener() {
			@SuppressWarnings("deprecation")
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					back.setImageResource(R.drawable.top_back);

				}else if(event.getAction() == MotionEvent.ACTION_UP){
					finish();
					back.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});
		// Releasing the add button swaps its icon and opens a type-1 SweetAlertDialog built from
		// two string resources.
		add.setOnTouchListener(new View.OnTouchListener() {
			@SuppressWarnings("deprecation")
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					add.setImageResource(R.drawable.um_icon_add_nor);

				}else if(event.getAction() == MotionEvent.ACTION_UP){
					add.setImageResource(R.drawable.um_icon_add_press);
					new SweetAlertDialog(Intelligent_scene.this, 1)
					.setTitleText(getResources().getString(R.string.Functionsbeingdeveloped))
					.setContentText(getResources().getString(R.string.Thanksforyoursupporttoourproducts))
					.show();
				}
				return false;
			}
		});
	}
	private void initView() {
		pule_name = (TextView) findViewById(R.id.pule_name);
		add_text = (TextView) findViewById(R.id.add_text);
		pule_name.setText(getResources().getString(R.string.SmartScene));
		add_text.setText(getResources().getString(R.string.AddScene));
		back = (ImageButton) findViewById(R.id.timer_back);
		add = (ImageButton) findViewById(R.id.imgbtn_add);
		m_listview = (ListView) findViewById(R.id.List_socket_control);
		// This one list instance is shared with the adapter. addintelligent must clear and refill
		// it rather than replace it, or the adapter would keep the old list.
		apk_list =new ArrayList<Socket_timer>();
		m_adaper =new Intelligen_scene_adapetr(this, apk_list);
		m_listview.setAdapter(m_adaper);

	}

	/**
	 * Back finishes the activity directly and returns true so the key is consumed; other keys use
	 * the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}  
		return super.onKeyDown(keyCode, event);
	}
}
