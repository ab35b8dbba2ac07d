/*
 * Builds the list of actions that a rule will run and records each pick in the ExcutionManage
 * singleton before the user confirms. The expandable list shows devices and their actions from
 * that manager. Tapping an action marks the device's group with the chosen state, redraws the list
 * and adds a new addExecutedevice record. A brightness action first opens a seek bar dialog and
 * records the value when the user lets go. A gateway panel, which can be toggled open and shut,
 * offers at-home, out and disarm modes for the device named in the launching intent, and the sok
 * button returns result code 1.
 */
package com.garbeno.adalink;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calterel.R;
import com.garbeno.adapter.ConditionExpandableListAdapter;
import com.garbeno.bean.Device;
import com.garbeno.bean.addExecutedevice;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.ExcutionManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.btn.FButton;
import com.garbeno.view.seekbarindicated.SeekBarIndicated;
import com.evtera.CloseActivityClass;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 任务
 */
public class Execution_condition extends SwipeBackActivity {
	private ConditionExpandableListAdapter mAdpter;
	private ExpandableListView m_list;
	private ImageButton imgback;
	/**
	 * gwliner is the mode panel, and tapping viewgw shows or hides it.
	 */
	private LinearLayout gwliner, viewgw;
	private TextView at_home_text, out_home_text, Disarm_text,device_state,device_name;
	/**
	 * Tracks whether gwliner is shown. It starts false, so the first tap on viewgw makes the panel
	 * visible.
	 */
	private boolean isview = false;
	private FButton sok;
	/**
	 * Set to the newest screen of this class at the end of onCreate and never cleared in this
	 * class.
	 */
	public static Execution_condition instance=null;

	private RelativeLayout theme_table;
	private RelativeLayout set_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.execution_condition);
		CloseActivityClass.activityList.add(this);

		// init must run first, because inteven adds listeners to the views that init looks up and
		// initTheme colors the sok button that init finds.
		init();
		inteven();
	    instance=this;
	    initTheme();
	}

	/**
	 * Paints the header, the settings bar, the sok button and the status bar with the one color
	 * resource chosen for the current theme.
	 */
	private void initTheme() {

		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		sok.setButtonColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		// The translucent status flag exists only from API 19; older versions still get the tint
		// manager.
		if (Build.VERSION.SDK_INT >= 19) {
			// 透明状态栏
			setTranslucentStatus(true);
		}
		// 创建状态栏的管理实例
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		// 激活状态栏设置
		tintManager.setStatusBarTintEnabled(true);
		// 设置一个颜色给系统栏
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}

	/**
	 * Sets or clears only the translucent-status bit, keeping the other flags, then writes the
	 * attributes back so the window applies them.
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
		// ACTION_DOWN shows the pressed icon, and ACTION_UP closes the screen and restores the
		// normal icon. Returning false lets the button's default handling run as well.
		imgback.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imgback.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					imgback.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});
		m_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition,
					long id) {
				final String childString = (String) mAdpter.getChild(groupPosition, childPosition);
				// The brightness action is recognised only by comparing the child text with the
				// Lantern_brightness string resource. The adapter's child text must therefore
				// match that resource exactly, or the action is stored at once with no level.
				if (childString.equals(Execution_condition.this.getResources().getString(R.string.Lantern_brightness))) {
					Dialog lDialog = new Dialog(Execution_condition.this, R.style.CustomProgressDialog);
					lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					lDialog.setContentView(R.layout.dialog_seekbar);
					SeekBarIndicated seebarrgb = (SeekBarIndicated) lDialog.findViewById(R.id.seebar_rgb);
					// With setMax(99), the levels run from 0 to 99.
					seebarrgb.setMax(99);
					seebarrgb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							// Only the value at release is stored. The group's state becomes the
							// action text, a colon and the level, for example "<action>:42" for
							// progress 42. Each release builds a fresh record and passes it to
							// ExcutionManage, so dragging twice hands the manager two records.
							mAdpter.groupList.get(groupPosition).setDevice_state(childString + ":" + seekBar.getProgress());
							mAdpter.groupList.get(groupPosition).setOnlineStatus(true);
							mAdpter.notifyDataSetChanged();
							addExecutedevice addexecutedevice = new addExecutedevice();
							addexecutedevice.setDevicemac(mAdpter.groupList.get(groupPosition).getZigbeeMac());
							addexecutedevice.setDevicename(mAdpter.groupList.get(groupPosition).getName());
							addexecutedevice.setDevicetype(mAdpter.groupList.get(groupPosition).getDeviceType());
							addexecutedevice.setDeviceindex(mAdpter.groupList.get(groupPosition).getIndex());
							addexecutedevice.setDevicetaskname(childString + ":" + seekBar.getProgress());
							// Task numbers are 1-based: the child at position 0 is task 1, and the
							// child at position 2 is task 3.
							addexecutedevice.setDevicetask(childPosition + 1);
							ExcutionManage.getInstance().addExecutedevice(addexecutedevice);
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

						}
					});
					lDialog.show();
				} else {
					// Any other action is stored at once, using the plain action text both as the
					// group state and as the record's task name.
					mAdpter.groupList.get(groupPosition).setDevice_state(childString);
					mAdpter.groupList.get(groupPosition).setOnlineStatus(true);
					// The group object is changed in place, and notifyDataSetChanged makes the
					// list redraw from it.
					mAdpter.notifyDataSetChanged();
					addExecutedevice addexecutedevice = new addExecutedevice();
					addexecutedevice.setDevicemac(mAdpter.groupList.get(groupPosition).getZigbeeMac());
					addexecutedevice.setDevicename(mAdpter.groupList.get(groupPosition).getName());
					addexecutedevice.setDevicetype(mAdpter.groupList.get(groupPosition).getDeviceType());
					addexecutedevice.setDeviceindex(mAdpter.groupList.get(groupPosition).getIndex());
					addexecutedevice.setDevicetaskname(childString);
					addexecutedevice.setDevicetask(childPosition + 1);
					ExcutionManage.getInstance().addExecutedevice(addexecutedevice);
				}
				// Returning false leaves the list's default child-click handling in place.
				return false;
			}

		});
		sok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming returns result code 1 with complete set to yes. The chosen records
				// are not put in the intent; they stay in ExcutionManage.
				Intent intent = new Intent();
				intent.putExtra("complete", "yes");
				setResult(1, intent);
				finish();
			}
		});
		viewgw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips gwliner between GONE and VISIBLE and keeps isview in step with it.
				if (isview) {
					gwliner.setVisibility(View.GONE);
					isview = false;
				} else {
					gwliner.setVisibility(View.VISIBLE);
					isview = true;
				}
			}
		});
		// The three mode rows differ only in which string resource they use. Each shows that
		// string as the device state in green, then records it with device index fixed at 1 and no
		// task number set.
		at_home_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				device_state.setText(getResources().getString(R.string.At_home));
				device_name.setTextColor(getResources().getColor(R.color.green));
				device_state.setTextColor(getResources().getColor(R.color.green));
				Intent intent = getIntent();
				// The device is looked up again on every tap, using the launching intent's
				// "device-mac" extra, rather than being kept from onCreate.
				Device device = DeviceManage.getInstance().getDevice(intent.getStringExtra("device-mac"));
				addExecutedevice addexecutedevice = new addExecutedevice();
				addexecutedevice.setDevicemac(device.getMacAddress());
				addexecutedevice.setDevicename(device.getDevicename());
				addexecutedevice.setDevicetype(device.getDevicetype());
				addexecutedevice.setDeviceindex(1);
				addexecutedevice.setDevicetaskname(getResources().getString(R.string.At_home));
				ExcutionManage.getInstance().addExecutedevice(addexecutedevice);
			}
		});
		out_home_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				device_state.setText(getResources().getString(R.string.Out_alert));
				device_name.setTextColor(getResources().getColor(R.color.green));
				device_state.setTextColor(getResources().getColor(R.color.green));
				Intent intent = getIntent();
				Device device = DeviceManage.getInstance().getDevice(intent.getStringExtra("device-mac"));
				addExecutedevice addexecutedevice = new addExecutedevice();
				addexecutedevice.setDevicemac(device.getMacAddress());
				addexecutedevice.setDevicename(device.getDevicename());
				addexecutedevice.setDevicetype(device.getDevicetype());
				addexecutedevice.setDeviceindex(1);
				addexecutedevice.setDevicetaskname(getResources().getString(R.string.Out_alert));
				ExcutionManage.getInstance().addExecutedevice(addexecutedevice);
			}
		});
		Disarm_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				device_state.setText(getResources().getString(R.string.DeviceDisarm));
				device_name.setTextColor(getResources().getColor(R.color.green));
				device_state.setTextColor(getResources().getColor(R.color.green));
				Intent intent = getIntent();
				Device device = DeviceManage.getInstance().getDevice(intent.getStringExtra("device-mac"));
				addExecutedevice addexecutedevice = new addExecutedevice();
				addexecutedevice.setDevicemac(device.getMacAddress());
				addexecutedevice.setDevicename(device.getDevicename());
				addexecutedevice.setDevicetype(device.getDevicetype());
				addexecutedevice.setDeviceindex(1);
				addexecutedevice.setDevicetaskname(getResources().getString(R.string.DeviceDisarm));
				ExcutionManage.getInstance().addExecutedevice(addexecutedevice);

			}
		});

	}

	private void init() {
		m_list = (ExpandableListView) findViewById(R.id.list_execution);
		imgback = (ImageButton) findViewById(R.id.back);
		sok = (FButton) findViewById(R.id.sok);
		// The adapter reads its groups and children from ExcutionManage, the same singleton that
		// the listeners add records to.
		mAdpter = new ConditionExpandableListAdapter(this, ExcutionManage.getInstance().getDevices(), ExcutionManage.getInstance()
				.getresult());
		m_list.setGroupIndicator(null);
		m_list.setAdapter(mAdpter);
		viewgw = (LinearLayout) findViewById(R.id.viewgw);
		gwliner = (LinearLayout) findViewById(R.id.gwliner);
		at_home_text = (TextView) findViewById(R.id.at_home_text);
		out_home_text = (TextView) findViewById(R.id.out_home_text);
		Disarm_text = (TextView) findViewById(R.id.Disarm_text);
		device_name = (TextView) findViewById(R.id.device_name);
		device_state = (TextView) findViewById(R.id.device_state);
		// The state line shows the noset text until a mode row is tapped, and the name comes from
		// the "device-name" extra.
		device_state.setText(getResources().getString(R.string.noset));
		String title=getIntent().getStringExtra("device-name");
		device_name.setText(title);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and consumes the key, so no result is set and the records
		// already added to ExcutionManage are left as they are.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
