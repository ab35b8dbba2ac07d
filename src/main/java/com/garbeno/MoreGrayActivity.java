/*
 * Works as a menu for the device whose MAC SocketControl currently holds: it opens the feedback,
 * switch-diary, electricity and firmware screens, or removes that device. Removal goes through a
 * confirmation dialog. It drops the device from DeviceManage, broadcasts the change and closes
 * SocketControl and this screen. It then brings the user's "UserDevices" records on the server
 * into line with what remains locally. getdevices builds the upload from the local list into the
 * static jsonData and either creates one record or overwrites every existing one. initTheme colors
 * both panels and the status bar from the current ThemeUtils theme, and onDestroy cancels the
 * Timer field.
 */
package com.garbeno;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.RelativeLayout;

import com.calterel.R;
import com.beltera.ElectricityActivity;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.manage.DeviceManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.dialog.DialogTips;
import com.evtera.CloseActivityClass;
import com.evtera.MyApp;

import java.util.Timer;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreGrayActivity extends SwipeBackActivity implements View.OnClickListener {
	protected static final String TAG = null;
	private RelativeLayout Check_firmware_update, Release_connection, More_Feedback, Swichdiary, ElectricityLayout;
	private ImageButton more_gray_img;
	private RelativeLayout theme_table;
	private RelativeLayout set_layout;
	/**
	 * Reassigned from DeviceManage by SocketControl's current MAC on each firmware check or
	 * removal, so it holds the result of the last lookup rather than a fixed device.
	 */
	public Device device;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds this screen to the static CloseActivityClass list, next to the other screens that
		// register there.
		CloseActivityClass.activityList.add(this);
		setContentView(R.layout.activity_more_gray);
		// Must follow setContentView, because findViewById only finds views in the layout that has
		// already been inflated.
		initView();
		more_gray_img = (ImageButton) findViewById(R.id.more_gray_img);
		more_gray_img.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Press shows the pressed image and release closes the screen. Returning false
				// leaves the event unconsumed, so the view's own touch handling still runs.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					more_gray_img.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					more_gray_img.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});
		initTheme();

	}

	private void initTheme() {
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		// Translucent status exists from API 19, matching @TargetApi(19) on setTranslucentStatus;
		// older versions skip it and only run the tint manager setup.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		// The status bar uses the same color resource as both panels, so the bar matches the top
		// of the screen.
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));

		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// OR sets only the translucent-status bit and AND with its complement clears only that
			// bit, so other window flags keep their values; setAttributes then applies the change
			// to the window.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	private Timer timethread = new Timer();

	@Override
	protected void onDestroy() {
		// Cancelling stops the Timer's thread and discards any scheduled tasks; nulling the field
		// lets this guard skip it if onDestroy runs again.
		if (timethread != null) {
			timethread.cancel();
			timethread = null;
		}
		super.onDestroy();
	}

	private void initView() {
		Check_firmware_update = (RelativeLayout) findViewById(R.id.Check_firmware_update);
		Release_connection = (RelativeLayout) findViewById(R.id.Release_connection);
		More_Feedback = (RelativeLayout) findViewById(R.id.More_Feedback);// 反馈
		Swichdiary = (RelativeLayout) findViewById(R.id.Swichdiary);
		ElectricityLayout = (RelativeLayout) findViewById(R.id.ElectricityLayout);
		Check_firmware_update.setOnClickListener(this);
		Release_connection.setOnClickListener(this);
		More_Feedback.setOnClickListener(this);
		Swichdiary.setOnClickListener(this);
		ElectricityLayout.setOnClickListener(this);
	}

	public int getRandom(int min, int max) {
		// Math.random is in [0,1), so the sum lies in [min, max) before rounding and the result
		// lands in [min, max] inclusive. Example: min 3, max 7 makes max 4, so 3.0 up to just
		// under 7.0 rounds to 3 through 7, with 3 and 7 each reached by half-width bands.
		max -= min;
		return (int) Math.round(Math.random() * max + min);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes only this screen and returns true to consume the key; every other key goes
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.More_Feedback:
			startActivity(new Intent(this, FeedBackactivity.class));
			break;
		case R.id.Swichdiary:
			startActivity(new Intent(this, PlugSwitchdiary.class));
			break;
		case R.id.Release_connection:

			// Only the dialog opens here; nothing is removed until its success listener runs.
			DialogTips dialog = new DialogTips(v.getContext(), SocketControl.getPulgname(),
					getResources().getString(R.string.Delete_device), getResources().getString(R.string.ok), true,
					true);
			dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int userId) {
					// Order matters: look up by the current MAC, remove by that device's MAC,
					// broadcast code 1 under Constants.ACTION_NAME and close the SocketControl
					// instance. The sync below then branches on the local list as it stands after
					// removal.
					device = DeviceManage.getInstance().getDevice(SocketControl.getmMac());
					DeviceManage.getInstance().removeDevice(device.getMacAddress());
					MyApp.getInstance().sendBroad(Constants.ACTION_NAME, 1);
					SocketControl.instance.finish();
					// The user name defaults to "" when none is stored.
					SharedPreferences getSharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
					String UserName = getSharedPreferences.getString("USER_NAME", "");

					// finish only schedules closing; the rest of this handler still runs and
					// starts the server sync, whose callbacks arrive later.
					finish();
					// When no devices remain locally, each existing server record is overwritten
					// with an empty device list.
					if (DeviceManage.getInstance().getDevices().isEmpty()) {
						HttpAgent2.getInstance().GetDatas("UserDevices", UserName, new TextHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers, String responseBody) {
								try {
									// A missing "list" or "objectId" throws JSONException and ends
									// the loop, but requests already sent for earlier entries
									// still go out; results are only logged and failures ignored.
									JSONArray list = new JSONObject(responseBody).getJSONArray("list");
									int iSize = list.length();
									for (int i = 0; i < iSize; i++) {
										String object_id = list.getJSONObject(i).getString("objectId");
										// The body is the text of a fresh JSONArray, and the
										// record's objectId picks which record is written; one
										// request goes out per record, so three records give three
										// calls.
										HttpAgent2.getInstance().Chagedata("UserDevices", object_id, new JSONArray().toString(),
												UserName, new TextHttpResponseHandler() {

													@Override
													public void onSuccess(int arg0, Header[] arg1, String arg2) {
														Log.i(TAG, "Puttablet:" + arg2.toString());
													}

													@Override
													public void onFailure(int arg0, Header[] arg1, String arg2,
															Throwable arg3) {
													}
												});
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
							}
						});

					} else {
						// With devices left, getdevices uploads the remaining list instead.
						getdevices(UserName);
					}
				}
			});
			dialog.show();

			break;
		case R.id.Check_firmware_update:
			device = DeviceManage.getInstance().getDevice(SocketControl.getmMac());
			// An updatable device sends "more" 2 plus its software version, MAC and type to
			// TestFirmwareVersionActivity; otherwise only "more" 1 is sent. putSerializable boxes
			// the ints to Integer.
			if (device.isIsupdevice()) {
				Bundle b = new Bundle();
				b.putSerializable("more", 2);
				b.putSerializable("softwareVerr", device.getSoftwareVer());
				b.putSerializable("Mac", device.getMacAddress());
				b.putSerializable("Type", device.getDevicetype());
				Intent i = new Intent();
				i.putExtras(b);
				i.setClass(this, TestFirmwareVersionActivity.class);
				startActivity(i);
			} else {
				Bundle b = new Bundle();
				b.putSerializable("more", 1);
				Intent i = new Intent();
				i.putExtras(b);
				i.setClass(this, TestFirmwareVersionActivity.class);
				startActivity(i);
			}

			break;
		case R.id.ElectricityLayout:
			// The electricity screen receives the current MAC under "device-mac".
			startActivity(new Intent(this, ElectricityActivity.class).putExtra("device-mac", SocketControl.getmMac()));
			break;
		default:
			break;
		}

	}

	/**
	 * Static, so every instance shares it and it keeps the last built upload text between calls.
	 */
	private static String jsonData;

	/**
	 * Fetches the user's "UserDevices" records and makes the server copy match the local list.
	 * With no records, one Puttablet creates a record holding the full list. Otherwise each record
	 * is overwritten with that same list through Chagedata. For example, two records and three
	 * local devices give two calls, each carrying a three-element array.
	 */
	public void getdevices(final String UserName) {

		HttpAgent2.getInstance().GetDatas("UserDevices", UserName, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				Log.i(TAG, "GetDatas1:" + arg2.toString());

				try {
					JSONArray list = new JSONObject(arg2).getJSONArray("list");
					if (list.length() == 0) {
						JSONArray tada = new JSONArray();
						for (Device d : DeviceManage.getInstance().getDevices()) {
							tada.put(DeviceManage.getInstance().savetoDevice(d));
							// Reassigned on every pass, so after the loop it holds the whole
							// array, one savetoDevice element per local device.
							jsonData = tada.toString();
						}
						HttpAgent2.getInstance().Puttablet("UserDevices", jsonData, UserName, new TextHttpResponseHandler() {

							@Override
							public void onSuccess(int arg0, Header[] arg1, String arg2) {
								Log.i(TAG, "Puttablet:" + arg2.toString());
							}

							@Override
							public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
							}
						});
					} else {
						JSONArray tada = new JSONArray();
						for (Device d : DeviceManage.getInstance().getDevices()) {
							tada.put(DeviceManage.getInstance().savetoDevice(d));
							jsonData = tada.toString();
						}
						int iSize = list.length();
						for (int i = 0; i < iSize; i++) {
							String object_id = list.getJSONObject(i).getString("objectId");
							// Every existing record, picked by its objectId, gets the same text;
							// failures are ignored with no retry.
							HttpAgent2.getInstance().Chagedata("UserDevices", object_id, jsonData, UserName, new TextHttpResponseHandler() {

								@Override
								public void onSuccess(int arg0, Header[] arg1, String arg2) {
									Log.i(TAG, "Puttablet:" + arg2.toString());
								}

								@Override
								public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

			}
		});
	}
}
