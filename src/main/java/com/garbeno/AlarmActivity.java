/*
 * Shows one alarm from the intent extras and replaces it in place when a new intent arrives while
 * the screen is open. onCreate must call initView first, because showAlarm and initTheme both use
 * the views it finds. stateText turns the device type and state into the alarm text, adding a
 * tamper prefix where it applies. OK and the back key both just finish the screen.
 */
package com.garbeno;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterel.R;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.btn.FButton;
import com.evtera.CloseActivityClass;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 传感器告警提示：显示 HeimanServer 传来的告警。
 * 读取 "alarm_name"(传感器名)、"alarm_type"(设备类型)、"isState"(1 告警，4/5 防拆，其它为恢复)、
 * "GatewayName"、"Timer"(告警时刻)。
 */
public class AlarmActivity extends SwipeBackActivity {
	private TextView gatewayName, deviceName, state, time;
	private FButton btn_ok;
	private RelativeLayout theme_table, set_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_activity);
		CloseActivityClass.activityList.add(this);
		initView();
		showAlarm(getIntent());
		initTheme();
	}

	/**
	 * 已显示时又来新告警，换成新告警的内容
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent() calls return the newest alarm, not
		// the first one.
		setIntent(intent);
		showAlarm(intent);
	}

	private void initTheme() {
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		// The shadow is turned off and the button is given the same theme colour as the bars.
		btn_ok.setShadowEnabled(false);
		btn_ok.setButtonColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}

	/**
	 * Not annotated for KITKAT; the only caller checks the SDK level first. Each branch changes
	 * just the translucent status bit.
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

	private void initView() {
		gatewayName = (TextView) findViewById(R.id.alarm_gateway_name);
		deviceName = (TextView) findViewById(R.id.alarm_device_name);
		state = (TextView) findViewById(R.id.alarm_state);
		time = (TextView) findViewById(R.id.alarm_time);
		btn_ok = (FButton) findViewById(R.id.alarm_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void showAlarm(Intent intent) {
		// A missing string extra gives null, which TextView shows as empty text. The int extras
		// default to 0, which falls to the generic new-alarm text.
		gatewayName.setText(intent.getStringExtra("GatewayName"));
		deviceName.setText(intent.getStringExtra("alarm_name"));
		state.setText(stateText(intent.getIntExtra("alarm_type", 0), intent.getIntExtra("isState", 0)));
		time.setText(intent.getStringExtra("Timer"));
	}

	/**
	 * 告警的文字，与 HeimanServer 通知所用的文字一致
	 */
	private String stateText(int type, int isState) {
		// State 1 is a plain alarm and 5 is an alarm with tamper; 4 is tamper with the restored
		// text. For example, type 17 with state 5 gives the tamper prefix plus doors or windows
		// open, and type 17 with state 4 gives the tamper prefix plus closed.
		boolean alarm = isState == 1 || isState == 5;
		String tamper = (isState == 4 || isState == 5) ? getString(R.string.Tamper) : "";
		switch (type) {
		case 17:
			return tamper + getString(alarm ? R.string.Doors_or_windows_open : R.string.Doors_or_windows_closed);
		case 18:
			return tamper + getString(alarm ? R.string.Water_immersion : R.string.Water_level_recovery);
		case 19:
			return tamper + getString(alarm ? R.string.Someone_passing_by : R.string.No_one_passes);
		case 20:
			// Smoke, gas and CO messages never get the tamper prefix. For smoke and CO only state
			// 1 counts as an alarm.
			return getString(isState == 1 ? R.string.Smoke : R.string.No_smoke);
		case 22:
			// For gas, state 2 also counts as an alarm: type 22 with state 2 gives the gas alarm
			// text.
			return getString(isState == 1 || isState == 2 ? R.string.Gas_sensing_alarm : R.string.Gas_sensing_normal);
		case 24:
			return getString(isState == 1 ? R.string.co_alarm : R.string.co_normal);
		case 49:
		case 50:
			// Both SOS types add the alarm text, separated by two spaces, only for state 1 or 3;
			// any other state shows the SOS label alone.
			if (isState == 1 || isState == 3) {
				return getString(R.string.Sos) + "  " + getString(R.string.Sos_alarm);
			}
			return getString(R.string.Sos);
		default:
			return getString(R.string.Newalarm);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key only finishes the screen, with no custom exit animation, unlike the other
		// settings screens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
