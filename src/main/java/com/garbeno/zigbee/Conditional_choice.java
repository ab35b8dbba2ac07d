/*
 * Lets the user pick how a scene is triggered, by click or by timer, and hands the pick back to
 * the screen that started it. onCreate looks up the views, highlights the option named by the
 * "choice" extra, wires the listeners, then applies the theme colours. A click pick returns result
 * code 0 with data 1 at once. A timer pick goes through SetTimerActivity, and onActivityResult
 * forwards that screen's extras under the same code 0.
 */
package com.garbeno.zigbee;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterel.R;
import com.garbeno.SetTimerActivity;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Time;
import com.evtera.CloseActivityClass;

import java.util.Date;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 类说明: 条件选择类
 */
@SuppressLint("ResourceAsColor")
public class Conditional_choice extends SwipeBackActivity implements
		View.OnClickListener {

	private static final String TAG = "Conditional_choice";
	/**
	 * Set in onCreate to the most recently created screen and not cleared here, so other code can
	 * reach the running instance through it.
	 */
	public static Conditional_choice instance = null;
	private ImageButton imgback;
	private LinearLayout Click, Timer;
	private TextView Clicktext, Timertext;

	private RelativeLayout theme_table, set_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conditional_choice);
		CloseActivityClass.activityList.add(this);
		// init must run before inteven, because the listeners are attached to the views that init
		// looks up.
		init();
		inteven();
		instance = this;
		initTheme();
	}

	private void initTheme() {
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);

		// One theme colour resource paints the title bar, the settings area and, below, the status
		// bar tint, so all three match.
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		theme_table.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));
		set_layout.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));
		// FLAG_TRANSLUCENT_STATUS exists only from KitKat on, so older versions skip this step.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils
				.changeTheme(currentTheme));
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}

	/**
	 * Sets or clears only the translucent-status bit, leaving the window's other flags unchanged,
	 * then writes the attributes back.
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

	private void inteven() {
		imgback.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A press shows the pressed image, and a release closes the screen and restores
				// the normal image. Returning false leaves the event unconsumed, so the button's
				// own handling still runs.
				if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
					imgback.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
					finish();
					imgback.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});

		Click.setOnClickListener(this);
		Timer.setOnClickListener(this);
	}

	private void init() {
		// 需判断是否已选中了一次，同时将其区分
		String choice = getIntent().getStringExtra("choice");
		imgback = (ImageButton) findViewById(R.id.back);
		Click = (LinearLayout) findViewById(R.id.Click_Start);
		Timer = (LinearLayout) findViewById(R.id.Timer_Start);

		Clicktext = (TextView) findViewById(R.id.Click_Start_text);
		Timertext = (TextView) findViewById(R.id.Timer_Start_text);
		if (choice.equals("1")) {
			Clicktext.setTextColor(Clicktext.getResources().getColor(
					R.color.text_color_green));
		} else if (choice.equals("2")) {

			Timertext.setTextColor(Timertext.getResources().getColor(
					R.color.text_color_green));
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only result code 0 is handled, and the request code is not checked. Code 0 is also
		// Activity.RESULT_CANCELED, which is what a screen closed without setting a result
		// reports.
		switch (resultCode) {
		case 0:
			try {
				// The timer screen's extras are copied into a new intent under the same keys: data
				// and wk as Integer, Timer as Date, everyperiod as String. If a read or cast
				// throws, the empty catch drops it and the screen stays open with no result set.
				int choice = (Integer) data.getExtras().get("data");
				Date Timer = (Date) data.getExtras().get("Timer");
				int wk = (Integer) data.getExtras().get("wk");
				String everyperiod = (String) data.getExtras().get(
						"everyperiod");
				Log.i(TAG, "everyperiod:" + everyperiod);
				Log.i(TAG, "Timer:" + Time.getTime(Timer));
				Log.i(TAG, "wk" + wk);

				Intent intent = new Intent();
				intent.putExtra("data", choice);
				intent.putExtra("Timer", Timer);
				intent.putExtra("wk", wk);
				intent.putExtra("everyperiod", everyperiod);
				setResult(0, intent);
				Log.i(TAG, "choice1" + choice);
				finish();
			} catch (Exception e) {
			}
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Click_Start: {

			// The click trigger needs no further settings, so result code 0 with data 1 is
			// returned at once.
			Intent intent = new Intent();
			intent.putExtra("data", 1);
			setResult(0, intent);
			finish();
		}
			break;
		case R.id.Timer_Start: {
			Intent intper = new Intent();
			// Request code 0; the answer comes back through onActivityResult.
			intper.setClass(this, SetTimerActivity.class);
			startActivityForResult(intper, 0);
		}
			break;

		default:
			break;
		}

	}

}
