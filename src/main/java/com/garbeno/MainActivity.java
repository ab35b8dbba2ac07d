/*
 * Runs the app's main tabbed screen, along with the device-networking and message-sync loops that
 * the tabs rely on. onCreate wires the views, starts the Xlink SDK and its cloud login, and
 * registers mBroadcastReceiver. It also starts a Timer whose three-second ticks reach mHandler,
 * which pages server messages through getMessage into the LitePal MessageModle table;
 * isRefreshMessage keeps only one fetch chain active at a time. onResume starts a UDP listener, a
 * discovery broadcast thread and the offline/online polling threads, whose loop flags are cleared
 * again by onPause and onDestroy. Device control runs from connectDevice through
 * connectDeviceListener and sendData to pipeListener, all sharing the current devices entry and
 * the isOnline flag that setDeviceStatus sets, while setTab shows one of five lazily created
 * fragments and rebinds the title bar and add button for it.
 */
package com.garbeno;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.calterel.R;
import com.flyco.animation.BaseAnimatorSet;
import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jiongbull.jlog.JLog;
import com.jwkj.activity.AddContactActivity;
import com.jwkj.activity.RadarAddFirstActivity;
import com.jwkj.data.DataManager;
import com.jwkj.entity.Account;
import com.jwkj.fragment.ContactFrag;
import com.jwkj.global.AccountPersist;
import com.loopj.android.http.TextHttpResponseHandler;
import com.p2p.core.network.GetAccountInfoResult;
import com.p2p.core.network.NetManager;
import com.pgyersdk.feedback.PgyFeedbackShakeManager;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.brirevel.network.Alarms;
import com.brirevel.network.DeviceList;
import com.brirevel.network.GetLocalMac;
import com.brirevel.network.OffLineDevice;
import com.brirevel.network.Phone;
import com.brirevel.network.TCPSocketConnect_a;
import com.brirevel.network.TDO;
import com.brirevel.network.UDPSocketCallback;
import com.brirevel.network.UDPSocketConnect;
import com.brirevel.network.WIFIAdmin;
import com.brirevel.util.BufferAnalysis;
import com.brirevel.util.CrashApplication;
import com.garbeno.adalink.GatewaySceneActivity;
import com.garbeno.back.MyCallInterface;
import com.garbeno.bean.Device;
import com.garbeno.fragment.AddressFragment;
import com.garbeno.fragment.AlsertsFrag;
import com.garbeno.fragment.FrdFragment;
import com.garbeno.fragment.SettingFragment;
import com.garbeno.global.NpcCommon;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.Json;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.DeviceManage;
import com.garbeno.modle.MessageModle;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.CrashHandler;
import com.garbeno.util.SharedPreferencesUtil;
import com.garbeno.util.T;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Time;
import com.garbeno.util.Utils;
import com.garbeno.view.btn.SmoothCheckBox;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.dialog.DialogTips;
import com.garbeno.view.pop.ActionItem;
import com.garbeno.view.pop.TitlePopup;
import com.evtera.CloseActivityClass;
import com.evtera.HeimanServer;
import com.evtera.MyApp;
import com.evtera.RegistrationIntentService;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ConnectDeviceListener;
import io.xlink.wifi.sdk.listener.SendPipeListener;
import io.xlink.wifi.sdk.listener.SetDeviceAccessKeyListener;
import io.xlink.wifi.sdk.listener.SubscribeDeviceListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 主界面，承载各个 fragment
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, MyCallInterface, UDPSocketCallback {
    private static final String TAG = "MainActivity";
    /**
     * Static handle to the running activity, assigned in onCreate after the SDK start so other
     * classes can reach this screen without a reference being passed in.
     */
    public static MainActivity instance = null;
    public static boolean isForeground = false;
    /**
     * Copied from the launching intent's "isConnectApWifi" extra in onCreate; false when the extra
     * is absent.
     */
    public static boolean isConnectApWifi = false;
    /**
     * Static context set to this activity in onCreate; the broadcast receiver, the AsyncTasks, the
     * update dialog and the popup click handlers all use it, so they assume onCreate has already
     * run.
     */
    public static Context mContext;
    /**
     * The Device that connect and send callbacks most recently looked up by MAC through
     * DeviceManage; connectDevice, sendData, the listeners and setDeviceStatus all read and
     * overwrite this one shared slot, so it always refers to the last device touched, not to a
     * fixed one.
     */
    public Device devices;
    /**
     * Starts true and is set to false when openDevicePassword begins access-key authentication.
     */
    public boolean isAuthConnect = true;
    public static boolean isAuthConnctDevice;
    /**
     * Double-tap state shared by every title-bar click listener that setTab installs: true means
     * the next tap counts as a first tap, and false means a first tap happened less than
     * DOUBLE_CLICK_TIME ago.
     */
    private boolean waitDouble = true;
    /**
     * Double-tap window in milliseconds; the helper thread started on a first tap sleeps this long
     * before it reopens waitDouble.
     */
    private static final int DOUBLE_CLICK_TIME = 350;
    /**
     * Both flags are set true by regFilter; onDestroy reads only isRegisterBroadcast to decide
     * whether to unregister the receiver.
     */
    boolean isRegFilter = false, isApEnter = false;
    TCPSocketConnect_a connect;
    Socket mSocket;
    /**
     * UDP socket wrapper built fresh in every onResume, listening for device announcements that
     * reach udp_receive and sending discovery packets; onPause and onDestroy stop it.
     */
    private UDPSocketConnect udp;
    /**
     * Loop condition for sendBroadcast; onResume sets it true just before starting SendThread, and
     * onPause/onDestroy set it false so the loop ends after its current three-second sleep.
     */
    private boolean sendflag = true;
    /**
     * Handle of the discovery thread; null means none is running, and onResume only starts a new
     * one in that case, which is why onPause resets it to null.
     */
    private Thread sersend;
    WIFIAdmin wifiAdmin;
    private Thread beatheart;
    private boolean beatflag = true;
    /**
     * Loop condition for GameThread, set true when onResume starts that thread and false only in
     * onDestroy, so offline polling keeps running while the activity is paused.
     */
    private boolean ledflag = true;
    /**
     * GameThread handle; onResume starts the thread only while this is null, and only onDestroy
     * clears it.
     */
    private GameThread getoff;
    /**
     * MAC addresses heard over UDP, filled by addMac from udp_receive on the socket thread while
     * getMac may read it on another thread, hence the concurrent map; being static, it outlives
     * any one activity instance.
     */
    public static ConcurrentHashMap<String, String> deviceMap = new ConcurrentHashMap<String, String>();
    private BaseAnimatorSet bas_in;
    private BaseAnimatorSet bas_out;
    private boolean[] controlFlag = new boolean[100];
    private int[] errornum = new int[100];
    /**
     * Link state of the controlled device, written only by setDeviceStatus; while false, sendData
     * reconnects instead of sending and connectDevice issues a connect, and while true,
     * connectDevice does nothing.
     */
    private boolean isOnline;
    /**
     * Device list read from the Alarms provider, loaded in onResume and rebuilt every six seconds
     * by GameThread, which also appends the online devices to it before sending a seek command for
     * each entry.
     */
    private ArrayList<OffLineDevice> mofflineList = new ArrayList<OffLineDevice>();
    private OnlineText exercisethread;
    /**
     * Checked once by OnlineText before its single pass; onResume sets it true when starting that
     * thread and onDestroy sets it false.
     */
    private Boolean onlineflag = true;
    /**
     * Scratch list reused by getMac on every call, so callers receive this same instance and see
     * it rewritten on the next call.
     */
    private ArrayList<String> macList = new ArrayList<String>();
    /**
     * Edit mode of the alerts tab: true shows the delete bar in place of the main layout. tx_edit
     * toggles it, and the "isdeleteback" broadcast resets it to false.
     */
    public boolean isdelete = false;
    /**
     * Flipped on every change of the select-all checkbox, rather than being set from the box's
     * checked value, then announced through the "isckdelete" broadcast.
     */
    public boolean isckdelete = false;
    /**
     * Request code handed to the Play Services error dialog so its result can be matched to this
     * check.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final int GET_MESSAGE = 5;
    private AlertDialog dialog_update;
    private TextView Tabtle;
    private Thread updateRefreshMessage = null;
    /**
     * Gate read by the thread that gethttpMessageModle starts: the timer is scheduled only while
     * this is true, and onStop sets it false before cancelling the timer.
     */
    private boolean isRefreshMessageThread = true;
    /**
     * Timer driving the message poll; onStop cancels it and sets it to null, and every call to
     * gethttpMessageModle replaces it with a new one.
     */
    private Timer timethread = null;
    /**
     * Task body that only posts what=5 to mHandler, so the poll logic and its SharedPreferences
     * and database reads run on the main thread instead of the Timer thread; the Timer never
     * schedules this instance itself but calls run on it from a fresh wrapper each time.
     */
    TimerTask tack = new TimerTask() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(5);
        }
    };
    /**
     * Main-thread handler for the message poll: what=5 is a timer tick that may start a fetch
     * chain, and what=2 asks for the next page of a chain already running.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 5: {

                    // The "startmain" entry in the "main" preferences stays "false" until a fetch
                    // returns an empty list, at which point getMessage writes "true"; it chooses
                    // between the large first-sync page size and the small routine one.
                    SharedPreferences sp = getSharedPreferences("main",
                            Context.MODE_PRIVATE);
                    String startmain = sp.getString("startmain", "false");
                    if (startmain.equals("false")) {//是否第一次获取信息显示
                        // isRefreshMessage keeps a single fetch chain in flight: a tick starts a
                        // chain only while it is true and clears it at once. The chain reopens it
                        // when it ends on an empty list, a failure, a JSON error or a record whose
                        // create_date matches the stored newest one.
                        if (isRefreshMessage) {
                            JLog.i("第一次运行获取函数");
                            // First sync asks for up to 3000 records starting at offset 0;
                            // getMessage then advances the offset by the page size after each
                            // page.
                            MAX_Refresh = 3000;
                            MAX_LIMIT = 0;
                            // Newest create_date already stored locally. It goes to the server
                            // with the request and is also compared with each returned record, so
                            // parsing stops where already stored messages begin.
                            String Create_date = DataSupport
                                    .select("create_date", "date")
                                    .max(MessageModle.class, "create_date",
                                            String.class);//获先查询最近的时间
                            // An empty table gives no date, so a fixed early timestamp string is
                            // used in its place; the first sync then reads through to the end of
                            // the list, because no returned record can match a stored date.
                            if (Create_date == null || Create_date.equals("")) {//如果没有时间设定时间
                                Create_date = "2014-10-09T08:15:40.843Z";
                            }
                            getMessage(Create_date, true);//存数据 false 不是开机存放数据
                            isRefreshMessage = false;
                        }
                    } else {
                        if (isRefreshMessage) {
                            // Routine polls start with a page of 100 records from offset 0; after
                            // a successful page the size drops to 30.
                            MAX_Refresh = 100;
                            MAX_LIMIT = 0;
                            String Create_date = DataSupport
                                    .select("create_date", "date")
                                    .max(MessageModle.class, "create_date",
                                            String.class);
                            if (Create_date == null || Create_date.equals("")) {
                                Create_date = "2014-10-09T08:15:40.843Z";
                            }
                            getMessage(Create_date, false);//存数据 false 不是开机存放数据
                            isRefreshMessage = false;
                        }
                    }
                    break;
                }
                // Posted by the parsing thread in getMessage after a full page without overlap;
                // MAX_LIMIT and MAX_Refresh were already advanced in onSuccess, so this call
                // fetches the next page with the same Create_date and mode.
                case 2: {
                    String Create_date = msg.getData().getString(
                            "Create_date");
                    boolean isstartmains = msg.getData().getBoolean(
                            "isstartmain");
                    getMessage(Create_date, isstartmains);//存数据 false 不是开机存放数据
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Offset and page size sent with each GetMessagesID request. Routine example: offset 0 and
     * size 100, then after a successful page offset 100 and size 30, then offset 130 and size 30,
     * and so on until the chain ends.
     */
    int MAX_LIMIT = 0;
    int MAX_Refresh = 100;
    /**
     * One fetch chain at a time: true lets the next timer tick start a chain.
     */
    public boolean isRefreshMessage = true;
    /**
     * Batch parsed by the last completed page, kept so the failure path can save it to the
     * database again.
     */
    List<MessageModle> messageModls = new ArrayList<MessageModle>();
    private boolean isRegisterBroadcast = false;// 是否注册
    /**
     * Local MAC placed in discovery and seek packets; InitWifiSet replaces it with a lookup
     * result, and sendBroadcast falls back to the Wi-Fi MAC or an all-zero MAC when it is null.
     */
    private String phonemac = "00:00:00:00:00";
    /**
     * Receives the actions that regFilter registers and updates device status, theme, edit mode,
     * network state and account state; every branch runs on the main thread, where onReceive is
     * delivered.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String deviceID = intent
                    .getStringExtra("device-mac");
            //通过局域网和云端下发控制命令
            if (action.equals(Constants.BROADCAST_RECVPIPE)) {// 接收设备管道数据
                byte[] data = intent.getByteArrayExtra("data");
                try {
                    String sss = new String(data, "UTF-8");
                } catch (Exception e) {

                }
                pipeData = data;
                if (!isRun) {
                }

            } else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {// 返回管道数据
                byte[] data = intent.getByteArrayExtra("data");
                try {
                    String sss = new String(data, "UTF-8");
                } catch (Exception e) {

                }
                pipeData = data;
            } else if (action.equals(Constants.BROADCAST_DEVICE_CHANGED)) // 设备在线状态监控返回的值
            {
                // A missing "status" extra reads as -1 and is handled like a network failure, so
                // it only logs the reconnect. -3 marks the device online and -2 marks it offline,
                // both through setDeviceStatus, which also broadcasts the change.
                int status = intent.getIntExtra("status", -1);
                if (status == -1) {// 网络失败
                    Log.i("MainActivity", "正在重连设备...");
                } else if (status == -3) {// 连接设备成功
                    // The try absorbs a failure from devices, for example when no connect callback
                    // has set it yet, so a status broadcast cannot crash the receiver.
                    try {
                        devices.setDevicestate(true);
                        /*设置状态*/
                        setDeviceStatus(true);
                        Log.i("MainActivity", "连接设备成功");
                    } catch (Exception e) {

                    }
                } else if (status == -2) {// 连接设备失败
                    try {
                        setDeviceStatus(false);
                        Log.i("MainActivity", "连接设备失败");
                    } catch (Exception e) {

                    }
                }
            } else if (action.equals(Constants.BROADCAST_DEVICE_SYNC)) {// 设备上线或下线通知
            } else if (action.equals(Constants.BROADCAST_EXIT)) {
                finish();
                return;
            } else if (intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Records the active network type (Wi-Fi, or 2G/3G for anything else) and its
                // connected state in NpcCommon, shows a toast when no network is active, then
                // re-broadcasts NET_WORK_TYPE_CHANGE so other screens can react.
                ConnectivityManager conn = (ConnectivityManager) mContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean isNetConnect = false;
                NetworkInfo net = conn.getActiveNetworkInfo();
                if (net != null) {
                    isNetConnect = net.isConnected();
                    if (net.getType() == ConnectivityManager.TYPE_WIFI) {
                        NpcCommon.mNetWorkType = NpcCommon.NETWORK_TYPE.NETWORK_WIFI;
                    } else {
                        NpcCommon.mNetWorkType = NpcCommon.NETWORK_TYPE.NETWORK_2GOR3G;
                    }
                } else {
                    Toast.makeText(mContext, getString(R.string.network_error),
                            Toast.LENGTH_SHORT).show();
                }
                NpcCommon.setNetWorkState(isNetConnect);
                Intent intentNew = new Intent();
                intentNew.setAction(Constants.Action.NET_WORK_TYPE_CHANGE);
                mContext.sendBroadcast(intentNew);
            } else if (intent.getAction().equals(
                    Constants.Action.ACTION_SWITCH_USER)) {
                // Switching user logs the current account out on the server in the background,
                // replaces the stored account with an empty one and clears the three-number id, so
                // later requests run without a session.
                Account mActiveAccount = AccountPersist.getInstance()
                        .getActiveAccountInfo(mContext);

                new ExitTask(mActiveAccount).execute();
                AccountPersist.getInstance().setActiveAccount(mContext,
                        new Account());
                NpcCommon.mThreeNum = "";
            } else if (intent.getAction().equals(Constants.Action.SESSION_ID_ERROR)) {
                // Same logout sequence as a user switch, followed by a toast and closing this
                // screen because the session is no longer valid.
                Account mActiveAccount = AccountPersist.getInstance()
                        .getActiveAccountInfo(mContext);
                new ExitTask(mActiveAccount).execute();
                AccountPersist.getInstance().setActiveAccount(mContext,
                        new Account());
                T.showShort(mContext, R.string.session_id_error);
                finish();
            } else if (intent.getAction().equals(Constants.Action.ACTION_EXIT)) {
            } else if (intent.getAction().equals(
                    Intent.ACTION_LOCALE_CHANGED)) {
            } else if (intent.getAction().equals(Constants.Action.RECEIVE_MSG)) {
                // A result of 9997 sets the message state for msgFlag to 0; any other value,
                // including -1 when the extra is missing, sets it to 2.
                int result = intent.getIntExtra("result", -1);
                String msgFlag = intent.getStringExtra("msgFlag");
                if (result == 9997) {
                    DataManager.updateMessageStateByFlag(mContext, msgFlag, 0);
                } else {
                    DataManager.updateMessageStateByFlag(mContext, msgFlag, 2);
                }
            } else if (intent.getAction().equals(
                    Constants.Action.RECEIVE_SYS_MSG)) {

            } else if (intent.getAction().equals(Constants.Action.ACTION_UPDATE)) {

            } else if (intent.getAction().equals("yejian")) {
                intent.getIntExtra("status", 0);
            } else if (intent.getAction().equals(Constants.BROADCAST_THEME)) {//切换皮肤model
                initTheme();
            } else if (intent.getAction().equals("isdeleteback")) {// 删除model
                isdelete = false;
                LinearLayout layout = (LinearLayout) findViewById(R.id.main);
                layout.setVisibility(View.VISIBLE);
                RelativeLayout R_delete = (RelativeLayout) findViewById(R.id.R_delete);
                R_delete.setVisibility(View.GONE);
                TextView tx_edit = (TextView) findViewById(R.id.tx_edit);
                tx_edit.setText(getResources().getString(R.string.txt_edit));
            }
        }
    };

    /**
     * Replaces the enter animation that the update dialog in notNewVersionDlgShow uses; onCreate
     * sets the defaults.
     */
    public void setBasIn(BaseAnimatorSet bas_in) {
        this.bas_in = bas_in;
    }

    public void setBasOut(BaseAnimatorSet bas_out) {
        this.bas_out = bas_out;
    }

    /**
     * Synchronized so that two callers cannot interleave clearing and filling the shared macList.
     * It copies the map's values, which equal their keys because addMac stores each MAC under
     * itself, so two announcements from MAC A yield the list [A].
     */
    public synchronized ArrayList<String> getMac() {
        macList.clear();
        Iterator<Map.Entry<String, String>> iter = deviceMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            macList.add(entry.getValue());
        }
        return macList;
    }

    /**
     * Both branches store dev under the key dev, since "" + dev is the same text, so repeated
     * announcements from one device collapse to one entry. ConcurrentHashMap rejects a null key,
     * so a null MAC throws at the get.
     */
    public void addMac(String dev) {
        String device = deviceMap.get(dev);
        if (device != null) {
            deviceMap.put(dev, dev);
        } else {
            deviceMap.put("" + dev, dev);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        // Registers this screen in the CloseActivityClass list that is shared across activities.
        CloseActivityClass.activityList.add(MainActivity.this);
        isConnectApWifi = getIntent().getBooleanExtra("isConnectApWifi", false);
        mContext = MainActivity.this;
        // 获取坐标地址
        getLocation(mContext);
        //弹出动画
        bas_in = new BounceTopEnter();
        //退出动画
        bas_out = new SlideBottomExit();
        // Sets the app-wide auth flag in MyApp before the SDK is started.
        MyApp.getApp().auth = true;
        // Starts the local SDK only when it is not already connected on the LAN, then logs into
        // the cloud with MyApp's app id and auth key only when no outer-net connection exists, so
        // recreating the activity does not repeat a live login.
        if (!XlinkAgent.getInstance().isConnectedLocal()) {
            XlinkAgent.getInstance().start();
        }
        if (!XlinkAgent.getInstance().isConnectedOuterNet()) {
            XlinkAgent.getInstance().login(MyApp.getApp().getAppid(), MyApp.getApp().getAuth());
        }
        instance = this;
        initView();
        regFilter();
        initEvent();
        setSelect(0);
        startCustomService();
        initTheme();
        // isZh 为 false 时才初始化 Gcm
        // 注册crashHandler
        CrashHandler crashHandler = CrashHandler.init(mContext);
        // GCM registration runs only when CrashHandler.isZh reports false; otherwise no
        // registration receiver is created at all.
        boolean ic = crashHandler.isZh(mContext);
        if (!ic) {
            Gcminit();
        }
        gethttpMessageModle();
    }

    /**
     * Starts a thread that builds a Timer whose first tick comes after 500 ms and then every 3000
     * ms. Each tick calls tack.run, which posts what=5. A fresh wrapper TimerTask is scheduled
     * each time because a TimerTask instance can be scheduled only once, so the same tack can
     * serve every restart.
     */
    private void gethttpMessageModle() {
        // 获取消息
        updateRefreshMessage = new Thread() {
            public void run() {
                timethread = new Timer();
                // The gate is read when the thread runs, so an onStop that lands first leaves the
                // new Timer unscheduled.
                if (isRefreshMessageThread)
                    timethread.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            tack.run();
                        }
                    }, 500, 3 * 1000);//每隔三秒发送消息
            }
        };
        updateRefreshMessage.start();
    }

    /**
     * Requests one page of server messages: MAX_LIMIT is the offset, MAX_Refresh the count, plus
     * the device id and Create_date. On success the page is parsed on a worker thread, saved
     * through LitePal, and either the chain ends or what=2 asks for the next page. isstartmain
     * selects first-sync paging instead of routine paging.
     */
    private void getMessage(final String Create_date,
                            final boolean isstartmain) {
        try {
            HttpAgent2.getInstance().GetMessagesID("" + MAX_LIMIT, "" + MAX_Refresh,
                    Utils.getdeviceid(), Create_date, new
                            TextHttpResponseHandler() {

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    HttpAgent2.getInstance().Login(MainActivity.this, statusCode, responseString);
                                    isRefreshMessage = true;
                                    DataSupport.saveAll(messageModls);
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                    try {
                                        JSONObject object = new JSONObject(
                                                responseString);
                                        final JSONArray list = object
                                                .getJSONArray("list");
                                        // In first-sync mode the offset moves forward by the page
                                        // just used, and the next page size becomes the total
                                        // count, capped at 10000. Example: offset 0, size 3000 and
                                        // count 12000 give offset 3000 and size 10000. Routine
                                        // mode moves the offset the same way but fixes the size at
                                        // 30.
                                        int count = object.getInt("count");
                                        if (isstartmain) {//是不是开机调用
                                            MAX_LIMIT = MAX_LIMIT + MAX_Refresh;
                                            if (count > 10000) {
                                                MAX_Refresh = 10000;
                                            } else {
                                                MAX_Refresh = count;
                                            }
                                        } else {
                                            MAX_LIMIT = MAX_LIMIT + MAX_Refresh;
                                            MAX_Refresh = 30;
                                        }
                                        final List<MessageModle> messageModles = new ArrayList<MessageModle>();
                                        final int iSize = list.length();
                                        // getJSONArray throws rather than returning null, so in
                                        // practice only iSize decides between parsing this page
                                        // and ending the chain.
                                        if (list != null && iSize != 0) {
                                            // Parsing and the database save run off the main
                                            // thread; results come back to mHandler as messages.
                                            Thread thread = new Thread(
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            for (int i = 0; i < iSize; i++) {
                                                                try {
                                                                    JSONObject jsonObj = list
                                                                            .getJSONObject(i);
                                                                    String content = jsonObj
                                                                            .getString("content");
                                                                    String from = jsonObj
                                                                            .getString("from");
                                                                    String id = jsonObj
                                                                            .getString("id");
                                                                    String is_push = jsonObj
                                                                            .getString("is_push");
                                                                    String create_date = jsonObj
                                                                            .getString("create_date");
                                                                    // Each record's content field is itself a JSON
                                                                    // string, parsed a second time to reach the
                                                                    // notification title, its body_loc_key and
                                                                    // body_loc_args, and the top-level zigbeeMac.
                                                                    JSONObject contentobject = new JSONObject(
                                                                            content);
                                                                    try {
                                                                        JSONObject notification = contentobject
                                                                                .getJSONObject("notification");
                                                                        String loc_key = notification
                                                                                .getString("body_loc_key");
                                                                        JSONArray loc_args = notification
                                                                                .getJSONArray("body_loc_args");
                                                                        // body_loc_args[0] carries the event time, parsed
                                                                        // with the pattern "yyyy-MM-dd HH:mm:ss" and then
                                                                        // split into separate strings by the setters below.
                                                                        String timer = loc_args
                                                                                .getString(0);
                                                                        String name = notification
                                                                                .getString("title");
                                                                        String zigbeeMac = contentobject
                                                                                .getString("zigbeeMac");
                                                                        MessageModle messageModle = new MessageModle();
                                                                        messageModle.setDate(Time
                                                                                .stringToDate(
                                                                                        timer,
                                                                                        "yyyy-MM-dd HH:mm:ss"));
                                                                        messageModle.setName(name);
                                                                        messageModle.setBody_loc_key(loc_key);
                                                                        messageModle.setZigbeemac(zigbeeMac);
                                                                        messageModle.setDeviceid(from);
                                                                        messageModle.setMessageID(id);
                                                                        messageModle.setCreate_date(create_date);
                                                                        messageModle.setIds(is_push);
                                                                        // Each field is the date reformatted with one
                                                                        // pattern, so a time of 08:05:09 gives HH "08", mm
                                                                        // "05" and ss "09", each zero-padded to two digits.
                                                                        messageModle.setYear(Time.dateToString(messageModle.getDate(), "yyyy"));
                                                                        messageModle.setMonth(Time.dateToString(messageModle.getDate(), "MM"));
                                                                        messageModle.setDay(Time.dateToString(messageModle.getDate(), "dd"));
                                                                        messageModle.setHH(Time.dateToString(messageModle.getDate(), "HH"));
                                                                        messageModle.setMm(Time.dateToString(messageModle.getDate(), "mm"));
                                                                        messageModle.setSs(Time.dateToString(messageModle.getDate(), "ss"));
                                                                        if (zigbeeMac.equals("6F483317C9435000")) {
                                                                            JLog.i("这时间:" + timer + "那个时间:" + Create_date);
                                                                        }
                                                                        // Records whose loc key maps to type 21 carry
                                                                        // humidity at index 1 and temperature at index 2.
                                                                        // Each is read in its own try, so a missing index
                                                                        // leaves only that field unset. All other types
                                                                        // store "0" for both.
                                                                        if (Utils.Gettype(loc_key) == 21) {
                                                                            try {
                                                                                messageModle.setHumidity(loc_args
                                                                                        .getString(1));
                                                                            } catch (Exception e) {
                                                                            }
                                                                            // 温度的处理
                                                                            try {
                                                                                messageModle.setTemperatureor(loc_args.getString(2));
                                                                            } catch (Exception e) {

                                                                            }

                                                                        } else {
                                                                            messageModle.setHumidity("0");
                                                                            messageModle.setTemperatureor("0");
                                                                        }
                                                                        // A record whose create_date equals the newest
                                                                        // stored one marks the overlap: the records gathered
                                                                        // before it are saved, the gate reopens, and the
                                                                        // thread returns without asking for another page.
                                                                        // The matching record itself is not added again.
                                                                        if (!Create_date
                                                                                .equals(create_date)) {
                                                                            // Cleared for every new record, so the what=5
                                                                            // message posted after the loop finds the gate
                                                                            // closed and does nothing; paging continues only
                                                                            // through what=2.
                                                                            isRefreshMessage = false;
                                                                            messageModles
                                                                                    .add(messageModle);
                                                                        } else {
                                                                            // 已到上次保存的时间，保存后结束
                                                                            isRefreshMessage = true;
                                                                            DataSupport.saveAll(messageModles);
                                                                            return;
                                                                        }
                                                                    } catch (Exception e) {
                                                                        // 单条数据解析出错，跳过
                                                                    }
                                                                } catch (JSONException e) {
                                                                    // 单条数据解析出错，跳过
                                                                }
                                                            }
                                                            // Reached only when the whole page was read without
                                                            // meeting the stored date: the batch is saved, kept
                                                            // in messageModls, and what=2 carries Create_date
                                                            // and the mode forward so mHandler fetches the next
                                                            // page on the main thread.
                                                            DataSupport
                                                                    .saveAll(messageModles);
                                                            MainActivity.this.messageModls = messageModles;
                                                            mHandler.sendEmptyMessage(5);
                                                            Message message = new Message();
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("Create_date", Create_date);
                                                            bundle.putBoolean("isstartmain", isstartmain);
                                                            message.setData(bundle);
                                                            message.what = 2;
                                                            mHandler.sendMessage(message);
                                                        }
                                                    });
                                            thread.start();
                                        } else {
                                            // An empty page ends the chain: the gate reopens and
                                            // "startmain" becomes "true", so later ticks use the
                                            // 100-record routine page size instead of the
                                            // 3000-record first sync.
                                            isRefreshMessage = true;
                                            SharedPreferences sp = getSharedPreferences(
                                                    "main",
                                                    Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sp.edit();
                                            editor.putString("startmain", "true");
                                            editor.commit();
                                            JLog.i("保存所有数据");
                                        }
                                    } catch (JSONException e) {
                                        // A malformed response body also reopens the gate, so the
                                        // next timer tick starts a new chain.
                                        isRefreshMessage = true;
                                        e.printStackTrace();
                                    }
                                }
                            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created only by Gcminit; onResume registers it with LocalBroadcastManager for
     * "registrationComplete".
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Builds a receiver that only logs whether the "sentTokenToServer" preference is set, then
     * starts RegistrationIntentService, but only when checkPlayServices reports Play Services
     * usable.
     */
    private void Gcminit() {
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 通知或显示等任务，初始化时
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer", false);
                if (sentToken) {
                    Log.i(TAG, "Token retrieved and sent to server! You can now use gcmsender to\n    send downstream messages to this app.");
                } else {
                    Log.i(TAG, "An error occurred while either fetching the InstanceID token,\n        sending the fetched token to the server or subscribing to the PubSub topic. Please try\n        running the sample again.");
                }
            }
        };
        // 检测play services 服务是否启用
        // 如果没有启用,屏幕会显示提示用户得到更新

        if (checkPlayServices()) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    /**
     * Looks up one colour resource for the current theme and applies it to the title bar, to
     * set_layout, and to the status and navigation bar tints. The broadcast receiver calls this
     * again when the theme changes, so it has to be repeatable.
     */
    private void initTheme() {
        // 设置背景颜色
        ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
        tatten_bg.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.set_layout);
        relativeLayout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat on, so older releases skip it and get
        // only the tint manager settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));
        tintManager.setNavigationBarTintResource(ThemeUtils.changeTheme(currentTheme));
    }

    /**
     * OR sets the translucent-status bit and AND with its complement clears only that bit, leaving
     * every other window flag as it was; the attributes must be written back for the change to
     * take effect.
     */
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

    @Override
    protected void onDestroy() {
        Log.e("test", "LifeCycleActivity1====onDestroy");
        super.onDestroy();
        //注销广播
        if (isRegisterBroadcast)
            unregisterReceiver(mBroadcastReceiver);
        //结束udp监听线程
        if (udp != null) {
            udp.stop();
        }
        //中断发送广播线程
        sendflag = false;
        SendThread.interrupted();
        sersend = null;
        //中断发送心跳包的线程
        beatheart = null;
        //中断监听离线设备线程
        ledflag = false;
        GameThread.interrupted();
        getoff = null;
        //中断监听在线设备线程
        onlineflag = false;
        OnlineText.interrupted();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("test", "LifeCycleActivity1====onResume");
        MyApp.getApp().setCurrentActivity(this);//设置当前activity
        MyApp.getApp().setActivity(this);
        MyApp.getApp().setTcpSeviceCallback(new Callback_2());
        udp = new UDPSocketConnect(this);
        // Discovery packets go to the broadcast address on port 9957 unless the "discovery.host"
        // system property names another host.
        udp.setSendAddress(System.getProperty("discovery.host", "255.255.255.255"), 9957);
        udp.setUDPSocketCallback(this);
        new Thread(udp).start();//开启socket接收线程
        if (sersend == null) {
            sendflag = true;
            sersend = new SendThread();
            sersend.start();
        }
        if (getoff == null) {
            ledflag = true;
            getoff = new GameThread();
            getoff.start();
        }
        // Fresh offline list from the Alarms provider; GameThread replaces it every six seconds
        // afterwards.
        mofflineList = Alarms.GetOffLineDevice(getContentResolver(), 0);
        // OnlineText makes a single pass and this handle is never reset, so that check runs at
        // most once per activity instance.
        if (exercisethread == null) {
            onlineflag = true;
            exercisethread = new OnlineText();
            exercisethread.start();
        }
        // 获取ip地址和端口号及其和后台联网的参数
        try {
            // Builds the login command and stores it in MyApp, sets the relay host from the
            // "relay.host" property with port 9955, then replaces it with the first saved Phone's
            // service address. With no saved Phone, get(0) throws and the catch keeps the
            // property-based address.
            ArrayList<Phone> phonelist = Phone.selectAll(this);
            Phone phone = new Phone();
            TDO com = new TDO();
            byte[] sss = com.getLogin_CMD2_0(0L, this, phone, 0);
            MyApp.getApp().setLoginCMD(sss);
            MyApp.getApp().setSeviceIpAndPort(System.getProperty("relay.host", "203.0.113.10"), 9955);
            Phone sev = phonelist.get(0);
            MyApp.getApp().setSeviceIpAndPort(sev.getSevice().getIp(),
                    sev.getSevice().getPort());
        } catch (Exception e) {
        }
        if (!isOnline) {
            if (isAuthConnect) {
            }
        }
        // Registration-complete broadcasts from RegistrationIntentService arrive through this
        // local receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
        // Both flags reopen on resume: isRun marks the screen active, and the message gate lets
        // gethttpMessageModle schedule its timer.
        isRun = true;
        isRefreshMessageThread = true;
    }

    // 初始化手机网络设置
    private void InitWifiSet() {
        wifiAdmin = new WIFIAdmin(this);
        wifiAdmin.Init2();
        //发送广播的时候使用到
        phonemac = (GetLocalMac.getLocalMacAddressFromIp(this));
    }

    // 通过广播形式 扫描系统局域网下所有的设备
    public void sendBroadcast() {
        TDO tod = new TDO();
        if (phonemac == null) {
            if (wifiAdmin.GetMacAddress() != null) {
                phonemac = wifiAdmin.GetMacAddress().toLowerCase();
            } else {
                phonemac = "00:00:00:00:00:00";
            }
        }
        byte[] sss = tod.SetFindSwitch(phonemac);
        // sendflag is checked only after each sleep and send, so one more packet may go out up to
        // three seconds after the flag is cleared.
        while (sendflag) {
            try {
                Thread.sleep(3000);//3秒钟发送广播
                udp.send(sss);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("test", "LifeCycleActivity1====onPause");
        isRun = false;
        // 反注册
        PgyFeedbackShakeManager.unregister();
        // 关闭udp监听广播
        if (udp != null) {
            udp.stop();
        }
        //停止广播
        sendflag = false;
        SendThread.interrupted();
        sersend = null;
    }

    @Override
    protected void onRestart() {
        Log.e("test", "LifeCycleActivity1====onRestart");
        super.onRestart();
        isRefreshMessageThread = true;
        gethttpMessageModle();
    }

    @Override
    protected void onStart() {
        Log.e("test", "LifeCycleActivity1====onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.e("test", "LifeCycleActivity1====onStop");
        super.onStop();
        isRefreshMessageThread = false;
        if (timethread != null) {
            timethread.cancel();
            timethread = null;
        }
    }

    /**
     * Last payload received on the pipe; isRun is true between onResume and onPause.
     */
    byte[] pipeData;//接收的数据信息
    private boolean isRun;//判断activity 是否处于激活状态
    /**
     * Result callback for XlinkAgent.connectDevice. It looks up the Device by MAC and prepares
     * three JSON commands (a plug query, a gateway GMT setting built with the serial and
     * timeZone(), and a gateway query), then handles the event: 0 is a LAN connection, 1 a cloud
     * connection, 110 the device being offline, 111 and 104 connection failures shown as toasts,
     * and 102 the start of access-key authentication.
     */
    private ConnectDeviceListener connectDeviceListener = new ConnectDeviceListener() {
        @Override
        public void onConnectDevice(XDevice xDevice, int event) {
            devices = DeviceManage.getInstance().getDevice(xDevice.getMacAddress());
            String sq = Json.MibGet_SmartPlug("999");
            byte[] sendData = sq.getBytes();
            Log.i(TAG, timeZone());
            String getLogin1 = ZigbeeGW.MibGet_ZigbeeGW_set_GMT(Json.mgetSN(), "999", timeZone());
            byte[] loginCMD2 = getLogin1.getBytes();
            String getgw = ZigbeeGW.MibGet_ZigbeeGW("999");
            byte[] gw = getgw.getBytes();
            switch (event) {
                case 0: {//局域网
                    DeviceManage.getInstance().updateDevice(xDevice);
                    String tips = "正在局域网控制设备(" + xDevice.getMacAddress() + ")";

                    // Marking the device online before the sends matters: sendData sends only
                    // while isOnline is true and otherwise starts another connect instead.
                    devices.setDevicestate(true);
                    setDeviceStatus(true);
                    Log.e("MainActivity", tips);
                    // A LAN connection gets a UDP probe and the GMT setting, then a type-specific
                    // query: type 0x0411 gets the plug query and 0x0301 the gateway query, while
                    // other types get only the GMT setting.
                    XlinkAgent.getInstance().sendProbe(xDevice);// 发送UDP探测包
                    sendData(loginCMD2, null, xDevice);
                    if (devices.getDevicetype() == 0x0411) {
                        sendData(sendData, null, xDevice);
                    } else if (devices.getDevicetype() == 0x0301) {
                        sendData(gw, null, xDevice);
                    }
                    break;
                }
                case 1: {//云端成功
                    DeviceManage.getInstance().updateDevice(xDevice);
                    String tips = "正在通过云端控制设备(" + xDevice.getMacAddress() + ")";
                    // A cloud connection also registers the XDevice with DeviceManage. Here the
                    // online status is set after the sends, so those sends go out only if isOnline
                    // was already true.
                    DeviceManage.getInstance().addDevice(xDevice);
                    Log.e("MainActivity", tips);
                    sendData(loginCMD2, null, xDevice);
                    if (devices.getDevicetype() == 0x0411) {
                        sendData(sendData, null, xDevice);
                    } else if (devices.getDevicetype() == 0x0301) {
                        sendData(gw, null, xDevice);
                    }
                    try {
                        devices.setDevicestate(true);
                        setDeviceStatus(true);
                    } catch (Exception ex) {
                    }
                    break;
                }
                case 110: {//设备不在线
                    try {
                        devices.setDevicestate(false);
                        setDeviceStatus(false);
                    } catch (Exception ex) {
                    }
                    Log.e("MainActivity", "设备不在线" + xDevice.getMacAddress());
                    break;
                }
                case 111: {
                    XlinkUtils.shortTips(getResources().getString(R.string.ConnectingdevicefailedLAN));
                    break;
                }
                case 104: {
                    XlinkUtils.shortTips(getResources().getString(R.string.Connectingdevicefailed));
                    break;
                }
                case 102: {
                    try {
                        // Event 102 starts authentication with the access key stored in this code,
                        // through setDevicePassword; any exception is absorbed.
                        openDevicePassword(devices.getXDevice());
                    } catch (Exception e) {

                    }
                    break;
                }
            }
        }
    };

    /**
     * Registers mBroadcastReceiver for seven actions, the four device pipe and status actions plus
     * theme, "isdeleteback" and "yejian", and records the registration so onDestroy can undo it.
     */
    public void regFilter() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
        myIntentFilter.addAction(Constants.BROADCAST_DEVICE_CHANGED);
        myIntentFilter.addAction(Constants.BROADCAST_DEVICE_SYNC);
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
        myIntentFilter.addAction(Constants.BROADCAST_THEME);
        myIntentFilter.addAction("isdeleteback");
        myIntentFilter.addAction("yejian");
        isRegFilter = true;
        isRegisterBroadcast = true;
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
    /**
     * Result callback for sendPipeData. Success marks the device online if it was not already.
     * Codes 5, -100 and any other error go to connectDevice, which only acts while isOnline is
     * false, and code 10 marks the device offline.
     */
    private SendPipeListener pipeListener = new SendPipeListener() {
        @Override
        public void onSendLocalPipeData(XDevice xDevice, int event, int msgid) {
            devices = DeviceManage.getInstance().getDevice(xDevice.getMacAddress());
            switch (event) {
                case 0: {//管道数据发送成功
                    if (!isOnline) {
                        devices.setDevicestate(true);
                        setDeviceStatus(true);
                    }
                    Log.i("MainActivity", "发送数据,msgId:" + msgid + "成功");
                    break;
                }
                case 5: {//没有权限，重新添加
                    Log.e("MainActivity", "SERVER_CODE_UNAUTHORIZED控制设备失败,当前帐号未订阅此设备，请重新订阅");
                    connectDevice(xDevice);
                    break;
                }
                case 10: {
                    Log.e("MainActivity", "设备不在线");
                    try {
                        devices.setDevicestate(false);
                        setDeviceStatus(false);
                    } catch (Exception ex) {
                    }
                    break;
                }

                case -100: {//请求超时
                    Log.i(TAG, "发送数据,msgId:" + msgid + "超时");
                    connectDevice(xDevice);
                    break;
                }
                default: {
                    Log.e("MainActivity", "控制设备其他错误码:" + event);
                    try {
                        connectDevice(xDevice);
                    } catch (Exception ex) {
                    }
                    break;
                }
            }
        }

    };

    // 处理云端下发的数据
    Handler handler = new Handler() {

        long last_time;
        public void handleMessage(android.os.Message msg) {
            int msgWhat = msg.arg1;
            switch (msg.what) {
                case 17: {
                    // last_time advances only once more than a second has passed since the
                    // previous update; no other code reads it.
                    if (System.currentTimeMillis() - last_time > 1000) {
                        last_time = System.currentTimeMillis();
                    }
                    break;
                }
                case 18: {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Installation opens the package at a fixed path on external storage; when the
                    // file is missing, nothing happens.
                    File file = new File(Environment.getExternalStorageDirectory() + "/yoosee/apk/" + "yoosee.apk");
                    if (file.exists()) {
                        intent.setDataAndType(Uri.fromFile(file),
                                "application/vnd.android.package-archive");
                        mContext.startActivity(intent);
                    }

                    break;
                }
                case 19: {
                    T.showShort(mContext, R.string.down_fault);
                    break;
                }
                case 1110: {
                    Bundle bundle = (Bundle) msg.obj;
                    // The command code comes from BufferAnalysis. A buffer of exactly 44 bytes
                    // also goes to the offline handler, and then command 9 is dispatched to
                    // Remote_equipment and 7 to Device_remote_lock, so a 44-byte buffer can reach
                    // two handlers.
                    int cmd = BufferAnalysis.Cmdjudgment(bundle.getByteArray("buffer"));//命令值
                    if (bundle.getByteArray("buffer").length == 44) {
                        BufferAnalysis.Equipment_offline(
                                bundle.getByteArray("buffer"), MainActivity.this);
                    }
                    if (cmd == 9) {
                        BufferAnalysis.Remote_equipment(
                                bundle.getByteArray("buffer"), MainActivity.this);
                    } else if (cmd == 7) {
                        BufferAnalysis.Device_remote_lock(
                                bundle.getByteArray("buffer"), MainActivity.this);
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * All five tab containers report to onClick, which maps their view ids to tab indexes.
     */
    private void initEvent() {
        mTabhome.setOnClickListener(this);
        mTabmall.setOnClickListener(this);
        mTabset.setOnClickListener(this);
        mTabipc.setOnClickListener(this);
        mTabalserts.setOnClickListener(this);
    }

    /**
     * Returns the MAC reported by the Wi-Fi connection info; WifiManager is cast from the system
     * service.
     */
    public String getLocalMacAddress() {
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    private RelativeLayout tatten_bg;

    /**
     * Resolves the title bar, the add button and the five tab containers, icons and labels; it
     * must run after setContentView, and setTab, resetImgs and initTheme rely on these fields
     * being set.
     */
    private void initView() {
        tatten_bg = (RelativeLayout) findViewById(R.id.tattentable);
        mTabhome = (LinearLayout) findViewById(R.id.id_tab_home);
        mTabmall = (LinearLayout) findViewById(R.id.id_tab_mall);
        mTabset = (LinearLayout) findViewById(R.id.id_tab_set);
        mTabipc = (LinearLayout) findViewById(R.id.id_tab_ipc);
        mTabalserts = (LinearLayout) findViewById(R.id.id_tab_alserts);
        Tabtle = (TextView) findViewById(R.id.tabtlel);
        img_btn_add = (ImageButton) findViewById(R.id.img_btn_add);
        mhomeImg = (ImageButton) findViewById(R.id.id_tab_home_img);
        mmallImg = (ImageButton) findViewById(R.id.id_tab_mall_img);
        msetImg = (ImageButton) findViewById(R.id.id_tab_set_img);
        mipcImg = (ImageButton) findViewById(R.id.id_tab_ipc_img);
        malsertsImg = (ImageButton) findViewById(R.id.id_tab_alserts_img);
        texzigbeeLight = (TextView) findViewById(R.id.id_text_home);// Light
        texzigbeeHome = (TextView) findViewById(R.id.id_text_mall);// Home
        texzigbeeOut = (TextView) findViewById(R.id.id_text_set);// Out
        texzigbeeipc = (TextView) findViewById(R.id.id_text_ipc);
        texzigbeealserts = (TextView) findViewById(R.id.id_text_alserts);
    }

    /**
     * Maps tab container ids to indexes 0 to 4 for setSelect; the inline comments give the old
     * names of the first three tabs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_tab_home: // Light
                setSelect(0);
                break;
            case R.id.id_tab_mall: // Home
                setSelect(1);
                break;
            case R.id.id_tab_set:
                setSelect(2);
                break;
            case R.id.id_tab_ipc:
                setSelect(3);
                break;
            case R.id.id_tab_alserts:
                setSelect(4);
                break;
            default:
                break;
        }
    }

    private void setSelect(int i) {
        setTab(i);
    }

    /**
     * Hides every fragment created so far so that only the one setTab shows stays visible; tabs
     * never opened are still null and are skipped.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (mTab01 != null) {
            transaction.hide(mTab01);
        }
        if (mTab02 != null) {
            transaction.hide(mTab02);
        }
        if (mTab03 != null) {
            transaction.hide(mTab03);
        }
        if (mTab04 != null) {
            transaction.hide(mTab04);
        }

        if (mTab05 != null) {
            transaction.hide(mTab05);
        }
    }

    private Fragment mTab01;

    private ImageButton mhomeImg;
    private TextView texzigbeeLight;
    private Fragment mTab02;

    private ImageButton mmallImg;
    private TextView texzigbeeHome;

    private Fragment mTab03;

    private ImageButton msetImg;
    private TextView texzigbeeOut;

    private Fragment mTab04;

    private ImageButton mipcImg;

    private Fragment mTab05;

    private TextView texzigbeeipc;
    private ImageButton malsertsImg;
    private TextView texzigbeealserts;

    private ImageButton img_btn_add;

    private LinearLayout mTabhome;
    private LinearLayout mTabmall;
    private LinearLayout mTabset;
    private LinearLayout mTabipc;
    private LinearLayout mTabalserts;

    /**
     * Resets all tab visuals, then in one transaction hides every fragment and either creates and
     * adds the chosen one on first use or shows it again. Fragments are kept alive rather than
     * replaced, so each tab's state survives a switch. Title bar and add-button listeners are
     * rebound for the chosen tab, and the transaction commits last.
     */
    private void setTab(int i) {

        resetImgs();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        hideFragment(transaction);
        switch (i) {

            case 0:
                if (mTab01 == null) {
                    mTab01 = new AddressFragment();// 首页
                    transaction.add(R.id.id_viewpager, mTab01);

                } else {
                    transaction.show(mTab01);
                }
                // A new popup is built on every visit to this tab and filled by initData and
                // clickpop, so menu items never pile up across switches; positions 0 and 1 in
                // clickpop match the two items initData adds.
                titlePopup = new TitlePopup(this,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                initData();
                clickpop();
                mhomeImg.setImageResource(R.drawable.gallery1_home);
                Tabtle.setText(R.string.device);
                Tabtle.getText().toString();
                // 是否显示添加按钮
                img_btn_add.setVisibility(View.VISIBLE);
                // 设置字体颜色
                texzigbeeLight.setTextColor(getResources().getColor(
                        R.color.tatten_bg));
                texzigbeeHome.setTextColor(getResources().getColor(
                        R.color.bottom_text));
                texzigbeeOut.setTextColor(getResources().getColor(
                        R.color.bottom_text));
                texzigbeeipc.setTextColor(getResources().getColor(
                        R.color.bottom_text));
                texzigbeealserts.setTextColor(getResources().getColor(
                        R.color.bottom_text));
                // Double-tap detection: a first tap sets waitDouble to false and starts a thread
                // that reopens it after 350 ms. A second tap inside that window finds it false,
                // reopens it and broadcasts "MotionEvent1". Taps at 0 and 200 ms count as a double
                // tap; taps at 0 and 400 ms count as two single taps.
                tatten_bg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (waitDouble) {
                            // 第一次点击
                            waitDouble = false;// 下次点击不是第一次点击
                            // 开启子线程，判断是否双击
                            Thread thread = new Thread() {
                                public void run() {
                                    try {
                                        sleep(DOUBLE_CLICK_TIME);// 不超过双击间隔时间为双击
                                        if (!waitDouble) {
                                            waitDouble = true;// 双击时间间隔过后将重置
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            thread.start();
                        } else {// 双击事件
                            waitDouble = true; // 重置双击判断参数
                            // 发送双击事件
                            MyApp.getApp().sendBroad("MotionEvent1", 0);
                            JLog.i("这是双击事件");
                        }
                    }
                });
                // 设置主界面+ 点击事件
                img_btn_add.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // 设置图标变色
                            img_btn_add.setImageResource(R.drawable.top_add);

                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            // 添加按钮
                            titlePopup.show(v);
                            // 设置图标变色
                            img_btn_add.setImageResource(R.drawable.top_add_on);

                        }
                        return false;
                    }
                });
                break;
            // This tab's double tap broadcasts "MotionEvent2", and its add button opens
            // GatewaySceneActivity directly instead of a popup.
            case 1:
                if (mTab02 == null) {
                    mTab02 = new FrdFragment();
                    transaction.add(R.id.id_viewpager, mTab02);
                } else {
                    transaction.show(mTab02);
                }
                mmallImg.setImageResource(R.drawable.gallery1_mall);
                Tabtle.setText(R.string.shop);
                Tabtle.getText().toString();
                img_btn_add.setVisibility(View.VISIBLE);
                texzigbeeHome.setTextColor(getResources().getColor(
                        R.color.tatten_bg));
                texzigbeeLight.setTextColor(getResources().getColor(
                        R.color.bottom_text));
                texzigbeeOut.setTextColor(getResources().getColor(
                        R.color.bottom_text));
                texzigbeeipc.setTextColor(getResources().getColor(
                        R.color.bottom_text));
                texzigbeealserts.setTextColor(getResources().getColor(
                        R.color.bottom_text));
                tatten_bg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (waitDouble) {
                            // 第一次点击
                            waitDouble = false;// 下次点击不是第一次点击
                            // 开启子线程，判断是否双击
                            Thread thread = new Thread() {
                                public void run() {
                                    try {
                                        sleep(DOUBLE_CLICK_TIME);// 不超过双击间隔时间为双击
                                        if (!waitDouble) {
                                            waitDouble = true;// 双击时间间隔过后将重置
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            thread.start();
                        } else {// 双击事件
                            waitDouble = true; // 重置双击判断参数
                            // 发送双击事件
                            MyApp.getApp().sendBroad("MotionEvent2", 0);
                            JLog.i("这是双击事件");
                        }
                    }
                });
                // 设置主界面+ 点击事件
                img_btn_add.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // 设置图标变色
                            img_btn_add.setImageResource(R.drawable.top_add);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            // 设置图标变色
                            img_btn_add.setImageResource(R.drawable.top_add_on);
                            // 跳转到网关场景页面
                            Intent in = new Intent();
                            in.setClass(MainActivity.this, GatewaySceneActivity.class);
                            startActivity(in);
                        }
                        return false;
                    }
                });

                break;

            // The settings tab hides the add button and leaves the title-bar listener from
            // whichever tab was shown before it.
            case 2:
                if (mTab03 == null) {
                    mTab03 = new SettingFragment();
                    transaction.add(R.id.id_viewpager, mTab03);

                } else {
                    transaction.show(mTab03);
                }
                msetImg.setImageResource(R.drawable.gallery1_set);
                Tabtle.setText(R.string.Personal_Center);
                Tabtle.getText().toString();
                img_btn_add.setVisibility(View.GONE);
                texzigbeeOut.setTextColor(getResources().getColor(
                        R.color.tatten_bg));
                texzigbeeHome.setTextColor(getResources().getColor(
                        R.color.bottom_text));
                texzigbeeLight.setTextColor(getResources().getColor(
                        R.color.bottom_text));
                texzigbeeipc.setTextColor(getResources().getColor(
                        R.color.bottom_text));
                texzigbeealserts.setTextColor(getResources().getColor(
                        R.color.bottom_text));
                break;
            // The camera tab builds its own popup with radar and manual add items; it too keeps
            // the previous title-bar listener.
            case 3:
                if (mTab04 == null) {// ipc
                    mTab04 = new ContactFrag();
                    transaction.add(R.id.id_viewpager, mTab04);
                } else {
                    transaction.show(mTab04);
                }
                mipcImg.setImageResource(R.drawable.camera_yellow);
                Tabtle.setText(R.string.all_tel);
                Tabtle.getText().toString();
                img_btn_add.setVisibility(View.VISIBLE);
                texzigbeeOut.setTextColor(getResources().getColor(
                        R.color.bottom_text));
                texzigbeeHome.setTextColor(getResources().getColor(
                        R.color.bottom_text));
                texzigbeeLight.setTextColor(getResources().getColor(
                        R.color.bottom_text));
                texzigbeeipc.setTextColor(getResources().getColor(
                        R.color.tatten_bg));
                texzigbeealserts.setTextColor(getResources().getColor(
                        R.color.bottom_text));

                // 定义下拉标题
                titlePopup = new TitlePopup(this,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // 给标题栏弹窗添加子类
                initipcData();
                ipcclickpop();
                // 设置主界面+ 点击事件
                img_btn_add.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // 设置图标变色
                            img_btn_add.setImageResource(R.drawable.top_add);

                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            // 添加按钮
                            titlePopup.show(v);
                            // 设置图标变色
                            img_btn_add.setImageResource(R.drawable.top_add_on);

                        }
                        return false;
                    }
                });
                break;
            case 4:
                if (mTab05 == null) {// Alerts
                    mTab05 = new AlsertsFrag();
                    transaction.add(R.id.id_viewpager, mTab05);
                } else {
                    transaction.show(mTab05);
                }
                // resetImgs always forces the normal layout, so the alerts tab has to reapply the
                // delete bar when edit mode was left on.
                if (isdelete) {
                    LinearLayout layout = (LinearLayout) findViewById(R.id.main);
                    layout.setVisibility(View.GONE);
                    RelativeLayout R_delete = (RelativeLayout) findViewById(R.id.R_delete);
                    R_delete.setVisibility(View.VISIBLE);

                } else {
                    LinearLayout layout = (LinearLayout) findViewById(R.id.main);
                    layout.setVisibility(View.VISIBLE);
                    RelativeLayout R_delete = (RelativeLayout) findViewById(R.id.R_delete);
                    R_delete.setVisibility(View.GONE);
                }

                final TextView tx_edit = (TextView) findViewById(R.id.tx_edit);
                tx_edit.setVisibility(View.VISIBLE);
                // Toggles edit mode, swaps the main layout and the delete bar, switches the label
                // between cancel and edit, and broadcasts "isdelete" so the alerts list can
                // follow.
                tx_edit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        isdelete = !isdelete;
                        if (isdelete) {
                            LinearLayout layout = (LinearLayout) findViewById(R.id.main);
                            layout.setVisibility(View.GONE);
                            RelativeLayout R_delete = (RelativeLayout) findViewById(R.id.R_delete);
                            R_delete.setVisibility(View.VISIBLE);
                            tx_edit.setText(getResources().getString(R.string.cancel));
                        } else {
                            LinearLayout layout = (LinearLayout) findViewById(R.id.main);
                            layout.setVisibility(View.VISIBLE);
                            RelativeLayout R_delete = (RelativeLayout) findViewById(R.id.R_delete);
                            R_delete.setVisibility(View.GONE);
                            tx_edit.setText(getResources().getString(R.string.txt_edit));
                        }
                        MyApp.getApp().sendBroad("isdelete", 0);
                    }
                });
                SmoothCheckBox chk_alldelete = (SmoothCheckBox) findViewById(R.id.chk_alldelete);
                // Every check change flips isckdelete and broadcasts "isckdelete"; the isChecked
                // argument is not read.
                chk_alldelete.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(SmoothCheckBox checkBox,
                                                 boolean isChecked) {
                        isckdelete = !isckdelete;
                        MyApp.getApp().sendBroad("isckdelete", 0);
                    }
                });
                final ImageButton imagalldelete = (ImageButton) findViewById(R.id.imagalldelete);
                // Releasing the trash button asks for confirmation and, on OK, only broadcasts
                // "isdeleteok"; the actual deletion belongs to whatever receives that broadcast.
                imagalldelete.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // 设置图标变色
                            imagalldelete.setImageResource(R.drawable.trash_high);

                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            imagalldelete.setImageResource(R.drawable.trash);
                            final DialogTips dialog = new DialogTips(MainActivity.this,
                                    getResources().getString(R.string.tips),
                                    getResources().getString(R.string.are_you_sure_delete_alarm),
                                    getResources().getString(R.string.ok), true, true);
                            // 设置成功事件

                            dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface,
                                                    int userId) {
                                    // 执行删除操作
                                    MyApp.getApp().sendBroad("isdeleteok", 0);
                                }
                            });
                            dialog.show();
                        }
                        return false;
                    }
                });
                malsertsImg.setImageResource(R.drawable.gallery1_alerts);
                Tabtle.setText(R.string.Alerts);
                Tabtle.getText().toString();
                // 判断 一下双击事件
                tatten_bg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (waitDouble) {
                            // 第一次点击
                            waitDouble = false;// 下次点击不是第一次点击
                            // 开启子线程，判断是否双击
                            Thread thread = new Thread() {
                                public void run() {
                                    try {
                                        sleep(DOUBLE_CLICK_TIME);// 不超过双击间隔时间为双击
                                        if (!waitDouble) {
                                            waitDouble = true;// 双击时间间隔过后将重置
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            thread.start();
                        } else {// 双击事件
                            waitDouble = true; // 重置双击判断参数
                            // 发送双击事件
                            MyApp.getApp().sendBroad("MotionEvent", 0);
                            JLog.i("这是双击事件");
                        }
                    }
                });

                // 隐藏按钮
                img_btn_add.setVisibility(View.GONE);
                texzigbeeOut.setTextColor(getResources().getColor(
                        R.color.bottom_text));
                texzigbeeHome.setTextColor(getResources().getColor(
                        R.color.bottom_text));
                texzigbeeLight.setTextColor(getResources().getColor(
                        R.color.bottom_text));
                texzigbeeipc
                        .setTextColor(getResources().getColor(R.color.bottom_text));
                texzigbeealserts.setTextColor(getResources().getColor(
                        R.color.tatten_bg));
                titlePopup = new TitlePopup(this,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // 给标题栏弹窗添加子类
                initipcData();
                ipcclickpop();
                // 设置主界面+ 点击事件
                img_btn_add.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // 设置图标变色
                            img_btn_add.setImageResource(R.drawable.top_add);

                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            // 添加按钮
                            titlePopup.show(v);
                            // 设置图标变色
                            img_btn_add.setImageResource(R.drawable.top_add_on);

                        }
                        return false;
                    }
                });
                break;
        }
        transaction.commit();
    }

    /**
     * Item order fixes the positions that ipcclickpop reads: 0 is radar add and 1 is manual add.
     */
    private void initipcData() {
        titlePopup.addAction(new ActionItem(this, R.string.radar_add,
                R.drawable.img_radar_add_1));
        titlePopup.addAction(new ActionItem(this, R.string.manually_add,
                R.drawable.img_manually_add_1));// 标题栏弹窗添加次级控件，用于显示子类的文本标题以及图标

    }

    /**
     * Item order fixes the positions that clickpop reads: 0 is the gateway item and 1 the plug
     * item.
     */
    private void initData() {
        titlePopup.addAction(new ActionItem(this, R.string.Intelligent_gateway,
                R.drawable.gw));
        titlePopup.addAction(new ActionItem(this, R.string.smart_plug,
                R.drawable.m_plug));
    }

    /**
     * 重置底部图标和编辑栏
     */
    private void resetImgs() {
        // Puts every tab icon in its inactive state and restores the normal layout with the edit
        // label hidden; the setTab case that follows then highlights one tab.
        mhomeImg.setImageResource(R.drawable.gallery1_home_pre);
        mmallImg.setImageResource(R.drawable.gallery1_mall_inactive_pre);
        msetImg.setImageResource(R.drawable.gallery1_set_pre);
        mipcImg.setImageResource(R.drawable.camera_graylight);
        malsertsImg.setImageResource(R.drawable.gallery1_alerts_pre);
        TextView tx_edit = (TextView) findViewById(R.id.tx_edit);
        tx_edit.setVisibility(View.GONE);
        LinearLayout layout = (LinearLayout) findViewById(R.id.main);
        layout.setVisibility(View.VISIBLE);
        RelativeLayout R_delete = (RelativeLayout) findViewById(R.id.R_delete);
        R_delete.setVisibility(View.GONE);
    }

    private ImageButton menu;
    private TitlePopup titlePopup;

    /**
     * Position 0 opens RadarAddFirstActivity and 1 opens AddContactActivity, each after a toast
     * naming the choice.
     */
    private void ipcclickpop() {
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                switch (position) {
                    case 0:
                        Toast.makeText(getApplicationContext(), R.string.radar_add,
                                Toast.LENGTH_SHORT).show();
                        Intent radar_add = new Intent(mContext, RadarAddFirstActivity.class);
                        mContext.startActivity(radar_add);
                        break;
                    case 1:
                        Toast.makeText(getApplicationContext(),
                                R.string.manually_add, Toast.LENGTH_SHORT).show();
                        Intent add_contact = new Intent(mContext, AddContactActivity.class);
                        mContext.startActivity(add_contact);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Both items open Nextactivity with a "device-type" extra, 769 for the gateway item and 2048
     * for the plug item, which Nextactivity reads to choose what to add.
     */
    private void clickpop() {
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                switch (position) {
                    case 0:
                        Toast.makeText(getApplicationContext(),
                                R.string.Intelligent_gateway, Toast.LENGTH_SHORT)
                                .show();
                        Bundle hb = new Bundle();
                        hb.putSerializable("device-type", 769);
                        Intent hi = new Intent();
                        hi.putExtras(hb);
                        hi.setClass(MainActivity.this, Nextactivity.class);
                        startActivity(hi);
                        break;
                    case 1:
                        Toast.makeText(getApplicationContext(),
                                R.string.Metering_Plug, Toast.LENGTH_SHORT).show();
                        Bundle b = new Bundle();
                        b.putSerializable("device-type", 2048);
                        Intent i = new Intent();
                        i.putExtras(b);
                        i.setClass(MainActivity.this, Nextactivity.class);
                        startActivity(i);
                        break;

                    default:
                        break;
                }
            }
        });
    }


    /***********************
     * 局域网方案
     *********************************/
    public void openDevicePassword(XDevice device) {
        isAuthConnect = false;
        Log.i(TAG, "开始验证");
        try {
            int pwd = 8888;
            int ret = setDevicePassword(pwd, device);
            Log.i(TAG, "验证可以");
            if (ret < 0) {
                String msg = null;
                if (device.isInit()) {
                    msg = "认证设备失败" + ret;
                } else {
                    msg = "设置初始密码失败" + ret;
                }
            } else {
                String msg = "";
                if (device.isInit()) {
                    msg = "认证设备 msgID" + ret;
                } else {
                    msg = "设置初始授权码msgID" + ret;
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Acts only while isOnline is false. The SDK's immediate return is checked: -4 (no server
     * connection) restarts the SDK and logs in with the stored appId and authKey when a network is
     * up, -6 (device not found) re-initialises the device and marks it offline, and -10 (no usable
     * network) marks it offline. Success results arrive later in connectDeviceListener.
     */
    public void connectDevice(XDevice xdevice) {
        if (!isOnline) {
            devices = DeviceManage.getInstance().getDevice(xdevice.getMacAddress());
            int ret = XlinkAgent.getInstance().connectDevice(devices.getXDevice(),
                    devices.getAccessKey(),
                    connectDeviceListener);
            if (ret < 0) {
                if (ret == -4) {// 手机未连接服务器
                    if (XlinkUtils.isConnected()) {
                        int appId = SharedPreferencesUtil
                                .queryIntValue("appId");
                        String authKey = SharedPreferencesUtil.queryValue(
                                "authKey", "");
                        XlinkAgent.getInstance().start();
                        XlinkAgent.getInstance().login(appId, authKey);
                    }
                } else if (ret == -6) {
                    // 未找到设备
                    XlinkAgent.getInstance().initDevice(devices.getXDevice());
                    // 设备不在线
                    setDeviceStatus(false);
                } else if (ret == -10) {
                    // 当前网络不可用
                    setDeviceStatus(false);
                }
            }
        }
    }

    /**
     * Formats the current instant with pattern "Z" in the formatter's default time zone and keeps
     * the first three characters, so "+0800" becomes "+08" and "-0530" becomes "-05", dropping the
     * minutes; the GMT calendar only supplies the instant.
     */
    public static String timeZone() { //时区
        SimpleDateFormat sdf = new SimpleDateFormat("Z");
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        return sdf.format(cal.getTime()).substring(0, 3);
    }

    /**
     * Sends data only while isOnline is true. Otherwise it starts a connect, does not queue the
     * data and returns false. On a send, a negative code marks the Device offline and is logged,
     * with -6 also clearing isOnline and re-initialising the device. A non-negative code is the
     * message id, and then the method returns true. name changes only the log text.
     */
    public boolean sendData(byte[] data, String name, XDevice xdevice) {
        boolean falg = false;
        int ret;
        devices = DeviceManage.getInstance().getDevice(xdevice.getMacAddress());
        if (isOnline == false) {
            connectDevice(devices.getXDevice());
        } else {
            ret = XlinkAgent.getInstance().sendPipeData(devices.getXDevice(), data, pipeListener);
            if (ret < 0) {
                devices.setDevicestate(false);
                switch (ret) {
                    case -6:
                        Log.e("MainActivity", "未找到设备");
                        setDeviceStatus(false);
                        XlinkAgent.getInstance().initDevice(devices.getXDevice());
                        break;
                    case -10:
                        XlinkUtils.shortTips(getResources().getString(R.string.Currentnetworkunavailable));
                        Log.e("MainActivity",
                                "当前网络不可用,发送数据失败");
                        break;
                    case -4:
                        Log.e("MainActivity", "发送数据失败，手机未连接服务器");
                        break;
                    default:
                        Log.e("MainActivity", "发送数据失败，错误码：" + ret);
                        break;
                }
            } else {
                if (name != null) {
                    try {
                        String sss = new String(data, "UTF-8");
                        Log.e("MainActivity", sss);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String msg = "发送数据,msgId:" + ret + " data:(" + name + ")" + XlinkUtils.getHexBinString(data);
                    Log.e("MainActivity", msg);
                } else {
                    try {
                        String sss = new String(data, "UTF-8");
                        Log.e("MainActivity", sss);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String msg = "发送数据,msgId:" + ret + " data:" + XlinkUtils.getHexBinString(data);
                    Log.e("MainActivity", msg);
                }
                falg = true;
            }
        }
        return falg;
    }

    /**
     * Broadcasts ACTION_NAME before storing the new state, then sets isOnline, which decides
     * between connecting and sending in connectDevice and sendData; the branches after it have no
     * effect.
     */
    public void setDeviceStatus(boolean iso) {
        MyApp.getInstance().sendBroad(Constants.ACTION_NAME, 1);
        isOnline = iso;
        if (isOnline) {
            if (devices.getXDevice().isLAN()) {
            }

        } else {

        }
    }

    /**
     * Returns the SDK's immediate result. The outcome arrives in the listener: 0 runs SUCCEED, 5
     * (not subscribed) subscribes with the same key and then runs SUCCEED or fail, and any other
     * code runs fail. Any open progressDialog is dismissed first.
     */
    private int setDevicePassword(final int password, XDevice xevice) {
        Log.i("setDevicePassword", "开始验证" + xevice.getMacAddress() + "pwd" + password);
        int ret = XlinkAgent.getInstance().setDeviceAccessKey(xevice, password, new SetDeviceAccessKeyListener() {
            @Override
            public void onSetLocalDeviceAccessKey(final XDevice xdevice, int event, int msgId) {
                if (MainActivity.this.progressDialog != null) {
                    MainActivity.this.progressDialog.dismiss();
                }
                Log.i("setDevicePassword", "开始验证" + event);
                switch (event) {
                    case 0: {
                        Log.i("setDevicePassword", "开始验证SUCCEED");
                        Log.i("MainActivity", xdevice.getMacAddress() + password);
                        SUCCEED(xdevice, password);
                        Log.i("setDevicePassword", "开始验证OK");
                        break;
                    }
                    case 5: {// 没有订阅该设备
                        XlinkAgent.getInstance().subscribeDevice(xdevice, password, new SubscribeDeviceListener() {
                            @Override
                            public void onSubscribeDevice(XDevice device, int event) {
                                switch (event) {
                                    case 0:
                                        SUCCEED(device, password);
                                        break;

                                    default:
                                        fail(event);
                                        break;
                                }
                            }
                        });

                        break;
                    }
                    default: {
                        fail(event);
                        break;
                    }
                }
                Log.e("MainActivity", "设置默认密码:" + event);
            }
        });
        return ret;
    }

    /**
     * Wraps the authenticated XDevice in a new Device carrying the key, registers it with
     * DeviceManage, and reconnects it so connectDeviceListener sends the setup commands.
     */
    private void SUCCEED(XDevice xd, int newpwd) {
        Log.i("SUCCEED", xd.getMacAddress() + "");
        devices = new Device(xd);
        devices.setAccessKey(newpwd);
        devices.setxDevice(xd);
        DeviceManage.getInstance().addDevice(devices);
        connectDevice(xd);
    }

    private Dialog progressDialog;

    private void fail(int event) {
        switch (event) {
            case 2:
                break;
            case 10:
                break;
            default:
                String msg = "错误码：" + event;
                break;
        }
    }

    /**
     * Runs the discovery loop in sendBroadcast until sendflag is cleared.
     */
    class SendThread extends Thread {
        public void run() {
            sendBroadcast();
        }
    }

    /**
     * 用户点击返回按钮时，不销毁activity，而是到后台运行
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 查询离线设备
     */
    class GameThread extends Thread implements Runnable {

        public void run() {
            TDO tod = new TDO();
            while (ledflag) {

                try {
                    //每六秒发送一次
                    Thread.sleep(6 * 1000);
                    // 查询数据库
                    mofflineList = Alarms.GetOffLineDevice(
                            getContentResolver(), 0);
                    ArrayList<OffLineDevice> list2 = Alarms.GetONLineDevice(
                            getContentResolver(), 0);
                    if (mofflineList != null) {
                        if (list2 != null) {
                            for (int i = 0; i < list2.size(); i++) {
                                mofflineList.add(list2.get(i));
                            }
                        }
                    } else {
                        mofflineList = list2;
                    }
                    if (mofflineList != null) {
                        for (int i = 0; i < mofflineList.size(); i++) {
                            String mac = mofflineList.get(i).getMac();
                            mofflineList.get(i).getStatus();
                            TDO com = new TDO();
                            byte[] find_msg = com.seek(mac, phonemac);
                            // ledflag is checked again before each send, so an onDestroy during a
                            // cycle stops the remaining commands.
                            if (ledflag) {
                                MyApp.getApp().sendCMD(find_msg);
                            }
                        }
                    }

                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * One pass only: after seven seconds, each online device's row is read through a cursor,
     * rebuilt as a DeviceList, given status 1 and written back with setDevice22. Each cursor is
     * closed after its write.
     */
    class OnlineText extends Thread implements Runnable {
        int i = 0;

        public void run() {
            TDO tod = new TDO();
            if (onlineflag) {
                try {
                    Thread.sleep(7000);// 7s
                    ArrayList<OffLineDevice> list2 = Alarms.GetONLineDevice(
                            getContentResolver(), 0);
                    if (list2 != null) {

                        for (int i = 0; i < list2.size(); i++) {
                            Cursor cursor = Alarms.getDevicesaaCursor(
                                    getContentResolver(), list2.get(i).getMac());
                            DeviceList device = new DeviceList(cursor,
                                    1, 1);
                            // 要设置状态
                            device.status = 1;
                            Alarms.setDevice22(MainActivity.this, device);
                            if (cursor != null)
                                cursor.close();
                        }
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void Mycallback() {
        System.out.println("回调");
    }

    private CustomProgressDialog progressDialog1 = null;

    /**
     * Registers the update check. When an update exists, the spinner stops and a two-button dialog
     * shows the current version name with the configured animations: the first button dismisses
     * it, and the second starts the download from the AppBean URL and then dismisses it. With no
     * update, only the spinner stops.
     */
    private void notNewVersionDlgShow() {
        PgyUpdateManager.register(this, new UpdateManagerListener() {
            @Override
            public void onUpdateAvailable(final String result) {
                // 将新版本信息封装到AppBean中
                final AppBean appBean = getAppBeanFromString(result);
                stopProgressDialog();

                final NormalDialog dialog = new NormalDialog(mContext);
                dialog
                        .content(getResources().getString(R.string.Newversiondetected) + getVerName(MainActivity.this))
                        .style(NormalDialog.STYLE_TWO)
                        .titleTextSize(23).showAnim(bas_in)
                        .dismissAnim(bas_out)
                        .show();
                dialog.setOnBtnClickL(new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                    }
                }, new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        startDownloadTask(MainActivity.this,
                                appBean.getDownloadURL());
                        dialog.dismiss();
                    }
                });

            }

            @Override
            public void onNoUpdateAvailable() {
                stopProgressDialog();
            }
        });
    }

    /**
     * The dialog is created lazily and reused until stopProgressDialog sets it to null, so
     * repeated calls show a single spinner.
     */
    private void startProgressDialog() {
        if (progressDialog1 == null) {
            progressDialog1 = CustomProgressDialog.createDialog(this);
            progressDialog1.setMessage(getResources().getString(R.string.Detectingnewversion));
        }
        progressDialog1.show();
    }

    /**
     * 停止
     */
    private void stopProgressDialog() {
        if (progressDialog1 != null) {
            progressDialog1.dismiss();
            progressDialog1 = null;
        }
    }

    private void startCustomService() {
        Intent intent = new Intent(this, HeimanServer.class);
        startService(intent);
    }

    private static String weather;
    private static String weatherurl;
    double latitude;
    double longitude;

    /**
     * Reads versionName for the package "com.garbeno", returning an empty string when that package
     * is not found.
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(
                    "com.garbeno", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("msg", e.getMessage());
        }
        return verName;
    }

    /**
     * When a stored account exists, its three-number id is copied into NpcCommon, where the
     * network tasks read it.
     */
    private boolean verifyLogin() {
        Account account = AccountPersist.getInstance().getActiveAccountInfo(
                mContext);
        if (null != account) {
            NpcCommon.mThreeNum = account.three_number;
            return true;
        }
        return false;
    }

    /**
     * After a one-second pause, fetches account info with the stored three-number id and session
     * id. Code 0 copies email and phone into the active account, creating one if needed, 23
     * broadcasts SESSION_ID_ERROR, and 998 starts a new task, which repeats as long as 998 comes
     * back.
     */
    class GetAccountInfoTask extends AsyncTask {
        public GetAccountInfoTask() {
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            Utils.sleepThread(1000);
            Account account = AccountPersist.getInstance().getActiveAccountInfo(
                    mContext);
            JSONObject jsonResult = NetManager.getInstance(mContext).getAccountInfo(NpcCommon.mThreeNum,
                    account.sessionId);
            return jsonResult;
        }

        @Override
        protected void onPostExecute(Object result) {
            GetAccountInfoResult accountResult = NetManager.createGetAccountInfoResult((JSONObject) result);
            switch (Integer.parseInt(accountResult.error_code)) {
                case 0:
                    try {
                        String email = accountResult.email;
                        String phone = accountResult.phone;
                        Account account = AccountPersist.getInstance().getActiveAccountInfo(mContext);
                        if (account == null) {
                            account = new Account();
                        }
                        account.email = email;
                        account.phone = phone;
                        AccountPersist.getInstance().setActiveAccount(mContext, account);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 23:
                    Intent intent = new Intent();
                    intent.setAction(Constants.Action.SESSION_ID_ERROR);
                    MyApp.getApp().sendBroadcast(intent);
                    break;
                case 998:
                    new GetAccountInfoTask().execute();
                    break;
            }
        }
    }

    /**
     * Logs the given account out on the server in the background; a result of 998 starts another
     * ExitTask with the same account, repeating as long as 998 comes back.
     */
    class ExitTask extends AsyncTask {
        Account account;

        public ExitTask(Account account) {
            this.account = account;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return NetManager.getInstance(mContext).exit_application(account.three_number, account.sessionId);
        }

        @Override
        protected void onPostExecute(Object object) {
            int resultUP = (Integer) object;
            switch (resultUP) {
                case 998:
                    new ExitTask(account).execute();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    public int getActivityInfo_2() {
        return 1;
    }

    /* 获取坐标地址 */
    public String getLocation(Context mContext) {
        String contextService = Context.LOCATION_SERVICE;
        LocationManager locationManager = (LocationManager) mContext
                .getSystemService(contextService);
        Criteria gpsCriteria = new Criteria();
        gpsCriteria.setCostAllowed(false);
        gpsCriteria.setAccuracy(Criteria.ACCURACY_COARSE);

        String provider = locationManager.getBestProvider(gpsCriteria, true);
        if (provider != null) {
            Location locationGPS = locationManager
                    .getLastKnownLocation(provider);
            if (locationGPS != null) {
                latitude = locationGPS.getLatitude();
                longitude = locationGPS.getLongitude();
                String result = latitude + "," + longitude;
                return result;
            }
        }
        return null;
    }

    /**
     * weather and weatherurl are static, so their values are shared by every MainActivity instance
     * and outlive any one of them.
     */
    public static String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        MainActivity.weather = weather;
    }

    public static String getWeatherurl() {
        return weatherurl;
    }

    public void setWeatherurl(String weatherurl) {
        MainActivity.weatherurl = weatherurl;
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If it
     * doesn't, display a dialog that allows users to download the APK from the
     * Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int result = apiAvailability.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            // When the error cannot be resolved, the activity finishes; since this runs inside
            // onCreate, the steps after Gcminit there still execute.
            if (apiAvailability.isUserResolvableError(result)) {
                apiAvailability.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Only the announcing device's MAC is recorded; the IP, port, type, data and flag are ignored.
     */
    @Override
    public void udp_receive(String deviceMac, String lanip, boolean flag, short port, String type, String data) {

        addMac(deviceMac);
    }

    /***********************
     * 接收云端下发的消息
     *********************************/
    private class Callback_2 implements CrashApplication.TCPSeviceCallback {

        @Override
        public void TCPSevice_receive(byte[] buffer) throws Exception {
            JLog.i("buffer" + buffer.length);
            Message message = new Message();
            message.what = 1110;
            Bundle bundle = new Bundle();
            bundle.putByteArray("buffer", buffer);
            message.obj = bundle;
            if (handler != null)
                handler.sendMessage(message);
        }

    }

    /**
     * Completion of the update check only closes the progress spinner.
     */
    private class MyUICheckUpdateCallback implements UICheckUpdateCallback {
        @Override
        public void onCheckComplete() {
            stopProgressDialog();
        }
    }

}
