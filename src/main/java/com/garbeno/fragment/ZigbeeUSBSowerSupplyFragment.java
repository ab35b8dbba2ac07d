/*
 * Shows and toggles the plug output addressed by argument 2 of ZigbeeGW.SetZigbeeGW_Plug, which is
 * tracked in the shared Zigbee_ZPlug USB flag. initEvent picks the visible image button from
 * isUsbSwitch. Button releases and taps on the open_plug row send commands through ZgwManage to
 * the MAC from Zigbee_Activity, then show a sending dialog. The receiver registered in onAttach
 * feeds pipe broadcasts to Changestate, which reads the ".2" key or the usbonoff flag, redraws,
 * updates the USB flag, dismisses the dialog and broadcasts ACTION_NAME.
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
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.ZgwManage;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.zigbee.Zigbee_Activity;
import com.garbeno.zigbee.Zigbee_ZPlug;
import com.evtera.MyApp;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ZigbeeUSBSowerSupplyFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "USBSowerSupplyFragment";
	/**
	 * Raw bytes of the latest pipe broadcast, stored after the parse attempt in both receive
	 * branches.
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
	 * Local copy of the USB state. initEvent seeds it, and onClick uses it to choose the next
	 * command.
	 */
	private boolean isopen;
	/**
	 * Null while no dialog is open; it is created on demand and cleared on dismissal.
	 */
	private CustomProgressDialog progressDialog = null;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.usbsowersupplyfragment, container, false);
		// Provisional value; initEvent replaces it from isUsbSwitch.
		isopen = true;

		initView();
		initEvent();
		return view;
	}

	/**
	 * The message is applied only when a new dialog is built; repeated calls while one is open
	 * just re-show it.
	 */
	private void startProgressDialog(String info) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage(info);
		}
		progressDialog.show();
	}

	/**
	 * Clearing the field lets the next start build a new dialog.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Subscribes to four actions on the host activity; onDetach unregisters the same receiver,
		// so attach and detach calls must stay paired.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_DEVICE_CHANGED);
		myIntentFilter.addAction(Constants.BROADCAST_DEVICE_SYNC);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);

		activity.registerReceiver(mBroadcastReceiver, myIntentFilter);
	};

	@Override
	public void onDetach() {
		getActivity().unregisterReceiver(mBroadcastReceiver);
		super.onDetach();
	}

	private void initEvent() {

		// Exactly one button is visible: "on" while the USB flag is true, "off" otherwise.
		if (Zigbee_ZPlug.isUsbSwitch()) {
			img_btn_conteol_off.setVisibility(View.GONE);
			img_btn_conteol_on.setVisibility(View.VISIBLE);
			text_socket.setText(getResources().getString(R.string.Smart_usb_has_been_opened));
			isopen = Zigbee_ZPlug.isUsbSwitch();
		} else {
			img_btn_conteol_off.setVisibility(View.VISIBLE);
			img_btn_conteol_on.setVisibility(View.GONE);
			text_socket.setText(getResources().getString(R.string.Smart_usb_has_been_closed));
			isopen = Zigbee_ZPlug.isUsbSwitch();
		}

		img_btn_conteol_on.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The pressed image is swapped on ACTION_DOWN; the command is sent only on
				// ACTION_UP.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					img_btn_conteol_on.setImageResource(R.drawable.plug_ic_usb_on_n);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// The "on" button shows only while the output is on, so releasing it requests
					// off. Only isopen changes here; the shared USB flag is updated when
					// Changestate parses the reply.
					String json = ZigbeeGW.SetZigbeeGW_Plug(Zigbee_ZPlug.getIndex(), 2, false);
					ZgwManage.getInstance().sendData(json, null, Zigbee_Activity.getMac());	
					isopen = false;
					startProgressDialog(getResources().getString(R.string.sending));
				}

				// Returning false lets the button's default touch handling continue.
				return false;
			}
		});

		img_btn_conteol_off.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					img_btn_conteol_off.setImageResource(R.drawable.plug_ic_usb_off_n);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Releasing the "off" button requests on (true) for argument 2.
					String json = ZigbeeGW.SetZigbeeGW_Plug(Zigbee_ZPlug.getIndex(), 2, true);;
					ZgwManage.getInstance().sendData(json, null, Zigbee_Activity.getMac());
					// The requested state is stored in the USB flag.
					isopen = true;
					Zigbee_ZPlug.setUsbSwitch(true);
					startProgressDialog(getResources().getString(R.string.sending));
				}

				return false;
			}
		});

	}

	/**
	 * Looks up every widget, so it must precede initEvent. The delay and period rows keep click
	 * listeners but start hidden.
	 */
	private void initView() {
		img_btn_conteol_on = (ImageButton) view.findViewById(R.id.img_btn_conteol_on);
		img_btn_conteol_off = (ImageButton) view.findViewById(R.id.img_btn_conteol_off);
		this.add_delay = (LinearLayout) view.findViewById(R.id.add_delay);
		this.add_period = (LinearLayout) view.findViewById(R.id.add_period);

		this.openoroff = (LinearLayout) view.findViewById(R.id.open_plug);

		text_socket = (TextView) view.findViewById(R.id.text_socket);

		this.showpvn = (TextView) view.findViewById(R.id.showpvn);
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
		 if (isopen) {
		 isopen = false;
		 // Channel 2 toggle; the command sent is the inverse of isopen, and the result is written
		 // through setUsbSwitch, the USB flag.
		 String s = ZigbeeGW.SetZigbeeGW_Plug(Zigbee_ZPlug.getIndex(), 2, false);
		 ZgwManage.getInstance().sendData(s, null,Zigbee_Activity.getMac());
		 Zigbee_ZPlug.setUsbSwitch(isopen);
		 } else {
		 isopen = true;
		 String s = ZigbeeGW.SetZigbeeGW_Plug(Zigbee_ZPlug.getIndex(), 2, true);
		 ZgwManage.getInstance().sendData(s, null,Zigbee_Activity.getMac());
		 Zigbee_ZPlug.setUsbSwitch(isopen);	
		 }
		 // Shown after either branch; it stays open until a parsed reply reaches Changestate.
		 startProgressDialog(getResources().getString(R.string.sending));
		 }
		 break;
		// Opens PlugCustomTime with extra "plug-power" set to "USBPower". add_period has no case,
		// so its clicks fall through to default.
		case R.id.add_delay: {
			Bundle bundle = new Bundle();
			bundle.putSerializable("plug-power", "USBPower");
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

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// The MAC extra is read for every action and only forwarded to Changestate.
			String mac = intent.getStringExtra("device-mac");

			// Both pipe actions take the same path: decode as UTF-8, parse, swallow any
			// JSONException, then store the bytes.
			if (action.equals(Constants.BROADCAST_RECVPIPE)) {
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
	 * Reads the USB state under "PL". It first tries the integer key "2.1.1.3.1.30.<index>.2"; for
	 * index 4 that is "2.1.1.3.1.30.4.2". A value of 1 means on, 0 means off, and any other value
	 * leaves everything as is. If the key is absent or not an int, it falls back to the object
	 * "2.1.1.3.1.0.<index>" and its usbonoff flag.
	 */
	protected void Changestate(String res, String mac) throws JSONException {
		// A missing "PL" object throws before the dialog is dismissed or the broadcast is sent.
		JSONObject resJoo = new JSONObject(res);
		JSONObject PLjson = resJoo.getJSONObject("PL");
		try {
			if (PLjson.getInt("2.1.1.3.1.30." + Zigbee_ZPlug.getIndex() + ".2") == 1) {
				isopen = true;
				img_btn_conteol_off.setVisibility(View.GONE);
				img_btn_conteol_on.setVisibility(View.VISIBLE);
				text_socket.setText(getResources().getString(R.string.Smart_usb_has_been_opened));
				Zigbee_ZPlug.setUsbSwitch(true);
			} else if (PLjson.getInt("2.1.1.3.1.30." + Zigbee_ZPlug.getIndex() + ".2") == 0) {
				isopen = false;
				img_btn_conteol_off.setVisibility(View.VISIBLE);
				img_btn_conteol_on.setVisibility(View.GONE);
				text_socket.setText(getResources().getString(R.string.Smart_usb_has_been_closed));
				Zigbee_ZPlug.setUsbSwitch(false);
			}
		} catch (Exception e) {
			// The fallback reads relayonoff as well, so a missing relayonoff key throws here even
			// though only usbonoff decides the state.
			JSONObject plug = PLjson.getJSONObject("2.1.1.3.1.0." + Zigbee_ZPlug.getIndex());
			Boolean relayonoff = plug.getBoolean("relayonoff");
			Boolean usbonoff = plug.getBoolean("usbonoff");
			if (usbonoff) {
				isopen = true;
				img_btn_conteol_off.setVisibility(View.GONE);
				img_btn_conteol_on.setVisibility(View.VISIBLE);
				text_socket.setText(getResources().getString(R.string.Smart_usb_has_been_opened));
				Zigbee_ZPlug.setUsbSwitch(true);
			} else {
				isopen = false;
				img_btn_conteol_off.setVisibility(View.VISIBLE);
				img_btn_conteol_on.setVisibility(View.GONE);
				text_socket.setText(getResources().getString(R.string.Smart_usb_has_been_closed));
				Zigbee_ZPlug.setUsbSwitch(false);
			}
		}

		// Runs after either format parses, so any readable reply closes the sending dialog.
		stopProgressDialog();
		// Broadcasts ACTION_NAME with value 1 through MyApp after each parsed reply, the same
		// signal the other plug fragment sends.
		MyApp.getInstance().sendBroad(Constants.ACTION_NAME, 1);

	}

}
