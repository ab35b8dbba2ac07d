/*
 * Shows one gateway, named by the MAC in the starting intent, with the devices it reports, and
 * lets the user toggle the gateway light and change its arming mode. Gateway JSON payloads arrive
 * as broadcasts. Samrt_modle, defence and information parse them into the static deviceMap and
 * alertMap, keyed by device index, and the REF message on mHandler turns those maps into sorted
 * lists for the adapters. Device JSON is also cached in a preferences file named after the MAC, so
 * initData can rebuild the last known devices on the next launch. A timer posts GET_MESSAGE every
 * 3000 ms, which starts a paged HTTP message fetch stored with LitePal whenever no fetch is
 * running.
 */
package com.garbeno.zigbee;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterel.R;
import com.jiongbull.jlog.JLog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.ChoiceAddDeviceActivity;
import com.garbeno.adapter.AlertSettingAdpter;
import com.garbeno.adapter.Zigbee_Equipment_adapter;
import com.garbeno.bean.AlertSettingBean;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.Json;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.ZgwManage;
import com.garbeno.modle.MessageModle;
import com.garbeno.modle.NewsList;
import com.garbeno.modle.ZigbeeModle;
import com.garbeno.modle.zigbee_activity_modle;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.AWSUtils;
import com.garbeno.util.CharacterUtils;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Time;
import com.garbeno.util.Utils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.listview.ReFlashListView;
import com.evtera.CloseActivityClass;
import com.evtera.MyApp;

import io.xlink.wifi.sdk.XlinkAgent;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * State is split into static fields and instance fields. Static fields are shared by every
 * instance, and other classes can read them through the static getters. Instance fields belong to
 * the views of this screen. The static maps outlive the activity, so reopening the same gateway
 * shows its devices before any new payload arrives. Three tab layouts use the OnClickListener
 * implementation. The back and add buttons use touch listeners instead.
 */
public class Zigbee_Activity extends SwipeBackActivity implements View.OnClickListener
{

    protected static final String TAG = "Zigbee_Activity";
    /**
     * Keyed by the decimal string of the device index, for example "7" for index 7. A put with an
     * index already present replaces the old object, so each index holds whichever parse ran last.
     * initView swaps in an empty map when a gateway other than the last one opened is shown.
     */
    public static ConcurrentHashMap<String, ZigbeeModle> deviceMap = new ConcurrentHashMap<String, ZigbeeModle>();
    /**
     * Holds alarm settings only for devices of type 17 or 19, keyed by index string like
     * deviceMap. information removes an entry together with its device when the gateway reports
     * that the device was deleted.
     */
    public static ConcurrentHashMap<String, AlertSettingBean> alertMap = new ConcurrentHashMap<String, AlertSettingBean>();
    /**
     * Created in initView over listDev and attached to the list view. After that,
     * updataDeviceListView only calls notifyDataSetChanged on it unless it receives a null list.
     */
    public static Zigbee_Equipment_adapter m_adaper;
    public static AlertSettingAdpter alert_adaper;
    /**
     * Passed as the second argument to MibGet_ZigbeeGW_Nameand_Include in upDateList and when
     * ACTION_NAME arrives with status 0. Because it is static, setTEID changes it for every
     * instance.
     */
    private static String TEID = "999";
    private static String NAME;
    /**
     * The device count shown in the header. The receiver resets it to 0 before each payload.
     * Samrt_modle sets it to rgb_how_many plus how_many, and getDevices recounts it from deviceMap
     * on each call, so the last of these to run wins.
     */
    private static int all_how_many = 0;
    /**
     * Samrt_modle sets this to the loop index plus one on each element, so after a full pass it
     * equals the array length. If a payload lacks the array, the field keeps its earlier value.
     * For example, 3 peripherals and 2 lights give 3 and 2, and all_how_many becomes 5.
     */
    private static int how_many = 0;
    private static int rgb_how_many = 0;
    /**
     * Read in onCreate from the "zigbeemac" preferences under the gateway MAC, defaulting to
     * "false". The REF handler sets it to "true".
     */
    private static String iszigbee = "false";
    /**
     * The gateway MAC taken from the intent extra "device-mac". Every broadcast is matched against
     * it and every command is sent to it. It is static so that other classes can reach it through
     * getMac.
     */
    private static String Mac;
    private static boolean isupdevice;

    /**
     * getDevices refills this list in place and returns this same object. The list also goes to
     * the device adapter constructor, so its contents always reflect the last getDevices call.
     */
    public static ArrayList<ZigbeeModle> listDev = new ArrayList<ZigbeeModle>();
    public static ArrayList<AlertSettingBean> listAlert = new ArrayList<AlertSettingBean>();
    /**
     * Looked up from DeviceManage by MAC in initView. Its device id drives the message request,
     * and it is handed to AWSUtils on each REF.
     */
    public Device device;

    private LinearLayout zigbeeLight, zigbeeHome, zigbeeOut, Gateway_control;
    private TextView How_many_devices_text;
    private ImageButton imgzigbeeLight, imgzigbeeHome, imgzigbeeOut, imgback, imgok, Gateway_img_add;
    private TextView texzigbeeLight, texzigbeeHome, texzigbeeOut, textname;
    private ImageView image_gateway;
    private TextView tTextName;
    private ReFlashListView m_listview;
    /**
     * iszigbeeLight mirrors the gateway light state last reported to defence, and onClick sends
     * the opposite state. It starts true, so a tap before any report sends an off command.
     */
    private boolean iszigbeeLight = true, issend = true;
    /**
     * The arming flags. defence sets them from the gateway report, and onClick also sets them when
     * it sends a command, before any reply arrives.
     */
    private boolean iszigbeeOut, iszigbeehome;
    /**
     * sp is the "zigbeemac" file holding "oldmac" and a control-mode string per MAC. splist is a
     * file named after the gateway MAC, holding raw device JSON keyed by zigbeeMac.
     */
    private SharedPreferences sp;
    private SharedPreferences splist;
    /**
     * These gateway settings, and the two below, are filled by defence from the object form of the
     * settings payload and forwarded to Zigbee_Control. They stay 0 until such a payload arrives.
     */
    private int lgenable;
    private int lgenable_door;
    private int lgtimer;
    private int betimer;
    private int gwlightlevel;
    private int beepsoundlevel;
    /**
     * Overwritten for each peripheral parsed in Samrt_modle, so it holds the last one seen.
     */
    private zigbee_activity_modle news;
    /**
     * Stays "CN" until defence reads a language from the gateway settings object. It is passed on
     * to Zigbee_Control.
     */
    private String gwlanguage = "CN";
    /**
     * Cleared in onPause and set again at the end of onResume. While it is false, the receiver
     * ignores every broadcast, so payloads that arrive while the screen is in the background are
     * not parsed here.
     */
    private boolean isresume = true;
    private RelativeLayout theme_table, set_layout;

    private Thread updateRefreshMessage = null;
    /**
     * Gates timer scheduling. onStop and onDestroy clear it. onResume treats false as the sign
     * that the timer was cancelled and must be started again.
     */
    private boolean isRefreshMessageThread = true;
    /**
     * Created by the thread in gethttpMessageModle. onStop cancels it and sets it to null.
     */
    private Timer timethread = null;
    /**
     * Runs on a Timer thread and only posts GET_MESSAGE, so every decision about fetching messages
     * is made on the handler thread that owns the paging fields.
     */
    TimerTask tack = new TimerTask()
    {
        @Override
        public void run()
        {
            mHandler.sendEmptyMessage(GET_MESSAGE);
        }
    };

    /**
     * MAX_LIMIT is the offset and MAX_Refresh the page size sent to GetMessagesID. GET_MESSAGE
     * resets both before a new fetch, and each successful page adds the page size just used to the
     * offset.
     */
    int MAX_LIMIT = 0;
    int MAX_Refresh = 100;
    /**
     * True when no message fetch chain is running. GET_MESSAGE starts a fetch only when this is
     * true and then clears it. It becomes true again on a failed request, an empty page, a JSON
     * error, or reaching an already stored create_date.
     */
    public boolean isRefreshMessage = true;
    /**
     * The last page of parsed messages. The failure callback saves it again with LitePal.
     */
    List<MessageModle> messageModls = new ArrayList<MessageModle>();
    /**
     * Cancelled and set to null in onDestroy.
     */
    Timer timer = new Timer();

    /**
     * Handles every action registered in onCreate. Pipe payloads and sync payloads go through the
     * same parse path. Connection and send result codes close the progress dialog or show a short
     * tip. Every branch except ACTION_NAME first checks the "device-mac" extra against getMac, so
     * broadcasts for other gateways are ignored.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The receiver stays registered until onDestroy, so this flag is what stops parsing
            // while the activity is paused.
            if(isresume)
            {
                String action = intent.getAction();
                String mac = intent.getStringExtra("device-mac");
                // The payload is decoded as UTF-8 and parsed only when its MAC matches the shown
                // gateway. If the charset is not supported, the exception is swallowed and nothing
                // is parsed.
                if (action.equals(Constants.BROADCAST_RECVPIPE))
                {
                    byte[] data = intent.getByteArrayExtra("data");
                    String res;
                    try
                    {
                        res = new String(data, "UTF-8");
                        if (getMac().equals(mac))
                        {
                            all_how_many = 0;
                            // 读取盒子里面的设备
                            Samrt_modle(res, mac);
                            // Samrt_modle parses on its own thread, while defence and information
                            // run here on the receiver thread. information therefore updates the
                            // devices already in deviceMap from earlier payloads, not the ones
                            // this payload may be adding.
                            defence(res);
                            information(res, mac);
                        }

                    }
                    catch (UnsupportedEncodingException e)
                    {
                    }
                    // Kept even when the MAC did not match, so it always holds the last pipe bytes
                    // received.
                    pipeData = data;
                }
                else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC))
                {
                    // Same handling as the plain pipe action: decode, check the MAC, then parse
                    // devices, arming state and per-device details.
                    byte[] data = intent.getByteArrayExtra("data");
                    String res;
                    try
                    {
                        res = new String(data, "UTF-8");
                        if (getMac().equals(mac))
                        {
                            all_how_many = 0;
                            // 读取盒子里面的设备
                            Samrt_modle(res, mac);
                            defence(res);
                            information(res, mac);
                        }
                    }
                    catch (UnsupportedEncodingException e)
                    {
                    }
                    pipeData = data;
                }
                else if (action.equals(Constants.ACTION_NAME))
                {
                    // A missing status extra reads as 0, which sends the same name and include
                    // request that upDateList sends.
                    int status = intent.getIntExtra("status", 0);
                    if (status == 0)
                    {
                        String Include = ZigbeeGW.MibGet_ZigbeeGW_Nameand_Include(Json.mgetSN(), TEID);
                        ZgwManage.getInstance().sendData(Include, null, Zigbee_Activity.getMac());
                    }
                    // Both lists are rebuilt from the static maps whatever the status was.
                    updataDeviceListView(getDevices()); // 更新灯的控制
                    updataAlertListView(getAlert()); // 更新报警器的控制

                }
                else if (action.equals("timer"))
                {
                    updataDeviceListView(getDevices()); // 更新灯的控制
                }

                else if (action.equals("connect"))
                {
                    // Codes 102 and 110 close the dialog without a tip. Codes 104, 111 and 200
                    // show a tip and then close it. Codes 0 and 1 leave the dialog up. Any other
                    // code is only logged, so the dialog stays open.
                    if (getMac().equals(mac))
                    {
                        int code = intent.getIntExtra("data", 0);
                        switch (code)
                        {
                            case 0:
                                break;
                            case 1:
                                break;
                            case 102:
                                stopProgressDialog();
                                break;
                            case 104:
                                XlinkUtils.shortTips(getResources().getString(R.string.Connectingdevicefailed));
                                stopProgressDialog();
                                break;
                            case 110:

                                stopProgressDialog();
                                break;
                            case 111:
                                XlinkUtils.shortTips(getResources().getString(R.string.ConnectingdevicefailedLAN));
                                stopProgressDialog();
                                break;
                            case 200:
                                XlinkUtils.shortTips(getResources().getString(R.string.connectingdevicefailed));
                                stopProgressDialog();
                                break;
                            default:
                                JLog.e(TAG, "连接设备失败，其他错误码:" + code);
                                break;
                        }
                    }
                }
                else if (action.equals("sendpipe"))
                {
                    // Codes 5 and 10 show a tip and close the dialog, and -100 closes it silently.
                    // Any other code leaves the dialog open until a reply or another broadcast
                    // closes it.
                    int code = intent.getIntExtra("data", 0);
                    if (getMac().equals(mac))
                    {
                        switch (code)
                        {
                            case 5:
                                XlinkUtils.shortTips(getResources().getString(R.string.Controllingdevicefailed));
                                stopProgressDialog();
                                break;
                            case -100:
                                stopProgressDialog();
                                break;
                            case 10:
                                stopProgressDialog();
                                XlinkUtils.shortTips(getResources().getString(R.string.Equipment_offline));
                                break;

                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Order matters here. sp must exist before initView reads "oldmac". initView must run
        // before initEvent and resetImgs, which use the views it finds. splist, set in initView,
        // must exist before initData reads it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zigeegw);
        CloseActivityClass.activityList.add(this);
        sp = getSharedPreferences("zigbeemac", Context.MODE_PRIVATE);
        initView();
        initEvent();
        resetImgs();
        // 确保连接WIFI盒子
        if (!XlinkAgent.getInstance().isConnectedLocal())
        {
            // Start the local connection if it is not up, and log in with the app credentials if
            // the outer-net connection is not up, before asking for the gateway.
            XlinkAgent.getInstance().start();
        }
        if (!XlinkAgent.getInstance().isConnectedOuterNet())
        {
            XlinkAgent.getInstance().login(MyApp.getApp().getAppid(), MyApp.getApp().getAuth());
        }

        // The outcome of this connection attempt comes back as "connect" broadcasts, handled in
        // the receiver's code switch.
        ZgwManage.getInstance().connectDevice(getMac());

        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
        myIntentFilter.addAction(Constants.ACTION_NAME);
        myIntentFilter.addAction("ZGWALM");
        myIntentFilter.addAction("sendpipe");
        myIntentFilter.addAction("connect");
        // Recorded so that onDestroy only unregisters a receiver that was actually registered.
        isRegisterBroadcast = true;
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
        // 获取保存的主题

        initTheme();
        // 获取盒子控制模式
        iszigbee = sp.getString(getMac(), "false");
        // 加载进度条
        startProgressDialog(getResources().getString(R.string.loading));
        // 根据保存的设备地址获取设备。
        initData();
        // Starts the timer that drives message fetching. onResume starts it again after onStop has
        // cancelled it.
        gethttpMessageModle();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // From here on the receiver drops broadcasts until onResume sets the flag back.
        isresume = false;
    }

    // 获取新消息
    private void gethttpMessageModle()
    {
        // The thread only creates a Timer and schedules it, so it ends almost at once. The Timer
        // thread then posts GET_MESSAGE every 3000 ms after a 500 ms delay. Each call schedules a
        // new TimerTask that runs tack, as a TimerTask can be scheduled only once.
        updateRefreshMessage = new Thread()
        {
            @Override
            public void run()
            {
                // The Timer is created before the flag is checked. If the flag was already
                // cleared, the Timer exists but has nothing scheduled.
                timethread = new Timer();

                if (isRefreshMessageThread)
                {
                    timethread.schedule(new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            tack.run();
                        }
                    }, 500, 3000);

                }
            }
        };
        updateRefreshMessage.start();

    }

    // 请求服务器获取信息
    private void getMessage(final String Create_date, final boolean isstartmain)
    {
        // Requests one page of messages for this device newer than Create_date. A non-empty page
        // is parsed on a worker thread, saved with LitePal, and then chains a what 3 message that
        // fetches the next page. The chain ends on failure, on an empty page, or when an entry's
        // create_date equals Create_date. isstartmain selects the first-run page sizes.
        try
        {
            HttpAgent2.getInstance().GetMessagesID("" + MAX_LIMIT, "" + MAX_Refresh, device.getDeviceId(), Create_date,
                    new TextHttpResponseHandler()
                    {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
                        {
                            // The failed status and body are handed to HttpAgent2.Login. The fetch
                            // flag is then released so the next timer tick can try again.
                            HttpAgent2.getInstance().Login(Zigbee_Activity.this, statusCode, responseString);
                            /*
                             * 及时更新数据库
                             */
                            isRefreshMessage = true;
                            // 更新列表。
                            DataSupport.saveAll(messageModls);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString)
                        {
                            try
                            {
                                JSONObject object = new JSONObject(responseString);
                                final JSONArray list = object.getJSONArray("list");
                                // 最大页码
                                int count = object.getInt("count");
                                // Paging trace on first run: the request is sent with offset 0 and
                                // size 3000. If count is 120, the offset becomes 3000 and the size
                                // becomes 120. In normal mode the request goes out with 0 and 100,
                                // then the offset becomes 100 and the size 30, so the next page
                                // asks for 100 and 30.
                                if (isstartmain)
                                {
                                    MAX_LIMIT += MAX_Refresh;
                                    if (count > 10000)
                                    {
                                        MAX_Refresh = 10000;
                                    }
                                    else
                                    {
                                        MAX_Refresh = count;
                                    }
                                }
                                else
                                {
                                    MAX_LIMIT += MAX_Refresh;
                                    MAX_Refresh = 30;
                                }
                                final List<MessageModle> messageModles = new ArrayList<MessageModle>();
                                final int iSize = list.length();
                                // An empty page marks "startmain" as "true" in the "main"
                                // preferences. From then on, GET_MESSAGE uses the normal 100-item
                                // page size instead of the first-run size.
                                if (list == null || iSize == 0)
                                {
                                    // 无消息
                                    isRefreshMessage = true;
                                    // 保存进入状态到本地
                                    SharedPreferences sp = getSharedPreferences("main", Context.MODE_PRIVATE);

                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString("startmain", "" + "true");
                                    editor.commit();
                                    JLog.i("保存所有数据");
                                }
                                else
                                {

                                    // Parsing runs off the HTTP callback thread. The results reach
                                    // the handler only through the messages posted at the end.
                                    Thread thread = new Thread(new Runnable()
                                    {

                                        @Override
                                        public void run()
                                        {
                                            for (int i = 0; i < iSize; i++)
                                            {
                                                try
                                                {
                                                    JSONObject jsonObj;

                                                    jsonObj = list.getJSONObject(i);
                                                    String content = jsonObj.getString("content");
                                                    String from = jsonObj.getString("from");
                                                    String id = jsonObj.getString("id");
                                                    String is_push = jsonObj.getString("is_push");
                                                    String create_date = jsonObj.getString("create_date");
                                                    // The "content" field is itself a JSON string and is
                                                    // parsed again. If any notification field or
                                                    // zigbeeMac is missing, the inner catch skips only
                                                    // that entry.
                                                    JSONObject contentobject = new JSONObject(content);
                                                    try
                                                    {
                                                        JSONObject notification = contentobject.getJSONObject("notification");
                                                        String loc_key = notification.getString("body_loc_key");
                                                        JSONArray loc_args = notification.getJSONArray("body_loc_args");
                                                        // The first body argument is a timestamp string
                                                        // parsed with the pattern "yyyy-MM-dd HH:mm:ss".
                                                        // Year, month, day, hour, minute and second are then
                                                        // formatted back out of that Date into separate
                                                        // fields.
                                                        String timer = loc_args.getString(0);
                                                        String name = notification.getString("title");
                                                        String zigbeeMac = contentobject.getString("zigbeeMac");
                                                        MessageModle messageModle = new MessageModle();

                                                        messageModle.setDate(Time.stringToDate(timer, "yyyy-MM-dd HH:mm:ss"));
                                                        messageModle.setName(name);
                                                        messageModle.setBody_loc_key(loc_key);
                                                        messageModle.setZigbeemac(zigbeeMac);
                                                        messageModle.setDeviceid(from);
                                                        messageModle.setMessageID(id);
                                                        messageModle.setCreate_date(create_date);
                                                        messageModle.setIds(is_push);
                                                        messageModle.setYear(Time.dateToString(messageModle.getDate(), "yyyy"));
                                                        messageModle.setMonth(Time.dateToString(messageModle.getDate(), "MM"));
                                                        messageModle.setDay(Time.dateToString(messageModle.getDate(), "dd"));
                                                        messageModle.setHH(Time.dateToString(messageModle.getDate(), "HH"));
                                                        messageModle.setMm(Time.dateToString(messageModle.getDate(), "mm"));
                                                        messageModle.setSs(Time.dateToString(messageModle.getDate(), "ss"));

                                                        // When Utils.Gettype maps the key to 21, body
                                                        // arguments 1 and 2 are stored as humidity and
                                                        // temperature. Each is optional on its own. Any
                                                        // other key stores "0" in both.
                                                        if (Utils.Gettype(loc_key) == 21)
                                                        {
                                                            try
                                                            {
                                                                messageModle.setHumidity(loc_args.getString(1));
                                                            }
                                                            catch (Exception e)
                                                            {
                                                            }
                                                            try
                                                            {
                                                                messageModle.setTemperatureor(loc_args.getString(2));
                                                            }
                                                            catch (Exception e)
                                                            {
                                                            }
                                                        }
                                                        else
                                                        {
                                                            messageModle.setHumidity("0");
                                                            messageModle.setTemperatureor("0");
                                                        }

                                                        // 加入列表
                                                        if (!Create_date.equals(create_date))
                                                        {
                                                            isRefreshMessage = false;
                                                            messageModles.add(messageModle);
                                                        }
                                                        else
                                                        {
                                                            isRefreshMessage = true;

                                                            // 更新列表。
                                                            DataSupport.saveAll(messageModles);

                                                            return;
                                                        }
                                                    }
                                                    catch (Exception e)
                                                    {
                                                    }

                                                }
                                                catch (JSONException e)
                                                {
                                                }
                                            }

                                            /* 及时更新数据库 */
                                            // 更新列表。
                                            DataSupport.saveAll(messageModles);

                                            // Replaces the page reference used by the failure
                                            // callback, which saves this page again if the next
                                            // request fails.
                                            messageModls = messageModles;

                                            // GET_MESSAGE only starts a new chain when the flag is
                                            // true, and the flag is false whenever this page added
                                            // entries. The what 3 message then carries the same
                                            // cutoff and mode, so the next page uses the offset
                                            // updated in onSuccess.
                                            mHandler.sendEmptyMessage(5);
                                            Message message = new Message();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("Create_date", Create_date);// 字符串
                                            bundle.putBoolean("isstartmain", isstartmain);
                                            message.setData(bundle);
                                            message.what = 3;
                                            mHandler.sendMessage(message);
                                        }
                                    });
                                    thread.start();

                                }

                            }
                            catch (JSONException e)
                            {
                                isRefreshMessage = true;
                                e.printStackTrace();
                            }
                        }
                    });
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds devices from the raw JSON cached in splist by the last Samrt_modle run, so the list
     * fills before the gateway answers. It runs on a worker thread and applies the same two parse
     * passes as Samrt_modle to each cached entry. It then clears the cache, which Samrt_modle
     * fills again as payloads arrive.
     */
    private void initData()
    {
        Thread thread = new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                // Each value is the JSON of one device, stored under its zigbeeMac. Peripherals
                // and lights share the file, so every entry goes through both passes below.
                Map<String, ?> allContent = splist.getAll();
                for (String key : allContent.keySet())
                {
                    String vavle = allContent.get(key).toString();
                    JSONObject jsonObj;
                    try
                    {
                        jsonObj = new JSONObject(vavle);
                        int deviceType = jsonObj.getInt("deviceType");
                        String name = jsonObj.getString("name");
                        boolean onlineStatus = jsonObj.getBoolean("onlineStatus");
                        int index = jsonObj.getInt("index");
                        String zigbeeMac = jsonObj.getString("zigbeeMac");
                        // Sensor pass. The entry needs a "sensor" object with battery and alarm
                        // flags and an enable setting. Without them, everything up to the THP pass
                        // is skipped for this entry.
                        try
                        {
                            JSONObject sensor = jsonObj.getJSONObject("sensor");
                            boolean batteryAlm = sensor.getBoolean("batteryAlm");
                            boolean newActAlm = sensor.getBoolean("newActAlm");

                            JSONObject setActAlmEn = sensor.getJSONObject("setActAlmEn");
                            boolean enable = setActAlmEn.getBoolean("enable");

                            ZigbeeModle zigbee_Modle = new ZigbeeModle();
                            zigbee_Modle.setName(name);
                            zigbee_Modle.setGW_Mac(Zigbee_Activity.getMac());
                            zigbee_Modle.setZigbeeMac(zigbeeMac);


                            try
                            {
                                String modelID = jsonObj.getString("modelID");
                                zigbee_Modle.setModeID(modelID);
                            }
                            catch (Exception e)
                            {
                            }

                            try
                            {
                                int batteryPercent = jsonObj.getInt("batteryPercent");
                                zigbee_Modle.setBatteryPercent(batteryPercent);

                            }
                            catch (Exception e)
                            {
                            }
                            // When both the top-level and the sensor object carry batteryPercent,
                            // the sensor value wins because it is set last. When neither does, the
                            // model keeps its default.
                            try
                            {
                                int batteryPercent = sensor.getInt("batteryPercent");
                                zigbee_Modle.setBatteryPercent(batteryPercent);

                            }
                            catch (Exception e)
                            {
                            }
                            try
                            {
                                zigbee_Modle.setDeviceType(deviceType);
                                // Offline devices show the offline text whatever their enable flag
                                // is. Online devices show the armed or disarmed text depending on
                                // setActAlmEn.enable.
                                if (!onlineStatus)
                                {
                                    zigbee_Modle.setDevice_state(getResources().getString(R.string.Equipment_offline));
                                }
                                else
                                {
                                    if (enable)
                                    {
                                        zigbee_Modle.setDevice_state(getResources().getString(R.string.Alert_status));
                                    }
                                    else
                                    {
                                        zigbee_Modle.setDevice_state(getResources().getString(R.string.Disarm_alarm));
                                    }
                                }
                                zigbee_Modle.setOnlineStatus(onlineStatus);
                                zigbee_Modle.setIndex(index);
                                zigbee_Modle.setBatteryAlm(batteryAlm);
                                zigbee_Modle.setNewActAlm(newActAlm);
                                JSONArray actAlm = sensor.getJSONArray("actAlm");
                                int iSizes = actAlm.length();
                                // An empty actAlm array marks no active alarm. Otherwise each
                                // element is read in order, so onoff and time end up holding the
                                // values of the last element.
                                if (iSizes == 0)
                                {
                                    zigbee_Modle.setIsactAlm(false);

                                }
                                else
                                {
                                    zigbee_Modle.setIsactAlm(true);
                                    for (int i = 0; i < iSizes; i++)
                                    {
                                        JSONObject actAlmObj = actAlm.getJSONObject(i);
                                        // getInt fails on a JSON boolean and getBoolean fails on a
                                        // number, so only one of these two reads succeeds. A
                                        // number keeps its value, true becomes 1, false becomes 0,
                                        // and a missing key leaves 0.
                                        int onoff = 0;
                                        try
                                        {
                                            onoff = actAlmObj.getInt("onoff");
                                        }
                                        catch (Exception e1)
                                        {

                                        }
                                        try
                                        {
                                            onoff = actAlmObj.getBoolean("onoff") ? 1 : 0;
                                        }
                                        catch (Exception e1)
                                        {

                                        }
                                        // For type 50, key_value takes priority when present.
                                        // Otherwise an integer onoff of 1 becomes 3, and other
                                        // integers are kept as they are.
                                        if (deviceType == 50)
                                        {
                                            try
                                            {
                                                onoff = actAlmObj.getInt("key_value");
                                            }
                                            catch (Exception e1)
                                            {
                                                // 没有 key_value 且 onoff 不是整数时放弃该设备
                                                onoff = actAlmObj.getInt("onoff");
                                                if (onoff == 1)
                                                {
                                                    onoff = 3;
                                                }
                                            }

                                        }
                                        zigbee_Modle.setOnoff(onoff);

                                        // The alarm time is in seconds. It is multiplied by 1000,
                                        // formatted as a date string in a fixed time zone, read
                                        // back through Time.stringToLong, and divided by 1000, so
                                        // the stored value is in seconds again.
                                        long time = actAlmObj.getLong("time");

                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
                                        String tie = dateFormat.format(Time.longToDate(1000 * time, "yyyy-MM-dd HH:mm:ss"));
                                        time = Time.stringToLong(tie, "yyyy-MM-dd HH:mm:ss") / 1000;
                                        zigbee_Modle.setTime(time);
                                        JLog.i(TAG, "time:" + time + "onoff" + onoff);
                                    }
                                }
                                // 添加到设备列表中。
                                addDevice(zigbee_Modle);

                                // The device itself is already added at this point. If any of sh,
                                // sm, eh, em or wf is missing, only the alarm setting is lost.
                                AlertSettingBean alertseting = new AlertSettingBean();
                                alertseting.setName(name);
                                alertseting.setIndex(index);
                                alertseting.setEnable(enable);

                                // The start hour and minute, end hour and minute, and the week
                                // flag are stored unchanged as hour1, min1, hour2, min2 and
                                // wkFlag.
                                int sh = setActAlmEn.getInt("sh");
                                int sm = setActAlmEn.getInt("sm");
                                int eh = setActAlmEn.getInt("eh");
                                int em = setActAlmEn.getInt("em");
                                int wf = setActAlmEn.getInt("wf");

                                alertseting.setHeng(true);
                                alertseting.setHour1(sh);
                                alertseting.setMin1(sm);
                                alertseting.setHour2(eh);
                                alertseting.setMin2(em);
                                alertseting.setWkFlag(wf);

                                // Only types 17 and 19 get an entry in alertMap. Other sensors
                                // appear in the device list only.
                                if (deviceType == 17 || deviceType == 19)
                                {
                                    alertseting.setType(deviceType);
                                    addAlert(alertseting); // 加入报警的设置中。
                                }
                            }
                            catch (Exception e)
                            {
                            }

                        }
                        catch (Exception e)
                        {

                        }
                        // THP
                        try
                        {
                            // THP pass. This needs a "THP" object with temperature and batteryAlm.
                            // Without them, this entry adds no temperature and humidity device.
                            JSONObject THP = jsonObj.getJSONObject("THP");
                            String temperature = THP.getString("temperature");
                            try
                            {
                                // "##0.0" keeps one decimal: "23.456" becomes "23.5", and "7"
                                // becomes "7.0". A value that is not a number makes Float.valueOf
                                // throw, and the raw string is kept.
                                float ftemperature = Float.valueOf(temperature);
                                DecimalFormat fnum = new DecimalFormat("##0.0");
                                temperature = fnum.format(ftemperature);
                            }
                            catch (Exception e)
                            {

                            }
                            boolean batteryAlm = THP.getBoolean("batteryAlm");

                            ZigbeeModle zigbee_Modle = new ZigbeeModle();
                            zigbee_Modle.setName(name);
                            zigbee_Modle.setDeviceType(deviceType);
                            zigbee_Modle.setTemperature(temperature);
                            try
                            {
                                String modelID = jsonObj.getString("modelID");
                                zigbee_Modle.setModeID(modelID);
                            }
                            catch (Exception e)
                            {
                            }

                            try
                            {
                                // The top-level batteryPercent is read after the THP one, so it
                                // wins when both are present.
                                int batteryPercent = THP.getInt("batteryPercent");
                                zigbee_Modle.setBatteryPercent(batteryPercent);

                            }
                            catch (Exception e)
                            {
                            }
                            try
                            {
                                int batteryPercent = jsonObj.getInt("batteryPercent");
                                zigbee_Modle.setBatteryPercent(batteryPercent);

                            }
                            catch (Exception e)
                            {
                            }
                            try
                            {
                                // The thresholds, the validity flag and onoff are read as a group.
                                // If one is missing, none of them is set.
                                int t_ckup = THP.getInt("t_ckup");
                                int t_cklow = THP.getInt("t_cklow");
                                int h_ckup = THP.getInt("h_ckup");
                                int h_cklow = THP.getInt("h_cklow");
                                int ckvalid = THP.getInt("ckvalid");
                                int onoff = THP.getInt("onoff");
                                zigbee_Modle.setT_up(t_ckup);
                                zigbee_Modle.setT_low(t_cklow);
                                zigbee_Modle.setH_up(h_ckup);
                                zigbee_Modle.setH_low(h_cklow);
                                zigbee_Modle.setCkvalid(ckvalid);
                                zigbee_Modle.setOnoff(onoff);
                            }
                            catch (Exception e)
                            {
                            }

                            try
                            {
                                // Integer humidity path. For example, 45 becomes 45.0, which
                                // formats as "45.0". Integer.parseInt then throws on "45.0", so
                                // the caught exception leaves the value at 45.
                                int humidity = THP.getInt("humidity");
                                try
                                {
                                    float hhumidity = Float.valueOf(humidity);
                                    DecimalFormat fnum = new DecimalFormat("##0.0");
                                    humidity = Integer.parseInt(fnum.format(hhumidity));
                                }
                                catch (Exception e)
                                {
                                }
                                zigbee_Modle.setHumidity(humidity + "");
                                zigbee_Modle.setZigbeeMac(zigbeeMac);

                                zigbee_Modle.setDevice_state( //
                                        getResources().getString(R.string.Temperature) + ": " + temperature + "  ℃   "
                                                + getResources().getString(R.string.Humidity) + ": " + humidity + "  %  ");
                                zigbee_Modle.setOnlineStatus(onlineStatus);
                                zigbee_Modle.setIndex(index);
                                zigbee_Modle.setBatteryAlm(batteryAlm);
                                addDevice(zigbee_Modle);

                            }
                            catch (Exception e)
                            {
                            }
                            try
                            {
                                // getString also accepts numbers, so this string path runs after
                                // the integer path too. For humidity 45 it gives "45.0", which
                                // then replaces the label and the model fields, and addDevice
                                // stores the same object again.
                                String humidity = THP.getString("humidity");
                                try
                                {
                                    float hhumidity = Float.valueOf(humidity);
                                    DecimalFormat fnum = new DecimalFormat("##0.0");
                                    humidity = fnum.format(hhumidity);
                                }
                                catch (Exception e1)
                                {
                                }
                                zigbee_Modle.setHumidity(humidity);
                                zigbee_Modle.setZigbeeMac(zigbeeMac);

                                zigbee_Modle.setDevice_state( //
                                        getResources().getString(R.string.Temperature) + ": " + temperature + "  ℃   "
                                                + getResources().getString(R.string.Humidity) + ": " + humidity + "  %  ");
                                zigbee_Modle.setOnlineStatus(onlineStatus);
                                zigbee_Modle.setIndex(index);
                                zigbee_Modle.setBatteryAlm(batteryAlm);
                                addDevice(zigbee_Modle);

                            }
                            catch (Exception ee)
                            {

                            }

                        }
                        catch (Exception e)
                        {

                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    // RGB
                    try
                    {
                        // Light and plug pass. The value is parsed again from scratch, so it does
                        // not depend on how far the sensor pass got.
                        jsonObj = new JSONObject(vavle);
                        String name = jsonObj.getString("name");
                        int deviceType = jsonObj.getInt("deviceType");
                        boolean onlineStatus = jsonObj.getBoolean("onlineStatus");
                        int index = jsonObj.getInt("index");

                        ZigbeeModle zigbee_Modle = new ZigbeeModle();
                        zigbee_Modle.setName(name);
                        zigbee_Modle.setDeviceType(deviceType);
                        zigbee_Modle.setOnlineStatus(onlineStatus);
                        zigbee_Modle.setGW_Mac(Zigbee_Activity.getMac());
                        zigbee_Modle.setIndex(index);
                        // zigbeeMac is optional in this pass. Without it, the model keeps its
                        // default.
                        try
                        {
                            String zigbeeMac = jsonObj.getString("zigbeeMac");
                            zigbee_Modle.setZigbeeMac(zigbeeMac);
                        }
                        catch (Exception e)
                        {

                        }

                        try
                        {
                            String modelID = jsonObj.getString("modelID");
                            zigbee_Modle.setModeID(modelID);
                        }
                        catch (Exception e)
                        {
                        }

                        try
                        {
                            // level is required for the light fields and the on/off label. Without
                            // it, no light is added here, but the plug reads below can still add
                            // the model.
                            int level = jsonObj.getInt("level");
                            int onoff = 0;
                            try
                            {
                                onoff = jsonObj.getInt("onoff");
                            }
                            catch (Exception e)
                            {

                            }
                            try
                            {
                                onoff = jsonObj.getBoolean("onoff") ? 1 : 0;
                            }
                            catch (Exception e)
                            {

                            }
                            // 获取RGB的值
                            try
                            {
                                int colorRed = jsonObj.getInt("colorRed");
                                int colorGreen = jsonObj.getInt("colorGreen");
                                int colorBlue = jsonObj.getInt("colorBlue");
                                zigbee_Modle.setColorRed(colorRed);
                                zigbee_Modle.setColorGreen(colorGreen);
                                zigbee_Modle.setColorBlue(colorBlue);
                            }
                            catch (Exception e)
                            {
                            }

                            try
                            {
                                // An onoff value of 1 labels the light as on. Any other value,
                                // including the default 0, labels it as off, unless the device is
                                // offline.
                                zigbee_Modle.setOnoff(onoff);
                                zigbee_Modle.setLevel(level);
                                if (!onlineStatus)
                                {
                                    zigbee_Modle.setDevice_state(getResources().getString(R.string.Equipment_offline));

                                }
                                else
                                {
                                    if (onoff == 1)
                                    {
                                        zigbee_Modle.setDevice_state(getResources().getString(R.string.Lights_have_been_turned_on));

                                    }
                                    else
                                    {
                                        zigbee_Modle.setDevice_state(getResources().getString(R.string.Lights_have_been_turned_off));

                                    }
                                }
                                // 添加到设备列表中。
                                addDevice(zigbee_Modle);
                            }
                            catch (Exception e)
                            {

                            }
                        }
                        catch (Exception e)
                        {

                        }
                        // 插座
                        try
                        {
                            // First plug shape: relay and USB booleans. It adds the same model
                            // object that the light block may already have stored under this
                            // index.
                            boolean relayonoff = jsonObj.getBoolean("relayonoff");
                            boolean usbonoff = jsonObj.getBoolean("usbonoff");
                            zigbee_Modle.setRelayonoff(relayonoff);
                            zigbee_Modle.setUsbonoff(usbonoff);
                            addDevice(zigbee_Modle);
                        }
                        catch (Exception e)
                        {
                        }

                        // phone的插座
                        try
                        {
                            // Second plug shape: power readings stored in the temperature and
                            // humidity fields. It runs after the first shape, so these fields win
                            // when both are present.
                            boolean relayonoff = jsonObj.getBoolean("relayonoff");
                            String power_w = jsonObj.getString("power_w");
                            String power_kwh = jsonObj.getString("power_kwh");
                            zigbee_Modle.setRelayonoff(relayonoff);
                            zigbee_Modle.setTemperature(power_w);
                            zigbee_Modle.setHumidity(power_kwh);
                            addDevice(zigbee_Modle);
                        }
                        catch (Exception e)
                        {
                        }

                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    // Runs once per cached entry, so the loading dialog closes after the first
                    // entry is processed.
                    stopProgressDialog();
                }
                // 最后手动删除
                SharedPreferences.Editor editor = splist.edit();
                // The cache is emptied once it has been read. If the gateway sends no payload
                // during this visit, the next launch starts with only the static maps.
                editor.clear();
                editor.commit();
            }

        });

        thread.start();
        // Posted right after the thread starts, so REF refreshes the lists from whatever deviceMap
        // holds at that moment, not only from the cache being parsed.
        mHandler.sendEmptyMessage(1);
    }

    // 更换主题
    private void initTheme()
    {
        // The two layouts and the status bar tint all take the colour of the current theme.
        theme_table = (RelativeLayout) findViewById(R.id.theme_table);
        set_layout = (RelativeLayout) findViewById(R.id.set_layout);
        ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
        theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
        set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
        // FLAG_TRANSLUCENT_STATUS only exists from KitKat on, so the flag is set only there. The
        // tint manager then colours the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));// 通知栏所需颜色

        setEdgeFromLeft();
        setOverrideExitAniamtion(false);

    }

    @SuppressLint("InlinedApi")
    private void setTranslucentStatus(boolean on)
    {
        // Sets or clears only the translucent-status bit and leaves the other window flags as they
        // are.
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on)
        {
            winParams.flags |= bits;
        }
        else
        {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public void onStart()
    {
        super.onStart();

    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Clearing the flag tells onResume to start the timer again. Cancelling also stops any
        // further GET_MESSAGE posts from this Timer.
        isRefreshMessageThread = false;
        if (timethread != null)
        {
            timethread.cancel();
            timethread = null;
        }

    }

    @Override
    public void onResume()
    {
        JLog.i(TAG, "onResume");

        // Each resume, including the first one after onCreate, asks the gateway again for names
        // and device data.
        upDateList();
        // 下次运行时重新更新数据
        if (!isRefreshMessageThread)
        {
            isRefreshMessageThread = true;
            gethttpMessageModle();
        }
        super.onResume();
        // Set after super.onResume, so broadcasts are parsed again from this point on.
        isresume = true;
    }

    @Override
    protected void onDestroy()
    {
        // The Timer is cancelled before super.onDestroy, and the receiver is unregistered after
        // it.
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }

        super.onDestroy();
        if (isRegisterBroadcast)
        {
            unregisterReceiver(mBroadcastReceiver);
        }
        isRefreshMessageThread = false;
    }

    /**
     * Applies a payload's per-device values to the devices already in deviceMap. These include the
     * name, light on/off, plug relay and USB states, power readings, temperature and humidity, and
     * deletion. Each value is looked up under a PL key built from a prefix and the device index,
     * and each read is optional on its own. For example, device index 4 reads its name under
     * "2.1.1.3.4.3.4".
     */
    private void information(String res, String macs)
    {
        try
        {
            JSONObject json = new JSONObject(res);
            JSONObject PLjson = json.getJSONObject("PL"); // 修改设备的名字
            // getDevices is called again on every pass and in the loop test. Each call refills and
            // re-sorts listDev and broadcasts the count, and the bound shrinks as soon as a device
            // is removed.
            for (int i = 0; i < getDevices().size(); i++)
            {
                ZigbeeModle zigbeeModle = getDevices().get(i);
                try
                {
                    String name = PLjson.getString("2.1.1.3.4.3." + zigbeeModle.getIndex());
                    zigbeeModle.setName(name);
                }
                catch (Exception e)
                {
                }
                // 开与关
                try
                {
                    // A boolean under this key sets onoff to 1 or 0. The same read is repeated
                    // further down with the same result.
                    boolean isonoff = PLjson.getBoolean("2.1.1.3.1.8." + zigbeeModle.getIndex());
                    if (isonoff)
                    {
                        zigbeeModle.setOnoff(1);
                    }
                    else
                    {
                        zigbeeModle.setOnoff(0);
                    }
                }
                catch (Exception e)
                {
                }

                // 插座
                try
                {
                    // The same plug object is read three times in this loop. Where a key is
                    // missing, the read fails and the earlier value stays.
                    JSONObject informationjson = PLjson.getJSONObject("2.1.1.3.1.0." + zigbeeModle.getIndex());
                    boolean relayonoff = informationjson.getBoolean("relayonoff");
                    boolean usbonoff = informationjson.getBoolean("usbonoff");
                    zigbeeModle.setRelayonoff(relayonoff);
                    zigbeeModle.setUsbonoff(usbonoff);
                }
                catch (Exception e)
                {
                }

                // phone 插座
                try
                {
                    JSONObject informationjson = PLjson.getJSONObject("2.1.1.3.1.0." + zigbeeModle.getIndex());
                    boolean relayonoff = informationjson.getBoolean("relayonoff");
                    String power_w = informationjson.getString("power_w");
                    String power_kwh = informationjson.getString("power_kwh");
                    zigbeeModle.setRelayonoff(relayonoff);
                    zigbeeModle.setTemperature(power_w);
                    zigbeeModle.setHumidity(power_kwh);
                }
                catch (Exception e)
                {
                }

                // 获取温湿度
                try
                {
                    // This object supplies both temperature and humidity. If either is missing,
                    // neither is changed.
                    JSONObject Indexs = PLjson.getJSONObject("2.1.1.3.4.22." + zigbeeModle.getIndex());
                    String temperature = Indexs.getString("temperature");
                    String humidity = Indexs.getString("humidity");
                    zigbeeModle.setHumidity(humidity);
                    zigbeeModle.setTemperature(temperature);
                }
                catch (Exception e)
                {
                }
                // 获取插座继电器状态
                try
                {
                    // Integer form of the relay state under the index plus ".1". 1 means on, and
                    // any other number means off. The USB state uses ".2" the same way.
                    int relayonoff = PLjson.getInt("2.1.1.3.1.30." + zigbeeModle.getIndex() + ".1");
                    if (relayonoff == 1)
                    {
                        zigbeeModle.setRelayonoff(true);
                    }
                    else
                    {
                        zigbeeModle.setRelayonoff(false);
                    }
                }
                catch (Exception e)
                {

                }
                try
                {
                    JSONObject plug = PLjson.getJSONObject("2.1.1.3.1.0." + zigbeeModle.getIndex());
                    Boolean relayonoff = plug.getBoolean("relayonoff");
                    zigbeeModle.setRelayonoff(relayonoff);
                }
                catch (Exception e)
                {

                }
                // 获取USB口状态
                try
                {
                    int usbrelayonoff = PLjson.getInt("2.1.1.3.1.30." + zigbeeModle.getIndex() + ".2");
                    if (usbrelayonoff == 1)
                    {
                        zigbeeModle.setUsbonoff(true);
                    }
                    else
                    {
                        zigbeeModle.setUsbonoff(false);
                    }
                }
                catch (Exception e)
                {

                }

                try
                {
                    JSONObject plug = PLjson.getJSONObject("2.1.1.3.1.0." + zigbeeModle.getIndex());
                    Boolean usbonoff = plug.getBoolean("usbonoff");
                    Boolean relayonoff = plug.getBoolean("relayonoff");
                    zigbeeModle.setRelayonoff(relayonoff);
                    zigbeeModle.setUsbonoff(usbonoff);
                }
                catch (Exception e)
                {
                }

                // 控制灯的开与关

                try
                {
                    Boolean isonoff = PLjson.getBoolean("2.1.1.3.1.8." + zigbeeModle.getIndex());
                    if (isonoff)
                    {
                        zigbeeModle.setOnoff(1);
                    }
                    else
                    {
                        zigbeeModle.setOnoff(0);
                    }
                }
                catch (Exception e)
                {

                }

                // 加入设备列表中
                addDevice(zigbeeModle);
                // 更新删除本地的设备
                try
                {
                    // true removes the cached JSON, the alert entry and the device. false shows
                    // the delete-failed tip. A missing key does nothing. The devices are looked up
                    // through getDevices at position i each time, so the removal acts on the
                    // device at that position after the latest sort.
                    boolean isdeletedevie = PLjson.getBoolean("2.1.1.3.4.255." + getDevices().get(i).getIndex());

                    if (isdeletedevie)
                    {
                        // 更新本地
                        SharedPreferences.Editor editor = Zigbee_Activity.this.splist.edit();
                        editor.remove(getDevices().get(i).getZigbeeMac());
                        editor.commit();
                        removeAlert(getDevices().get(i).getIndex() + "");
                        removeDevice(getDevices().get(i).getIndex() + "");
                    }
                    else
                    {
                        // 删除失败
                        XlinkUtils.shortTips(getResources().getString(R.string.Delete_device) + getResources().getString(R.string.Failed));
                    }
                }
                catch (Exception e)
                {

                }

            }

            // Posted on every parsed payload. REF closes the dialog, uploads the devices through
            // AWSUtils and refreshes both lists.
            mHandler.sendEmptyMessage(1);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Parses a gateway payload on a worker thread in two passes. The peripheral array gives
     * sensors and temperature/humidity devices, and the second array gives lights and plugs. Both
     * passes apply the same field rules as initData, but take the gateway MAC from the caller.
     * Each element's raw JSON is cached in splist under its zigbeeMac. When done, the thread
     * updates the device count and posts REF so the lists refresh.
     */
    public void Samrt_modle(final String payload, final String GW_mac)
    {
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                JSONObject json;
                try
                {
                    json = new JSONObject(payload);
                    JSONObject PLjson = json.getJSONObject("PL");
                    // 外设
                    {
                        List<String> listnews = new ArrayList<String>();
                        NewsList listn = new NewsList();
                        // If this array is missing, the outer catch skips the whole first pass and
                        // how_many keeps its earlier value.
                        JSONArray jsonArray = PLjson.getJSONArray("2.1.1.3.4");
                        int iSize = jsonArray.length();
                        for (int i = 0; i < iSize; i++)
                        {
                            // Set before the element is parsed. If a required field is missing,
                            // getInt or getString throws, the rest of this pass is abandoned, and
                            // the count stays at the element reached.
                            how_many = i + 1;
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            int deviceType = jsonObj.getInt("deviceType");
                            String name = jsonObj.getString("name");
                            boolean onlineStatus = jsonObj.getBoolean("onlineStatus");
                            int index = jsonObj.getInt("index");
                            String zigbeeMac = jsonObj.getString("zigbeeMac");
                            // 临时保存。
                            SharedPreferences.Editor editor = Zigbee_Activity.this.splist.edit();
                            // The cache is written before any sensor or THP check, so every
                            // element with the base fields is saved, whatever it turns out to be.
                            editor.putString(zigbeeMac, jsonObj.toString());
                            editor.commit();

                            try
                            {
                                JSONObject sensor = jsonObj.getJSONObject("sensor");
                                boolean batteryAlm = sensor.getBoolean("batteryAlm");
                                boolean newActAlm = sensor.getBoolean("newActAlm");

                                JSONObject setActAlmEn = sensor.getJSONObject("setActAlmEn");
                                boolean enable = setActAlmEn.getBoolean("enable");

                                // listnews gains two strings per sensor, the index and then the
                                // enable flag, and listn is updated after each pair.
                                news = new zigbee_activity_modle();
                                news.setEnable(enable);
                                news.setIndex(index);
                                listnews.add(news.getIndex() + "");
                                listnews.add(news.isEnable() + "");
                                listn.setZigbee_activity_list(listnews);

                                ZigbeeModle zigbee_Modle = new ZigbeeModle();
                                zigbee_Modle.setName(name);
                                zigbee_Modle.setGW_Mac(GW_mac);
                                zigbee_Modle.setZigbeeMac(zigbeeMac);

                                try
                                {
                                    String modelID = jsonObj.getString("modelID");
                                    zigbee_Modle.setModeID(modelID);
                                }
                                catch (Exception e)
                                {
                                }
                                try
                                {
                                    int batteryPercent = jsonObj.getInt("batteryPercent");
                                    zigbee_Modle.setBatteryPercent(batteryPercent);

                                }
                                catch (Exception e)
                                {
                                }
                                try
                                {
                                    int batteryPercent = sensor.getInt("batteryPercent");
                                    zigbee_Modle.setBatteryPercent(batteryPercent);

                                }
                                catch (Exception e)
                                {
                                }
                                // Same state rules as in initData. The offline text comes first,
                                // then the armed or disarmed text from the enable flag.
                                try
                                {
                                    zigbee_Modle.setDeviceType(deviceType);
                                    if (!onlineStatus)
                                    {
                                        zigbee_Modle.setDevice_state(getResources().getString(R.string.Equipment_offline));
                                    }
                                    else
                                    {
                                        if (enable)
                                        {
                                            zigbee_Modle.setDevice_state(getResources().getString(R.string.Alert_status));
                                        }
                                        else
                                        {
                                            zigbee_Modle.setDevice_state(getResources().getString(R.string.Disarm_alarm));
                                        }
                                    }
                                    zigbee_Modle.setOnlineStatus(onlineStatus);

                                    zigbee_Modle.setIndex(index);
                                    zigbee_Modle.setBatteryAlm(batteryAlm);
                                    zigbee_Modle.setNewActAlm(newActAlm);
                                    JSONArray actAlm = sensor.getJSONArray("actAlm");
                                    int iSizes = actAlm.length();
                                    if (iSizes == 0)
                                    {
                                        zigbee_Modle.setIsactAlm(false);

                                    }
                                    else
                                    {
                                        zigbee_Modle.setIsactAlm(true);
                                        // Only the last alarm element's onoff and time remain on
                                        // the model. A type 50 element with a boolean onoff and no
                                        // key_value throws here and skips this device.
                                        for (int is = 0; is < iSizes; is++)
                                        {
                                            JSONObject actAlmObj = actAlm.getJSONObject(is);
                                            int onoff = 0;
                                            try
                                            {
                                                onoff = actAlmObj.getInt("onoff");
                                            }
                                            catch (Exception e1)
                                            {

                                            }
                                            try
                                            {
                                                onoff = actAlmObj.getBoolean("onoff") ? 1 : 0;
                                            }
                                            catch (Exception e1)
                                            {

                                            }
                                            if (deviceType == 50)
                                            {
                                                try
                                                {
                                                    onoff = actAlmObj.getInt("key_value");
                                                }
                                                catch (Exception e1)
                                                {
                                                    // 没有 key_value 且 onoff 不是整数时放弃该设备
                                                    onoff = actAlmObj.getInt("onoff");
                                                    if (onoff == 1)
                                                    {
                                                        onoff = 3;
                                                    }
                                                }

                                            }

                                            zigbee_Modle.setOnoff(onoff);
                                            // Same seconds-to-date-and-back conversion as in
                                            // initData, through a fixed time zone and
                                            // Time.stringToLong.
                                            long time = actAlmObj.getLong("time");

                                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
                                            String tie = dateFormat.format(Time.longToDate(1000 * time, "yyyy-MM-dd HH:mm:ss"));
                                            time = Time.stringToLong(tie, "yyyy-MM-dd HH:mm:ss") / 1000;
                                            zigbee_Modle.setTime(time);
                                            JLog.i(TAG, "time:" + time + "onoff" + onoff);
                                        }
                                    }
                                    // 添加到设备列表中。
                                    addDevice(zigbee_Modle);

                                    // Built after the device is added, so a missing time window
                                    // only loses the alarm setting.
                                    AlertSettingBean alertseting = new AlertSettingBean();
                                    alertseting.setName(name);
                                    alertseting.setIndex(index);
                                    alertseting.setEnable(enable);

                                    int sh = setActAlmEn.getInt("sh");
                                    int sm = setActAlmEn.getInt("sm");
                                    int eh = setActAlmEn.getInt("eh");
                                    int em = setActAlmEn.getInt("em");
                                    int wf = setActAlmEn.getInt("wf");

                                    alertseting.setHeng(true);
                                    alertseting.setHour1(sh);
                                    alertseting.setMin1(sm);
                                    alertseting.setHour2(eh);
                                    alertseting.setMin2(em);
                                    alertseting.setWkFlag(wf);

                                    if (deviceType == 17 || deviceType == 19)
                                    {
                                        alertseting.setType(deviceType);
                                        addAlert(alertseting); // 加入报警的设置中。
                                    }
                                }
                                catch (Exception e)
                                {
                                }

                            }
                            catch (Exception e)
                            {

                            }
                            // THP
                            try
                            {
                                // THP devices follow the same rules as in initData, with the
                                // string humidity path running last and storing the final values.
                                JSONObject THP = jsonObj.getJSONObject("THP");
                                String temperature = THP.getString("temperature");
                                try
                                {
                                    float ftemperature = Float.valueOf(temperature);
                                    DecimalFormat fnum = new DecimalFormat("##0.0");
                                    temperature = fnum.format(ftemperature);
                                }
                                catch (Exception e)
                                {

                                }
                                boolean batteryAlm = THP.getBoolean("batteryAlm");

                                ZigbeeModle zigbee_Modle = new ZigbeeModle();
                                zigbee_Modle.setName(name);
                                zigbee_Modle.setDeviceType(deviceType);
                                zigbee_Modle.setTemperature(temperature);
                                try
                                {
                                    String modelID = jsonObj.getString("modelID");
                                    zigbee_Modle.setModeID(modelID);
                                }
                                catch (Exception e)
                                {
                                }
                                try
                                {
                                    int batteryPercent = THP.getInt("batteryPercent");
                                    zigbee_Modle.setBatteryPercent(batteryPercent);

                                }
                                catch (Exception e)
                                {
                                }
                                try
                                {
                                    int batteryPercent = jsonObj.getInt("batteryPercent");
                                    zigbee_Modle.setBatteryPercent(batteryPercent);

                                }
                                catch (Exception e)
                                {
                                }
                                try
                                {
                                    int t_ckup = THP.getInt("t_ckup");
                                    int t_cklow = THP.getInt("t_cklow");
                                    int h_ckup = THP.getInt("h_ckup");
                                    int h_cklow = THP.getInt("h_cklow");
                                    int ckvalid = THP.getInt("ckvalid");
                                    int onoff = THP.getInt("onoff");
                                    zigbee_Modle.setT_up(t_ckup);
                                    zigbee_Modle.setT_low(t_cklow);
                                    zigbee_Modle.setH_up(h_ckup);
                                    zigbee_Modle.setH_low(h_cklow);
                                    zigbee_Modle.setCkvalid(ckvalid);
                                    zigbee_Modle.setOnoff(onoff);
                                }
                                catch (Exception e)
                                {
                                }

                                // The integer humidity is kept unchanged, because parsing the
                                // formatted "NN.0" text as an integer always throws.
                                try
                                {
                                    int humidity = THP.getInt("humidity");
                                    try
                                    {
                                        float hhumidity = Float.valueOf(humidity);
                                        DecimalFormat fnum = new DecimalFormat("##0.0");
                                        humidity = Integer.parseInt(fnum.format(hhumidity));
                                    }
                                    catch (Exception e)
                                    {
                                    }
                                    zigbee_Modle.setHumidity(humidity + "");
                                    zigbee_Modle.setZigbeeMac(zigbeeMac);

                                    zigbee_Modle.setDevice_state( //
                                            getResources().getString(R.string.Temperature) + ": " + temperature + "  ℃   "
                                                    + getResources().getString(R.string.Humidity) + ": " + humidity + "  %  ");
                                    zigbee_Modle.setOnlineStatus(onlineStatus);
                                    zigbee_Modle.setIndex(index);
                                    zigbee_Modle.setBatteryAlm(batteryAlm);
                                    addDevice(zigbee_Modle);

                                }
                                catch (Exception e)
                                {
                                }
                                try
                                {
                                    String humidity = THP.getString("humidity");
                                    try
                                    {
                                        float hhumidity = Float.valueOf(humidity);
                                        DecimalFormat fnum = new DecimalFormat("##0.0");
                                        humidity = fnum.format(hhumidity);
                                    }
                                    catch (Exception e1)
                                    {
                                    }
                                    zigbee_Modle.setHumidity(humidity);
                                    zigbee_Modle.setZigbeeMac(zigbeeMac);

                                    zigbee_Modle.setDevice_state( //
                                            getResources().getString(R.string.Temperature) + ": " + temperature + "  ℃   "
                                                    + getResources().getString(R.string.Humidity) + ": " + humidity + "  %  ");
                                    zigbee_Modle.setOnlineStatus(onlineStatus);
                                    zigbee_Modle.setIndex(index);
                                    zigbee_Modle.setBatteryAlm(batteryAlm);
                                    // 添加到设备列表中。
                                    addDevice(zigbee_Modle);

                                }
                                catch (Exception ee)
                                {

                                }

                            }
                            catch (Exception e)
                            {

                            }

                        }
                    }

                }
                catch (Exception e1)
                {

                }

                // Second pass over the same payload, parsed again so that a failure in the first
                // pass does not stop it.
                JSONArray jsonArray;
                try
                {
                    json = new JSONObject(payload);
                    JSONObject PLjson = json.getJSONObject("PL");
                    // 检测RGB灯泡
                    try
                    {

                        jsonArray = PLjson.getJSONArray("2.1.1.3.1");
                        int iSize = jsonArray.length();
                        for (int i = 0; i < iSize; i++)
                        {
                            // Counted like how_many, as the loop index plus one, and kept when the
                            // array is missing.
                            rgb_how_many = i + 1;
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            String name = jsonObj.getString("name");
                            int deviceType = jsonObj.getInt("deviceType");

                            boolean onlineStatus = jsonObj.getBoolean("onlineStatus");

                            int index = jsonObj.getInt("index");
                            int onoff = 0;
                            ZigbeeModle zigbee_Modle = new ZigbeeModle();
                            zigbee_Modle.setName(name);
                            zigbee_Modle.setDeviceType(deviceType);
                            zigbee_Modle.setOnlineStatus(onlineStatus);
                            zigbee_Modle.setIndex(index);
                            zigbee_Modle.setGW_Mac(GW_mac);
                            try
                            {
                                // Only lights that have a zigbeeMac are cached. The put uses the
                                // MAC as its key, so a repeat overwrites the earlier entry.
                                String zigbeeMac = jsonObj.getString("zigbeeMac");
                                zigbee_Modle.setZigbeeMac(zigbeeMac);

                                // 保存设备
                                SharedPreferences.Editor editor = Zigbee_Activity.this.splist.edit();
                                editor.putString(zigbeeMac, jsonObj.toString());
                                editor.commit();

                            }
                            catch (Exception e)
                            {

                            }
                            try
                            {
                                String modelID = jsonObj.getString("modelID");
                                zigbee_Modle.setModeID(modelID);
                            }
                            catch (Exception e)
                            {
                            }

                            try
                            {
                                // Without level, the light fields and state text are skipped, but
                                // the plug checks below still run.
                                int level = jsonObj.getInt("level");
                                try
                                {
                                    onoff = jsonObj.getInt("onoff");
                                }
                                catch (Exception e)
                                {

                                }
                                try
                                {
                                    onoff = jsonObj.getBoolean("onoff") ? 1 : 0;
                                }
                                catch (Exception e)
                                {

                                }
                                // 获取RGB的值检测
                                try
                                {
                                    int colorRed = jsonObj.getInt("colorRed");
                                    int colorGreen = jsonObj.getInt("colorGreen");
                                    int colorBlue = jsonObj.getInt("colorBlue");
                                    zigbee_Modle.setColorRed(colorRed);
                                    zigbee_Modle.setColorGreen(colorGreen);
                                    zigbee_Modle.setColorBlue(colorBlue);
                                }
                                catch (Exception e)
                                {
                                }

                                zigbee_Modle.setOnoff(onoff);
                                zigbee_Modle.setLevel(level);
                                if (!onlineStatus)
                                {
                                    zigbee_Modle.setDevice_state(getResources().getString(R.string.Equipment_offline));

                                }
                                else
                                {
                                    if (onoff == 1)
                                    {
                                        zigbee_Modle.setDevice_state(getResources().getString(R.string.Lights_have_been_turned_on));

                                    }
                                    else
                                    {
                                        zigbee_Modle.setDevice_state(getResources().getString(R.string.Lights_have_been_turned_off));

                                    }
                                }
                                // 添加到设备列表中。检测
                                addDevice(zigbee_Modle);
                            }
                            catch (Exception e)
                            {
                            }
                            // 插座
                            try
                            {
                                boolean relayonoff = jsonObj.getBoolean("relayonoff");
                                boolean usbonoff = jsonObj.getBoolean("usbonoff");
                                zigbee_Modle.setRelayonoff(relayonoff);
                                zigbee_Modle.setUsbonoff(usbonoff);
                                addDevice(zigbee_Modle);
                            }
                            catch (Exception e)
                            {

                            }
                            try
                            {

                                boolean relayonoff = jsonObj.getBoolean("relayonoff");
                                String power_w = jsonObj.getString("power_w");
                                String power_kwh = jsonObj.getString("power_kwh");
                                zigbee_Modle.setRelayonoff(relayonoff);
                                zigbee_Modle.setTemperature(power_w);
                                zigbee_Modle.setHumidity(power_kwh);
                                addDevice(zigbee_Modle);
                            }
                            catch (Exception e)
                            {
                            }

                        }
                    }
                    catch (Exception e)
                    {

                    }

                    // Set on both the success path and the failure path, so a payload with no
                    // usable arrays still reports the earlier counts added together.
                    all_how_many = rgb_how_many + how_many; // 告诉全程设备的个数。

                }
                catch (Exception e)
                {
                    all_how_many = rgb_how_many + how_many; // 告诉全程设备的个数。
                }
                mHandler.sendEmptyMessage(REF);
            }
        });
        thread.start();
        // This is posted before the parse thread finishes, like in initData; the thread posts
        // another when it has parsed the devices.
        mHandler.sendEmptyMessage(1);
    }

    /**
     * Reads the arming mode and the gateway settings from a payload and updates the tab images,
     * the text colours and the matching flags. Four payload forms are tried in turn: an integer
     * arming value, a settings object, an arming object with sensorarmtype, and a plain boolean
     * light value. A form that does not match throws and is skipped. Arming value 0 clears both
     * flags, 1 sets the out flag, and 2 sets the home flag.
     */
    protected void defence(String res)
    {
        ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);

        try
        {
            JSONObject json = new JSONObject(res);
            JSONObject PLjson = json.getJSONObject("PL");
            // getInt throws when this key holds an object, which leaves the object form to the
            // sensorarmtype read below.
            int defence = PLjson.getInt("2.1.1.3.240");
            switch (defence)
            {
                case 0:
                    // 撤防
                    setIszigbeehome(false);
                    setIszigbeeOut(false);
                    texzigbeeHome.setTextColor(getResources().getColor(R.color.bottom_text));
                    imgzigbeeHome.setImageResource(R.drawable.zigbee_at_home_on);
                    texzigbeeOut.setTextColor(getResources().getColor(R.color.bottom_text));
                    imgzigbeeOut.setImageResource(R.drawable.zigbee_out_home_on);

                    Log.i(TAG, "撤防");
                    break;
                case 1:
                    setIszigbeehome(false);
                    setIszigbeeOut(true);
                    // 外出布防
                    texzigbeeHome.setTextColor(getResources().getColor(R.color.bottom_text));
                    imgzigbeeHome.setImageResource(R.drawable.zigbee_at_home_on);
                    texzigbeeOut.setTextColor(getResources().getColor(R.color.tatten_bg));
                    imgzigbeeOut.setImageResource(R.drawable.zigbee_out_home);
                    Log.i(TAG, "外出布防");
                    break;
                case 2:
                    setIszigbeehome(true);
                    setIszigbeeOut(false);
                    // 在家布防
                    texzigbeeHome.setTextColor(getResources().getColor(R.color.tatten_bg));
                    imgzigbeeHome.setImageResource(R.drawable.zigbee_at_home);
                    texzigbeeOut.setTextColor(getResources().getColor(R.color.bottom_text));
                    imgzigbeeOut.setImageResource(R.drawable.zigbee_out_home_on);
                    Log.i(TAG, "在家布防");
                    break;
            }

        }
        catch (JSONException e)
        {
        }

        try
        {
            JSONObject json = new JSONObject(res);
            JSONObject PLjson = json.getJSONObject("PL");
            JSONObject gwzibgee = PLjson.getJSONObject("2.1.1.3.248");

            // When the light is on, the tab takes the theme colour and the lit icon. When it is
            // off, it gets the neutral colour, and the flag follows so that onClick sends the
            // opposite state.
            boolean ijs = gwzibgee.getBoolean("gwlightonoff");
            if (ijs)
            {
                texzigbeeLight.setTextColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
                imgzigbeeLight.setImageResource(R.drawable.zigbee_coloured_lights);
                iszigbeeLight = true;
                imgzigbeeLight.setColorFilter(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));

            }
            else
            {
                texzigbeeLight.setTextColor(getResources().getColor(R.color.bottom_text));
                imgzigbeeLight.setImageResource(R.drawable.zigbee_coloured_lights_on);
                iszigbeeLight = false;
                imgzigbeeLight.setColorFilter(getResources().getColor(R.color.bottom_text));
            }

            // 灯亮度控制
            gwlightlevel = gwzibgee.getInt("gwlightlevel");
            // 声音大小
            beepsoundlevel = gwzibgee.getInt("beepsoundlevel");
            // gwlanguage, betimer and lgtimer are required. If any is missing, the rest of this
            // block, including the arming read below, is skipped.
            gwlanguage = gwzibgee.getString("gwlanguage");

            betimer = gwzibgee.getInt("betimer");
            lgtimer = gwzibgee.getInt("lgtimer");
            try
            {
                // These two are optional. When they are missing, the earlier values stay.
                lgenable = gwzibgee.getInt("lgenable");
                lgenable_door = gwzibgee.getInt("lgenable_door");
            }
            catch (Exception e)
            {
            }

            try
            {
                JSONObject json2 = new JSONObject(res);
                JSONObject PLjson2 = json2.getJSONObject("PL");
                JSONObject ppw2 = PLjson2.getJSONObject("2.1.1.3.240");
                int defence2 = ppw2.getInt("sensorarmtype");
                switch (defence2)
                {
                    case 0:
                        // 撤防
                        setIszigbeehome(false);
                        setIszigbeeOut(false);
                        texzigbeeHome.setTextColor(getResources().getColor(R.color.bottom_text));
                        imgzigbeeHome.setImageResource(R.drawable.zigbee_at_home_on);
                        texzigbeeOut.setTextColor(getResources().getColor(R.color.bottom_text));
                        imgzigbeeOut.setImageResource(R.drawable.zigbee_out_home_on);

                        Log.i(TAG, "撤防");
                        break;
                    case 1:
                        setIszigbeehome(false);
                        setIszigbeeOut(true);
                        // 外出布防
                        texzigbeeHome.setTextColor(getResources().getColor(R.color.bottom_text));
                        imgzigbeeHome.setImageResource(R.drawable.zigbee_at_home_on);
                        texzigbeeOut.setTextColor(getResources().getColor(R.color.tatten_bg));
                        imgzigbeeOut.setImageResource(R.drawable.zigbee_out_home);
                        Log.i(TAG, "外出布防");
                        break;
                    case 2:
                        setIszigbeehome(true);
                        setIszigbeeOut(false);
                        // 在家布防
                        texzigbeeHome.setTextColor(getResources().getColor(R.color.tatten_bg));
                        imgzigbeeHome.setImageResource(R.drawable.zigbee_at_home);
                        texzigbeeOut.setTextColor(getResources().getColor(R.color.bottom_text));
                        imgzigbeeOut.setImageResource(R.drawable.zigbee_out_home_on);
                        Log.i(TAG, "在家布防");
                        break;
                }
            }
            catch (Exception e)
            {
            }

        }
        catch (JSONException e)
        {

        }

        try
        {
            // zigbee GW mini
            JSONObject json = new JSONObject(res);
            JSONObject PLjson = json.getJSONObject("PL");
            // getBoolean throws when the key holds an object, so only payloads where this key is a
            // plain boolean reach this light update.
            boolean ijs = PLjson.getBoolean("2.1.1.3.248");
            if (ijs)
            {
                texzigbeeLight.setTextColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
                imgzigbeeLight.setImageResource(R.drawable.zigbee_coloured_lights);
                iszigbeeLight = true;
                imgzigbeeLight.setColorFilter(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));

            }
            else
            {
                texzigbeeLight.setTextColor(getResources().getColor(R.color.bottom_text));
                imgzigbeeLight.setImageResource(R.drawable.zigbee_coloured_lights_on);
                iszigbeeLight = false;
                imgzigbeeLight.setColorFilter(getResources().getColor(R.color.bottom_text));
            }

        }
        catch (JSONException e)
        {
        }

    }

    /**
     * Sends the name and include request, waits one second, then sends the device data request.
     * This runs on a worker thread so the sleep does not block the UI.
     */
    private void upDateList()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String Include = ZigbeeGW.MibGet_ZigbeeGW_Nameand_Include(Json.mgetSN(), TEID);
                ZgwManage.getInstance().sendData(Include, null, Zigbee_Activity.getMac());
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                String GetV = ZigbeeGW.Get_ZigbeeGW(ZigbeeGW.ZIGBEE, ZigbeeGW.ZIGBEEW + "");
                ZgwManage.getInstance().sendData(GetV, null, Zigbee_Activity.getMac());
            }
        }).start();
    }

    private void initEvent()
    {
        // Every listener here depends on views that initView has found. The title takes the static
        // NAME set from the intent.
        zigbeeLight.setOnClickListener(this);
        zigbeeHome.setOnClickListener(this);
        zigbeeOut.setOnClickListener(this);
        try
        {
            textname.setText(getNAME());
        }
        catch (Exception e)
        {

        }
        // On press, the back image swaps. On release, the activity finishes with a slide
        // animation. Returning false lets the touch continue through normal handling.
        imgback.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    imgback.setImageResource(R.drawable.top_back);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    finish();
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    imgback.setImageResource(R.drawable.top_back1);
                }
                return false;
            }
        });
        try
        {
            // Pull to refresh sends the same requests as onResume. updataDeviceListView ends the
            // refresh when the next REF rebuilds the list.
            m_listview.setOnRefreshListener(new ReFlashListView.OnRefreshListener()
            {
                @Override
                public void toRefresh()
                {
                    upDateList();
                }
            });
        }
        catch (Exception e)
        {

        }
        imgok.setImageResource(R.drawable.top_add_on);
        // Opens ChoiceAddDeviceActivity with "iswifi" set to false on release, then restores the
        // idle image.
        imgok.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    imgok.setImageResource(R.drawable.top_add);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP)
                {

                    Intent intent = new Intent();
                    intent.putExtra("iswifi", false);
                    intent.setClass(Zigbee_Activity.this, ChoiceAddDeviceActivity.class);
                    startActivity(intent);
                    imgok.setImageResource(R.drawable.top_add_on);
                }

                return false;
            }
        });
        // Passes the gateway MAC and the settings last read in defence to Zigbee_Control. Until a
        // settings payload arrives, these are 0 and "CN".
        Gateway_control.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Zigbee_Activity.this, Zigbee_Control.class);
                intent.putExtra("device-mac", getMac());
                intent.putExtra("gwlanguage", gwlanguage);
                intent.putExtra("beepsoundlevel", beepsoundlevel);
                intent.putExtra("gwlightlevel", gwlightlevel);
                intent.putExtra("betimer", betimer);
                intent.putExtra("lgenable_door", lgenable_door);
                intent.putExtra("lgenable", lgenable);
                intent.putExtra("lgtimer", lgtimer);
                intent.setClass(v.getContext(), Zigbee_Control.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Reads the MAC and name from the intent, then resets the static maps when the MAC differs
     * from the one stored as "oldmac", and stores the new one. It then finds every view and
     * attaches the device adapter. Finally, it refreshes both lists from the maps and shows the
     * message badge if the device is flagged for it.
     */
    private void initView()
    {
        Intent intent = getIntent();
        setMac(intent.getStringExtra("device-mac"));
        setNAME((intent.getStringExtra("device-name")));

        String oldmac = sp.getString("oldmac", "");
        // When a different gateway is opened, both static maps are swapped for empty ones, so
        // devices from the previous gateway are not shown.
        if ((oldmac != null || oldmac.length() > 0) && !oldmac.equals(getMac()))
        { // 假如不一样就删除所有东西
            deviceMap = new ConcurrentHashMap<String, ZigbeeModle>();
            alertMap = new ConcurrentHashMap<String, AlertSettingBean>();
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("oldmac", getMac());
        editor.commit();// 提交刷新数据

        // Each gateway gets its own preferences file, named after its MAC, to hold its cached
        // device JSON.
        splist = getSharedPreferences(getMac(), Context.MODE_PRIVATE);
        device = DeviceManage.getInstance().getDevice(getMac());

        zigbeeLight = (LinearLayout) findViewById(R.id.id_tab_zigbeeLight);
        zigbeeHome = (LinearLayout) findViewById(R.id.id_tab_zigbeeHome);
        zigbeeOut = (LinearLayout) findViewById(R.id.id_tab_zigbeeOut);
        Gateway_control = (LinearLayout) findViewById(R.id.Gateway_control);

        imgzigbeeLight = (ImageButton) findViewById(R.id.id_tab_zigbeeLight_img);
        imgzigbeeHome = (ImageButton) findViewById(R.id.id_tab_zigbeeHome_img);
        imgzigbeeOut = (ImageButton) findViewById(R.id.id_tab_zigbeeOut_img);
        imgback = (ImageButton) findViewById(R.id.zigbee_back);
        imgok = (ImageButton) findViewById(R.id.zigbee_ok);
        Gateway_img_add = (ImageButton) findViewById(R.id.Gateway_img_add);
        texzigbeeLight = (TextView) findViewById(R.id.id_tab_zigbeeLight_text);
        texzigbeeHome = (TextView) findViewById(R.id.id_tab_zigbeeHome_text);
        texzigbeeOut = (TextView) findViewById(R.id.id_tab_zigbeeOut_text);
        textname = (TextView) findViewById(R.id.zigbee_title);
        How_many_devices_text = (TextView) findViewById(R.id.How_many_devices_text);
        ImageView img_new = (ImageView) findViewById(R.id.img_news);

        m_listview = (ReFlashListView) findViewById(R.id.zigbee_list);
        image_gateway = (ImageView) findViewById(R.id.image_gateway);
        image_gateway.setImageResource(R.drawable.device_list_router_mini);
        tTextName = (TextView) findViewById(R.id.tTextName);
        tTextName.setText(getResources().getString(R.string.Multifunctional_gateway));

        // The adapters receive the static lists. getDevices and getAlert refill these same lists
        // in place, so later notifications refer to the contents the adapters were given.
        m_adaper = new Zigbee_Equipment_adapter(this, listDev);
        m_listview.setAdapter(m_adaper);

        alert_adaper = new AlertSettingAdpter(this, listAlert);

        updataDeviceListView(getDevices());
        updataAlertListView(getAlert());
        // 获取设备是否显示消息
        try
        {
            // If reading the flag throws, the badge stays as laid out and isupdevice keeps its
            // earlier value.
            if (device.isIsupdevice())
            {
                img_new.setVisibility(View.VISIBLE);

                setIsupdevice(true);
            }
            else
            {
                img_new.setVisibility(View.GONE);
                setIsupdevice(false);
            }

        }
        catch (Exception e)
        {
        }

    }

    /**
     * Linear search over the freshly sorted list. It returns the first device with this index, or
     * null when none matches. It calls getDevices, so it also updates the header text and sends
     * the count broadcast.
     */
    public ZigbeeModle getDevice(int index)
    {

        ZigbeeModle dev = null;
        for (ZigbeeModle device : getDevices())
        {
            if (device.getIndex() == index)
            {
                dev = device;
                break;
            }
        }
        return dev;
    }

    /**
     * Rebuilds listDev from deviceMap, counts it into all_how_many, and sorts it. It then writes
     * the count into the header and broadcasts it for the current MAC. It touches a view, so it
     * belongs on the UI thread, and synchronized keeps two calls from filling the list at once.
     */
    public synchronized ArrayList<ZigbeeModle> getDevices()
    {
        listDev.clear();
        java.util.Iterator<Map.Entry<String, ZigbeeModle>> iter = deviceMap.entrySet().iterator();
        all_how_many = 0;
        while (iter.hasNext())
        {
            Map.Entry<String, ZigbeeModle> entry = iter.next();
            listDev.add(entry.getValue());
            all_how_many++;
        }
        // Sorts by device type ascending, then by name, then by zigbeeMac. For example, type 1
        // named "Lamp" comes before type 17 named "Door", because 1 - 17 is negative. Two type 17
        // devices both named "Door" are ordered by their MACs.
        Collections.sort(listDev, new Comparator<ZigbeeModle>()
        {

            @Override
            public int compare(ZigbeeModle lhs, ZigbeeModle rhs)
            {
                int type1 = lhs.getDeviceType();
                int type2 = rhs.getDeviceType();
                if (type1 != type2)
                {
                    return type1 - type2;
                }
                else
                {
                    if (!lhs.getName().equals(rhs.getName()))
                    {
                        return lhs.getName().compareTo(rhs.getName());
                    }
                    else
                    {
                        return lhs.getZigbeeMac().compareTo(rhs.getZigbeeMac());
                    }
                }
            }
        });

        // 更新发送数量。
        String number = getResources().getString(R.string.Connected_device) + " " + all_how_many + " "
                + getResources().getString(R.string.onedevice);
        How_many_devices_text.setText(number);
        // Sends the same count text out with the gateway MAC, so other screens can show it without
        // reading the maps.
        Intent intent = new Intent(Constants.BROADCAST_NUMBER);
        intent.putExtra("number", number);
        intent.putExtra("device-mac", getMac());
        intent.putExtra("zigbeename", " ");
        MyApp.getApp().sendBroadcast(intent);

        return listDev;

    }

    public void addDevice(ZigbeeModle dev)
    {
        // Both branches do the same put, so a device with an existing index always replaces the
        // stored one.
        ZigbeeModle device = deviceMap.get("" + dev.getIndex());
        if (device != null)
        {
            deviceMap.put("" + dev.getIndex(), dev);
        }
        else
        {
            deviceMap.put("" + dev.getIndex(), dev);
        }
    }

    /**
     * Static, so information can call it by index string. The key must match the "" + index form
     * used by addDevice.
     */
    public static void removeDevice(String index)
    {
        deviceMap.remove(index);
    }

    /**
     * Removing first and then putting gives the same result as a single put under the same key.
     */
    public void updateDevice(ZigbeeModle device)
    {
        deviceMap.remove("" + device.getIndex());
        deviceMap.put("" + device.getIndex(), device);
    }

    /**
     * getDevices returns listDev itself, so the assignment usually keeps the same list and only
     * notifies the adapter, ending any pull-to-refresh. A null list makes a new adapter.
     */
    public void updataDeviceListView(ArrayList<ZigbeeModle> devices)
    {
        listDev = devices;

        if (listDev == null)
        {
            m_adaper = new Zigbee_Equipment_adapter(this, listDev);
            m_listview.setAdapter(m_adaper);
        }
        else
        {
            m_listview.onRefreshFinished();
            m_adaper.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {

            case R.id.id_tab_zigbeeLight:
                // The command asks for the opposite of the last reported light state. The flag
                // itself changes only when defence reads the gateway's next report.
                if (iszigbeeLight)
                {
                    String ZigbeeLight_ONOFF = ZigbeeGW.SetZigbeeGW_light_onoff(false);
                    ZgwManage.getInstance().sendData(ZigbeeLight_ONOFF, null, Zigbee_Activity.getMac());

                }
                else
                {
                    String ZigbeeLight_ONOFF = ZigbeeGW.SetZigbeeGW_light_onoff(true);
                    ZgwManage.getInstance().sendData(ZigbeeLight_ONOFF, null, Zigbee_Activity.getMac());

                }
                startProgressDialog(getResources().getString(R.string.sending));
                break;
            case R.id.id_tab_zigbeeHome:

                // Tapping home while home is armed sends 0 and clears both flags. Otherwise it
                // sends 2 and sets only the home flag, leaving the out flag as it was until
                // defence applies the reply.
                if (isIszigbeehome())
                {
                    String Zigbeedefence = ZigbeeGW.SetZigbeeGW_defence(0);
                    ZgwManage.getInstance().sendData(Zigbeedefence, null, Zigbee_Activity.getMac());
                    setIszigbeehome(false);
                    setIszigbeeOut(false);
                }
                else
                {
                    String Zigbeedefence = ZigbeeGW.SetZigbeeGW_defence(2);
                    ZgwManage.getInstance().sendData(Zigbeedefence, null, Zigbee_Activity.getMac());
                    setIszigbeehome(true);
                }
                startProgressDialog(getResources().getString(R.string.sending));
                break;
            case R.id.id_tab_zigbeeOut:

                // Tapping out while out is armed sends 0 and clears both flags. Otherwise it sends
                // 1 and sets the out flag.
                if (isIszigbeeOut())
                {
                    String Zigbeedefence = ZigbeeGW.SetZigbeeGW_defence(0);
                    ZgwManage.getInstance().sendData(Zigbeedefence, null, Zigbee_Activity.getMac());
                    setIszigbeehome(false);
                    setIszigbeeOut(false);
                }
                else
                {
                    String Zigbeedefence = ZigbeeGW.SetZigbeeGW_defence(1);
                    ZgwManage.getInstance().sendData(Zigbeedefence, null, Zigbee_Activity.getMac());
                    setIszigbeeOut(true);
                }
                startProgressDialog(getResources().getString(R.string.sending));
                break;

            default:
                break;
        }

    }

    /**
     * Puts all three tabs in their inactive look before any payload arrives. defence then
     * highlights the tabs that match the reported state.
     */
    private void resetImgs()
    {
        imgzigbeeLight.setImageResource(R.drawable.zigbee_coloured_lights_on);
        imgzigbeeHome.setImageResource(R.drawable.zigbee_at_home_on);
        imgzigbeeOut.setImageResource(R.drawable.zigbee_out_home_on);
        texzigbeeOut.setTextColor(getResources().getColor(R.color.bottom_text));
        texzigbeeHome.setTextColor(getResources().getColor(R.color.bottom_text));
        texzigbeeLight.setTextColor(getResources().getColor(R.color.bottom_text));
        imgzigbeeLight.setColorFilter(getResources().getColor(R.color.bottom_text));

    }

    /**
     * Only one dialog exists at a time. It is dismissed by REF, by the connection and send result
     * codes, and by initData.
     */
    private CustomProgressDialog progressDialog = null;

    private void startProgressDialog(String message)
    {
        // The message is set only when the dialog is created. For example, tapping a tab while
        // "loading" is still showing keeps "loading" rather than switching to "sending".
        if (progressDialog == null)
        {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage(message);

        }
        progressDialog.show();
    }

    private void stopProgressDialog()
    {
        // Setting the field to null after dismiss makes the next start create a new dialog with
        // its own message.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * initData, Samrt_modle and information post the literal 1, which equals REF, so all of them
     * take the REF branch.
     */
    protected static final int REF = 1;
    private static final int GET_MESSAGE = 5;
    /**
     * Built with the no-argument constructor while the activity is being constructed, so it
     * handles messages on that thread's looper. The Timer and worker threads reach the UI through
     * it.
     */
    public Handler mHandler = new Handler()
    {

        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Closes the dialog, marks the screen as having had a reply, updates the count,
                // uploads the devices through AWSUtils, and refreshes both lists.
                case REF:

                    stopProgressDialog();
                    iszigbee = "true";
                    try
                    {
                        How_many_devices_text.setText(getResources().getString(R.string.Connected_device) + " " + all_how_many + " "
                                + getResources().getString(R.string.onedevice));
                    }
                    catch (Exception e)
                    {

                    }
                    // 上传控制器给AWS
                    AWSUtils.upDataSubAws(getDevices(), device);
                    updataDeviceListView(getDevices()); // 更新灯的控制
                    updataAlertListView(getAlert()); // 更新报警器的控制
                    break;
                // Builds a light command from a random 700-character string and sends it to the
                // gateway. No code in this class posts what 2.
                case 2:
                    // 发送数据
                    String ZigbeeLight_ONOFF = ZigbeeGW.SetZigbeeGW_light_onoff(CharacterUtils.getRandomString(700));
                    ZgwManage.getInstance().sendData(ZigbeeLight_ONOFF, null, Zigbee_Activity.getMac());
                    break;
                // The "startmain" preference chooses the mode. "false" means first run, with a
                // page size of 3000 and isstartmain true. Anything else means normal mode, with a
                // page size of 100. In both modes the offset starts at 0, and a request is sent
                // only when no chain is running.
                case GET_MESSAGE:
                    SharedPreferences sharedPreferences = getSharedPreferences("main", Context.MODE_PRIVATE);
                    String isstartmain = sharedPreferences.getString("startmain", "false");
                    if (isstartmain.equals("false"))
                    {
                        if (isRefreshMessage)
                        {
                            JLog.i("第一次运行获取函数");
                            // 实时更新
                            MAX_Refresh = 3000;
                            MAX_LIMIT = 0;
                            // The newest create_date already stored is the cutoff. When nothing is
                            // stored, a fixed early default is used, so the first fetch gets
                            // everything after it.
                            String Create_date = DataSupport.select("create_date", "date").max(MessageModle.class, "create_date", String.class);
                            if (Create_date == null || Create_date.equals(""))
                            {
                                Create_date = "2014-10-09T08:15:40.843Z";
                            }
                            getMessage(Create_date, true);
                            isRefreshMessage = false;
                        }
                    }
                    else
                    {
                        if (isRefreshMessage)
                        {
                            // 正常更新
                            MAX_Refresh = 100;
                            MAX_LIMIT = 0;
                            String Create_date = DataSupport.select("create_date", "date").max(MessageModle.class, "create_date", String.class);
                            if (Create_date == null || Create_date.equals(""))
                            {
                                Create_date = "2014-10-09T08:15:40.843Z";
                            }
                            getMessage(Create_date, false);
                            isRefreshMessage = false;
                        }

                    }

                    break;

                // Continues a chain. The cutoff and mode come from the page just parsed, and the
                // offset and size come from the values onSuccess already advanced.
                case 3:

                    String Create_date = msg.getData().getString("Create_date");
                    boolean isstartmains = msg.getData().getBoolean("isstartmain");

                    getMessage(Create_date, isstartmains);

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Refills listAlert in place from alertMap, without sorting, so the order follows the map's
     * iteration order.
     */
    public synchronized ArrayList<AlertSettingBean> getAlert()
    {
        listAlert.clear();
        java.util.Iterator<Map.Entry<String, AlertSettingBean>> iter = alertMap.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry<String, AlertSettingBean> entry = iter.next();
            listAlert.add(entry.getValue());
        }
        return listAlert;
    }

    /**
     * As with addDevice, both branches put, so the same index always replaces the stored setting.
     */
    public void addAlert(AlertSettingBean dev)
    {
        AlertSettingBean device = alertMap.get("" + dev.getIndex());
        if (device != null)
        {
            alertMap.put("" + dev.getIndex(), dev);
        }
        else
        {
            alertMap.put("" + dev.getIndex(), dev);
        }
    }

    /**
     * Static, so information can drop a deleted device's alert by its index string.
     */
    public static void removeAlert(String index)
    {
        alertMap.remove(index);
    }

    public void updateAlert(AlertSettingBean device)
    {
        alertMap.remove("" + device.getIndex());
        alertMap.put("" + device.getIndex(), device);
    }

    /**
     * getAlert returns listAlert itself, so this normally only notifies the alert adapter. A null
     * list makes a new adapter.
     */
    public void updataAlertListView(ArrayList<AlertSettingBean> devices)
    {
        listAlert = devices;
        if (listAlert == null)
        {
            alert_adaper = new AlertSettingAdpter(this, listAlert);
        }
        else
        {
            alert_adaper.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // Back finishes with the same slide animation as the back button. Returning true keeps
            // the default back handling from running as well.
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public static String getTEID()
    {
        return TEID;
    }

    public static void setTEID(String tEID)
    {
        TEID = tEID;
    }

    public static String getNAME()
    {
        return NAME;
    }

    public static void setNAME(String nAME)
    {
        NAME = nAME;
    }

    public boolean isIszigbeeOut()
    {
        return iszigbeeOut;
    }

    public void setIszigbeeOut(boolean iszigbeeOut)
    {
        this.iszigbeeOut = iszigbeeOut;
    }

    /**
     * Static, so the receiver, the worker threads and other classes all send to and filter by the
     * same gateway.
     */
    public static String getMac()
    {
        return Mac;
    }

    public static void setMac(String mac)
    {
        Mac = mac;
    }

    public boolean isIszigbeehome()
    {
        return iszigbeehome;
    }

    public void setIszigbeehome(boolean iszigbeehome)
    {
        this.iszigbeehome = iszigbeehome;
    }

    public static boolean isIsupdevice()
    {
        return isupdevice;
    }

    /**
     * An instance setter that writes the static field. The value is shared by every instance and
     * read through the static isIsupdevice.
     */
    public void setIsupdevice(boolean isupdevice)
    {
        Zigbee_Activity.isupdevice = isupdevice;
    }

    /**
     * The raw bytes of the last pipe or sync broadcast, stored whether or not the MAC matched.
     */
    byte[] pipeData;
    /**
     * Set to true in onCreate just before registration. onDestroy unregisters only when it is
     * true.
     */
    private boolean isRegisterBroadcast = false;
}
