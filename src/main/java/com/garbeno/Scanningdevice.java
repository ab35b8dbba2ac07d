/*
 * Runs the add-device screen. A java.util.Timer calls scan() every 500 ms to search through
 * XlinkAgent for the product ID that Nextactivity.getType() selects, while a background thread
 * moves a progress circle and closes the activity once it reaches 100. When scanListener finds the
 * device whose MAC equals the "device-mac" extra, it registers the device in DeviceManage and
 * connects it, first setting access key 8888 if a version-2 device has none, then uploads the
 * user's device list through HttpAgent2. Connection, send and password callbacks share the
 * isOnline flag through setDeviceStatus, and isaddok decides whether the circle ends in success or
 * failure. A broadcast receiver, registered in onCreate and removed in onDestroy, delivers pipe
 * data and online status for the matched device.
 */
package com.garbeno;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.calterel.R;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.Json;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.DeviceManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.SharedPreferencesUtil;
import com.garbeno.view.loading.AnimatedCircleLoadingView;
import com.evtera.CloseActivityClass;
import com.evtera.MyApp;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ConnectDeviceListener;
import io.xlink.wifi.sdk.listener.ScanDeviceListener;
import io.xlink.wifi.sdk.listener.SendPipeListener;
import io.xlink.wifi.sdk.listener.SetDeviceAccessKeyListener;
import io.xlink.wifi.sdk.listener.SubscribeDeviceListener;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Scanningdevice extends Activity {
    private static final String TAG = "Scanningdevice";

    /**
     * Device record for the matched MAC, assigned by scanListener or SUCCEED and null until then;
     * connectDevice, setDeviceStatus, setDevicePassword and fail all dereference it, so they can
     * only run after a match.
     */
    public Device devices;

    /**
     * Read from the "userInfo" preferences in onCreate, defaulting to an empty string, and used by
     * getdevice as the owner key for the server-side device list.
     */
    private String UserName;

    private ImageView imageView1;

    private Dialog progressDialog;

    public static boolean isAuthConnctDevice = false;

    private AnimatedCircleLoadingView animatedCircleLoadingView;

    /**
     * MAC of the device most recently reported by the scan, whether or not it matched.
     */
    private String MAC;

    /**
     * True between onResume and onPause.
     */
    private boolean isRun;

    /**
     * Changed only through setDeviceStatus; connectDevice does nothing while it is true, and
     * sendData connects instead of sending while it is false.
     */
    private boolean isOnline;

    /**
     * Last payload received through BROADCAST_RECVPIPE or BROADCAST_RECVPIPE_SYNC for the matched
     * device.
     */
    byte[] pipeData;

    /**
     * Static, so the serialized device array keeps its value across instances until getdevice
     * overwrites it.
     */
    private static String jsonData;

    /**
     * Set to false while the default password is being applied and back to true when a scanned
     * device is connected directly.
     */
    boolean isAuthConnect = true;

    private Timer timethread = new Timer();

    /**
     * Set to true when the scanned MAC matches and to false when a scan call returns a negative
     * code, so a later failing scan can clear an earlier match.
     */
    private boolean isaddok = false;

    /**
     * Runs on the Timer's own thread from onCreate until onDestroy cancels the timer. Any
     * exception from scan() is swallowed so the schedule keeps going, and each run posts a message
     * with what set to 2 to mHandler.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            try {
                scan();
                Message message = new Message();
                message.what = 2;
                mHandler.sendMessage(message);
            } catch (Exception e) {

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanning_device);
        CloseActivityClass.activityList.add(this);

        // Sets the app-wide auth flag; onNewIntent sets it again when the activity is reused.
        MyApp.getApp().auth = true;
        UserName = getSharedPreferences("userInfo", MODE_PRIVATE).getString("USER_NAME", "");

        // The local service and cloud login are requested before the timer starts, because the
        // first scan is scheduled with zero delay.
        if (!XlinkAgent.getInstance().isConnectedLocal()) {
            XlinkAgent.getInstance().start();
        }
        if (!XlinkAgent.getInstance().isConnectedOuterNet()) {
            XlinkAgent.getInstance().login(MyApp.getApp().getAppid(),
                    MyApp.getApp().getAuth());

        }

        // Delay 0 and period 500 ms: the first scan runs at once on the timer thread, then every
        // half second.
        timethread.schedule(task, 0, 500);// 启动计时器

        // iniview must run before startLoading, because startLoading uses the circle view that
        // iniview looks up.
        iniview();
        ineven();
        startLoading();
        startPercentMockThread();

        // 沉浸式(状态栏背景色)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true); // 使用沉浸型StatusBar状态 enable
        tintManager.setStatusBarTintResource(R.color.bg);// 通知栏所需颜色

    }


    /*
	 * 沉浸式方法
	 * */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the FLAG_TRANSLUCENT_STATUS bit and keeps every other window flag as
        // it was.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only if ineven registered it, since unregistering an
        // unknown receiver throws IllegalArgumentException.
        if (isRegisterBroadcast) {
            unregisterReceiver(mBroadcastReceiver);
        }
        // Cancelling the timer stops further scans; a task that is already running can still
        // finish.
        if (timethread != null) {
            timethread.cancel();
            timethread = null;
        }
        Log.e(TAG, "onDestroy");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this activity as the current one in the application object while it is in the
        // foreground.
        MyApp.getApp().setCurrentActivity(this);

        if (!isOnline && isAuthConnect) {
        }
        isRun = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRun = false;
    }

    private void ineven() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
        myIntentFilter.addAction(Constants.BROADCAST_DEVICE_CHANGED);
        myIntentFilter.addAction(Constants.BROADCAST_DEVICE_SYNC);
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);

        // The flag is set here so that onDestroy knows to unregister the receiver.
        isRegisterBroadcast = true;
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private void iniview() {
        animatedCircleLoadingView = (AnimatedCircleLoadingView) findViewById(R.id.circle_loading_view);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        // Type 1041 shows the plug-in drawable; 769 and every other type show router_mini.
        if (Nextactivity.getType() == 1041) {
            imageView1.setImageResource(R.drawable.device_list_intelligent_plugin);
        } else if (Nextactivity.getType() == 769) {
            imageView1.setImageResource(R.drawable.device_list_router_mini);
        } else {
            imageView1.setImageResource(R.drawable.device_list_router_mini);
        }
    }

    private void startLoading() {

        animatedCircleLoadingView.startDeterminate();
        Log.i("startLoading", "startLoading");
    }

    /**
     * Waits 6 s, then calls changePercent with 0 through 100 at 80 ms steps, so the screen closes
     * about 6000 + 101 × 80 = 14080 ms after start. It runs on a plain Thread, separate from
     * onPause and onDestroy.
     */
    private void startPercentMockThread() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(6000);
                    for (int i = 0; i <= 100; i++) {
                        Thread.sleep(80);
                        changePercent(i);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        new Thread(runnable).start();
    }

    /**
     * Runs on the UI thread. At 100 it shows add_success or operator_error depending on isaddok
     * and finishes the activity. Below 100 it calls stopOk or stopFailure, again by isaddok, and
     * then sets the percent. For example, a match found while the percent is at 40 switches every
     * later step to stopOk.
     */
    private void changePercent(final int percent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (percent == 100) {

                    if (isaddok) {
                        XlinkUtils.shortTips(getResources()
                                .getString(R.string.add_success));
                    } else {

                        XlinkUtils.shortTips(getResources()
                                .getString(R.string.operator_error));

                    }
                    finish();


                } else {
                    if (isaddok) {
                        animatedCircleLoadingView.stopOk();
                    } else {
                        animatedCircleLoadingView.stopFailure();

                    }
                    animatedCircleLoadingView.setPercent(percent);

                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // getIntent() is not replaced here, so scanListener keeps comparing against the
        // "device-mac" extra of the intent that created the activity.
        super.onNewIntent(intent);
        Log.i(TAG, "----onNewIntent()");
        MyApp.getApp().auth = true;
    }


    /**
     * Called from the timer thread. Type 1041 scans Socket_PRODUCTID, 769 scans Zigbee_PRODUCTID,
     * and any other type scans PRODUCTID; found devices arrive later through scanListener.
     */
    private void scan() {

        int ret;
        if (Nextactivity.getType() == 1041) {
            // 调用扫描设备(按产品ID)
            ret = XlinkAgent.getInstance().scanDeviceByProductId(
                    Constants.Socket_PRODUCTID, scanListener);
            Log.i(TAG, "插座扫描1");
        } else if (Nextactivity.getType() == 769) {
            // 调用扫描设备(按产品ID)
            ret = XlinkAgent.getInstance().scanDeviceByProductId(
                    Constants.Zigbee_PRODUCTID, scanListener);
            Log.i(TAG, "网关扫描1");
        } else {
            // 调用扫描设备(按产品ID)
            ret = XlinkAgent.getInstance().scanDeviceByProductId(
                    Constants.PRODUCTID, scanListener);
        }

        Log.e(TAG, "有" + ret + "个设备");
        // A negative return means the scan call itself failed. Code -10 is only logged, and -4
        // restarts the local service when on Wi-Fi so that a later timer tick can succeed.
        if (ret < 0) {
            isaddok = false;
            switch (ret) {
                case -10:
                    // 手机无网络/wifi环境
                    Log.e(TAG, "手机无网络/wifi环境");
                    break;
                case -4:
                    Log.e(TAG, "未开启局域网服务");
                    if (XlinkUtils.isWifi()) {
                        XlinkAgent.getInstance().start();
                    }
                    break;
                default:
                    Log.e(TAG, "调用扫描失败:" + ret);
                    break;
            }

        } else {
            // Resetting count and posting runnable through mHandler moves that work onto the main
            // thread, where it repeats up to seven times.
            count = 0;
            mHandler.post(runnable);
        }
    }

    /**
     * 扫描设备监听
     */
    private ScanDeviceListener scanListener = new ScanDeviceListener() {

        @Override
        public void onGotDeviceByScan(final XDevice device) {
            // Only the device whose MAC equals the "device-mac" extra given to this activity is
            // handled; other devices are only logged.
            Bundle b = getIntent().getExtras();

            MAC = device.getMacAddress();
            Log.i(TAG, "scanListener扫描到一个设备" + MAC);
            if (MAC.equals(b.getString("device-mac"))) {
                Log.i(TAG, "scanListener添加一个设备" + device.getAccessKey());
                // The device is added to DeviceManage and then read back by MAC, so devices refers
                // to the managed record.
                DeviceManage.getInstance().addDevice(device);
                isaddok = true;
                devices = DeviceManage.getInstance().getDevice(MAC);
                XlinkAgent.getInstance().initDevice(devices.getXDevice());
                //设备种类编号
                devices.setDevicetype(Nextactivity.getType());
                // Version 1 connects with the access key the record already holds. Version 2 with
                // a key above 0 stores that key, connects and subscribes. Version 2 without a key
                // goes through openDevicePassword, and the connection then happens in SUCCEED.
                if (device.getVersion() == 1) {
                    isAuthConnect = true;
                    connectDevice();
                } else if (device.getVersion() == 2) {
                    // 已有accessKey则直接连接，否则先设置密码
                    if (device.getAccessKey() > 0) {
                        Log.i(TAG, "已验证，密码" + device.getAccessKey());
                        devices.setAccessKey(device.getAccessKey());
                        isAuthConnect = true;
                        connectDevice();
                        // 记得要订阅设备
                        XlinkAgent.getInstance().subscribeDevice(device,
                                device.getAccessKey(),
                                new SubscribeDeviceListener() {
                                    @Override
                                    public void onSubscribeDevice(
                                            final XDevice xDevice, final int msgId) {
                                        Log.i(TAG, "订阅成功" + msgId);
                                    }
                                });
                    } else {
                        Log.i(TAG, "未验证，密码");
                        openDevicePassword();
                    }

                }
                // Called for each matching scan result, so the server upload repeats as long as
                // the timer keeps finding the device.
                getdevice(UserName);
            }
        }
    };

    /**
     * Callback type that carries a Device together with the access key set for it.
     */
    public interface FragmentDeviceAuthorizeListener {
        void onSetLocalDeviceAuthorizeCode(Device device, int accessKey);
    }

    /**
     * 用默认密码8888验证设备
     */
    private void openDevicePassword() {
        // Marks that the device is on the password path rather than being connected directly.
        isAuthConnect = false;
        // The returned msgId only says whether the request was sent; the actual outcome arrives in
        // the listener inside setDevicePassword.
        final int msgId = setDevicePassword(8888);

        String tips = "";
        // A negative msgId means the request was not sent. An initialized device gets the
        // verify-failed text, otherwise the initial-password text, each with the code appended,
        // for example "...-4".
        if (msgId < 0) {// 错误
            if (devices.getXDevice().isInit()) {
                tips = getResources().getString(R.string.Verifydevicefailed)
                        + msgId;
            } else {
                tips = getResources().getString(
                        R.string.Settinginitialpasswordfailed)
                        + msgId;
            }
            XlinkUtils.shortTips(tips);
        } else {// 发送成功
            if (devices.getXDevice().isInit()) {
                tips = "认证设备 msgID" + msgId;

            } else {
                tips = "设置初始授权码msgID" + msgId;
            }
        }

    }

    /**
     * 连接设备
     */
    private void connectDevice() {
        // Does nothing while isOnline is true. The actual result arrives later in
        // connectDeviceListener; only an immediate negative return is handled here.
        if (!isOnline) {
            int ret = XlinkAgent.getInstance().connectDevice(devices.getXDevice(),
                    devices.getAccessKey(), connectDeviceListener);

            if (ret < 0) {
                // Any immediate failure first marks the device offline, then the code selects the
                // reaction.
                setDeviceStatus(false);
                switch (ret) {
                    case -6:
                        XlinkUtils.shortTips(getResources().getString(
                                R.string.Devicenotfounds));
                        // Code -6 re-initializes the device in the SDK so that a later attempt can
                        // find it.
                        XlinkAgent.getInstance().initDevice(devices.getXDevice());
                        break;
                    case -4:
                        XlinkUtils.shortTips(getResources().getString(
                                R.string.Sendingdatafailed));
                        // Code -4 restarts the SDK and logs in again with the appId and authKey
                        // stored in preferences, but only when the network is connected.
                        if (XlinkUtils.isConnected()) {// 网络可用时重新启动并登录
                            int loginAppid = SharedPreferencesUtil.queryIntValue(
                                    "appId");
                            String loginAuth = SharedPreferencesUtil.queryValue(
                                    "authKey", "");
                            XlinkAgent.getInstance().start();
                            XlinkAgent.getInstance().login(loginAppid, loginAuth);
                        }
                        break;
                    case -9:
                        XlinkUtils.shortTips(getResources().getString(
                                R.string.InvalidID));
                        break;
                    case -10:
                        XlinkUtils.shortTips(getResources().getString(
                                R.string.Currentnetworkunavailable));
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * APP向设备发送数据，发送成功返回true，未在线时先连接设备
     */
    public boolean sendData(byte[] data, String text, XDevice xdevice) {
        // Returns true only when the device is online and sendPipeData returns a non-negative
        // msgId. While offline it starts a connection and returns false, and data is not kept for
        // a later send.
        boolean isOk = false;
        if (!isOnline) {
            connectDevice();
        } else {
            int ret = XlinkAgent.getInstance().sendPipeData(xdevice, data,
                    pipeListener);
            // A negative ret marks the device offline. Code -6 re-initializes the given xdevice,
            // and the other codes are only logged.
            if (ret < 0) {
                setDeviceStatus(false);
                switch (ret) {
                    case -4:
                        Log.e(TAG, "发送数据失败，手机未连接服务器");
                        break;
                    case -6:
                        Log.e(TAG, "未找到设备");
                        XlinkAgent.getInstance().initDevice(xdevice);
                        break;
                    case -10:
                        Log.e(TAG, "当前网络不可用,发送数据失败");
                        break;
                    default:
                        Log.e(TAG, "发送数据失败，错误码：" + ret);
                        break;
                }
            } else {
                isOk = true;
                // Whether or not text is null only changes the log line; both branches log the
                // payload as UTF-8 and as hex.
                if (text != null) {
                    try {
                        String res = new String(data, "UTF-8");
                        Log.e(TAG, res);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG, "发送数据,msgId:" + ret + " data:(" + text + ")"
                            + XlinkUtils.getHexBinString(data));
                } else {

                    try {
                        String res = new String(data, "UTF-8");
                        Log.e(TAG, res);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG, "发送数据,msgId:" + ret + " data:"
                            + XlinkUtils.getHexBinString(data));
                }
            }
        }
        return isOk;
    }

    /**
     * 连接设备的回调
     */
    private ConnectDeviceListener connectDeviceListener = new ConnectDeviceListener() {

        @Override
        public void onConnectDevice(XDevice xDevice, int result) {

            // Both query payloads are built with "999" on every callback, whatever the result.
            // Type 1041 sends the first, 769 sends the second, and other types send neither.
            String SmartPlug_Get = Json.MibGet_SmartPlug("999");
            byte[] sp_get = SmartPlug_Get.getBytes();
            String ZigbeeGW_Get = ZigbeeGW.MibGet_ZigbeeGW("999");
            byte[] gw_get = ZigbeeGW_Get.getBytes();

            switch (result) {
                // Result 0 is a LAN connection: mark online, update the managed record, send a
                // probe, then send the type's query.
                case 0:// 设备在线-局域网
                    setDeviceStatus(true);
                    DeviceManage.getInstance().updateDevice(xDevice);
                    String tips = getResources().getString(
                            R.string.ControllingdeviceinLAN) + "("
                            + xDevice.getMacAddress() + ")";
                    Log.e(TAG, tips);
                    XlinkAgent.getInstance().sendProbe(xDevice);
                    if (Nextactivity.getType() == 1041) {
                        sendData(sp_get, null, xDevice);
                    }else if (Nextactivity.getType() == 769) {
                        sendData(gw_get, null, xDevice);
                    }
                    break;
                // Result 1 is a cloud connection: same steps as LAN, except that the device is
                // also added to DeviceManage and no probe is sent.
                case 1:// 设备在线-外网
                    setDeviceStatus(true);
                    DeviceManage.getInstance().updateDevice(xDevice);
                    String tips2 = getResources().getString(
                            R.string.Controllingdeviceoverthecloud) + "("
                            + xDevice.getMacAddress() + ")";
                    DeviceManage.getInstance().addDevice(xDevice);
                    if (Nextactivity.getType() == 1041) {
                        sendData(sp_get, null, xDevice);
                    } else if (Nextactivity.getType() == 769) {
                        sendData(gw_get, null, xDevice);
                    }
                    Log.e(TAG, tips2);
                    break;
                // Codes 111, 200, 104 and 110 only mark the device offline; 110 also logs it.
                case 111:
                    setDeviceStatus(false);
                    break;
                case 200:
                    setDeviceStatus(false);
                    break;
                case 104:
                    setDeviceStatus(false);
                    break;
                case 110:
                    setDeviceStatus(false);
                    String msg8 = "设备不在线";
                    Log.e(TAG, msg8);
                    break;
                // Result 102 means authentication failed, so the default-password path is run
                // again.
                case 102:
                    setDeviceStatus(false);
                    openDevicePassword();
                    Log.e(TAG, "Device:" + xDevice.getMacAddress() + "设备认证失败");

                    break;
                default:
                    setDeviceStatus(false);
                    break;
            }
        }
    };

    /**
     * In effect only assigns isOnline. When status is true it also reads
     * devices.getXDevice().isLAN(), so devices must already be set.
     */
    private void setDeviceStatus(boolean status) {
        isOnline = status;
        if (isOnline) {
            if (devices.getXDevice().isLAN()) {
            } else {

            }
        } else {
        }
    }


    // 设置设备密码
    private int setDevicePassword(final int password) {
        Log.i(TAG, "开始验证" + password);
        int ret = XlinkAgent.getInstance().setDeviceAccessKey(
                devices.getXDevice(), password,
                new SetDeviceAccessKeyListener() {
                    @Override
                    public void onSetLocalDeviceAccessKey(XDevice xdevice,
                                                          int code, int msgId) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Log.i("setDevicePassword","开始验证" + code);
                        switch (code) {
                            case 0:// 密码执行成功
                                Log.i(TAG,"成功");
                                SUCCEED(xdevice,password);
                                break;
                            default:// 密码执行失败
                                Log.e(TAG,"失败");
                                fail(code);
                                break;
                        }
                        Log.e(TAG, "设置默认密码" + ":" + code);
                    }
                });
        return ret;
    }

    //验证通过
    private void SUCCEED(XDevice xd,int pwd){

        XlinkUtils.shortTips(getResources().getString(
                R.string.Verifyingdevicesuccessfully));

        devices = new Device(xd);
        devices.setxDevice(xd);
        devices.setAccessKey(pwd);
        devices.setDevicetype(Nextactivity.getType());
        devices.setDevicename(xd.getMacAddress());

        DeviceManage.getInstance().addDevice(devices);

        // 密码设置成功，连接
        Log.i(TAG, "设置密码成功+连接设备");
        connectDevice();

        // 密码校验成功，订阅设备
        XlinkAgent.getInstance().subscribeDevice(xd, pwd,
                new SubscribeDeviceListener() {
                    @Override
                    public void onSubscribeDevice(XDevice xDevice, int msgId) {
                        Log.i(TAG,"订阅成功" + msgId);
                    }
                });
    }


    /**
     * Maps code 2 and code 10 to their messages and any other code to "错误码：" plus the number, then
     * picks the verify or initial-password wording by whether the device is initialized.
     */
    private void fail(int code) {
        String result;
        switch (code) {
            case 2:
                result = "密码错误";
                break;
            case 10:
                result = "设备不在线";
                break;
            default:
                result = "错误码：" + code;
                break;
        }
        String tips = "";
        if (devices.getXDevice().isInit()) {
            tips = "设备认证失败," + result;
        } else {
            tips = "设置初始密码失败,：" + result;
        }
    }

    /**
     * 发送数据的回调
     */
    private SendPipeListener pipeListener = new SendPipeListener() {

        @Override
        public void onSendLocalPipeData(XDevice xDevice, int what, int msgId) {
            // what 0 marks the device online if it was not. 5 reconnects, and 10 and unknown codes
            // mark it offline. -100 is a timeout and is only logged, so isOnline stays unchanged.
            switch (what) {
                case 0:// 发送成功
                    if (!isOnline) {
                        setDeviceStatus(true);
                    }
                    Log.i(TAG, "发送数据,msgId:" + msgId + "成功");
                    break;
                case 5:
                    connectDevice();
                    break;
                case 10:
                    Log.e(TAG, "设备不在线");
                    setDeviceStatus(false);
                    break;
                case -100:
                    Log.i(TAG, "发送数据,msgId:" + msgId + "超时");
                    break;
                default:
                    Log.e(TAG, "控制设备其他错误码:" + what);
                    setDeviceStatus(false);
                    break;
            }
        }
    };

    /**
     * Step counter for runnable; scan resets it to 0 before each post.
     */
    int count = 0;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread even when posted from the timer thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Reposts itself every 800 ms while count stays below 7. After a reset, counts 1 to 6 each
     * repost and count 7 stops, so one chain runs seven times over about 4.8 s. Each successful
     * scan posts another chain, and it does no other work.
     */
    Runnable runnable = new Runnable() {

        public void run() {
            count++;
            if (count < 7) {
                mHandler.postDelayed(runnable, 800);// 每隔0.8秒循环执行run方法
                switch (count) {
                    default:
                        break;
                }
            }
        }
    };


    /**
     * Asynchronous: reads this user's "UserDevices" records. If there are none, it creates one
     * record with all local devices. Otherwise it overwrites each existing record with that same
     * full array.
     */
    public void getdevice(String UserName) {
        HttpAgent2.getInstance().GetDatas("UserDevices", UserName, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i(TAG, "GetDatas1:" + responseString.toString());
                try {

                    JSONObject object = new JSONObject(responseString);
                    // If the response has no "list" array, getJSONArray throws a JSONException,
                    // which is caught, and nothing is uploaded.
                    JSONArray list = object.getJSONArray("list");
                    if (list.length() == 0) {

                        JSONArray tada = new JSONArray();

                        // jsonData is reassigned on every pass, so after the loop it holds the
                        // whole array. With no local devices it keeps its previous static value.
                        for (Device device : DeviceManage.getInstance().getDevices()) {
                            tada.put(DeviceManage.getInstance().savetoDevice(device));
                            jsonData = tada.toString();
                        }
                        Log.i(TAG, "Puttablet:" + jsonData);
                        HttpAgent2.getInstance().Puttablet("UserDevices", jsonData, UserName, new TextHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                Log.i(TAG, "Puttablet:" + responseString.toString());

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                            }
                        });

                    } else {
                        JSONArray tada = new JSONArray();
                        for (Device device : DeviceManage.getInstance().getDevices()) {
                            tada.put(DeviceManage.getInstance().savetoDevice(device));
                            jsonData = tada.toString();

                        }
                        // Example: two server records and three local devices give two Chagedata
                        // calls, each sending all three devices under that record's objectId.
                        int iSize = list.length() ;
                        for (int i1 = 0; i1 < iSize; i1++) {
                            JSONObject jsonObject = list.getJSONObject(i1);
                            String object_id = jsonObject.getString("objectId");
                            Log.i(TAG, "Chagedata:" + jsonData);
                            HttpAgent2.getInstance().Chagedata("UserDevices", object_id, jsonData, UserName, new
                                    TextHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                            Log.i(TAG, "Puttablet:" + responseString.toString());

                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                                        }
                                    });

                        }


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {


            }
        });
    }


    /**
     * Set only by ineven; onDestroy reads it to decide whether to unregister.
     */
    private boolean isRegisterBroadcast = false;
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String mac = intent.getStringExtra("device-mac");
            // Broadcasts are handled only for the matched device. Before any match devices is
            // null, so everything is ignored.
            if (mac != null && devices != null && mac.equals(devices.getMacAddress())) {
                if (action.equals(Constants.BROADCAST_RECVPIPE)) {// 收到数据
                    byte[] data = intent.getByteArrayExtra("data");
                    Log.i(TAG, "收到数据：" + XlinkUtils.getHexBinString(data));
                    // Raw pipe data is only stored and logged here.
                    pipeData = data;
                    if (!isRun) {
                    }
                } else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {// 收到数据
                    byte[] data = intent.getByteArrayExtra("data");
                    String SmartPlug_On = null;
                    try {
                        // The SYNC payload is decoded as UTF-8 only for logging; the raw bytes are
                        // what get stored.
                        SmartPlug_On = new String(data, "UTF-8");
                        Log.i(TAG, "收到SYNC数据：" + SmartPlug_On);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.i(TAG, "收到SYNC数据：" + XlinkUtils.getHexBinString(data));
                    pipeData = data;
                } else if (action.equals(Constants.BROADCAST_DEVICE_CHANGED)) {
                    // App端设备在线与否回调
                    int status = intent.getIntExtra("status", -1);
                    // -1 is also the default when the "status" extra is missing, so that case is
                    // logged as reconnecting. -3 marks the device online and -2 marks it offline.
                    if (status == -1) {
                        Log.i(TAG, "正在重连设备...");
                    } else if (status == -3) {
                        setDeviceStatus(true);
                        Log.i(TAG, "连接设备成功");
                    } else if (status == -2) {
                        setDeviceStatus(false);
                        Log.i(TAG, "连接设备失败");
                    }
                } else if (action.equals(Constants.BROADCAST_DEVICE_SYNC)) {
                } else if (action.equals(Constants.BROADCAST_EXIT)) {
                    finish();
                }
            }
        }
    };

}
