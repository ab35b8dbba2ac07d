/*
 * Shows a switch log screen. onCreate loads every key/value pair from the SharedPreferences file
 * named by SocketControl.getmMac() into a list of Swichdiarybean, sorts it newest first and tints
 * the status bar. init must run before loading, because it creates apk_list and binds it through
 * the adapter to the ListView. The top-right button wipes that preferences file and binds an empty
 * list, while the back button and the back key close the screen with a slide animation.
 */
package com.garbeno;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;

import com.calterel.R;
import com.garbeno.adapter.Swichdiaaryadapter;
import com.garbeno.bean.Device;
import com.garbeno.bean.Swichdiarybean;
import com.garbeno.manage.DateComparator;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.Time;
import com.evtera.CloseActivityClass;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/*
 * 开关  日志
 */
public class PlugSwitchdiary extends SwipeBackActivity {
	private ImageButton back, more;
	private ListView list;
	private ArrayList<Swichdiarybean> apk_list;
	private Swichdiaaryadapter m_adaper;
	public static SharedPreferences sharedPreferences;
	protected static final String TAG = "PlugSwitchdiary";
	public Device device ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_travel_diary);
		CloseActivityClass.activityList.add(this);
		// The field is static, so each onCreate replaces the file that the clear button later
		// wipes.
		sharedPreferences = getSharedPreferences(SocketControl.getmMac(),Context.MODE_APPEND);

		// init has to come first: apk_list is null until it runs, so the loop below would throw a
		// NullPointerException.
		init();
		inteven();

		Map<String, ?> allContent = sharedPreferences.getAll();
		for (String key : allContent.keySet()) {
			// Each preference key and its value, turned to text with toString, become one bean, so
			// a value of any stored type is accepted.
			Swichdiarybean Swichdiarybean = new Swichdiarybean(key,allContent.get(key).toString());
			apk_list.add(Swichdiarybean);
		}		
	 // Newest first: compare returns 1 when lhs is earlier than rhs, -1 when it is later and 0
	 // when the times are equal.
	 Collections.sort(apk_list, new Comparator<Swichdiarybean>() {
		@Override
		public int compare(Swichdiarybean lhs, Swichdiarybean rhs) {
			int ret = 0;
			Date d1;
			try {
				Log.e(TAG, "geitime:"+lhs.getTime());
				// The time text has to be a decimal number for Long.valueOf; it is then turned
				// into a Date through Time.longToDate with a pattern that keeps seconds.
				d1 = Time.longToDate(Long.valueOf(lhs.getTime()), "yyyy-MM-dd HH:mm:ss");
				Date d2 = Time.longToDate(Long.valueOf(rhs.getTime()), "yyyy-MM-dd HH:mm:ss");
		     	if (d1.before(d2)) {
		    		ret = 1;
		    	} else if (d1.after(d2)) {
		    		ret = -1;
		    	}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		 return ret;
				
	}});		
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19 (KitKat), so older devices skip it and
		// get only the tint.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.diary_bg);
	}

	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// OR sets just the translucent bit, and AND with its complement clears just that bit,
			// so all other window flags stay as they were.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	public void updataDeviceListView(ArrayList<Swichdiarybean> swichiarybean) {
		Log.i(TAG, "初始化数据");
		Log.i(TAG, "刷新数据");
	}

	private void inteven() {
		back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Pressing shows the highlighted image; on release the screen closes with a
					// slide-out animation.
					back.setImageResource(R.drawable.back_wifi_on);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					back.setImageResource(R.drawable.back_wifi);
				}
				// Returning false leaves the event unconsumed, so the button's own touch handling
				// still runs.
				return false;
			}
		});
		more.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					more.setImageResource(R.drawable.common_title_bar_clear_normal);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					more.setImageResource(R.drawable.common_title_bar_clear_pressed);

					// commit writes the cleared file at once, so the emptied log is stored before
					// the list is rebuilt.
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.clear();
					editor.commit();
		 			// A new empty list and adapter are bound, so the ListView shows no rows;
		 			// sorting the empty list changes nothing.
		 			apk_list = new ArrayList<Swichdiarybean>();
		 			Comparator comp = new DateComparator(); 
					Collections.sort(apk_list,comp);
		 			m_adaper = new Swichdiaaryadapter(PlugSwitchdiary.this,apk_list);
					list.setAdapter(m_adaper);
					m_adaper.notifyDataSetChanged();
					list.setAdapter(m_adaper);
				}
				return false;
			}
		});
	}
	
	private static class KeyComparator implements Comparator<Map.Entry<String, String>> {  
	    @Override  
	    public int compare(Map.Entry<String, String> m, Map.Entry<String, String> n) {  
	        return m.getKey().compareTo(n.getKey());  
	    }  
	}  

	private void init() {
		// 初始化 获取资源
		back = (ImageButton) findViewById(R.id.back_img);
		more = (ImageButton) findViewById(R.id.more_img);
		list = (ListView) findViewById(R.id.list_go_at);
		apk_list = new ArrayList<Swichdiarybean>();
		m_adaper = new Swichdiaaryadapter(this, apk_list);
		list.setAdapter(m_adaper);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			finish();
			// Returning true consumes the back key, so the default back handling in super does not
			// also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
