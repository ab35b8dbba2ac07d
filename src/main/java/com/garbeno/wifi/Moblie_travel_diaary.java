/*
 * Shows the stored MoblieWifibase records as a diary list. onCreate finds the views and gives the
 * adapter an empty list. onResume then rebuilds the rows from the database and hands them to the
 * adapter, so the list is filled only once the screen resumes. The back button and the back key
 * both finish with a slide-out animation, and the set button opens Choisce_Wifi.
 */
package com.garbeno.wifi;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;

import com.calterel.R;
import com.garbeno.adapter.Moblie_travel_diaary_adapter;
import com.garbeno.bean.DateComparator_wifi_time;
import com.garbeno.modle.MoblieWifibase;
import com.garbeno.modle.Moblie_travel_diaary_base;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.evtera.CloseActivityClass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.litepal.crud.DataSupport;

/*
 * 移动旅游日记：HeimanServer 记录的回家 / 离家 / 到公司 / 离开公司
 */
public class Moblie_travel_diaary extends SwipeBackActivity {
	private ImageButton back, set;
	private ListView list;
	private ArrayList<Moblie_travel_diaary_base> apk_list;
	private Moblie_travel_diaary_adapter m_adaper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moblie_travel_diaary);
		// Adds this screen to the shared CloseActivityClass.activityList; nothing in this class
		// removes it again.
		CloseActivityClass.activityList.add(this);
		// init must run before inteven, because the listeners attached there use the back and set
		// fields that init fills.
		init();
		inteven();
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
		// The translucent flag only exists from API 19, matching the @TargetApi(19) on
		// setTranslucentStatus.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.diary_bg);
	}

	/**
	 * The log is read again each time the screen shows, so entries the service saved meanwhile
	 * appear.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		m_adaper.onDateChange(readDiary());
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// Sets or clears only the translucent-status bit and leaves every other window flag as
			// it was.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * One row per stored MoblieWifibase, newest day first; within a day the latest entry comes
	 * first. ishomeoroffice: 0 came home, 1 left home, 2 came to the office, 3 left the office.
	 */
	private ArrayList<Moblie_travel_diaary_base> readDiary() {
		// Replaces the field with a fresh list on every read, so rows from an earlier resume never
		// pile up; the adapter gets the new list through onDateChange.
		apk_list = new ArrayList<Moblie_travel_diaary_base>();
		List<MoblieWifibase> allNews = DataSupport.findAll(MoblieWifibase.class);
		// Walks the findAll result from its end, so rows that come later in that result are added
		// first before the sort.
		for (int i = allNews.size() - 1; i >= 0; i--) {
			MoblieWifibase wifibase = allNews.get(i);
			// For example, hour 8 and minute 5 give "08:05", followed by the run of spaces that
			// pushes the event label away from the time in the row text.
			String time = String.format("%02d:%02d", wifibase.getHour(), wifibase.getMinute())
					+ "                                       ";
			switch (wifibase.isIshomeoroffice()) {
			case 0:
				// The last argument is true for the two home events and false for the two office
				// events.
				apk_list.add(new Moblie_travel_diaary_base(wifibase.getStr(),
						time + getString(R.string.backhome), true));
				break;
			case 1:
				apk_list.add(new Moblie_travel_diaary_base(wifibase.getStr(),
						time + getString(R.string.Lefthome), true));
				break;
			case 2:
				apk_list.add(new Moblie_travel_diaary_base(wifibase.getStr(),
						time + getString(R.string.backtooffice), false));
				break;
			case 3:
				apk_list.add(new Moblie_travel_diaary_base(wifibase.getStr(),
						time + getString(R.string.Leftoffice), false));
				break;
			// Any other value of isIshomeoroffice adds no row.
			default:
				break;
			}
		}
		// Stable sort: rows of the same day keep the newest-first order built above.
		Collections.sort(apk_list, new DateComparator_wifi_time());
		return apk_list;
	}

	private void inteven() {
		back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN only swaps in the pressed image. The screen closes on ACTION_UP, so
				// a touch that never lifts does nothing.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					back.setImageResource(R.drawable.back_wifi_on);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					back.setImageResource(R.drawable.back_wifi);
				}
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs.
				return false;
			}
		});
		// The home and office Wi-Fi names the log is kept for are set on Choisce_Wifi.
		set.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					set.setImageResource(R.drawable.more_p);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					set.setImageResource(R.drawable.more);
					// Resets the image before starting Choisce_Wifi, so the button is not left in
					// its pressed state on return.
					startActivity(new Intent(Moblie_travel_diaary.this, Choisce_Wifi.class));
				}
				return false;
			}
		});
	}

	private void init() {
		// 初始化 获取资源
		back = (ImageButton) findViewById(R.id.travel_diaary_back);
		set = (ImageButton) findViewById(R.id.travel_diaary_set);
		list = (ListView) findViewById(R.id.travel_diaary_list);
		// Starts empty so the adapter has a list before the first onResume fills it.
		apk_list = new ArrayList<Moblie_travel_diaary_base>();
		m_adaper = new Moblie_travel_diaary_adapter(this, apk_list);
		list.setAdapter(m_adaper);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			// Returning true consumes the back key, so the default handling does not run after
			// this finish.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
