/*
 * Shows and edits a Zigbee gateway's beep volume, voice language and beep timer. onCreate looks up
 * the views and registers a broadcast receiver. It then sends a query for the current settings to
 * the gateway whose MAC Zigbee_Activity.getMac returns, and shows a loading dialog. When a pipe
 * broadcast from that same MAC arrives, defence parses its JSON, dismisses the dialog and fills in
 * the slider and labels. Each user change (a language row, a timer row, or releasing the slider)
 * sends its own set command to the same gateway through ZgwManage; language and timer changes also
 * update their label at once, without waiting for a reply.
 */
package com.garbeno.zigbee;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calterel.R;
import com.garbeno.http.Constants;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.ZgwManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.seekbarindicated.SeekBarIndicated;
import com.evtera.CloseActivityClass;

import java.io.UnsupportedEncodingException;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Zigbee_Volume extends SwipeBackActivity implements View.OnClickListener {
	private Context context;
	private RelativeLayout US_re, CN_re, time_0, time_30, time_60, time_90,
			time_120;
	private SeekBarIndicated Sound_regulation;
	private TextView Language, US, CN, time_volume;
	private ImageButton imgback;
	private CustomProgressDialog progressDialog = null;
	/**
	 * Last slider position reported by onProgressChanged; it is sent to the gateway only when the
	 * touch ends.
	 */
	int progresse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zigbeegw_volume);
		CloseActivityClass.activityList.add(this);
		context = this;
		// initview must run before ineven, because ineven attaches listeners to the views initview
		// looks up; initview also registers the receiver, so it is in place before the query below
		// is sent.
		initview();
		ineven();

		// Builds the query for the gateway's current settings; the reply comes back as a pipe
		// broadcast handled by mBroadcastReceiver.
		String GetV = ZigbeeGW
				.Get_ZigbeeGW(ZigbeeGW.ZIGBEE, "");
		ZgwManage.getInstance().sendData(GetV, null, Zigbee_Activity.getMac());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			setTranslucentStatus(true); // 透明状态栏
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		// 状态栏将会具有与顶部栏相同的颜色
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.white);// 设置一个颜色给系统栏
		setEdgeFromLeft();// 开启侧滑
		setOverrideExitAniamtion(false);
		
		// The dialog stays up until defence runs for a reply from this gateway.
		startProgressDialog();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initview.
		unregisterReceiver(mBroadcastReceiver);
	}


/**
 * Reuses the dialog if one is still held; stopProgressDialog clears the field, so a later call
 * builds a fresh one.
 */
private void startProgressDialog() {
	if (progressDialog == null) {
		progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loading));
	}
	progressDialog.show();
	
}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void ineven() {
		US_re.setOnClickListener(this);
		CN_re.setOnClickListener(this);
		time_0.setOnClickListener(this);
		time_30.setOnClickListener(this);
		time_60.setOnClickListener(this);
		time_90.setOnClickListener(this);
		time_120.setOnClickListener(this);
		Sound_regulation.setOnSeekBarChangeListener(mSeekChange);
		// Shows the pressed image on ACTION_DOWN and closes the screen on ACTION_UP; returning
		// false leaves the event unconsumed, so the button still gets its normal touch handling.
		imgback.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imgback.setImageResource(R.drawable.back_p);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					imgback.setImageResource(R.drawable.back);
				}
				return false;
			}
		});
	}

	private void initview() {
		US_re = (RelativeLayout) findViewById(R.id.US_re);
		CN_re = (RelativeLayout) findViewById(R.id.CN_re);
		imgback = (ImageButton) findViewById(R.id.nigh_set_back_img);
		Language = (TextView) findViewById(R.id.Language);
		US = (TextView) findViewById(R.id.US);
		CN = (TextView) findViewById(R.id.CN);
		time_volume = (TextView) findViewById(R.id.time_volume);
		time_0 = (RelativeLayout) findViewById(R.id.time_0);
		time_30 = (RelativeLayout) findViewById(R.id.time_30);
		time_60 = (RelativeLayout) findViewById(R.id.time_60);
		time_90 = (RelativeLayout) findViewById(R.id.time_90);
		time_120 = (RelativeLayout) findViewById(R.id.time_120);

		Sound_regulation = (SeekBarIndicated) findViewById(R.id.Sound_regulation);
		// The slider runs from 0 to 160, and its position is what gets passed to
		// SetZigbeeGW_Sound.
		Sound_regulation.setMax(160);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		myIntentFilter.addAction(Constants.ACTION_NAME);
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * Raw bytes of the last pipe broadcast, stored whether or not its MAC matched this gateway.
	 */
	byte[] pipeData;
	/**
	 * Reads the object under "PL" and then the key "2.1.1.3.248". From it, beepsoundlevel goes to
	 * the slider, gwlanguage to the language label (any value other than "CN" shows the US text)
	 * and betimer to the timer label in seconds.
	 */
	protected void defence(String res) {
		// The dialog is dismissed before parsing, so it closes even when a key is missing; the
		// JSONException is caught with no action, and any values set before the missing key stay
		// on screen.
		stopProgressDialog();
		try {
			JSONObject obj = new JSONObject(res);
			JSONObject objget = obj.getJSONObject("PL");
			JSONObject PL = objget.getJSONObject("2.1.1.3.248");
			boolean onoff = PL.getBoolean("gwlightonoff");
			if (onoff) {
			} else {
			}
			int lightlevel = PL.getInt("gwlightlevel");
			Sound_regulation.setValue(PL.getInt("beepsoundlevel"));
			if (PL.getString("gwlanguage").equals("CN"))
				Language.setText(R.string.CN);
			else
				Language.setText(R.string.US);
			// Example: a betimer of 30 shows 30 followed by the R.string.Second text.
			time_volume.setText(PL.getInt("betimer") + getResources().getString(R.string.Second));
		} catch (JSONException e) {
		}

	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Turning on sets the translucent-status bit with OR; turning off clears only that bit
		// with AND NOT, leaving the other window flags unchanged.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Only onStopTrackingTouch sends a command, so a drag from 40 to 100 sends a single command
	 * carrying 100 rather than one per step.
	 */
	private SeekBar.OnSeekBarChangeListener mSeekChange = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar arg0) {
			String sound_regulation = ZigbeeGW
					.SetZigbeeGW_Sound(progresse);
			ZgwManage.getInstance().sendData(sound_regulation, null,
					Zigbee_Activity.getMac());

		}

		@Override
		public void onStartTrackingTouch(SeekBar arg0) {

		}

		@Override
		public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			progresse = arg1;

		}
	};

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Language cases show the tapped row's text and send "US" or "CN"; timer cases send 0, 30,
		// 60, 90 or 120 seconds and show that number.
		switch (v.getId()) {
		case R.id.US_re:
			Language.setText(US.getText().toString());
			// This local String shadows the US TextView field, whose text was already read on the
			// line above.
			String US = ZigbeeGW.SetZigbeeGW_language("US");
			ZgwManage.getInstance().sendData(US, null,Zigbee_Activity.getMac());
			break;
		case R.id.CN_re:
			Language.setText(CN.getText().toString());
			String CN = ZigbeeGW.SetZigbeeGW_language("CN");
			ZgwManage.getInstance().sendData(CN, null, Zigbee_Activity.getMac());
			break;
		case R.id.time_0:
			String time0 = ZigbeeGW.SetZigbeeGW_Sound_time(0);
			ZgwManage.getInstance().sendData(time0, null,Zigbee_Activity.getMac());
			time_volume.setText(0 + getResources().getString(R.string.Second));
			break;
		case R.id.time_30:
			String time30 = ZigbeeGW.SetZigbeeGW_Sound_time(30);
			ZgwManage.getInstance().sendData(time30, null,Zigbee_Activity.getMac());
			time_volume.setText(30 + getResources().getString(R.string.Second));
			break;
		case R.id.time_60:
			String time60 = ZigbeeGW.SetZigbeeGW_Sound_time(60);
			ZgwManage.getInstance().sendData(time60, null,Zigbee_Activity.getMac());
			time_volume.setText(60 + getResources().getString(R.string.Second));
			break;
		case R.id.time_90:
			String time90 = ZigbeeGW.SetZigbeeGW_Sound_time(90);
			ZgwManage.getInstance().sendData(time90, null,Zigbee_Activity.getMac());
			time_volume.setText(90 + getResources().getString(R.string.Second));
			break;
		case R.id.time_120:
			String time120 = ZigbeeGW.SetZigbeeGW_Sound_time(120);
			ZgwManage.getInstance().sendData(time120, null,Zigbee_Activity.getMac());
			time_volume.setText(120 + getResources().getString(R.string.Second));
			break;
		default:
			break;
		}
	}
	// 接收网关管道数据，属于当前网关时解析并刷新界面
			private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					String mac = intent.getStringExtra("device-mac");

					if (action.equals(Constants.BROADCAST_RECVPIPE)) {
						byte[] data = intent.getByteArrayExtra("data");
						try {
							// Java guarantees UTF-8 support, so this decode does not throw
							// UnsupportedEncodingException.
							String res = new String(data, "UTF-8");
							if (Zigbee_Activity.getMac().equals(mac)) {
								defence(res);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						pipeData = data;

					} else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
						byte[] data = intent.getByteArrayExtra("data");
						try {
							String res = new String(data, "UTF-8");
							if (Zigbee_Activity.getMac().equals(mac)) {
								defence(res);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						pipeData = data;
					}
				}

			};

}
