/*
 * Sets up the control screen for one Zigbee gateway, the one whose MAC is given by
 * Zigbee_Activity.getMac(). On creation it finds the views, registers a receiver for pipe
 * broadcasts, sends a query built by ZigbeeGW and shows a loading dialog. When a pipe message from
 * that same MAC arrives, defence parses its JSON, dismisses the dialog and moves the light-level
 * SeekBar to the reported value. Releasing the bar sends the chosen level back through ZgwManage.
 * Rows on the screen open other settings activities, and the hue picker tints a background panel
 * as it is dragged.
 */
package com.garbeno.zigbee;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calterel.R;
import com.garbeno.TestFirmwareVersionActivity;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.ZgwManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.dialog.ColorPickerDialog;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.seekbarindicated.SeekBarColorPicker;
import com.evtera.CloseActivityClass;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Zigbee_Control extends SwipeBackActivity implements View.OnClickListener {
	private RelativeLayout Induction, Alert, Volume, Checkupdate, Alarmrecord,
			Diary, theme_table, set_layout;
	/**
	 * Set just before registerReceiver in init, so onDestroy only unregisters a receiver that was
	 * actually registered.
	 */
	private boolean isbroadcastrceiver = false;
	private Context context;
	private ImageButton imgback;
	private SeekBar seekBar;
	/**
	 * Raw bytes of the latest pipe broadcast of either action, stored whichever device MAC sent
	 * it.
	 */
	byte[] pipeData;
	/**
	 * Last progress reported by the light-level bar; onStopTrackingTouch sends this value, and it
	 * also changes when defence sets the progress from code.
	 */
	int progresse;
	private TextView text;
	private DisplayMetrics displaysMetrics;
	private SeekBarColorPicker seekBarColor;
	private double width;
	private RelativeLayout RELA_BACK;
	private ColorPickerDialog dialog;
	private String numbers;

	/**
	 * Order matters: init must find the views and register the receiver before the query goes out,
	 * or an early reply could be missed, and ineven needs the views that init found.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.zigbeegw_control);
		CloseActivityClass.activityList.add(this);
		this.context = this;

		init();
		ineven();

		// The query is built with an empty argument; its reply comes back as a broadcast and is
		// handled by defence, not by this call.
		String GetV = ZigbeeGW
				.Get_ZigbeeGW(ZigbeeGW.ZIGBEE, "");
		ZgwManage.getInstance().sendData(GetV, null, Zigbee_Activity.getMac());
		initTheme();
		// The dialog stays visible until defence finds the expected keys in a reply.
		startProgressDialog();
	}

	/**
	 * Colours the title panel, the settings panel and the status bar tint with the same colour
	 * resource chosen from the current theme.
	 */
	private void initTheme() {
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		theme_table.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));
		set_layout.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));
		// The translucent-status flag exists from KitKat on; on older versions only the tint
		// manager setup runs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		final SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils
				.changeTheme(currentTheme));
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}

	/**
	 * Sets or clears only the translucent-status bit, leaving the other window flags as they were,
	 * then reapplies the attributes so the change takes effect.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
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

	private void init() {
		Induction = (RelativeLayout) findViewById(R.id.Induction_setting);
		Alert = (RelativeLayout) findViewById(R.id.Alert_setting);
		Volume = (RelativeLayout) findViewById(R.id.Volume_setting);
		Checkupdate = (RelativeLayout) findViewById(R.id.Checkupdate);
		Alarmrecord = (RelativeLayout) findViewById(R.id.Alarmrecord);
		Diary = (RelativeLayout) findViewById(R.id.Diary_setting);
		imgback = (ImageButton) findViewById(R.id.img_btn_zigbeegw_control_back);
		text = (TextView) findViewById(R.id.TEXT_COLOR);
		RELA_BACK = (RelativeLayout) findViewById(R.id.RELA_BACK);
		seekBarColor = (SeekBarColorPicker) findViewById(R.id.progresss_zigbeegw);
		displaysMetrics = getResources().getDisplayMetrics();
		width = displaysMetrics.widthPixels;
		seekBar = (SeekBar) findViewById(R.id.prss_zigbeegw);
		// Three actions are registered, but the receiver only acts on the two pipe actions, so an
		// ACTION_NAME intent reaches it and is ignored.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		myIntentFilter.addAction(Constants.ACTION_NAME);
		isbroadcastrceiver = true;
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		ImageView img_new = (ImageView) findViewById(R.id.img_new);
		// Shows the "new" marker on the update row when Zigbee_Activity reports that an update is
		// available.
		if (Zigbee_Activity.isIsupdevice()) {
			img_new.setVisibility(View.VISIBLE);
		} else {
			img_new.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isbroadcastrceiver) {
			unregisterReceiver(mBroadcastReceiver);
		}
	}

	/**
	 * Both pipe actions are handled the same way: the data is decoded as UTF-8 and passed to
	 * defence only when the device-mac extra equals the current gateway MAC, so replies from other
	 * devices leave the screen unchanged.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, final Intent intent) {

			String action = intent.getAction();
			String mac = intent.getStringExtra("device-mac");
			if (action.equals(Constants.BROADCAST_RECVPIPE)) {
				byte[] data = intent.getByteArrayExtra("data");
				try {
					String res = new String(data, "UTF-8");
					if (Zigbee_Activity.getMac().equals(mac))
						defence(res);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				pipeData = data;

			} else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {

				byte[] data = intent.getByteArrayExtra("data");
				try {
					String res = new String(data, "UTF-8");
					if (Zigbee_Activity.getMac().equals(mac))
						defence(res);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				pipeData = data;
			}
		}
	};

	/**
	 * Expects text shaped like {"PL":{"2.1.1.3.248":{"gwlightlevel":40}}}, which dismisses the
	 * dialog and sets the bar to 40. Malformed text or a missing PL or inner key throws
	 * JSONException, which is swallowed, so the dialog stays up. If the inner object exists but
	 * has no gwlightlevel, the dialog is dismissed before getInt throws, and the bar keeps its old
	 * value.
	 */
	protected void defence(String res) {
		JSONObject gwzibgee;
		try {
			gwzibgee = new JSONObject(res).getJSONObject("PL").getJSONObject(
					"2.1.1.3.248");
			stopProgressDialog();
			// setProgress calls onProgressChanged, so progresse takes this value too.
			seekBar.setProgress(gwzibgee.getInt("gwlightlevel"));
		} catch (JSONException e) {
		}
	}

	private void ineven() {
		Induction.setOnClickListener(this);
		Alert.setOnClickListener(this);
		Volume.setOnClickListener(this);
		text.setOnClickListener(this);
		Diary.setOnClickListener(this);
		Checkupdate.setOnClickListener(this);
		Alarmrecord.setOnClickListener(this);
		// Returning false lets the touch continue through normal handling. The image swaps on
		// press, and on release the activity finishes with the slide animation.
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

		seekBar.setOnSeekBarChangeListener(mSeekChange);

		seekBarColor
				.setOnSeekBarColorChangedListener(new SeekBarColorPicker.OnColorChangedListener() {

					@Override
					public void onStopColorChanged(int color) {
					}

					@Override
					public void onStartColorChanged(int color) {
					}

					@Override
					public void onProgressColorChanged(int color) {
						// Only the live progress callback does anything, so the panel follows the
						// colour while the user drags and is not touched on start or stop.
						RELA_BACK.setBackgroundColor(color);
					}
				});

		// The colour argument is not read by setGradients, so the bar always gets the fixed
		// rainbow gradient.
		setGradients(seekBarColor, Color.RED);
	}

	private SeekBar.OnSeekBarChangeListener mSeekChange = new SeekBar.OnSeekBarChangeListener() {

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			progresse = progress;
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		// Sends one set-level command when the finger lifts, rather than one per progress step,
		// using the last value stored in progresse.
		public void onStopTrackingTouch(SeekBar seekBar) {
			String ZigbeeLight_ONOFF = ZigbeeGW
					.SetZigbeeGW_light_level(progresse);
			ZgwManage.getInstance().sendData(ZigbeeLight_ONOFF, null,
					Zigbee_Activity.getMac());
		}
	};

	public void setGradients(SeekBar bar, int color) {
		// Red appears at both ends, so the gradient wraps around the hue circle with matching
		// colours at the left and right.
		int[] colors = { Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
				Color.BLUE, Color.MAGENTA, Color.RED }; // 渐变色

		GradientDrawable gradient = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, colors);
		gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT); // 默认为LINEAR_GRADIENT
		gradient.setCornerRadius(15f); // 设置进度条圆角角度
		bar.setProgressDrawable(gradient); // 重新设置SeekBar的进度条Drawable为渐变色的
	}

	String httpUrl = "http://apis.baidu.com/apistore/aqiservice/aqi";
	String httpArg = "city=%E5%8C%97%E4%BA%AC";

	/**
	 * Performs a blocking GET on httpUrl with httpArg appended after "?". It reads the response
	 * line by line, joins the lines with CRLF (so the result ends with one), and returns it. Any
	 * exception is printed and null is returned. Because it blocks, it cannot run on the Android
	 * main thread.
	 */
	public static String request(String httpUrl, String httpArg) {
		String result = null;
		StringBuffer sbf = new StringBuffer();
		httpUrl = httpUrl + "?" + httpArg;

		try {
			URL url = new URL(httpUrl);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setRequestMethod("GET");
			// 填入apikey到HTTP header
			connection.setRequestProperty("apikey",
					"YOUR_API_KEY");
			connection.connect();
			InputStream is = connection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"));
			String strRead = null;
			while ((strRead = reader.readLine()) != null) {
				sbf.append(strRead);
				sbf.append("\r\n");
			}
			reader.close();
			result = sbf.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Opens the settings screen that matches the id of the clicked view.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Induction_setting:
			Intent intentt = new Intent(this, Zigbee_Night_light_Set.class);
			startActivity(intentt);
			break;
		case R.id.Alert_setting:
			Intent intent = new Intent(this, Zigbee_Alert_Setting.class);
			startActivity(intent);
			break;
		case R.id.Volume_setting:
			Intent intent1 = new Intent(this, Zigbee_Volume.class);
			startActivity(intent1);
			break;
		// Passes the gateway MAC under both gateway-mac and zigbeeMac, together with the gateway
		// name and a fixed device-type of 99.
		case R.id.Diary_setting:
			Bundle c = new Bundle();
			c.putSerializable("gateway-mac", Zigbee_Activity.getMac());
			c.putSerializable("device-name", Zigbee_Activity.getNAME());
			c.putSerializable("device-type", 99);
			c.putSerializable("zigbeeMac", Zigbee_Activity.getMac());
			Intent inten = new Intent();
			inten.putExtras(c);
			inten.setClass(this, Zigbee_Controldiary.class);
			startActivity(inten);
			break;
		case R.id.Checkupdate:
			// Looks up the stored Device for the current gateway; its update flag decides which
			// mode the firmware screen opens in.
			Device device = DeviceManage.getInstance().getDevice(
					Zigbee_Activity.getMac());
			if (device.isIsupdevice()) {
				Bundle bundle = new Bundle();
				// Mode 2 carries the software version, MAC and type so the firmware screen can act
				// on the update.
				bundle.putSerializable("more", 2);
				bundle.putSerializable("softwareVerr", device.getSoftwareVer());
				bundle.putSerializable("Mac", device.getMacAddress());
				bundle.putSerializable("Type", device.getDevicetype());
				Intent Intent = new Intent();
				Intent.putExtras(bundle);
				Intent.setClass(this, TestFirmwareVersionActivity.class);
				startActivity(Intent);
			} else {
				Bundle bundle = new Bundle();
				// Mode 3 is sent alone, with no device details.
				bundle.putSerializable("more", 3);
				Intent Intent = new Intent();
				Intent.putExtras(bundle);
				Intent.setClass(this, TestFirmwareVersionActivity.class);
				startActivity(Intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Created on first use and reset to null on dismiss, so the next start builds a fresh dialog.
	 */
	private CustomProgressDialog progressDialog = null;

	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(getResources().getString(
					R.string.loading));
		}
		progressDialog.show();
	}

	/**
	 * Does nothing when no dialog exists, so later replies after the first dismissal do not touch
	 * it.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * The hardware back key behaves like the on-screen back button: it finishes with the same
	 * slide animation and consumes the event.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
