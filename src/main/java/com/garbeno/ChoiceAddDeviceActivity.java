/*
 * Shows a list of device types the user can choose to add, picking a Wi-Fi list or a Zigbee list
 * from the "iswifi" extra. onCreate finds the views, applies the theme colours and status-bar
 * tint, then builds the list and wires the back control. initView has to run first, since the
 * other two steps use the views it finds. The back control and the back key both close the page
 * with a slide transition.
 */
package com.garbeno;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterel.R;
import com.garbeno.adapter.ChoiceAddDeviceAdapter;
import com.garbeno.bean.ChoiceAddDevice;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;

import java.util.ArrayList;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ChoiceAddDeviceActivity extends SwipeBackActivity {
	/**
	 * Whichever of getWifiData or getZigbeeData ran last reassigns this field, and the adapter
	 * receives that same list object.
	 */
	private ArrayList<ChoiceAddDevice> chioseAddDevices;
	private ChoiceAddDeviceAdapter mAdater;
	private ListView mListview;
	private ImageButton imgback;
	private ImageButton imgok;
	private TextView textname;
	private RelativeLayout theme_table;
	private RelativeLayout set_layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chiose_device);
		initView();
		initTheme();
		initEven();
	}

	private void initEven() {
		// A missing extra defaults to true, so a caller that sets nothing gets the Wi-Fi list.
		boolean iswifi = getIntent().getBooleanExtra("iswifi", true);
		if (iswifi) {
			mAdater = new ChoiceAddDeviceAdapter(this, getWifiData());
		} else {
			mAdater = new ChoiceAddDeviceAdapter(this, getZigbeeData());
		}
		mListview.setAdapter(mAdater);
		// The confirm button is hidden, which leaves the list and the back control as the only
		// things on the page.
		imgok.setVisibility(View.GONE);
		imgback.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pressing swaps the back icon, and releasing finishes the page and then sets the
				// slide transition; returning false leaves the event unconsumed.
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
		textname.setText(getResources().getString(R.string.choice_add_device));
	}

	private void initTheme() {
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);
		ThemeUtils.Theme currentTheme = ThemeUtils
				.getCurrentTheme(ChoiceAddDeviceActivity.this);
		theme_table.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));
		set_layout.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));
		// FLAG_TRANSLUCENT_STATUS was added in API 19, so earlier versions keep an opaque status
		// bar and only get the tint setup.
		if (Build.VERSION.SDK_INT >= 19) {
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
	 * The lint suppression covers the API-19 constant, which is only reached behind the version
	 * check in initTheme.
	 */
	@SuppressLint("InlinedApi")
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Toggles only the translucent-status bit and keeps the other window flags; setAttributes
		// is what makes the window apply the change.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Builds eight Zigbee entries, each with a type code, a localized name and false as the third
	 * argument; the codes go from 0x0011 to 0x0016, then 0x0018 and 0x0032, in the order they are
	 * added.
	 */
	private ArrayList<ChoiceAddDevice> getZigbeeData() {
		chioseAddDevices = new ArrayList<ChoiceAddDevice>();
		chioseAddDevices.add(new ChoiceAddDevice(0x0011, getResources()
				.getString(R.string.door_sensor), false));
		chioseAddDevices.add(new ChoiceAddDevice(0x0012, getResources()
				.getString(R.string.water_sensor), false));
		chioseAddDevices.add(new ChoiceAddDevice(0x0013, getResources()
				.getString(R.string.pir_sensor), false));
		chioseAddDevices.add(new ChoiceAddDevice(0x0014, getResources()
				.getString(R.string.smoke_sensor), false));
		chioseAddDevices.add(new ChoiceAddDevice(0x0015, getResources()
				.getString(R.string.thp_sensor), false));
		chioseAddDevices.add(new ChoiceAddDevice(0x0016, getResources()
				.getString(R.string.gas_sensor), false));
		chioseAddDevices.add(new ChoiceAddDevice(0x0018, getResources()
				.getString(R.string.co_sensor), false));
		chioseAddDevices.add(new ChoiceAddDevice(0x0032, getResources()
				.getString(R.string.sw_sensor), false));
		return chioseAddDevices;
	}

	/**
	 * Builds three Wi-Fi entries with true as the third argument, unlike the Zigbee list; they are
	 * added in the order shown.
	 */
	private ArrayList<ChoiceAddDevice> getWifiData() {
		chioseAddDevices = new ArrayList<ChoiceAddDevice>();
		chioseAddDevices.add(new ChoiceAddDevice(0x0301, getResources()
				.getString(R.string.Intelligent_gateway), true));
		chioseAddDevices.add(new ChoiceAddDevice(0x0411, getResources()
				.getString(R.string.smart_plug), true));
		chioseAddDevices.add(new ChoiceAddDevice(0x0412, getResources()
				.getString(R.string.Metering_Plug), true));
		return chioseAddDevices;
	}

	private void initView() {
		mListview = (ListView) findViewById(R.id.mListview);
		imgback = (ImageButton) findViewById(R.id.zigbee_back);
		imgok = (ImageButton) findViewById(R.id.zigbee_ok);
		textname = (TextView) findViewById(R.id.zigbee_title);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the page closes with the slide transition
		// instead of the default one; other keys fall through to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
