/*
 * Lets the user pick an hour and a minute on two cyclic wheels and a set of weekdays, then hands
 * them back to the caller as described in the class comment. onCreate fills in the wheels and the
 * starting time first, then wires the listeners, then applies the theme colours. The weekday
 * choice is kept in boos, and its encoded form in wk. Only the dialog's OK button changes either
 * of them, and backResult reads wk together with the wheels when the confirm button is tapped. The
 * back button and back key finish without calling setResult.
 */
package com.garbeno;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterel.R;
import com.garbeno.smarplug.time.NumericWheelAdapter;
import com.garbeno.smarplug.time.WheelView;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Time;
import com.garbeno.util.Utils;
import com.garbeno.view.dialog.CustomMultiChoiceDialog;
import com.evtera.CloseActivityClass;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 场景定时：选择场景执行的时刻与重复的星期。
 * 确定后以 resultCode 0 返回 "data"=2、"Timer"(Date)、"wk"(128 加星期掩码，128 为执行一次)、
 * "everyperiod"(周期的文字)，调用方在 onActivityResult 中按这些键读取。
 * 可带入 "scene-Hour"/"scene-Min" 作为初始时刻，没有或为 255 时用当前时刻。
 */
public class SetTimerActivity extends SwipeBackActivity {
	private ImageButton back, ok;
	private WheelView hour, mins;
	private RelativeLayout repeat;
	private TextView every;
	private RelativeLayout theme_table, set_layout;
	private CustomMultiChoiceDialog.Builder multiChoiceDialogBuilder;
	// 星期一 … 星期日，下标 i 对应掩码位 i
	private boolean[] boos = { false, false, false, false, false, false, false };
	/**
	 * Starts at 128 with no weekday bits set, which the class comment calls run once. Because at
	 * most the seven low bits are added, wk always stays between 128 and 255.
	 */
	private int wk = 128;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_timer_activity);
		CloseActivityClass.activityList.add(this);
		initView();
		initEvent();
		initTheme();
	}

	private void initTheme() {
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}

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

	private void initView() {
		back = (ImageButton) findViewById(R.id.set_timer_back);
		ok = (ImageButton) findViewById(R.id.set_timer_ok);
		repeat = (RelativeLayout) findViewById(R.id.set_timer_repeat);
		every = (TextView) findViewById(R.id.set_timer_period);

		hour = (WheelView) findViewById(R.id.set_timer_hour);
		// The ranges start at 0, so a wheel's current item index equals the hour or minute itself.
		hour.setAdapter(new NumericWheelAdapter(0, 23));
		hour.setLabel("");
		hour.setCyclic(true);
		mins = (WheelView) findViewById(R.id.set_timer_min);
		mins.setAdapter(new NumericWheelAdapter(0, 59));
		mins.setLabel("");
		mins.setCyclic(true);

		Calendar c = Calendar.getInstance();
		int h = c.get(Calendar.HOUR_OF_DAY);
		int m = c.get(Calendar.MINUTE);
		Bundle b = getIntent().getExtras();
		// Both extras must be present as Integer. A value out of range, such as 255, fails the
		// check below, and the current time is kept.
		if (b != null && b.get("scene-Hour") instanceof Integer && b.get("scene-Min") instanceof Integer) {
			int sh = (Integer) b.get("scene-Hour");
			int sm = (Integer) b.get("scene-Min");
			if (sh >= 0 && sh < 24 && sm >= 0 && sm < 60) {
				h = sh;
				m = sm;
			}
		}
		hour.setCurrentItem(h);
		mins.setCurrentItem(m);
		// Before any choice is made, the period text shows the starting wk of 128.
		every.setText(Utils.getwk(this, wk));
	}

	private void initEvent() {
		back.setOnTouchListener(new View.OnTouchListener() {
			@Override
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
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backResult();
			}
		});
		repeat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMultiChoiceDialog();
			}
		});
	}

	/**
	 * 把选中的时刻与周期交回调用方
	 */
	private void backResult() {
		Date Timer;
		try {
			// Builds text without zero padding from the wheel indexes, for example "7:5", and
			// parses it with the "HH:mm" pattern.
			Timer = Time.stringToDate(hour.getCurrentItem() + ":" + mins.getCurrentItem(), "HH:mm");
		} catch (ParseException e) {
			// If parsing fails, the method returns early: no result is set and the screen stays
			// open.
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("data", 2);
		intent.putExtra("Timer", Timer);
		intent.putExtra("wk", wk);
		intent.putExtra("everyperiod", Utils.getwk(this, wk));
		// The result code is 0 rather than RESULT_OK (-1), so the caller has to match on 0.
		setResult(0, intent);
		finish();
	}

	private void showMultiChoiceDialog() {
		String[] arrs = { getString(R.string.Monday), getString(R.string.Tuesday),
				getString(R.string.Wednesday), getString(R.string.Thursday),
				getString(R.string.Friday), getString(R.string.Saturday),
				getString(R.string.Sunday) };
		// A new builder is made each time, and the dialog opens with boos, so earlier choices show
		// as checked.
		multiChoiceDialogBuilder = new CustomMultiChoiceDialog.Builder(this);
		multiChoiceDialogBuilder.setTitle(getResources().getString(R.string.Choice))
				.setMultiChoiceItems(arrs, boos, null, true)
				.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The checked states replace boos. Cancel leaves both boos and wk
						// untouched.
						boos = multiChoiceDialogBuilder.getCheckedItems();
						// wk is rebuilt from scratch: reset to 128, then add bit i for each
						// checked day i. For example, Monday and Sunday give 128 + 1 + 64 = 193.
						wk = 128;
						for (int i = 0; i < boos.length; i++) {
							if (boos[i]) {
								wk += 1 << i;
							}
						}
						every.setText(Utils.getwk(SetTimerActivity.this, wk));
					}
				})
				.setNegativeButton(getResources().getString(R.string.cancel), null).create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true keeps the default back handling from running as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
