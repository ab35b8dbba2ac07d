/*
 * Runs the Xlink SDK flow for one device record: it scans by product ID, registers found devices
 * with DeviceManage, sets or confirms an access key, connects, and sends pipe data. SDK callbacks
 * feed back into the same methods: a successful key set or subscribe calls SUCCEED, which
 * reconnects; an auth failure (102) restarts the password step; a send code of 5 reconnects. The
 * field devices is overwritten by the scan callback, connectDevice and sendData, and later steps
 * read it, so the device last looked up is the one acted on. The isOnline flag starts from
 * SocketControl.isOnline() and changes only through setOnline.
 */
package com.garbeno.manage;

import android.app.Dialog;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.garbeno.SocketControl;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.http.XlinkUtils;
import com.garbeno.util.SharedPreferencesUtil;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ConnectDeviceListener;
import io.xlink.wifi.sdk.listener.ScanDeviceListener;
import io.xlink.wifi.sdk.listener.SendPipeListener;
import io.xlink.wifi.sdk.listener.SetDeviceAccessKeyListener;
import io.xlink.wifi.sdk.listener.SubscribeDeviceListener;

import java.io.UnsupportedEncodingException;

public class Devicesetmanage {
	private static final String TAG = "Devicesetmanage";
	public Device devices;
	private Dialog progressDialog;
	private boolean isAuthConnect;
	/**
	 * This is a local flag, not live SDK state; connectDevice and sendData branch on it.
	 */
	private boolean isOnline;

	public Devicesetmanage() {
		isOnline = SocketControl.isOnline();
	}

	/**
	 * A non-negative return resets count and starts the polling runnable. A return of -4 while on
	 * Wi-Fi restarts the agent; any other negative code is only logged.
	 */
	private void scanDevice() {
		int ret = XlinkAgent.getInstance().scanDeviceByProductId(
				Constants.PRODUCTID, scanListener);
		Log.e(TAG, "" + ret);
		if (ret < 0) {
			switch (ret) {
			case -4:
				if (XlinkUtils.isWifi()) {
					XlinkAgent.getInstance().start();
				}
				break;
			default:
				break;
			}
		} else {
			count = 0;
			mHandler.post(runnable);
		}
	}

	private ScanDeviceListener scanListener = new ScanDeviceListener() {

		@Override
		public void onGotDeviceByScan(XDevice device) {
			DeviceManage.getInstance().addDevice(device);
			String MAC = device.getMacAddress();
			devices = DeviceManage.getInstance().getDevice(MAC);
			XlinkAgent.getInstance().initDevice(devices.getXDevice());
			if (devices.getXDevice().isInit()
					&& !TextUtils.isEmpty(devices.getPassword())) {
				Log.i(TAG, "已验证，密码");
				isAuthConnect = true;
				connectDevice(devices.getXDevice());
			} else {
				Log.i(TAG, "未验证，密码");
				openDevicePassword(devices.getXDevice());
			}
		}

	};
	/**
	 * scanDevice sets this back to 0 before each post, so each scan starts a new series of runs.
	 */
	int count = 0;
	private Handler mHandler = new Handler();
	// Re-posts itself every 800 ms until it has run 7 times
	Runnable runnable = new Runnable() {
		public void run() {
			count++;
			if (count < 7) {
				mHandler.postDelayed(runnable, 800);
				switch (count) {
				default:
					break;
				}
			}
		};
	};

	/**
	 * Always sets the fixed key 8888. A negative return shows a toast whose wording depends on
	 * whether devices' XDevice is already initialised.
	 */
	private void openDevicePassword(XDevice xdevice) {
		isAuthConnect = false;
		int password = 8888;
		int ret = setDevicePassword(password, xdevice);
		if (ret < 0) {
			String tips = null;
			if (devices.getXDevice().isInit()) {
				tips = "认证设备失败" + ret;
			} else {
				tips = "设置初始密码失败" + ret;
			}
			XlinkUtils.shortTips(tips);
		} else {
			if (devices.getXDevice().isInit()) {
				String tips = "认证设备 msgID" + ret;

			} else {
				String tips = "设置初始授权码msgID" + ret;
			}
		}
	}

	/**
	 * Connects only when the flag says offline; when online it only logs. The stored record is
	 * looked up by MAC so that its saved access key is used. A return of -4 while connected
	 * restarts the agent and logs in with appId and authKey from shared preferences. A return of
	 * -6 initialises the device in the SDK again.
	 */
	public void connectDevice(XDevice xdevice) {
		if (isOnline()) {
			Log.i(TAG, "connectDevice22222222222222222222222222");
		} else {
			Log.i(TAG, "connectDevice1111111111111111111");
			String MAC = xdevice.getMacAddress();
			Log.i(TAG, "MACSSSSSSSSSSSSSSSSSSSSSSSSSS");
			devices = DeviceManage.getInstance().getDevice(MAC);
			Log.i(TAG, "connectDevice44444444444444444444444");
			int ret = XlinkAgent.getInstance().connectDevice(
					devices.getXDevice(), devices.getAccessKey(),
					connectDeviceListener);
			Log.i(TAG, "connectDevice333333333333333333");
			if (ret < 0) {
				switch (ret) {
				case -4:
					if (XlinkUtils.isConnected()) {
						int appid = SharedPreferencesUtil.queryIntValue("appId");
						String authKey = SharedPreferencesUtil.queryValue(
								"authKey", "");
						XlinkAgent.getInstance().start();
						XlinkAgent.getInstance().login(appid, authKey);
					}
					break;
				case -6:
					XlinkAgent.getInstance().initDevice(devices.getXDevice());
					break;
				default:
					break;
				}
			}
		}
	}

	private ConnectDeviceListener connectDeviceListener = new ConnectDeviceListener() {

		@Override
		public void onConnectDevice(XDevice xDevice, int result) {
			switch (result) {
			case 0:
				setDeviceStatus(true);
				DeviceManage.getInstance().updateDevice(xDevice);
				String tips = "正在局域网控制设备(" + xDevice.getMacAddress() + ")";
				Log.e(TAG, tips);
				DeviceManage.getInstance().addDevice(xDevice);
				XlinkAgent.getInstance().sendProbe(xDevice);
				break;
			case 1:
				setDeviceStatus(true);
				DeviceManage.getInstance().updateDevice(xDevice);
				tips = "正在通过云端控制设备(" + xDevice.getMacAddress() + ")";
				DeviceManage.getInstance().addDevice(xDevice);
				Log.e(TAG, tips);
				break;
			case 110:
				setDeviceStatus(false);
				Log.e(TAG, "设备不在线");
				break;
			case 102:
				openDevicePassword(devices.getXDevice());
				Log.e(TAG,
						"Device:"
								+ xDevice.getMacAddress()
								+ "设备认证失败");
				break;
			}

		}

	};

	/**
	 * If the flag is offline, it starts a connect and returns false without sending, so the caller
	 * must send again later. Otherwise it sends through the pipe. A negative return logs a reason
	 * by code (-6 also initialises the device again) and gives false. A non-negative return is the
	 * msgId: the bytes are logged as UTF-8 and hex, with name when it is given, and the method
	 * returns true.
	 */
	public boolean sendData(final byte[] bs, final String name,
			XDevice xdevice) {
		Log.i(TAG, "Senddata1");
		String MAClist = xdevice.getMacAddress();
		devices = DeviceManage.getInstance().getDevice(MAClist);
		if (!isOnline()) {
			Log.i(TAG, "Senddata2");
			connectDevice(devices.getXDevice());
			Log.i(TAG, "Senddata3");
			return false;
		} else {
			Log.i(TAG, "Senddata4");
			int ret = XlinkAgent.getInstance().sendPipeData(
					devices.getXDevice(), bs, pipeListener);
			Log.i(TAG, "Senddata5");
			if (ret < 0) {
				switch (ret) {
				case -4:
					Log.e(TAG, "发送数据失败，手机未连接服务器");
					break;
				case -6:
					Log.e(TAG, "未找到设备");
					XlinkAgent.getInstance().initDevice(devices.getXDevice());
					break;
				case -10:
					Log.e(TAG, "当前网络不可用,发送数据失败");
					break;
				default:
					Log.e(TAG, "发送数据失败，错误码：" + ret);
					break;
				}
				return false;
			} else {
				if(name!=null){
					try {
						String res="";
						// Decoding is only for the log. UTF-8 is a charset every Java platform
						// must support, so this catch is not reached in practice.
						res = new String(bs, "UTF-8");
						Log.e(TAG, res);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					Log.e(TAG, "发送数据,msgId:" + ret + " data:("
							+ name + ")" + XlinkUtils.getHexBinString(bs));
				}else{
					try {
						String res="";
						res = new String(bs, "UTF-8");
						Log.e(TAG, res);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Log.e(TAG, "发送数据,msgId:" + ret
							+ " data:" + XlinkUtils.getHexBinString(bs));
				}
				return true;
			}
		}

	}

	private SendPipeListener pipeListener = new SendPipeListener() {
		@Override
		public void onSendLocalPipeData(XDevice device, int code, int msgId) {
			switch (code) {
			case 0:
				if (!isOnline()) {
					setDeviceStatus(true);
				}
				Log.i(TAG, "发送数据,msgId:" + msgId + "成功");
				break;
			case 5:
				connectDevice(device);
				break;
			case 10:
				Log.e(TAG, "设备不在线");
				setDeviceStatus(false);
				break;
			case -100:
				Log.i(TAG, "发送数据,msgId:" + msgId
						+ "超时");
				break;
			default:
				Log.e(TAG, "控制设备其他错误码:" + code);

				break;
			}

		}

	};

	public void setDeviceStatus(boolean isOnline) {
		this.setOnline(isOnline);
		if (isOnline() && devices.getXDevice().isLAN()) {
		}
	}

	/**
	 * Returns the SDK's immediate result, which is negative on failure and otherwise a msgId; the
	 * real outcome arrives later in the listener. Code 0 succeeds. Code 5 falls back to
	 * subscribing with the same password, where only a subscribe code of 0 counts as success.
	 * Every other code goes to fail.
	 */
	private int setDevicePassword(final int password, XDevice xdevice) {
		int ret = XlinkAgent.getInstance().setDeviceAccessKey(xdevice,
				password, new SetDeviceAccessKeyListener() {

					@Override
					public void onSetLocalDeviceAccessKey(final XDevice xd,
							int code, int msgId) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						switch (code) {
						case 0:
							SUCCEED(xd, password);
							break;
						case 5:
							XlinkAgent.getInstance().subscribeDevice(xd,
									password, new SubscribeDeviceListener() {
										@Override
										public void onSubscribeDevice(
												XDevice xdevice, int code) {
											switch (code) {
											case 0:
												SUCCEED(xdevice, password);
												break;
											default:
												fail(code);
												break;
											}
										}
									});
							break;
						default:
							fail(code);
							break;
						}
						Log.e(TAG, "设置默认密码:" + code);

					}
				});
		return ret;
	}

	/**
	 * Stores the returned XDevice and the key on devices, registers it again, then calls
	 * connectDevice. That call does nothing beyond logging if the flag is already online.
	 */
	private void SUCCEED(XDevice xd, int pwd) {
		devices.setxDevice(xd);
		devices.setAccessKey(pwd);
		DeviceManage.getInstance().addDevice(devices);
		connectDevice(xd);
	}

	/**
	 * Codes 2 and 10 get fixed messages and any other code gets its raw number; the prefix depends
	 * on whether devices' XDevice was already initialised.
	 */
	private void fail(int code) {
		String strCode;
		switch (code) {
		case 2:
			strCode = "密码错误";
			break;
		case 10:
			strCode = "设备不在线";
			break;
		default:
			strCode = "错误码：" + code;
			break;
		}
		if (devices.getXDevice().isInit()) {
			String tips = "设备认证失败," + strCode;

		} else {
			String tips = "设置初始密码失败,：" + strCode;
		}
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

}
