/*
 * Connects the app to devices through the XlinkAgent SDK and sends them pipe data, reporting
 * online state through DeviceManage and an ACTION_NAME broadcast. connectDevice and sendData look
 * up a Device by MAC and store it in the shared devices field, then call the agent with a listener
 * whose callbacks arrive later. On connect result 102 the listener sets access key 8888; success
 * there, or a successful subscribe when the device already has a key, stores the key in devices
 * and calls connectDevice again. Several callbacks read devices instead of their own argument, so
 * they act on whichever device was looked up last.
 */
package com.garbeno.manage;

import android.app.Dialog;
import android.util.Log;

import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.http.XlinkUtils;
import com.garbeno.util.SharedPreferencesUtil;
import com.evtera.MyApp;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ConnectDeviceListener;
import io.xlink.wifi.sdk.listener.SendPipeListener;
import io.xlink.wifi.sdk.listener.SetDeviceAccessKeyListener;
import io.xlink.wifi.sdk.listener.SubscribeDeviceListener;

import java.io.UnsupportedEncodingException;

public class ZgwManage {

    private Dialog progressDialog;
    private static ZgwManage instance;
    /**
     * Overwritten by every connectDevice and sendData call and read by later callbacks; it is null
     * until the first of them.
     */
    public Device devices;
    private final static String TAG = "ZgwManage";

    /**
     * Created on first call; every caller then shares the same devices field and listeners.
     */
    public static ZgwManage getInstance() {
        if (instance == null) {
            instance = new ZgwManage();
        }
        return instance;
    }

    /**
     * Reports only a negative immediate result from setDevicePassword; the outcome of the key
     * change comes later through its listener. The message depends on whether the device in
     * devices isInit, not on the xdevice argument.
     */
    private void openDevicePassword(XDevice xdevice) {
        int ret = setDevicePassword(8888, xdevice);
        if (ret < 0) {
            String msg = "";
            if (devices.getXDevice().isInit()) {
                msg = "认证设备失败" + ret;
            } else {
                msg = "设置初始密码失败" + ret;
            }
            Log.e(TAG, msg);
            return;
        }
    }

    private ConnectDeviceListener connectDeviceListener = new ConnectDeviceListener() {

        @Override
        public void onConnectDevice(XDevice xDevice, int code) {

            // Codes 1 and 0 both mark the device online and register it with DeviceManage; only
            // the local-network case also sends a probe. 110 marks it offline, 104, 111 and 200
            // are ignored, and any other code is logged.
            switch (code) {
                case 1: // 云端连接成功
                    String msg = "正在通过云端控制设备(" + xDevice.getMacAddress() + ")";
                    // setDeviceStatus updates the device in the callback and broadcasts ACTION_NAME.
                    setDeviceStatus(xDevice, true);//在线
                    DeviceManage.getInstance().updateDevice(xDevice);
                    DeviceManage.getInstance().addDevice(xDevice);
                    Log.e(TAG, msg);
                    break;
                case 0: // 局域网连接成功
                    String msg2 = "正在局域网控制设备(" + xDevice.getMacAddress() + ")";
                    setDeviceStatus(xDevice, true); //在线
                    DeviceManage.getInstance().updateDevice(xDevice);
                    Log.e(TAG, msg2);
                    DeviceManage.getInstance().addDevice(xDevice);
                    XlinkAgent.getInstance().sendProbe(xDevice); // 发送探测包,用于更新设备的信息
                    break;
                case 110:
                    setDeviceStatus(xDevice, false);  //离线
                    Log.e(TAG, "Device:" + xDevice.getMacAddress()
                            + "设备不在线");
                    break;
                case 102:
                    // Passes the XDevice held in devices rather than this callback's xDevice.
                    openDevicePassword(devices.getXDevice());		//设置设备密码,用于认证设备
                    Log.e(TAG, "Device:" + xDevice.getMacAddress()
                            + "设备认证失败");
                    break;
                case 104:
                case 111:
                case 200:
                    break;
                default:
                    Log.e(TAG, "连接设备失败，其他错误码:" + code);
                    break;
            }
        }
    };

    /**
     * 连接设备
     *
     * @param Mac
     */
    public void connectDevice(String Mac) {
        devices = DeviceManage.getInstance().getDevice(Mac);
        Log.i(TAG, "connectDevice44444444444444444444444");
        int ret = 0;
        // Any exception, including one from a null Device, is swallowed and leaves ret at 0, which
        // passes the ret < 0 check as if the call had succeeded.
        try {
            ret = XlinkAgent.getInstance().connectDevice(
                    devices.getXDevice(), devices.getAccessKey(),
                    connectDeviceListener);		//连接设备
        } catch (Exception e) {
        }
        Log.i(TAG, "connectDevice333333333333333333");
        if (ret < 0) {
            switch (ret) {
                case -9:
                    break;
                case -7:
                    break;
                // The device is initialised in the agent and the method returns without retrying
                // the connection.
                case -6: // 未找到设备
                    XlinkAgent.getInstance().initDevice(devices.getXDevice());
                    return;
                case -10: // 网络不可用
                    break;
                case -4: // 未连接服务器

                    // Only when XlinkUtils reports a connection is the agent restarted and logged
                    // in again with the appId and authKey saved in shared preferences; no connect
                    // retry follows here.
                    if (XlinkUtils.isConnected()) {
                        int appId = SharedPreferencesUtil.queryIntValue("appId");
                        String IAuthKey = SharedPreferencesUtil.queryValue("authKey", "");
                        //如果账号断开了 尝试重新连接
                        XlinkAgent.getInstance().start();
                        //尝试重新登录
                        XlinkAgent.getInstance().login(appId, IAuthKey);
                    }
                    return;
                default:
                    Log.e(TAG, "连接设备" + devices.getMacAddress() + "失败:" + ret);
                    break;
            }
        }
    }

    private SendPipeListener pipeListener = new SendPipeListener() {

        @Override
        public void onSendLocalPipeData(XDevice device, int code, int msgId) {
            // Runs when a pipe send finishes: 0 marks the device online, 10 offline, and 5 or a
            // -100 timeout reconnect by MAC, which also replaces the devices field.
            switch (code) {
                case 0:
                    setDeviceStatus(device, true);
                    Log.i(TAG, "发送数据,msgId:" + msgId + "成功");
                    break;
                case 10:
                    Log.e(TAG, "设备不在线");
                    setDeviceStatus(device, false);
                    break;
                case 5:
                    connectDevice(device.getMacAddress());	//连接设备
                    break;
                case -100:
                    Log.i(TAG, "发送数据,msgId:" + msgId + "超时");
                    connectDevice(device.getMacAddress());	//连接设备
                    break;
                default:
                    Log.e(TAG, "控制设备其他错误码:" + code);
                    break;
            }
        }
    };

    /**
     * Returns true when the agent accepts the send; delivery is reported later to pipeListener.
     * The bytes come from String.getBytes with the platform default charset.
     */
    public boolean sendData(String mag, String flag, String Mac) {
        devices = DeviceManage.getInstance().getDevice(Mac);
        byte[] bs = mag.getBytes();
        Log.i(TAG, "Senddata4");
        boolean ret;
        int code = XlinkAgent.getInstance().sendPipeData(devices.getXDevice(), bs,
                pipeListener);	//发送数据接口
        Log.i(TAG, "Senddata5");
        // A negative code is an immediate refusal; -6, device not found, also initialises the
        // device in the agent before false is returned.
        if (code < 0) {
            switch (code) {
                case -6:
                    Log.e(TAG, "未找到设备");
                    XlinkAgent.getInstance().initDevice(devices.getXDevice());
                    break;
                case -10:
                    Log.e(TAG, "当前网络不可用,发送数据失败");

                    break;
                case -4:
                    Log.e(TAG, "发送数据失败，手机未连接服务器");
                    break;
                default:
                    Log.e(TAG, "发送数据失败，错误码：" + code);
                    break;
            }
            return ret = false;
        } else {
            ret = true;
            // response holds the outgoing bytes, not a reply, and both branches below log them the
            // same way whatever flag is.
            byte[] response = bs;
            if (flag != null) {

                try {
                    String res = new String(response, "UTF-8");
                    Log.e(TAG, res);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    String res = new String(response, "UTF-8");
                    Log.e(TAG, res);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * 更新设备在线状态
     *
     * @param isConnect
     */
    public void setDeviceStatus(boolean isConnect) {
        // Uses the devices field, so connectDevice or sendData must have set it first; the
        // broadcast follows the state change.
        devices.setDevicestate(isConnect);

        MyApp.getInstance().sendBroad(Constants.ACTION_NAME, 1);

        if (devices.getXDevice().isLAN()) {

        }
    }

    /**
     * Looks the Device up by MAC; an unknown MAC skips the state change but still broadcasts.
     */
    private void setDeviceStatus(XDevice xDevice, boolean isConnect) {
        Device device = DeviceManage.getInstance().getDevice(xDevice.getMacAddress());
        if (device != null) {
            device.setDevicestate(isConnect);
        }
        MyApp.getInstance().sendBroad(Constants.ACTION_NAME, 1);
    }

    /**
     * Returns the agent's immediate code; the result arrives in the listener. Code 0 calls
     * SUCCEED; code 5 means a key is already set, so the same key is used to subscribe, and a 0
     * there also calls SUCCEED; any other code reaches fail.
     */
    private int setDevicePassword(final int password, final XDevice xdevice) {
        int ret = XlinkAgent.getInstance().setDeviceAccessKey(
                xdevice, password, new SetDeviceAccessKeyListener() {
                    @Override
                    public void onSetLocalDeviceAccessKey(final XDevice xdevice,
                                                          int code, int msgId) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        switch (code) {
                            case 0:
                                SUCCEED(xdevice, password);
                                break;
                            case 5: // 设备已设置过密码，改为订阅认证
                                XlinkAgent.getInstance().subscribeDevice(xdevice,
                                        password, new SubscribeDeviceListener() {
                                            @Override
                                            public void onSubscribeDevice(XDevice xdevice, int code) {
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
                        // Runs for every code, including 5, whose subscribe result comes through
                        // its own listener.
                        Log.e(TAG, "设置默认密码:" + code);
                    }

                });

        return ret;
    }

	/**
	 * Stores the XDevice and key in devices and hands it to DeviceManage before reconnecting by
	 * MAC.
	 */
	private void SUCCEED(XDevice xd, int password) {
		// 设备设置密码成功或者认证设备成功;保存设备密码,连接设备
		devices.setxDevice(xd);
		devices.setAccessKey(password);
		DeviceManage.getInstance().addDevice(devices);
		connectDevice(xd.getMacAddress());
    }

    private void fail(int code) {
        String msg = "";
        // Code 2 maps to a wrong-password text and 10 to an offline text; other codes keep their
        // number, and the prefix depends on whether the device in devices isInit.
        switch (code) {
            case 2:
                msg = "密码错误";
                break;
            case 10:
                msg = "设备不在线";
                break;
            default:
                msg = "错误码：" + code;
                break;
        }
        if (devices.getXDevice().isInit()) {
            msg = "设备认证失败," + msg;
        } else {
            msg = "设置初始密码失败,：" + msg;
        }
    }

}
