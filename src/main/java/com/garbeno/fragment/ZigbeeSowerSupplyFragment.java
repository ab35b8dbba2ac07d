/*
 * Shows and toggles one on/off output of a Zigbee plug, the one addressed by argument 1 of
 * ZigbeeGW.SetZigbeeGW_Plug. initEvent reads the shared Zigbee_ZPlug switch flag to pick which of
 * two image buttons is visible. Releasing a button, or tapping the open_plug row, builds a
 * command, sends it through ZgwManage to the MAC from Zigbee_Activity, updates the flag and shows
 * a progress dialog. The receiver registered in onAttach passes pipe broadcasts to Changestate,
 * which parses the reply, redraws the buttons, writes the flag back, dismisses the dialog and
 * broadcasts ACTION_NAME.
 */
package com.garbeno.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterel.R;
import com.garbeno.PlugCustomTime;
import com.garbeno.http.Constants;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.ZgwManage;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.zigbee.Zigbee_Activity;
import com.garbeno.zigbee.Zigbee_ZPlug;
import com.evtera.MyApp;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ZigbeeSowerSupplyFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "SowerSupplyFragment";
	/**
	 * Raw bytes of the latest pipe broadcast. Both receive branches store them whether or not
	 * parsing succeeds.
	 */
	byte[] pipeData;
	private ImageButton img_btn_conteol_on;
	private ImageButton img_btn_conteol_off;
	private LinearLayout openoroff;
	private LinearLayout add_delay;
	private LinearLayout add_period;
	private TextView text_socket;
	private TextView showpvn;
	/**
	 * Local copy of the switch state. initEvent seeds it from Zigbee_ZPlug, and onClick uses it to
	 * decide which command the open_plug row sends next.
	 */
	private boolean isopen;
	/**
	 * Null whenever this fragment has no dialog open: startProgressDialog creates it on demand and
	 * stopProgressDialog clears it.
	 */
	private CustomProgressDialog progressDialog = null;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.sowersupplyfragment, container, false);
		// Provisional value only; initEvent overwrites it from the stored flag before the view is
		// returned.
		isopen = true;
		// initView must run first, because initEvent uses the buttons it looks up.
		initView();
		initEvent();
		return view;
	}

	/**
	 * The message is set only when the dialog is created, so a second call while one is open just
	 * shows it again with the old text.
	 */
	private void startProgressDialog(String info) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage(info);
		}
		progressDialog.show();
	}

	/**
	 * Nulling the field makes the next startProgressDialog build a fresh dialog.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void initEvent() {
		// Exactly one button is visible: the "on" image while the stored flag is true, the "off"
		// image otherwise.
		if (Zigbee_ZPlug.isSwitch()) {
			img_btn_conteol_off.setVisibility(View.GONE);
			img_btn_conteol_on.setVisibility(View.VISIBLE);
			text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_opened));
			isopen = Zigbee_ZPlug.isSwitch();
		} else {
			img_btn_conteol_off.setVisibility(View.VISIBLE);
			img_btn_conteol_on.setVisibility(View.GONE);

			text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_closed));
			isopen = Zigbee_ZPlug.isSwitch();
		}

		img_btn_conteol_on.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// ACTION_DOWN only swaps in the pressed image; the command goes out on ACTION_UP.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					img_btn_conteol_on.setImageResource(R.drawable.mini_poweron);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					// The "on" button is visible only while the output is on, so releasing it
					// requests off (false) and records off locally before any reply arrives.
					String s = ZigbeeGW.SetZigbeeGW_Plug(Zigbee_ZPlug.getIndex(), 1, false);
					isopen = false;
					Zigbee_ZPlug.setSwitch(false);
					ZgwManage.getInstance().sendData(s, null, Zigbee_Activity.getMac());
					startProgressDialog(getResources().getString(R.string.sending));
				}

				// Returning false leaves the event unconsumed, so the button's normal touch
				// handling still runs.
				return false;
			}
		});

		img_btn_conteol_off.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					img_btn_conteol_off.setImageResource(R.drawable.mini_poweroff);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Mirror of the "on" button: releasing it requests on (true) and records on
					// ahead of the gateway's answer.
					String s = ZigbeeGW.SetZigbeeGW_Plug(Zigbee_ZPlug.getIndex(), 1, true);

					ZgwManage.getInstance().sendData(s, null, Zigbee_Activity.getMac());
					isopen = true;
					Zigbee_ZPlug.setSwitch(true);
					startProgressDialog(getResources().getString(R.string.sending));

				}

				return false;
			}
		});

	}

	/**
	 * Looks up every widget in the inflated view. The delay and period rows get click listeners
	 * but start hidden.
	 */
	private void initView() {
		img_btn_conteol_on = (ImageButton) view.findViewById(R.id.img_btn_conteol_on);
		img_btn_conteol_off = (ImageButton) view.findViewById(R.id.img_btn_conteol_off);
		this.add_delay = (LinearLayout) view.findViewById(R.id.add_delay);
		this.add_period = (LinearLayout) view.findViewById(R.id.add_period);

		this.openoroff = (LinearLayout) view.findViewById(R.id.open_plug);

		text_socket = (TextView) view.findViewById(R.id.text_socket);

		this.showpvn = (TextView) view.findViewById(R.id.showpvn);
		// 是否显示PV、PV、PF、电流
		this.showpvn.setVisibility(View.GONE);

		this.add_delay.setOnClickListener(this);
		this.add_period.setOnClickListener(this);

		this.openoroff.setOnClickListener(this);
		this.add_delay.setVisibility(View.GONE);
		this.add_period.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.open_plug: {
			// Toggles from the local flag. With isopen true the row sends false and stores false,
			// and the reverse when it is false. It then shows the sending dialog until Changestate
			// dismisses it.
			if (isopen) {
				isopen = false;
				String s = ZigbeeGW.SetZigbeeGW_Plug(Zigbee_ZPlug.getIndex(), 1, false);
				ZgwManage.getInstance().sendData(s, null, Zigbee_Activity.getMac());
				Zigbee_ZPlug.setSwitch(isopen);
			} else {
				isopen = true;
				String s = ZigbeeGW.SetZigbeeGW_Plug(Zigbee_ZPlug.getIndex(), 1, true);
				ZgwManage.getInstance().sendData(s, null, Zigbee_Activity.getMac());
				Zigbee_ZPlug.setSwitch(isopen);
			}
			startProgressDialog(getResources().getString(R.string.sending));
		}
			break;
		// Opens PlugCustomTime with extra "plug-power" set to "Power". add_period has no case, so
		// its clicks fall through to default.
		case R.id.add_delay: {
			Bundle bundle = new Bundle();
			bundle.putSerializable("plug-power", "Power");
			Intent intent = new Intent();
			intent.setClass(v.getContext(), PlugCustomTime.class);
			intent.putExtras(bundle);
			v.getContext().startActivity(intent);
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Subscribes to four actions on the host activity; onDetach removes the same receiver, so
		// attach and detach calls must stay paired.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_DEVICE_CHANGED);
		myIntentFilter.addAction(Constants.BROADCAST_DEVICE_SYNC);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);

		activity.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onDetach() {
		getActivity().unregisterReceiver(mBroadcastReceiver);
		super.onDetach();
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The device-mac extra is read for every action but is only passed on to Changestate,
			// which does not use it.
			String action = intent.getAction();

			String mac = intent.getStringExtra("device-mac");
			Log.i(TAG, "广播mac" + mac);

			// The payload is decoded as UTF-8 JSON. Any JSONException from Changestate is
			// swallowed, leaving the buttons and any open dialog unchanged.
			if (action.equals(Constants.BROADCAST_RECVPIPE)) {
				byte[] data = intent.getByteArrayExtra("data");
				Log.i(TAG, "收到数据：" + XlinkUtils.getHexBinString(data));
				pipeData = data;
				String res;
				try {
					res = new String(data, "UTF-8");
					try {
						Changestate(res, mac);
					} catch (JSONException e) {

					}
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}

			} else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
				byte[] data = intent.getByteArrayExtra("data");
				String res;
				try {
					res = new String(data, "UTF-8");
					Log.i(TAG, "收到SYNC数据：" + res);
					try {
						Changestate(res, mac);
					} catch (JSONException e) {

					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				pipeData = data;
			} else if (action.equals(Constants.BROADCAST_DEVICE_CHANGED)) {
				// 设备状态改变
				int status = intent.getIntExtra("status", -1);
				if (status == -1) {
					Log.i(TAG, "正在重连设备...");
				} else if (status == -3) {
					Log.i(TAG, "连接设备成功");
				} else if (status == -2) {
					Log.i(TAG, "连接设备失败");
				}
			} else if (action.equals(Constants.BROADCAST_DEVICE_SYNC)) {
			} else if (action.equals(Constants.BROADCAST_EXIT)) {

			}
		}
	};

	/**
	 * Reads the state under "PL" in one of two formats. It first tries the integer key
	 * "2.1.1.3.1.30.<index>.1"; for example, index 4 gives "2.1.1.3.1.30.4.1". A value of 1 means
	 * on, 0 means off, and any other value changes nothing. If that key is absent or not an int,
	 * the catch falls back to the object "2.1.1.3.1.0.<index>" and its relayonoff flag.
	 */
	protected void Changestate(String res, String mac) throws JSONException {
		// A missing "PL" object throws out of the method before the dialog is dismissed and before
		// the broadcast at the end.
		JSONObject resJoo = new JSONObject(res);
		JSONObject PLjson = resJoo.getJSONObject("PL");
		try {
			if (PLjson.getInt("2.1.1.3.1.30." + Zigbee_ZPlug.getIndex() + ".1") == 1) {
				isopen = true;
				img_btn_conteol_off.setVisibility(View.GONE);
				img_btn_conteol_on.setVisibility(View.VISIBLE);
				text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_opened));
				Zigbee_ZPlug.setSwitch(true);
			} else if (PLjson.getInt("2.1.1.3.1.30." + Zigbee_ZPlug.getIndex() + ".1") == 0) {
				isopen = false;
				img_btn_conteol_off.setVisibility(View.VISIBLE);
				img_btn_conteol_on.setVisibility(View.GONE);
				text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_closed));
				Zigbee_ZPlug.setSwitch(false);
			}
		} catch (Exception e) {
			// In the fallback, usbonoff is also read, so a missing usbonoff key throws here even
			// though only relayonoff decides the state.
			JSONObject plug = PLjson.getJSONObject("2.1.1.3.1.0." + Zigbee_ZPlug.getIndex());
			Boolean relayonoff = plug.getBoolean("relayonoff");
			Boolean usbonoff = plug.getBoolean("usbonoff");
			if (relayonoff) {
				isopen = true;
				img_btn_conteol_off.setVisibility(View.GONE);
				img_btn_conteol_on.setVisibility(View.VISIBLE);
				text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_opened));
				Zigbee_ZPlug.setSwitch(true);
			} else {
				isopen = false;
				img_btn_conteol_off.setVisibility(View.VISIBLE);
				img_btn_conteol_on.setVisibility(View.GONE);
				text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_closed));
				Zigbee_ZPlug.setSwitch(false);
			}
		}
		// Reached after either format parses, including an int other than 0 or 1, so any parsed
		// reply closes the sending dialog.
		stopProgressDialog();
		// Broadcasts ACTION_NAME with value 1 through MyApp after every reply that parses.
		MyApp.getInstance().sendBroad(Constants.ACTION_NAME, 1);
	}
}
