/*
 * Application singleton that starts logging and crash capture, points XlinkAgent at a fixed cloud
 * server, restores the stored app id and auth key, and registers itself as the SDK's network
 * listener before starting and logging in. SDK callbacks are turned into Android broadcasts.
 * Framed pipe packets are reassembled, decoded as JSON and used to raise firmware notifications
 * and record power history per MAC. Data-point updates are copied into the matching Device, and
 * event pushes become notifications or dialogs. Devices live in DeviceManage, which is filled from
 * an HTTP device list; connection, access-key setup and reconnects run through connectDevice and
 * its listener.
 */
package com.evtera;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.brirevel.util.CrashApplication;
import com.calterel.R;
import com.jiongbull.jlog.JLog;
import com.jiongbull.jlog.constant.ZoneOffset;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.fb.push.FeedbackPush;
import com.garbeno.TestFirmwareVersionActivity;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.http.XlinkUtils;
import com.garbeno.manage.DeviceManage;
import com.garbeno.util.Cockroach;
import com.garbeno.util.CrashHandler;
import com.garbeno.util.SharePreferenceUtil;
import com.garbeno.util.SharedPreferencesUtil;
import com.garbeno.util.Time;
import com.garbeno.util.TrafficInfoProvider;
import com.garbeno.util.Utils;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.bean.EventNotify;
import io.xlink.wifi.sdk.listener.ConnectDeviceListener;
import io.xlink.wifi.sdk.listener.SetDeviceAccessKeyListener;
import io.xlink.wifi.sdk.listener.SubscribeDeviceListener;
import io.xlink.wifi.sdk.listener.XlinkNetListener;
import io.xlink.wifi.sdk.util.MyLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.tablemanager.Connector;

public class MyApp extends CrashApplication implements XlinkNetListener {

    public boolean auth;
    /**
     * Loaded from the "appId" and "authKey" preference keys in onCreate. onDisconnect logs back in
     * only when appid is non-zero and authKey is non-empty.
     */
    public int appid;
    public String authKey;
    /**
     * Host and port passed to XlinkAgent.setCMServer in onCreate, before the listener is added and
     * before start or login run.
     */
    private static String Url = "cloud.server.example";
    private static int Port = 23778;
    public static final String LOGCAT = "com.yoosee.service.LOGCAT";
    private Activity currentActivity;
	/**
	 * app, application and instance are all set to this object early in onCreate; getApp and
	 * getInstance return null before that.
	 */
	public static MyApp app;
    public static final int NOTIFICATION_DOWN_ID = 1394959714;
    /**
     * Opened in onCreate under its own file name, separate from the "userInfo" file and the
     * per-MAC files written by initdatajson.
     */
    public static SharedPreferences sharedPreferences;
    private static MyApp application;
    private static MyApp instance;
    private static final String TAG = "MyApp";

    /**
     * Bound to bgThread's looper by initHandler. Until initHandler runs this stays null, so
     * posting to the worker thread earlier throws a NullPointerException.
     */
    private static Handler workHandler = null;
    /**
     * 主线程中的handler
     */
    private static Handler mainHandler = null;
    private static HandlerThread bgThread = null;
    public static final String PREFERENCE_NAME = "_sharedinfo";
    /**
     * Read from the "userInfo" preferences (default ""). It names the user for the device-list
     * request and prefixes the file name used by getSpUtil.
     */
    public String UserName;
    /**
     * Shared "current device" slot. getdevice, SUCCEED, connectDevice and connectDeviceListener
     * overwrite it, and fail reads its XDevice, so its value depends on which of these ran last.
     */
    public Device devicess;
    SQLiteDatabase db;
    private String accessToken;
    private int value = 0;

    public String getAccessToken()
    {
        return accessToken;
    }
	public void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Logs go to the console only (writeToFile false), with timestamps in the UTC+08:00
        // offset.
        JLog.init(this)
                .writeToFile(false)
                .setLogDir(getString(R.string.app_name))
                .setZoneOffset(ZoneOffset.P0800);
        // The handler does no recovery; it only logs the thread and throwable. It posts to the
        // main looper so the logging runs there whichever thread failed.
        Cockroach.install(new Cockroach.ExceptionHandler() {

            // handlerException内部建议手动try{  你的异常处理逻辑  }catch(Throwable e){ } ，以防handlerException内部再次抛出异常，导致循环爆炸...
            @Override
            public void handlerException(final Thread thread, final Throwable throwable) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JLog.d(thread + "\n" + throwable.toString());
                            throwable.printStackTrace();
                        } catch (Throwable e) {
                        }
                    }
                });
            }
        });// 安裝到主线程,捕捉主线程崩溃
        // The static references are set before XlinkAgent is initialised. Listener callbacks and
        // the login call below use getApp(), which must already return this object.
        app = this;
        instance = this;
        application = this;
        auth = false;
        // 创建UncaughtException处理类的实例
        CrashHandler.init(this);
        PgyCrashManager.register(this);
        /**
         * 请在 Application onCreate中调用
         */
        XlinkAgent.init(this);

        XlinkAgent.setCMServer(Url, Port);

        // Registered before start() and login() so that the onStart and onLogin results they
        // produce reach this object.
        XlinkAgent.getInstance().addXlinkListener(this);
        try {
            TrafficInfoProvider.getInstance().datainsert();
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        FeedbackPush.getInstance(this).init(false); // 开启应用内接收推送消息的开关
        // Handlers are created here, before any code in this class can post to them.
        initHandler();
        sharedPreferences = this.getSharedPreferences("XlinkOfficiaDemo", Activity.MODE_PRIVATE);
        // Credentials are read before the login call below, which receives them through
        // getApp().getAppid() and getAuth().
        appid = SharedPreferencesUtil.queryIntValue("appId");
        authKey = SharedPreferencesUtil.queryValue("authKey", "");

        Log.e("MyApp", "1appid:" + appid);

        // Start the local service and log in to the cloud only when the SDK reports that side is
        // not already connected, so a second onCreate path does not restart a live session.
        if (!XlinkAgent.getInstance().isConnectedLocal()) {
            XlinkAgent.getInstance().start();
            Log.i("MyApp", "调用.start()函数");
        }

        if (!XlinkAgent.getInstance().isConnectedOuterNet()) {

            XlinkAgent.getInstance().login(getApp().getAppid(),getApp().getAuth());
        }
        SharedPreferences userSettings = getSharedPreferences("userInfo", MODE_PRIVATE);
        UserName = userSettings.getString("USER_NAME", "");
        JSONArray deviceid2 = new JSONArray();
        // getdevice is asynchronous, so the loop below only initialises the devices already held
        // by DeviceManage now; devices added by the HTTP response are added later from its
        // callback.
        getdevice(UserName);

        for (Device device : DeviceManage.getInstance().getDevices()) {
            MyLog.e(TAG, "init device:" + device.getMacAddress());
            XlinkAgent.getInstance().initDevice(device.getXDevice());
        }

        // If the package lookup fails, versionCode stays 0 and versionName and packageName stay
        // null.
        try {
            PackageInfo pinfo = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            versionCode = pinfo.versionCode;
            versionName = pinfo.versionName;
            packageName = pinfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Opens or creates the LitePal database held in db.
        db = Connector.getDatabase();
        CrashHandler.init(getApplicationContext());
    }


    public static MyApp getInstance() {
        return instance;
    }

    public static MyApp getApp() {
        return application;
    }

    /**
     * Goes through the static instance rather than this, so it works only after onCreate has set
     * instance.
     */
    public String getResourceString(int id)
    {
        return instance.getApplicationContext().getResources().getString(id);
    }

    /**
     * Each call starts a new background HandlerThread and replaces workHandler. mainHandler binds
     * to the looper of the calling thread, which is the main looper when called from onCreate.
     */
    public static void initHandler()
    {
        bgThread = new HandlerThread("Xlink Worker Thread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        bgThread.start();
        workHandler = new Handler(bgThread.getLooper());
        mainHandler = new Handler();
    }


    public static void postToMainThread(Runnable runnable)
    {
        mainHandler.post(runnable);
    }

    /**
     * Front-of-queue wins and ignores delay; otherwise a non-zero delay posts delayed. For
     * example, (r, true, 500) runs r next with no wait, while (r, false, 500) runs r after 500 ms.
     * A null postAtFrontOfQueue throws on unboxing.
     */
    protected static void postToWorkerThread(Runnable runnable, Boolean postAtFrontOfQueue, long delay)
    {
        if (postAtFrontOfQueue)
        {
            workHandler.postAtFrontOfQueue(runnable);
        }
        else
        {
            if (delay!=0)
            {
                workHandler.postDelayed(runnable, delay);
            }
            else
            {
                workHandler.post(runnable);
            }
        }

    }

    public static void postToWorkerThread(Runnable runnable)
    {
        postToWorkerThread(runnable, false, 0);
    }
    protected void postToWorkerThread(Runnable runnable, long delay)
    {
        postToWorkerThread(runnable, false, delay);
    }
    protected void postToWorkerThread(Runnable runnable, Boolean postAtFrontOfQueue)
    {
        postToWorkerThread(runnable, postAtFrontOfQueue, 0);
    }
    /**
     * Requires initHandler to have run; the delay is in milliseconds.
     */
    public static void postToMainThread(Runnable runnable, long delay)
    {

        mainHandler.postDelayed(runnable, delay);

    }





    public void setAppid(int appid) {
        this.appid = appid;
    }
    /**
     * Stores the auth key string, despite the name; getAuth returns the same field.
     */
    public void setAuth(String auth) {
        this.authKey = auth;
    }
    public int getAppid() {
        return appid;
    }
    public String getAuth() {
        return authKey;
    }

    /**
     * Filled from PackageInfo at the end of onCreate.
     */
    public int versionCode;
    public String versionName;
    public String packageName;

    public Activity getCurrentActivity() {
		return currentActivity;
	}
	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

	@Override
	public void onStart(int state) {
        Log.e(TAG, "onStart code" + state);
        this.sendBroad(Constants.BROADCAST_ON_START, state);
	}
	@Override
    public void onLogin(int code) {
        Log.e(TAG, "login code" + code);
        this.sendBroad(Constants.BROADCAST_ON_LOGIN, code);
        if(code==0||code==-2){

        }else{
            if(!XlinkUtils.isConnected())
            {
                XlinkUtils.shortTips(getApp().getString(R.string.Connectiontocloudfailed));
            }

        }
    }

    @Override
    public void onLocalDisconnect(int code) {
        if (code == -2) {
            XlinkAgent.getInstance().start();
        }
    }

    @Override
    public void onDisconnect(int code) {
        if (code == -3&&appid!=0&&!TextUtils.isEmpty(authKey)) {
            HttpAgent2.getInstance().Login(this, 1,"4031002");
        XlinkAgent.getInstance().login(appid, authKey);
        }
    }

    /**
     * start, end and datat are static, so one partial frame is shared by every device and by both
     * pipe callbacks.
     */
    private static String start = null;
    private static String end = null;
    private static byte[] datat=null;
    /**
     * Reassembles framed pipe data. Packets under 5 bytes are ignored. A packet whose first byte
     * reads "10101010" opens a frame and drops its first three bytes. If its last byte reads
     * "11111111" the frame is complete; for a 10-byte packet the payload is bytes 3–8 (6 bytes).
     * Otherwise bytes 3 to the end are kept in datat. A packet without the opening byte is a
     * continuation: all but its last byte are appended to datat.
     */
    private static void getData(String BROAD,Device device,byte[] data,XDevice xdevice) {

        byte[] new_bts;
        if (data.length >= 5) {
            start = XlinkUtils.getBinString(data[0]);
            if (start.equals("10101010")) {
                end = XlinkUtils.getBinString(data[data.length - 1]);
                // datat is cleared only when an opening packet arrives, so each new frame discards
                // any earlier partial frame.
                datat = null;
                if (end.equals("11111111")) {
                    try {
                        new_bts = Arrays.copyOfRange(data, 3, data.length - 1);
                        // The broadcast is sent before parsing, so receivers get the payload even
                        // when it is not JSON. A JSONException from initdatajson is swallowed
                        // here.
                        getApp().sendPipeBroad(BROAD, device, new_bts);
                        Activeupdate(xdevice.getMacAddress(), new_bts, xdevice);
                        initdatajson(new_bts, device.getMacAddress());
                    } catch (UnsupportedEncodingException e) {
                    } catch (JSONException e) {
                    }
                } else {
                    // Example: an 8-byte opening packet without the closing byte keeps 5 bytes
                    // here. A following 6-byte continuation adds its first 5 bytes, giving a
                    // 10-byte payload.
                    datat = Arrays.copyOfRange(data, 3, data.length);
                }
            } else {
                try {
                    // If no opening packet has been stored, datat is null, combineTowBytes returns
                    // null, and the broadcast goes out without a "data" extra.
                    new_bts = getApp().combineTowBytes(datat, Arrays.copyOfRange(data, 0, data.length - 1));
                    getApp().sendPipeBroad(BROAD, device, new_bts);
                    // The status parsing below reads the joined payload, as the broadcast does.
                    if (new_bts != null) {
                        Activeupdate(xdevice.getMacAddress(), new_bts, xdevice);
                        initdatajson(new_bts, device.getMacAddress());
                    }

                } catch (UnsupportedEncodingException e) {
                } catch (JSONException e) {
                }
            }
        }
    }
    @Override
    public void onRecvPipeData(XDevice xDevice, byte bytes, byte[] data) {
        final Device device = DeviceManage.getInstance().getDevice(xDevice.getMacAddress());
        if (device == null) {
        } else {
            getData(Constants.BROADCAST_RECVPIPE,device,data,xDevice);
        }
    }
	@Override
	public void onRecvPipeSyncData(XDevice xDevice, byte arg1, byte[] data) {
		final Device device=DeviceManage.getInstance().getDevice(xDevice.getMacAddress());
		if(device == null){
		} else {
		    getData(Constants.BROADCAST_RECVPIPE_SYNC,device,data,xDevice);
		}
	}



    /**
     * 将两个字节数组合并，出错时返回null
     */
    public byte[] combineTowBytes(byte[] bytes1, byte[] bytes2) {
        // Example: joining 5 bytes and 4 bytes gives a 9-byte array with bytes1 first. A null
        // argument makes arraycopy throw, and the catch turns that into null.
        byte[] bs;
        try {
            bs = new byte[bytes1.length + bytes2.length];

            System.arraycopy(bytes1, 0, bs, 0, bytes1.length);
            System.arraycopy(bytes2, 0, bs, bytes1.length, bytes2.length);
        }catch (Exception e)
        {
            bs = null;

        }

        return bs;
    }

    /**
     * The value travels in the "status" extra under the given action.
     */
    public void sendBroad(String Constant, int data) {
        Intent intent = new Intent(Constant);
        intent.putExtra("status", data);
        this.sendBroadcast(intent);
    }

    /**
     * The first argument is the extra key and the second is the action, the reverse of the other
     * overloads.
     */
    public void sendBroad(String Constant, String CONSTANT, int data) {
        Intent intent = new Intent(CONSTANT);
        intent.putExtra(Constant, data);
        this.sendBroadcast(intent);
    }

    /**
     * "username" is added only when data is non-null; receivers must allow for it being absent.
     */
    public void sendBroad(String Constant, int status, String data) {
        Intent intent = new Intent(Constant);
        intent.putExtra("status", status);
        if (data != null)
            intent.putExtra("username", data);
        this.sendBroadcast(intent);
    }

    /**
     * "device-mac" is always set; "data" is added only for a non-null payload.
     */
    public void sendPipeBroad(String Constant, Device device, byte[] data) {
        Intent intent = new Intent(Constant);
        intent.putExtra("device-mac", device.getMacAddress());
        if (data != null)
            intent.putExtra("data", data);
        this.sendBroadcast(intent);
    }

    @Override
    public void onDeviceStateChanged(XDevice xDevice, int status) {
        MyLog.e(TAG, "onDeviceStateChanged::" + xDevice.getMacAddress()
                + " state:" + status);
        final Device device = DeviceManage.getInstance().getDevice(xDevice.getMacAddress());
        if (device == null) {
        } else {
            device.setxDevice(xDevice);
            Intent intent = new Intent(Constants.BROADCAST_DEVICE_CHANGED);
            intent.putExtra("device-mac", device.getMacAddress());
            intent.putExtra("status", status);
            getApp().sendBroadcast(intent);
        }
    }

    @Override
    public void onDataPointUpdate(XDevice xDevice, int key, Object value, int serialId, int type) {
        final Device device = DeviceManage.getInstance().getDevice(xDevice.getMacAddress());
        if (device == null) {
            MyLog.e(TAG, "device == null point:" + xDevice.getMacAddress() + " key: " + key + " value:" + value);
        } else {
            MyLog.e(TAG, "设备:" + xDevice.getMacAddress() + "端点 key: " + key + " value:" + value);

            Intent intent = new Intent(Constants.BROADCAST_DEVICE_SYNC);
            intent.putExtra("type", type);
            intent.putExtra("key", key);

            if (device.getXDevice().getProductId().equals(Constants.PRODUCTID)) {

                switch (key) {
                    case 1:
                        device.setSwitch_((boolean) value);
                        break;
                    case 4:
                        device.setWind((byte) value);
                        break;
                    case 5:
                        device.setTh((short) value);
                        break;
                }
                DeviceManage.getInstance().updateNoSaveDevice(device);
            }

            intent.putExtra("device-mac", device.getMacAddress());
            switch (type) {
                case 1:
                    intent.putExtra("data", (boolean) value);
                    break;
                case 2:
                    intent.putExtra("data", (byte) value);
                    break;
                case 3:
                    intent.putExtra("data", (short) value);
                    break;
                case 4:
                    intent.putExtra("data", (int) value);
                    break;
            }
            getApp().sendBroadcast(intent);
        }
    }
    /**
     * Decodes the payload as UTF-8 JSON. Only CID 30012 with PL flag "2.1.1.4.6" true raises the
     * firmware notification and the BROADCAST_UPDEVICE broadcast. A missing key throws
     * JSONException, which is swallowed, so nothing is shown.
     */
    private static void Activeupdate(String Mac, byte[] data,XDevice xdevice) {
        String datar = null;
        try {
            datar = new String(data, "UTF-8");
            JLog.json(datar);
            JSONObject json = new JSONObject(datar);
            JSONObject PLjson = json.getJSONObject("PL");
            int CID = json.getInt("CID");
            if (CID == 30012) {
                boolean update = PLjson.getBoolean("2.1.1.4.6");
                int Type = PLjson.getInt("type");
                String softwareVer = PLjson.getString("softwareVer");
                if (update) {
                    Device device = DeviceManage.getInstance().getDevice(Mac);
                    // Type is passed both as the notification ID and as the Type extra, with the
                    // device name prefixed to the title.
                    ShowCreateInform(device.getDevicename()+ getApp().getString(R.string.Newfirmwarefound), getApp().getString(R.string.CurrentversionNo) + softwareVer, Type, Mac, Type, softwareVer,xdevice);
                    Intent intent = new Intent(Constants.BROADCAST_UPDEVICE);
                    intent.putExtra("status", 0);
                    intent.putExtra("device-type", "" + Type);
                    intent.putExtra("device-softwareVer", "" + softwareVer);
                    intent.putExtra("device-mac", Mac);
                    getApp().sendBroadcast(intent);

                }
            }
        } catch (UnsupportedEncodingException e) {
        } catch (JSONException e) {
        }

    }
    /**
     * ID is used as the notification id, and callers pass the device Type. Two devices of the same
     * type therefore replace each other's notification. ID is also the PendingIntent's request code,
     * so each notification keeps its own extras.
     */
    public static void ShowCreateInform(String Held, String Content, int ID, String MAC, int Type, String softwareVer,XDevice xdevice) {

        // The tapped notification opens TestFirmwareVersionActivity with "more" set to 2 plus the
        // version, MAC and type the activity needs.
        Intent intent = new Intent(application, TestFirmwareVersionActivity.class);
        intent.putExtra("more",2);
        intent.putExtra("softwareVerr",softwareVer);
        intent.putExtra("Mac",xdevice.getMacAddress());
        intent.putExtra("Type",Type);
        // FLAG_UPDATE_CURRENT makes a pending intent with the same request code take the newest
        // extras instead of keeping the old ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(application, ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification(R.drawable.gwsw, Held, System.currentTimeMillis());
        notification.setLatestEventInfo(application, Held, Content, pendingIntent);
        notification.defaults |= Notification.DEFAULT_SOUND; // 使用默认声音
        notification.defaults |= Notification.DEFAULT_VIBRATE; // 使用默认震动
        notification.vibrate = new long[]{100, 200, 100, 300}; // 定义震动震动时间依次为关／开／关／开
        notification.defaults |= Notification.DEFAULT_LIGHTS; // 使用默认闪光
        // Tapping the notification removes it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager nManager = (NotificationManager) getApp().getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.notify(ID, notification);
    }
    /**
     * Appends power history to a preferences file named after the device MAC. Each entry is keyed
     * by the current time from Time.dateToLong and holds "poweron"/"poweroff" or
     * "usbpoweron"/"usbpoweroff". Only CID 30012 is recorded. A missing "PL" object throws to the
     * caller, which swallows it.
     */
    protected static void initdatajson(byte[] data, String mac) throws JSONException, UnsupportedEncodingException {
        String datar = new String(data, "UTF-8");
        SharedPreferences sharedPreferences = getApp().getSharedPreferences(mac, Context.MODE_APPEND);
        JSONObject json;
        json = new JSONObject(datar);
        int CID = json.getInt("CID");
        Map<String, ?> allContent = sharedPreferences.getAll();
        for (Map.Entry<String, ?> entry : allContent.entrySet()) {
            String s = entry.getKey() + entry.getValue();

        }
        if (CID == 30012) {

            JSONObject PLjson = json.getJSONObject("PL");
            // Each flag has its own try block, so a missing "2.1.1.4.1" does not stop the USB flag
            // from being recorded, and the reverse also holds.
            try {

                if (PLjson.getBoolean("2.1.1.4.1")) {
                    Date date = new Date();
                    String time = String.valueOf(Time.dateToLong(date));
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(time, "poweron");
                    editor.commit();
                } else {
                    Date date = new Date();
                    String time = String.valueOf(Time.dateToLong(date));
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(time, "poweroff");
                    editor.commit();
                }
            } catch (Exception e) {

            }
            try {
                boolean test = PLjson.getBoolean("2.1.1.4.5");
                if (PLjson.getBoolean("2.1.1.4.5")) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    Date date = new Date();
                    String time = String.valueOf(Time.dateToLong(date));
                    editor.putString(time, "usbpoweron");
                    editor.commit();
                } else {
                    Date date = new Date();
                    String time = String.valueOf(Time.dateToLong(date));
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(time, "usbpoweroff");
                    editor.commit();
                }
            } catch (Exception e) {

            }


        }

    }
    /**
     * Expects {"list":[{"Devices":"..."}]}, where Devices is a string holding a JSON array that is
     * parsed a second time. Each entry supplies "device", "protocol", "devicetype" and
     * "devicename". A failed request is ignored.
     */
    public void getdevice(String UserName) {
        HttpAgent2.getInstance().GetDatas("UserDevices", UserName, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2,Throwable arg3) {


            }
            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                Log.i(TAG, "GetDatas:" + arg2.toString());
                try {
                    JSONObject object = new JSONObject(arg2);
                    JSONArray list = object.getJSONArray("list");
                    int iSize = list.length();
                    for (int i1 = 0; i1 < iSize; i1++) {
                        JSONObject jsonObj = list.getJSONObject(i1);
                        String devicece = jsonObj.getString("Devices");
                        JSONArray Devices = new JSONArray(devicece);
                        int iDevices = Devices.length();
                        for (int j = 0; j < iDevices; j++) {
                            JSONObject jsonDevices = Devices.getJSONObject(j);
                            JSONObject devices = jsonDevices.getJSONObject("device");
                            int protocol = jsonDevices.getInt("protocol");
                            // Rebuilds the {device, protocol} object that XlinkAgent.JsonToDevice
                            // converts into an XDevice.
                            JSONObject obj = new JSONObject();
                            obj.put("device",devices);
                            obj.put("protocol",protocol);
                            XDevice dev = XlinkAgent.JsonToDevice(obj);
                            // If the lookup fails or returns null, the exception is swallowed and
                            // the name and type are not applied on this pass; the device is still
                            // added below.
                            try {
                                devicess = DeviceManage.getInstance().getDevice(dev.getMacAddress());
                                devicess.setDevicetype(jsonDevices.getInt("devicetype"));
                                devicess.setDevicename(jsonDevices.getString("devicename"));
                            } catch (Exception e) {
                            }
                            DeviceManage.getInstance().addDevice(dev);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

    }




    /**
     * Tries the fixed access key 8888; any exception is swallowed.
     */
    public void openDevicePassword(XDevice device){
        Log.i(TAG, "开始验证");
        try {
            setDevicePassword(8888,device);

        } catch (Exception e) {
        }
    }

    /**
     * Event 0 registers the device with this key. Event 5 subscribes with the same key and
     * registers it on success. Every other event goes to fail. The returned value is the SDK's
     * immediate result, not the later event.
     */
    private int setDevicePassword(final int AccessKey,XDevice Device) {

        int ret = XlinkAgent.getInstance().setDeviceAccessKey(Device, AccessKey, new SetDeviceAccessKeyListener() {

            @Override
            public void onSetLocalDeviceAccessKey(XDevice xDevice, int event, int serialId) {
                // 清除对话框
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                switch (event) {
                    case 0:
                        SUCCEED(xDevice,AccessKey);
                        break;
                    case 5:
                        XlinkAgent.getInstance().subscribeDevice(xDevice, AccessKey, new SubscribeDeviceListener() {
                            @Override
                            public void onSubscribeDevice(XDevice xDevice, int event) {
                                switch (event) {
                                    case 0:
                                        SUCCEED(xDevice,AccessKey);
                                        break;
                                    default:
                                        fail(event);
                                        break;
                                }
                            }
                        });
                        break;
                    default:
                                fail(event);
                        break;
                }
                Log.e(TAG,"设置默认密码:"+event);
            }
        });
        return ret;
    }

    private Dialog progressDialog;

    /**
     * Builds a new Device named after its MAC, stores the access key, adds it to DeviceManage and
     * then connects. connectDevice looks the device up again, so the addDevice call must come
     * first.
     */
    private void SUCCEED(XDevice xDevice,int Accesskey){
        Log.i("SUCCEED",""+xDevice.getMacAddress());
        Log.i("MyApp","O1K");
        devicess = new Device(xDevice);
        Log.i("MyApp","O1K");
        devicess.setAccessKey(Accesskey);
        Log.i("MyApp","OK2");
        devicess.setxDevice(xDevice);
        Log.i("MyApp","OK3");
        devicess.setDevicename(xDevice.getMacAddress());
        Log.i("MyApp","OK3");
        DeviceManage.getInstance().addDevice(devicess);
        Log.i("MyApp","OK4");
        connectDevice(xDevice);
    }
    private void fail(int Event){

        String sb;
        switch (Event) {
            case 2:
                sb = "密码错误";
                break;
            case 10:
                sb = "设备不在线";
                break;
            default:
                sb = "错误码：" + Event;
                break;
        }
        if (devicess.getXDevice().isInit()) {
            sb =  "设备认证失败," + sb;
        } else {
            sb =  "设置初始密码失败,：" + sb;
        }

    }

    /**
     * Uses the XDevice and access key held by DeviceManage for this MAC, not the argument itself.
     * On -6 the device is re-initialised. On -4 the SDK is restarted and logged in again with
     * credentials re-read from preferences, but only when XlinkUtils.isConnected() is true. Other
     * negative results are ignored.
     */
    public void connectDevice(final XDevice device) {

        devicess = DeviceManage.getInstance().getDevice(device.getMacAddress());
        Log.i("MyApp","connectDevice重连中");
        int ret = XlinkAgent.getInstance().connectDevice(devicess.getXDevice(), devicess.getAccessKey(), connectDeviceListener);
        Log.i("MyApp",ret+"connectDevice重连中");
        if (ret < 0) {
            switch (ret) {
                case -6: {
                    XlinkAgent.getInstance().initDevice(devicess.getXDevice());
                }
                break;
                case -4: {
                    if (XlinkUtils.isConnected()) {
                        int appid = SharedPreferencesUtil.queryIntValue("appId");
                        String authKey = SharedPreferencesUtil.queryValue("authKey", "");

                        Log.i("MyApp", "appid:" + appid);
                        XlinkAgent.getInstance().start();
                        XlinkAgent.getInstance().login(appid, authKey);
                    }
                }
                break;
            }
        }

    }

    /**
     * Events 0 and 1 mark the device online and refresh it; 0 also sends a probe and 1 also
     * re-adds it. Event 102 marks it offline and retries setting the access key, which leads back
     * to connectDevice on success. Every other event marks it offline.
     */
    private ConnectDeviceListener connectDeviceListener = new ConnectDeviceListener() {
        @Override
        public void onConnectDevice(XDevice xDevice, int event) {
            devicess = DeviceManage.getInstance().getDevice(xDevice.getMacAddress());

            switch (event) {
                case 0:
                    DeviceManage.getInstance().updateDevice(xDevice);
                    String strs = "正在局域网控制设备("+ xDevice.getMacAddress()+")";
                    Log.e(TAG, strs);
                    XlinkAgent.getInstance().sendProbe(xDevice);
                    devicess.setDevicestate(true);
                    break;
                case 1:
                    devicess.setDevicestate(true);
                    DeviceManage.getInstance().updateDevice(xDevice);
                    String s = "正在通过云端控制设备(" + xDevice.getMacAddress() + ")";
                    DeviceManage.getInstance().addDevice(xDevice);
                    break;
                case 102: {
                    devicess.setDevicestate(false);
                    openDevicePassword(devicess.getXDevice());
                    }
                    break;
                case 104:
                    devicess.setDevicestate(false);
                    break;
                case 110:
                    devicess.setDevicestate(false);
                    Log.e(TAG, "设备不在线" +xDevice.getMacAddress());
                    break;
                case 111:
                    devicess.setDevicestate(false);
                    break;
                case 200:
                    devicess.setDevicestate(false);
                    break;
                default: {
                    devicess.setDevicestate(false);
                }
                break;
            }

        }
    };

    /**
     * Created once under UserName + "_sharedinfo"; for user "u1" the file is "u1_sharedinfo".
     * Later changes to UserName do not switch files. The method is synchronized so two threads
     * cannot create two instances.
     */
    public synchronized SharePreferenceUtil getSpUtil() {
        if (mSpUtil == null) {
            String currentId = UserName;
            String sharedName = currentId + PREFERENCE_NAME;
            mSpUtil = new SharePreferenceUtil(this,sharedName);
        }
        return mSpUtil;
    }

    SharePreferenceUtil mSpUtil;

    /**
     * Collects device ids in DeviceManage's order.
     */
    private JSONArray getdeviceid() {
        JSONArray deviceid = new JSONArray();
        ArrayList<Device> device = DeviceManage.getInstance().getDevices();
        for (int i = 0; i < device.size(); i++) {
            deviceid.put(device.get(i).getDeviceId());
        }
        return deviceid;
    }


    @Override
    public void onEventNotify(EventNotify eventNotify) {
        sendBroad("EventNotify",2);
        byte[] new_bts;
        try {
            new_bts = Arrays.copyOfRange(eventNotify.notifyData, 2, eventNotify.notifyData.length);
            String datar = new String(new_bts, "UTF-8");
            String str = "EventNotify{" + "notyfyFlags=" + eventNotify.notyfyFlags + ", formId=" + eventNotify.formId + ", messageId="
                    + eventNotify.messageId + ", messageType=" + eventNotify.messageType + ", notifyData=" + datar +  '}';
            int id = eventNotify.formId;
            JLog.e("消息推送:"+str);
            JLog.json(datar);
            try {
                JSONObject object = new JSONObject(datar);
                String invite_code =object.getString("invite_code");
                String device_id =object.getString("device_id");
                String type =object.getString("type");
                Utils.showNotification(this,invite_code,device_id,eventNotify.messageId);
            }catch (Exception e){
            }
            try {


                JSONObject object = new JSONObject(datar);
                String value =object.getString("value");
                JSONObject valuer = new JSONObject(value);
                JSONObject notification = valuer.getJSONObject("notification");
                String loc_key = notification.getString("body_loc_key");
                JSONArray loc_args = notification.getJSONArray("body_loc_args");
                // body_loc_args[0] is used as the time text, and the sound defaults to
                // "message.mp3" when absent.
                String timer = loc_args.getString(0);
                String name = notification.getString("title");
                String zigbeeMac="";
                try {
                    zigbeeMac = valuer.getString("zigbeeMac");
                }catch (Exception e){
                }
                String sound = "message.mp3";
                try {
                     sound = notification.getString("sound");
                }catch (Exception e){
                }
                // Type 1042 always becomes a system notification. Other types become a
                // notification only when the app is in the background, and a dialog otherwise. In
                // each case the device is matched by deviceId against formId.
                int type = Utils.Gettype(loc_key);
                if (type == 1042) {
                    JLog.i("消息推送"+type);
                    ArrayList<Device> device = DeviceManage.getInstance().getDevices();
                        for (int i = 0; i < device.size(); i++) {
                            if (device.get(i).getDeviceId()==id) {
                                Utils.CreateInform(this, name, timer + "  " + Utils.Alarm(this, Utils.GetAlarm(loc_key), type), eventNotify.messageId, name, type, device.get(i).getMacAddress(),zigbeeMac, sound);
                        }
                    }
                } else {
                    JLog.i("消息推送"+type);
                    if(Utils.isApplicationBroughtToBackground(this))
                    {
                        ArrayList<Device> device = DeviceManage.getInstance().getDevices();
                        for (int i = 0; i < device.size(); i++) {
                            if (device.get(i).getDeviceId() == id) {
                                Utils.CreateInform(this, name, timer + "  " + Utils.Alarm(this, Utils.GetAlarm(loc_key), type), eventNotify.messageId, name, type, device.get(i).getMacAddress(),zigbeeMac,sound);
                            }
                        }
                    }else
                    {
                        ArrayList<Device> device = DeviceManage.getInstance().getDevices();
                        for (int i = 0; i < device.size(); i++) {
                            if (device.get(i).getDeviceId()==eventNotify.formId) {
                                Utils.ShowDialog(name,Utils.Alarm(this,Utils.GetAlarm(loc_key),type),type,timer,device.get(i).getMacAddress(),device.get(i).getDevicename(),zigbeeMac,loc_key,sound);
                            }
                        }
                    }

                }
             }catch (Exception E){
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


}
