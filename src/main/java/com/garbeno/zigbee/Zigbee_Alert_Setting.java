/*
 * Shows the gateway's alert list and lets the user read and set the gateway's GMT offset. init
 * binds the views, fills the list from Zigbee_Activity.alert_adaper, asks the gateway for its
 * offset and registers the pipe receiver. ineven then wires the back image and the set button, so
 * it must run after init has assigned those views. A loading dialog opens in onCreate and closes
 * when a matching reply reaches Get_GMT, which moves the wheel to the reported offset, and the set
 * button sends the wheel's offset back to the gateway.
 */
package com.garbeno.zigbee;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calterel.R;
import com.garbeno.http.Constants;
import com.garbeno.json.Json;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.ZgwManage;
import com.garbeno.smarplug.time.NumericWheelAdapter;
import com.garbeno.smarplug.time.WheelView;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.StringUtils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.evtera.CloseActivityClass;

import java.io.UnsupportedEncodingException;
import java.util.TimeZone;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Zigbee_Alert_Setting extends SwipeBackActivity {
	private ImageButton back;
	private ListView m_listview;
	private WheelView TimeZone_set;
	private TextView textGmt;
	private Button Timezone;
	/**
	 * Last raw pipe payload, stored whether or not its MAC matched the current gateway.
	 */
	byte pipeData[];
	/**
	 * Created lazily by startProgressDialog and nulled by stopProgressDialog, so a second stop
	 * does nothing and a later start builds a new dialog.
	 */
	private CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zigbeegw_alert_setting);
		CloseActivityClass.activityList.add(this);
		init();
		ineven();

		if (android.os.Build.VERSION.SDK_INT >= 19)
			setTranslucentStatus(true);
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.white);
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
		// The dialog stays up until Get_GMT handles a reply from the current gateway.
		startProgressDialog();
	}

	@Override
	protected void onDestroy() {
		// Removes the receiver that init registered, so each registration is matched by one
		// removal.
		super.onDestroy();
		// 注销广播
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * 创建一个显示"正在加载..."的进度条
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.loading));
		}
		progressDialog.show();
	}

	/**
	 * 关闭进度条
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Sets or clears just the translucent-status bit and keeps the other window flags.
	 */
	@TargetApi(19)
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

	private void ineven() {
		// On press, the pressed image is shown. On release, the screen finishes and the normal
		// image returns. Returning false leaves the event unconsumed.
		back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					back.setImageResource(R.drawable.back_p);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					back.setImageResource(R.drawable.back);
				}
				return false;
			}
		});
		Timezone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The device's own zone is only printed and logged; the value sent to the gateway
				// comes from the wheel.
				TimeZone tz = TimeZone.getDefault();
				System.out.println("TimeZone   " + tz.getDisplayName(false, TimeZone.SHORT) + " Timezon id :: " + tz.getID());
				Log.d("ZIGBEE", "" + TimeZone_set.getCurrentItem());
				// The wheel holds -12..12 at indexes 0..24, so index minus 12 is the offset.
				// Example: index 15 gives "+3". Negative offsets come out as "-5", because the
				// "+" is only prefixed to offsets of zero or more.
				String GMT = (TimeZone_set.getCurrentItem() - 12 >= 0 ? "+" : "") + (TimeZone_set.getCurrentItem() - 12);
				textGmt.setText("GMT" + GMT);
				// 设置GMT
				String Set_GMT = ZigbeeGW.MibGet_ZigbeeGW_set_GMT(Json.getSNn(), Zigbee_Activity.getTEID(),
						GMT);
				ZgwManage.getInstance().sendData(Set_GMT, null, Zigbee_Activity.getMac());
			}
		});

	}

	private void init() {
		back = (ImageButton) findViewById(R.id.zigbeegw_alert_setting_back);
		Timezone = (Button) findViewById(R.id.bt_set_timezone);
		TimeZone_set = (WheelView) findViewById(R.id.TimeZone_set);
		// Values from -12 to 12 fill indexes 0 to 24, and cyclic scrolling wraps from one end to
		// the other.
		TimeZone_set.setAdapter(new NumericWheelAdapter(-12, 12));
		TimeZone_set.setCyclic(true);
		// Index 12 is offset 0, which is shown until the gateway's reply moves the wheel.
		TimeZone_set.setCurrentItem(12);
		textGmt = (TextView) findViewById(R.id.textGmt);
		m_listview = (ListView) findViewById(R.id.list_alert_setting);
		m_listview.setAdapter(Zigbee_Activity.alert_adaper);
		// Any exception from building or sending the GMT request is dropped, so the screen still
		// opens.
		try {
			String Set_GMT = ZigbeeGW.MibGet_ZigbeeGW_Get_GMT(Json.getSNn(),
					Zigbee_Activity.getTEID());
			ZgwManage.getInstance().sendData(Set_GMT, null, Zigbee_Activity.getMac());
		} catch (Exception e) {
		}
		// 注册广播
		IntentFilter myIntentFilter = new IntentFilter();
		// Replies arrive on both actions and are handled alike in mBroadcastReceiver.
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only finishes the screen; unlike the join screen, nothing is sent to the gateway.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/********************************************
	 *             网关接口广播               *
	 ********************************************/
	// 广播接收器
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		// Payloads are decoded as UTF-8 and passed to Get_GMT only when their device-mac extra
		// equals the current gateway's MAC, whichever of the two actions brought them.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String mac = intent.getStringExtra("device-mac");
			if (action.equals(Constants.BROADCAST_RECVPIPE)) {
				byte[] data = intent.getByteArrayExtra("data");
				try {
					String daa = new String(data, "UTF-8");
					if (Zigbee_Activity.getMac().equals(mac)) {
						Get_GMT(daa);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				pipeData = data;
			} else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
				byte[] data = intent.getByteArrayExtra("data");
				try {
					String daa = new String(data, "UTF-8");
					if (Zigbee_Activity.getMac().equals(mac)) {
						Get_GMT(daa);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				pipeData = data;
			}

		}
	};
	protected void Get_GMT(String data) {
		// Because the dialog closes first, any matching reply ends the loading state, even one
		// that fails to parse.
		stopProgressDialog();
		try {
			JSONObject json = new JSONObject(data);
			JSONObject jsonset = json.getJSONObject("PL");
			// A reply without PL or without its 2.1.1.2.1 object throws JSONException, which is
			// printed while the text and the wheel stay unchanged.
			JSONObject basiclnfo = jsonset.getJSONObject("2.1.1.2.1");
			textGmt.setText("GMT:" + basiclnfo.getString("timeZone"));
			String tmp1 = StringUtils.sideTrim(basiclnfo.getString("timeZone"),
					"+");
			// The trimmed text must be an integer for parseInt to accept it.
			int timezone = Integer.parseInt(tmp1);
			// Reverses the set button's index minus 12: an offset of 8 selects index 20, and -5
			// selects index 7.
			TimeZone_set.setCurrentItem(12 + timezone);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


}
