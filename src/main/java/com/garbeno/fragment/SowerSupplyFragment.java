/*
 * Shows and switches a smart socket's power state through the host activity, which must be a
 * SocketControl because every command is sent by casting getActivity() and calling sendData.
 * Commands are JSON strings sent as bytes. Replies come back as broadcasts, registered in onAttach
 * and unregistered in onDetach. Each reply is decoded as UTF-8 and passed to Changestate, which
 * records the switch state on SocketControl.device, closes the sending dialog and swaps which of
 * the two buttons is visible. Local state in isopen and the static switch flag on SocketControl
 * are both updated when a command is sent.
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
import com.garbeno.PlugTimerTiming;
import com.garbeno.SocketControl;
import com.garbeno.http.Constants;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.Json;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.evtera.MyApp;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SowerSupplyFragment extends Fragment implements View.OnClickListener {
	private View view;
	private ImageButton img_btn_conteol_on, img_btn_conteol_off;
	/**
	 * Local switch state used by the open_plug row to choose between the on and off command.
	 * onCreateView sets it to true, and initEvent then replaces it with SocketControl.isSwitch().
	 */
	private boolean isopen;
	private TextView text_socket;
	private LinearLayout openoroff, add_delay, add_period;
	private TextView showpvn;
	private static final String TAG = "SowerSupplyFragment";
	byte[] pipeData;
	/**
	 * Created lazily by startProgressDialog and set back to null by stopProgressDialog, so the
	 * next start builds a fresh dialog.
	 */
	private CustomProgressDialog progressDialog = null;
	// 定义接收广播
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		// Both pipe actions decode the payload and call Changestate and then getPVC. A
		// JSONException from Changestate is swallowed, so getPVC still runs on the same text.
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 取出广播中的mac地址
			String mac = intent.getStringExtra("device-mac");
			Log.i(TAG, "广播mac" + mac);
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
					getPVC(res);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			} else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
				byte[] data = intent.getByteArrayExtra("data");
				try {
					String res = new String(data, "UTF-8");
					Log.i(TAG, "收到SYNC数据：" + res);
					try {
						Changestate(res, mac);
					} catch (JSONException e) {
					}
					getPVC(res);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				pipeData = data;
			} else if (action.equals(Constants.BROADCAST_DEVICE_CHANGED)) {
				// -1 is also the default when the extra is absent, so a broadcast without a status
				// is logged as reconnecting.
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 用布局填充器从xml资源中实例化一个view对象
		view = inflater.inflate(R.layout.sowersupplyfragment, container, false);
		isopen = true;
		initView();
		initEvent();
		// 发送查询当前功率，电压，电流json指令
		String pvd = Json.MibGet_SmartPlug_PVC();
		byte[] pvds = pvd.getBytes();
		((SocketControl) getActivity()).sendData(pvds, null);
		return view;
	}

	private void startProgressDialog(String message) {
		// The message is applied only when the dialog is created, so a second call before
		// stopProgressDialog reshows the dialog with its first message.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog
					.createDialog(getActivity());
			progressDialog.setMessage(message);
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 当碎片被加入到Activity时调用
		// 注册广播
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_DEVICE_CHANGED);
		myIntentFilter.addAction(Constants.BROADCAST_DEVICE_SYNC);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		// 注册广播
		activity.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onDetach() {
		// Runs before super.onDetach so that getActivity() still returns the host it was
		// registered on.
		getActivity().unregisterReceiver(mBroadcastReceiver);
		super.onDetach();
	}

	private void initEvent() {
		// 判断当前的开关状态
		if (SocketControl.isSwitch()) {

			img_btn_conteol_off.setVisibility(View.GONE);
			img_btn_conteol_on.setVisibility(View.VISIBLE);
			text_socket.setText(getResources().getString(
					R.string.Smart_socket_has_been_opened));
			isopen = SocketControl.isSwitch();

		} else {

			img_btn_conteol_off.setVisibility(View.VISIBLE);
			img_btn_conteol_on.setVisibility(View.GONE);
			text_socket.setText(getResources().getString(
					R.string.Smart_socket_has_been_closed));
			isopen = SocketControl.isSwitch();
		}
		// The visible "on" button sends the off command when the finger lifts. It marks the local
		// and shared state as off and shows the sending dialog, which Changestate closes.
		// Returning false leaves the event to the button's normal handling.
		img_btn_conteol_on.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN only changes the image as press feedback. The buttons swap
				// visibility only when a reply reaches Changestate.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					img_btn_conteol_on
							.setImageResource(R.drawable.mini_poweron);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// 关闭插座json指令
					String s = Json.SmartPlug_Off(123, "999");
					byte[] b = s.getBytes();
					((SocketControl) getActivity()).sendData(b, null);
					isopen = false;
					SocketControl.setSwitch(isopen);
					startProgressDialog(getResources().getString(R.string.sending));
				}
				return false;
			}
		});
		// Mirrors the "on" handler: the visible "off" button sends the on command, sets the state
		// to true and shows the dialog.
		img_btn_conteol_off.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					img_btn_conteol_off
							.setImageResource(R.drawable.mini_poweroff);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// 打开插座json指令
					String s = Json.SmartPlug_On(123, "999");
					byte[] b = s.getBytes();
					((SocketControl) getActivity()).sendData(b, null);
					isopen = true;
					SocketControl.setSwitch(isopen);
					startProgressDialog(getResources().getString(R.string.sending));
				}
				return false;
			}
		});
	}

	private void initView() {

		img_btn_conteol_on = (ImageButton) view
				.findViewById(R.id.img_btn_conteol_on);
		img_btn_conteol_off = (ImageButton) view
				.findViewById(R.id.img_btn_conteol_off);

		add_delay = (LinearLayout) view.findViewById(R.id.add_delay);
		add_period = (LinearLayout) view.findViewById(R.id.add_period);
		openoroff = (LinearLayout) view.findViewById(R.id.open_plug);
		text_socket = (TextView) view.findViewById(R.id.text_socket);
		showpvn = (TextView) view.findViewById(R.id.showpvn);
		add_delay.setOnClickListener(this);
		add_period.setOnClickListener(this);
		openoroff.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

		case R.id.open_plug:
			// Toggles the state. For example, if isopen is true, the off command is sent and false
			// is stored through SocketControl.device.setSwitch_, whereas the touch handlers use
			// SocketControl.setSwitch.
			if (isopen == true) {
				isopen = false;
				// 插座开关json指令，开关状态需要保存
				String s = Json.SmartPlug_Off(123, "999");
				byte[] b = s.getBytes();
				((SocketControl) getActivity()).sendData(b, null);
				SocketControl.device.setSwitch_(isopen);
			} else {
				isopen = true;
				// 插座开关json指令，开关状态需要保存
				String s = Json.SmartPlug_On(123, "999");
				byte[] b = s.getBytes();
				((SocketControl) getActivity()).sendData(b, null);
				SocketControl.device.setSwitch_(isopen);
			}
			// Shown for either branch and closed when a reply passes through Changestate.
			startProgressDialog(getResources().getString(R.string.sending));
			break;
		case R.id.add_period:
			// The two timer screens receive different extra keys, "plug-usbpower" here and
			// "plug-power" for PlugCustomTime, both with the value "Power".
			Bundle bundle1 = new Bundle();
			bundle1.putSerializable("plug-usbpower", "Power");
			Intent intper = new Intent();
			intper.putExtras(bundle1);
			intper.setClass(v.getContext(), PlugTimerTiming.class);
			v.getContext().startActivity(intper);
			break;
		case R.id.add_delay:
			Bundle bundle = new Bundle();
			bundle.putSerializable("plug-power", "Power");
			intent = new Intent();
			intent.setClass(v.getContext(), PlugCustomTime.class);
			intent.putExtras(bundle);
			v.getContext().startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * 信息反馈
	 * 
	 * @throws JSONException
	 */
	protected void Changestate(String res, String mac) throws JSONException {
		// Expects a JSON object containing a "PL" object with a boolean under "2.1.1.4.1". If
		// either is missing, a JSONException is thrown before stopProgressDialog, and the dialog
		// stays open.
		JSONObject result = new JSONObject(res);
		JSONObject PLjson = result.getJSONObject("PL");
		SocketControl.device.setSwitch_(PLjson.getBoolean("2.1.1.4.1"));
		stopProgressDialog();
		if (PLjson.getBoolean("2.1.1.4.1")) {
			// Any exception from the view updates is ignored, for example getResources() throwing
			// IllegalStateException once the fragment is detached.
			try {
				img_btn_conteol_off.setVisibility(View.GONE);
				img_btn_conteol_on.setVisibility(View.VISIBLE);
				text_socket.setText(getResources().getString(
						R.string.Smart_socket_has_been_opened));
			} catch (Exception e) {
			}

		} else {
			try {
				img_btn_conteol_off.setVisibility(View.VISIBLE);
				img_btn_conteol_on.setVisibility(View.GONE);
				text_socket.setText(getResources().getString(
						R.string.Smart_socket_has_been_closed));
			} catch (Exception e) {

			}
		}
		// Notifies the rest of the app through MyApp after every reply that parsed, whichever
		// state it reported.
		MyApp.getInstance().sendBroad(Constants.ACTION_NAME, 1);
	}

	/**
	 * Reads four values as strings from the same "PL" object. A missing key or a malformed reply
	 * ends the parse silently.
	 */
	public void getPVC(String res) {
		try {
			JSONObject results = new JSONObject(res);
			JSONObject PLjson = results.getJSONObject("PL");
			String power = PLjson.getString("2.1.1.4.2");
			String RMSvoltage = PLjson.getString("2.1.1.4.3");
			String currect = PLjson.getString("2.1.1.4.4");
			String totalpower = PLjson.getString("2.1.1.4.7");
		} catch (JSONException e) {
		}
	}
}
