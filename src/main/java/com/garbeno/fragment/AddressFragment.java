/*
 * Shows the user's device list and keeps it in step with three sources: the user's UserDevices
 * records and subscriptions fetched through HttpAgent2, devices stored in the local Alarms
 * provider, and JSON replies that devices send back as broadcasts. onCreateView binds the list,
 * loads the saved user name and starts the cloud download. That download ends in SendDeviceData,
 * which subscribes to, connects and queries every device. Replies arrive in mBroadcastReceiver,
 * are parsed into the Device objects held by the DeviceManage singleton, and are redrawn through
 * updataDeviceListView. The isRun flag, true only between onResume and onPause, decides whether
 * replies are parsed at all. Long-press actions rename or release a device, and a raw-socket path
 * (GetMsg, heartbeatconnect, receive_buffer, mHandler) talks to type 2048 devices on port 9957.
 */
package com.garbeno.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.calterel.R;
import com.jiongbull.jlog.JLog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.brirevel.network.Alarms;
import com.brirevel.network.DeviceList;
import com.brirevel.network.GetLocalMac;
import com.brirevel.network.RemoteUser;
import com.brirevel.network.SceneHelper;
import com.brirevel.network.TCPSocketCallback_a;
import com.brirevel.network.TCPSocketConnect_a;
import com.brirevel.network.TDO;
import com.brirevel.network.TimeList;
import com.brirevel.network.WIFIAdmin;
import com.tutk.P2PCam264.DELUX.MultiViewActivity;
import com.beltera.EquipmentControlActivity;
import com.garbeno.MainActivity;
import com.garbeno.SocketControl;
import com.garbeno.adapter.DeviceListAdapter;
import com.garbeno.adapter.GatewaySceneAdapter;
import com.garbeno.bean.Device;
import com.garbeno.bean.InputBase;
import com.garbeno.bean.OutputBase;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.json.Json;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.DeviceManage;
import com.garbeno.modle.Fragment_Value;
import com.garbeno.modle.NewsList;
import com.garbeno.modle.ZigbeeSensorModele;
import com.garbeno.util.Utils;
import com.garbeno.view.dialog.ActionSheetDialog;
import com.garbeno.view.dialog.DialogTips;
import com.garbeno.view.dialog.PopDialogo_offline_Device;
import com.garbeno.view.listview.ReFlashListView;
import com.garbeno.view.pop.PopChageDeviceName;
import com.garbeno.zigbee.Zigbee_Activity;
import com.evtera.MyApp;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.SubscribeDeviceListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnItemClickListener itself so a tap on a row opens that device's control screen. The
 * list has a pull-to-refresh header at position 0, so every position taken from the list is
 * reduced by one before it indexes devices.
 */
public class AddressFragment extends Fragment implements AdapterView.OnItemClickListener {

    private final static String TAG = "AddressFragment";

    private View view;

    private ReFlashListView device_listview;

    /**
     * Static list shown by the adapter. updataDeviceListView replaces it wholesale with whatever
     * DeviceManage returns, and the click handlers index it by list position minus one.
     */
    public static ArrayList<Device> devices;

    private DeviceListAdapter adapter;

    /**
     * Passed unchanged as the TEID argument to every ZigbeeGW and Json query this fragment builds.
     */
    private String TEID = "999";

    /**
     * Loaded from the userInfo preferences in initdata2, with an empty string when no user is
     * saved. It is the key for every UserDevices cloud read and write made here.
     */
    String UserName;

    private Cursor mCursor;
    private Cursor Dev_mCursor;

    /**
     * Scratch reference to the device most recently looked up by MAC. The receivers, parsers and
     * mHandler all overwrite and read it, so its value depends on which message was handled last.
     */
    public Device device;

    /**
     * Counters set by Samrt_ZigbeeGW from one gateway reply: howmany counts input entries, rgbmany
     * counts output entries, and allmany is their sum, shown in the gateway's row text.
     */
    int howmany = 0;
    int allmany = 0;
    int rgbmany = 0;

    /**
     * Assigned this instance in onCreateView, so the most recently created fragment can be reached
     * statically.
     */
    public static AddressFragment islluuunn;

    private static LinearLayout ipc_linear;

    /**
     * Number of devices SendDeviceData walked in its last run; published as a string through
     * Fragment_Value.
     */
    private int value = 0;

    private ConnectionChangeReceiver myReceiver;

    private Timer timethread;
    /**
     * Message code that mHandler treats as the end of a refresh: it stops the pull-to-refresh
     * animation and redraws the list.
     */
    protected static final int REF = 0x0001;
    /**
     * Last serialized device array built by setHttpDevice. It is static and is read later inside
     * the asynchronous GetDatas callback, so the upload sends whatever value it holds when that
     * callback runs. The release path sets it to an empty string to clear the cloud record.
     */
    private static String jsonData;
    private boolean isRegisterBroadcast = false;
    /**
     * Rebuilt from each gateway reply in Samrt_ZigbeeGW and recreated empty in every onStart. The
     * input list receives both input and output entries; the output list receives only outputs.
     */
    public static ArrayList<InputBase> input_list;
    public static ArrayList<OutputBase> output_list;
    private Thread sersend;
    private boolean sendflag = true;
    private Thread ledthread;
    private Thread beatheart;
    private boolean beatflag = true;
    private boolean ledflag = true;
    /**
     * True only between onResume and onPause or onStop. Pipe replies and number updates are parsed
     * only while it is set.
     */
    private boolean isRun;
    boolean isF;
    Socket mSocket;
    /**
     * Both arrays are indexed by the local device id, so ids must lie in 0..99. controlFlag
     * records whether the last GetMsg connect for that id succeeded; errornum counts heartbeat
     * attempts since the last reset.
     */
    private boolean[] controlFlag = new boolean[100];
    private int[] errornum = new int[100];
    WIFIAdmin wifiAdmin;
    /**
     * Replaced in InitWifiSet by GetLocalMac's result for this phone.
     */
    private String phonemac = "00:00:00:00:00";
    /**
     * Raw payload of the latest pipe broadcast. It is stored even when isRun is false and the
     * payload was not parsed.
     */
    byte[] pipeData;
    /**
     * Static scene adapter. It is created once over the same device list as adapter and is
     * notified whenever the main list is redrawn.
     */
    public static GatewaySceneAdapter gawadapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated first because init and ineven look up the list and IPC views inside it.
        // islluuunn is published next so other code can reach this instance while the rest of
        // setup runs.
        view = inflater.inflate(R.layout.activity_device, container, false);
        islluuunn = this;
        init();
        ineven();
        // Needs getActivity for the preferences and starts the asynchronous cloud download. The
        // list is already bound by init, so the later callbacks only update it.
        initdata2();
        // 设置服务器2.0地址

        setSever2_0();

        // Runs after the server addresses are set and stores this phone's MAC into phonemac
        // through a freshly initialized WIFIAdmin.
        InitWifiSet();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // Registers two receivers on the activity: ConnectionChangeReceiver for network and Wi-Fi
        // changes, and mBroadcastReceiver for device and pipe events. isRegisterBroadcast is set
        // before the calls so that onDestroy always unregisters both. Any exception from
        // registration is swallowed.
        super.onAttach(activity);
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
        myIntentFilter.addAction(Constants.BROADCAST_DEVICE_CHANGED);
        myIntentFilter.addAction(Constants.BROADCAST_DEVICE_SYNC);
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
        myIntentFilter.addAction(Constants.BROADCAST_NUMBER);
        myIntentFilter.addAction(Constants.ACTION_NAME);
        // MotionEvent1 makes mBroadcastReceiver scroll the list back to its first row.
        myIntentFilter.addAction("MotionEvent1");

        // 广播是否连接到Internet
        IntentFilter localIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        localIntentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        localIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        localIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        // 注册广播
        myReceiver = new ConnectionChangeReceiver();
        try {
            isRegisterBroadcast = true;
            activity.registerReceiver(myReceiver, localIntentFilter);
            activity.registerReceiver(mBroadcastReceiver, myIntentFilter);
        } catch (Exception e) {

        }
    }

    /**
     * Runs on every connectivity or Wi-Fi event, including signal-strength changes. Each time it
     * reapplies the server addresses through setSever2_0, then stores in MyApp whether any data
     * network is up.
     */
    public class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            JLog.i("ico_MyApplication_ConnectionChangeReceiver", "WIFI广播");
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Activity.CONNECTIVITY_SERVICE);
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            setSever2_0();

            // Wi-Fi is checked first and mobile only when a mobile network exists. Networking is
            // reported false only when neither is connected.
            if (wifiInfo.isConnected()) {
                MyApp.getApp().setNetWorking(true);
            } else if (mobileInfo != null && mobileInfo.isConnected()) {
                MyApp.getApp().setNetWorking(true);
            } else {
                MyApp.getApp().setNetWorking(false);
            }
        }
    }

    /**
     * Dispatches on the intent action. The device-mac extra picks which Device the pipe parsers
     * and the number update change.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String mac = intent.getStringExtra("device-mac");

            // Decodes the payload as UTF-8 and tries three parsers in order. initdatajson runs
            // first so the device is marked online and typed before setPlugo and Samrt_ZigbeeGW
            // read the same text. Each parser's failure is caught, so the others still run, and a
            // reply with none of their keys changes only pipeData.
            if (action.equals(Constants.BROADCAST_RECVPIPE)) {
                byte[] data = intent.getByteArrayExtra("data");

                try {
                    if (isRun) {
                        String res = new String(data, "UTF-8");
                        try {
                            // 控制版版结构数据初始化
                            initdatajson(res, mac);
                        } catch (JSONException e) {
                        }
                        setPlugo(res, mac);
                        try {
                            Samrt_ZigbeeGW(res, mac);
                        } catch (Exception e) {

                        }
                    }
                } catch (UnsupportedEncodingException e) {

                }
                // Kept even when isRun is false or decoding fails, so it always holds the last
                // payload received.
                pipeData = data;
            } else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
                byte[] data = intent.getByteArrayExtra("data");

                try {
                    if (isRun) {
                        // 普通JSON数据结构
                        String res = new String(data, "UTF-8");
                        try {
                            // 控制版结构数据初始化
                            initdatajson(res, mac);
                        } catch (JSONException e) {
                        }
                        setPlugo(res, mac);
                        try {
                            Samrt_ZigbeeGW(res, mac);
                        } catch (Exception e) {

                        }
                    }
                } catch (UnsupportedEncodingException e) {

                }
                pipeData = data;
            } else if (action.equals(Constants.BROADCAST_DEVICE_CHANGED)) {
                // -1 is the default when the intent carries no status, so only explicit codes act.
                // -3 and -2 switch the activity's device status display, and other values are
                // ignored.
                int status = intent.getIntExtra("status", -1);

                if (status != -1) {

                    if (status == -3) {// 设备认证上线
                        try {
                            if (isRun) {
                                ((MainActivity) getActivity()).setDeviceStatus(true);
                            }
                        } catch (Exception e) {
                        }
                    } else if (status == -2) {// 设备离线
                        try {
                            if (isRun) {
                                ((MainActivity) getActivity()).setDeviceStatus(false);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } else if (action.equals(Constants.BROADCAST_DEVICE_SYNC)) {

            } else if (action.equals(Constants.BROADCAST_EXIT)) {

            } else if (action.equals(Constants.ACTION_NAME)) {

                // Only redraws the list from DeviceManage's current devices; nothing is parsed.
                if (isRun) {
                    updataDeviceListView(DeviceManage.getInstance().getDevices());
                }

            } else if (action.equals(Constants.BROADCAST_NUMBER)) {
                if (isRun) {
                    // Writes time, and a label made of number followed by zigbeename, onto the
                    // device with the sent MAC; for example number "3" and zigbeename "Door" give
                    // "3Door". A NewsNumber that is absent or not numeric leaves the previous
                    // count in place.
                    device = DeviceManage.getInstance().getDevice(mac);
                    device.setTime(intent.getStringExtra("time"));
                    device.setNUMBER(intent.getStringExtra("number") + intent.getStringExtra("zigbeename"));
                    try {
                        device.setNewsNumber(Integer.parseInt(intent.getStringExtra("NewsNumber")));
                    } catch (Exception e) {

                    }
                    updataDeviceListView(DeviceManage.getInstance().getDevices());
                }

            } else if (action.equals("MotionEvent1")) {
                device_listview.setSelection(0);
            }
        }
    };

    /**
     * Parses a gateway reply. PL["2.1.1.3.4"] lists inputs and PL["2.1.1.3.1"] lists outputs, each
     * entry carrying deviceType, name, zigbeeMac and index. The two arrays are parsed in separate
     * try blocks, so a reply with only one of them still updates that part. The counts are then
     * shown on the gateway row, which is stored on the device found by mac.
     */
    public void Samrt_ZigbeeGW(String Data, String mac) {

        try {
            device = DeviceManage.getInstance().getDevice(mac);

            try {
                JSONObject json = new JSONObject(Data);
                // PL
                JSONObject PLjson = json.getJSONObject("PL");

                List<String> strArrayList = new ArrayList<String>();

                NewsList listn = new NewsList();

                // getJSONArray throws when the key is absent, which leaves this block before
                // input_list is cleared or the counters are reset.
                JSONArray stringArray = PLjson.getJSONArray("2.1.1.3.4");
                input_list.clear();

                howmany = 0;
                rgbmany = 0;
                allmany = 0;

                int many = stringArray.length();
                for (int j = 0; j < many; j++) {

                    // howmany ends at the array length: 4 entries leave it at 4, and an empty
                    // array leaves it at 0 from the reset above.
                    howmany = j + 1;
                    JSONObject strArray = stringArray.getJSONObject(j);
                    int type2 = strArray.getInt("deviceType");
                    String name2 = strArray.getString("name");
                    String mac2 = strArray.getString("zigbeeMac");
                    int index2 = strArray.getInt("index");

                    InputBase input = new InputBase();

                    ZigbeeSensorModele news = new ZigbeeSensorModele();
                    news.setName(name2);
                    input.setName(name2);
                    input.setZigbeeMac(mac2);
                    // These three zigbeeMac values override the reported deviceType: the first is
                    // forced to 50 and the other two to 49. Every other entry keeps its own
                    // deviceType.
                    if (mac2.equals("7754280FC9435000")) {
                        news.setType(50);
                        input.setDeviceType(50);
                    } else if (mac2.equals("6C8A3453C9435000")) {
                        news.setType(49);
                        input.setDeviceType(49);
                    } else if (mac2.equals("6D613753C9435000")) {
                        news.setType(49);
                        input.setDeviceType(49);
                    } else {
                        news.setType(type2);
                        input.setDeviceType(type2);
                    }

                    news.setIndex(index2);

                    input.setIndex(index2);
                    strArrayList.add(news.getIndex() + "");
                    strArrayList.add(news.getType() + "");
                    strArrayList.add(news.getName());
                    strArrayList.add(mac);
                    listn.setZigbeelist(strArrayList);
                    input_list.add(input);

                }
            } catch (Exception e) {
            }

            try {

                JSONObject json = new JSONObject(Data);
                // PL
                JSONObject PLjson = json.getJSONObject("PL");
                JSONArray stringArray = PLjson.getJSONArray("2.1.1.3.1");
                // Only output_list is cleared here, so the outputs are appended to input_list
                // after the inputs read above.
                output_list.clear();

                int many = stringArray.length();
                for (int i = 0; i < many; i++) {
                    // rgbmany is reset only in the first block, so an empty output array leaves it
                    // at 0 and 2 outputs leave it at 2.
                    rgbmany = i + 1;
                    JSONObject strArray = stringArray.getJSONObject(i);
                    String name = strArray.getString("name");
                    int type = strArray.getInt("deviceType");
                    int index = strArray.getInt("index");
                    String mac2 = strArray.getString("zigbeeMac");
                    try {
                        InputBase input = new InputBase();
                        input.setName(name);
                        input.setDeviceType(type);
                        input.setIndex(index);
                        input.setZigbeeMac(mac2);

                        input_list.add(input);

                        OutputBase output = new OutputBase();
                        output.setName(name);
                        output.setDeviceType(type);
                        output.setIndex(index);
                        output.setZigbeeMac(mac2);
                        output_list.add(output);
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }
            // Example: 3 inputs and 2 outputs give allmany 5, and the row text becomes the
            // Connected_device string, " 5 ", then the onedevice string. The outer catch also
            // absorbs getResources failing while the fragment is detached.
            allmany = rgbmany + howmany;
            device.setZigbeemode(getResources().getString(R.string.Connected_device) + " " + allmany + " "
                    + getResources().getString(R.string.onedevice));
            updataDeviceListView(DeviceManage.getInstance().getDevices());

        } catch (Exception e1) {
        }
    }

    /**
     * Marks the device online and starts its firmware check through updata before any parsing, so
     * every pipe reply sends a version request, even one without the basic-info block.
     * PL["2.1.1.2.1"] supplies softwareVer and type. Type 1041 also reads switch, USB switch and
     * name from the 2.1.1.4.* keys. Type 769 reads its name from 2.1.1.3.253 and sends the gateway
     * a ZigbeeGW name-and-include query. Absent keys throw JSONException, which the receiver
     * ignores.
     */
    protected void initdatajson(String res, String mac) throws JSONException {
        device = DeviceManage.getInstance().getDevice(mac);
        device.setDevicestate(true);
        updata(device);
        JSONObject json = new JSONObject(res);
        // PL
        JSONObject PLjson = json.getJSONObject("PL");
        JSONObject basiclnfo = PLjson.getJSONObject("2.1.1.2.1");
        // softwareVer and type are stored for every device kind, before the type branch runs.
        device.setSoftwareVer(basiclnfo.getString("softwareVer"));
        device.setDevicetype(basiclnfo.getInt("type"));

        if (basiclnfo.getInt("type") == 1041) {
            device.setSwitch_(PLjson.getBoolean("2.1.1.4.1"));
            device.setDevicename(PLjson.getString("2.1.1.4.253"));
            device.setUsb_switch(PLjson.getBoolean("2.1.1.4.5"));
            // One plug reply is enough to end a running pull-to-refresh. The name is also stored
            // as DeviceManage's auth name for this MAC.
            device_listview.onRefreshFinished();
            DeviceManage.getInstance().setAuthName(mac, PLjson.getString("2.1.1.4.253"));
        } else if (basiclnfo.getInt("type") == 769) {
            // Gateways take their name from the 2.1.1.3.* keys and then get a follow-up query sent
            // through the activity to the same XDevice.
            device.setDevicename(PLjson.getString("2.1.1.3.253"));
            device_listview.onRefreshFinished();
            DeviceManage.getInstance().setAuthName(mac, PLjson.getString("2.1.1.3.253"));
            String Include = ZigbeeGW.MibGet_ZigbeeGW_Nameand_Include(Json.mgetSN(), TEID);
            ((MainActivity) getActivity()).sendData(Include.getBytes(), null, device.getXDevice());
        }
        updataDeviceListView(DeviceManage.getInstance().getDevices());
    }

    /**
     * Reads three optional plug keys from PL, each in its own try, so a reply without one of them
     * still applies the others. Only when the name key 2.1.1.4.253 is present does it push the
     * whole device list with setHttpDevice and the new name with setHttpDeviceName. Switch-only
     * replies therefore cause no cloud writes.
     */
    private void setPlugo(String res, String mac) {

        device = DeviceManage.getInstance().getDevice(mac);
        try {
            JSONObject json = new JSONObject(res);
            // PL
            JSONObject PLjson = json.getJSONObject("PL");

            device.setSwitch_(PLjson.getBoolean("2.1.1.4.1"));

        } catch (JSONException e) {

        }
        try {
            JSONObject json = new JSONObject(res);
            // PL
            JSONObject PLjson = json.getJSONObject("PL");

            device.setUsb_switch(PLjson.getBoolean("2.1.1.4.5"));

        } catch (JSONException e) {

        }
        try {
            JSONObject json = new JSONObject(res);
            // PL
            JSONObject PLjson = json.getJSONObject("PL");
            device.setDevicename(PLjson.getString("2.1.1.4.253"));
            setHttpDevice(UserName);
            setHttpDeviceName(device.getXDevice().getProductId(), device.getDeviceId(), device.getDevicename());
        } catch (JSONException e) {

        }
        updataDeviceListView(DeviceManage.getInstance().getDevices());
    }

    /**
     * Binds the list before calling updataDeviceListView, because the first redraw attaches the
     * adapter to device_listview.
     */
    private void init() {

        device_listview = (ReFlashListView) view.findViewById(R.id.Lstv_Device);
        updataDeviceListView(DeviceManage.getInstance().getDevices());
        device_listview.setOnItemClickListener(this);
        ipc_linear = (LinearLayout) view.findViewById(R.id.IPC_control);
    }

    /**
     * Installs the IPC button, pull-to-refresh and long-press handlers. It must run after init
     * because it uses device_listview and ipc_linear.
     */
    private void ineven() {

        ipc_linear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent add_contact = new Intent(getActivity(), MultiViewActivity.class);
                add_contact.setClass(getActivity(), MultiViewActivity.class);
                getActivity().startActivity(add_contact);
            }
        });

        // Pulling down resends queries to every device. The refresh ends when a plug or gateway
        // reply arrives, when a device needs a password, or when SendDeviceData's 3-second timer
        // posts REF.
        device_listview.setOnRefreshListener(new ReFlashListView.OnRefreshListener() {

            @Override
            public void toRefresh() {
                // 可以开始刷新了
                SendDeviceData();
            }
        });

        device_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表第一行是下拉刷新的头部
                int index = position - 1;

                // The sheet is titled with the long-pressed device's name and offers rename and
                // release. index is captured by every nested listener, so all of them act on the
                // row that was pressed.
                new ActionSheetDialog(view.getContext()).builder().setTitle(devices.get(index).getDevicename())
                        .setCancelable(false).setCanceledOnTouchOutside(false)
                        .addSheetItem(view.getContext().getString(R.string.Modify_name), ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // Offline devices cannot be renamed; they get the offline
                                        // popup for their device type instead of the rename popup.
                                        if (!devices.get(index).isDevicestate()) {

                                            PopDialogo_offline_Device popupWindow = new PopDialogo_offline_Device(view.getContext(),
                                                    devices.get(index).getDevicetype());

                                            // 显示窗口
                                            popupWindow.showAtLocation(view, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
                                        } else {
                                            PopChageDeviceName popupWindow = new PopChageDeviceName(view.getContext(), devices.get(index).getMacAddress(), devices.get(index).getDevicetype(),
                                                    devices.get(index).getDevicename(), false);
                                            // 显示窗口
                                            popupWindow.showAtLocation(view, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
                                        }

                                    }
                                })
                        .addSheetItem(view.getContext().getString(R.string.Release_connection), ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // Release asks for confirmation first; all removal work
                                        // runs only in the dialog's success listener.
                                        DialogTips dialog = new DialogTips(view.getContext(), devices.get(index)
                                                .getDevicename(), view.getContext().getString(R.string.Delete_device), view.getContext().getString(R.string.ok), true, true);
                                        dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int userId) {

                                                // Cancels the cloud subscription by device id
                                                // asynchronously. The local removal below does not
                                                // wait for the result, and a failure only logs and
                                                // hands the status and body to HttpAgent2.Login.
                                                HttpAgent2.getInstance().Cancelsubscribe(
                                                        devices.get(index).getXDevice().getDeviceId() + "", new TextHttpResponseHandler() {
                                                            @Override
                                                            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                                                                JLog.i("取消订阅失败" + arg2);
                                                                HttpAgent2.getInstance().Login(getActivity(), arg0, arg2);
                                                            }

                                                            @Override
                                                            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                                                                JLog.i("取消订阅成功" + arg2);
                                                            }
                                                        });
                                                // Type 2048 devices also live in the local Alarms
                                                // provider. Their row is found by comparing the
                                                // device MAC with Utils.getMac of each stored MAC.
                                                if (devices.get(index).getDevicetype() == 2048) {
                                                    try {
                                                        mCursor = Alarms.getDevicesCursor(getActivity().getContentResolver());
                                                        while (mCursor.moveToNext()) {
                                                            DeviceList localDeviceList = new DeviceList(mCursor);
                                                            if (devices.get(index).getMacAddress().equals(Utils.getMac(localDeviceList.mac))) {
                                                                // Only a device whose stored status is 0 is sent a
                                                                // frame before deletion: a TCP connection to its IP
                                                                // on port 9957 carrying this phone's Wi-Fi MAC bytes
                                                                // in a header built by TDO. The frame is skipped
                                                                // when the phone MAC cannot be read.
                                                                if (localDeviceList.status == 0) {
                                                                    TDO tdo = new TDO();
                                                                    WIFIAdmin wifi = new WIFIAdmin(getActivity());
                                                                    wifi.Init2();

                                                                    if (wifi.GetMacAddress() != null) {
                                                                        TCPSocketConnect_a tcpSocket = new TCPSocketConnect_a(new TCPSocketCallback_a() {

                                                                            @Override
                                                                            public void tcp_receive(byte[] arg0, boolean arg1, ArrayList<RemoteUser> arg2,
                                                                                                    ArrayList<TimeList> arg3) {

                                                                            }

                                                                            @Override
                                                                            public void tcp_disconnect() {

                                                                            }

                                                                            @Override
                                                                            public void tcp_connected() {

                                                                            }
                                                                        }, mHandler, getActivity());
                                                                        tcpSocket.setAddress(localDeviceList.ip, 9957);
                                                                        new Thread(tcpSocket).start();
                                                                        byte[] status2 = tdo.getMacBytes(wifi.GetMacAddress());
                                                                        byte[] sendByte = tdo.headdata((byte) 1, (byte) 1, (byte) 8, (byte) 1, 56, 1, "", status2);
                                                                        tcpSocket.write(sendByte);
                                                                    }
                                                                }

                                                                // Local rows are removed whatever the status: the
                                                                // device_service_state row keyed by mac, the person1
                                                                // rows keyed by devicemac, and finally the provider
                                                                // row by id. Each delete opens and closes its own
                                                                // writable database, and any exception ends the
                                                                // local cleanup silently.
                                                                SceneHelper scene = new SceneHelper(getActivity());
                                                                SQLiteDatabase db = scene.getWritableDatabase();
                                                                String[] Args = {localDeviceList.mac};
                                                                db.delete("device_service_state", "mac =?", Args);
                                                                db.close();
                                                                SQLiteDatabase db1 = scene.getWritableDatabase();
                                                                String[] devParms = {localDeviceList.mac};
                                                                db1.delete("person1", " devicemac =?", devParms);
                                                                db1.close();
                                                                Alarms.deleteDevice(getActivity(), localDeviceList.id);

                                                            }
                                                        }
                                                    } catch (Exception e) {

                                                    }
                                                }

                                                // The device leaves DeviceManage and the list is
                                                // redrawn before the cloud record is rewritten, so
                                                // the rewrite serializes the list without it.
                                                DeviceManage.getInstance().removeDevice(devices.get(index).getMacAddress());
                                                updataDeviceListView(DeviceManage.getInstance().getDevices());
                                                // With no devices left, setHttpDevice's loop would
                                                // not run and jsonData would stay unchanged. This
                                                // branch therefore sets jsonData to empty and writes
                                                // it to every UserDevices record of the user
                                                // directly.
                                                if (devices.isEmpty()) {
                                                    jsonData = "";
                                                    HttpAgent2.getInstance().GetDatas("UserDevices", UserName, new TextHttpResponseHandler() {
                                                        @Override
                                                        public void onSuccess(int arg0, Header[] arg1, String arg2) {
                                                            JSONObject json;
                                                            try {
                                                                json = new JSONObject(arg2);

                                                                JSONArray json1 = json.getJSONArray("list");
                                                                for (int i = 0; i < json1.length(); i++) {
                                                                    JSONObject json_ = json1.getJSONObject(i);
                                                                    String object_id = json_.getString("objectId");
                                                                    // Every record found for the user receives the same
                                                                    // value; a failed write hands the status and body to
                                                                    // HttpAgent2.Login.
                                                                    HttpAgent2.getInstance().Chagedata("UserDevices", object_id, jsonData, UserName,
                                                                            new TextHttpResponseHandler() {
                                                                                @Override
                                                                                public void onSuccess(int arg0, Header[] arg1, String arg2) {
                                                                                    JLog.i("Chagedata空" + arg2.toString());
                                                                                }

                                                                                @Override
                                                                                public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                                                                                    HttpAgent2.getInstance().Login(getActivity(), arg0, arg2);
                                                                                }
                                                                            });

                                                                }
                                                            } catch (JSONException e) {

                                                            }

                                                        }

                                                        @Override
                                                        public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                                                            HttpAgent2.getInstance().Login(getActivity(), arg0, arg2);
                                                        }
                                                    });

                                                } else {

                                                    setHttpDevice(UserName);
                                                }
                                            }

                                        });
                                        dialog.show();
                                    }
                                })
                        .show();

                return true;
            }
        });

    }

    /**
     * Points MyApp at the relay named by the relay.host system property, falling back to a fixed
     * address. The main and standby gateways are both set to the same host, and all three use port
     * 9955. It is called at startup and again on every connectivity broadcast, so the values are
     * reapplied after each network change.
     */
    private void setSever2_0() {
        MyApp.getApp().setSeviceIpAndPort(System.getProperty("relay.host", "203.0.113.10"), 9955);
        MyApp.getApp().setGatewayIpAndPort("gateway.example", 9955);
        MyApp.getApp().setStandbyGatewayIpAndPort("gateway.example", 9955);
    }

    /**
     * Initializes a WIFIAdmin for the activity and records the phone MAC, as GetLocalMac resolves
     * it from the phone's IP address.
     */
    private void InitWifiSet() {
        wifiAdmin = new WIFIAdmin(getActivity());
        wifiAdmin.Init2();

        phonemac = GetLocalMac.getLocalMacAddressFromIp(getActivity());

    }

    /**
     * Reads USER_NAME from the private userInfo preferences, defaulting to an empty string, and
     * starts the cloud device download for that name.
     */
    public void initdata2() {

        UserName = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("USER_NAME",
                "");
        getdevice2(UserName);
    }

    /**
     * Asks the cloud for the device's current and newest firmware versions. When newest is higher
     * it requests an upgrade and flags the device: current 3 and newest 5 set isupdevice true,
     * while equal values set it false. Only types 769 and 1041 get a product id; any other type
     * sends a null product id. The list is redrawn after either outcome so the flag shows.
     */
    protected void updata(Device devIce) {
        String product_id = null;
        if (devIce.getDevicetype() == 769)
            product_id = Constants.Zigbee_PRODUCTID;
        else if (devIce.getDevicetype() == 1041)
            product_id = Constants.Socket_PRODUCTID;
        // Copied into a final local so the nested upgrade callback can use it.
        final String finalProduct_id = product_id;

        HttpAgent2.getInstance().onVersion(product_id, devIce.getDeviceId() + "", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                JSONObject json;
                try {
                    json = new JSONObject(arg2);
                    int current = json.getInt("current");
                    int newest = json.getInt("newest");

                    if (newest > current) {

                        HttpAgent2.getInstance().onUpdevice(finalProduct_id, devIce.getDeviceId() + "", new TextHttpResponseHandler() {
                            @Override
                            public void onSuccess(int arg0, Header[] arg1, String arg2) {

                                Log.i("onUpdevice:", "成功onUpdevice" + arg2.toString() + "arg0:" + arg0);
                                for (Header h : arg1) {
                                    Log.i("onUpdevice:", "header:" + h.getName() + "=" + h.getValue());
                                }

                            }

                            @Override
                            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                                HttpAgent2.getInstance().Login(getActivity(), arg0, arg2);
                            }
                        });
                        // The flag is set as soon as the upgrade is requested, not when the
                        // request succeeds.
                        devIce.setIsupdevice(true);
                    } else {
                        devIce.setIsupdevice(false);

                    }
                    updataDeviceListView(DeviceManage.getInstance().getDevices());
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                HttpAgent2.getInstance().Login(getActivity(), arg0, arg2);
            }
        });
    }

    /**
     * Downloads the user's UserDevices records. Each record's Devices field is a JSON array stored
     * as a string, whose entries hold device, protocol, devicetype and devicename. Every entry
     * becomes an XDevice through XlinkAgent.JsonToDevice, is added to DeviceManage, and its Device
     * wrapper then gets the saved type and name. Getnewdevice runs after the loop even when
     * parsing stopped early, so subscriptions are still fetched and all devices queried.
     */
    public void getdevice2(String UserName) {

        HttpAgent2.getInstance().GetDatas("UserDevices", UserName, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                JSONObject json;
                try {
                    json = new JSONObject(arg2);

                    JSONArray json1 = json.getJSONArray("list");
                    for (int i = 0; i < json1.length(); i++) {
                        JSONObject json_ = json1.getJSONObject(i);
                        String devicece = json_.getString("Devices");
                        // Records with an empty Devices string are skipped. getString throws
                        // instead when the field is absent, which ends the whole parse.
                        if (devicece == null || devicece.length() == 0)
                            continue;
                        // The field is double-encoded: a string that is parsed again as a JSON
                        // array.
                        JSONArray jsonArray = new JSONArray(devicece);
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject Devices = jsonArray.getJSONObject(j);
                            JSONObject object1 = Devices.getJSONObject("device");
                            int protocol = Devices.getInt("protocol");

                            // JsonToDevice receives only device and protocol, the same shape that
                            // initadaSwich and Getnewdevice build.
                            JSONObject obj = new JSONObject();
                            obj.put("device", object1);
                            obj.put("protocol", protocol);

                            XDevice dev = XlinkAgent.JsonToDevice(obj);

                            DeviceManage.getInstance().addDevice(dev);
                            try {
                                device = DeviceManage.getInstance().getDevice(dev.getMacAddress());
                                int devicetype = Devices.getInt("devicetype");
                                device.setDevicetype(devicetype);
                                String devicename = Devices.getString("devicename");
                                device.setDevicename(devicename);
                            } catch (Exception e) {

                            }

                            // Added a second time so that DeviceManage keeps the Device carrying
                            // the saved type and name; the list is redrawn after each entry.
                            DeviceManage.getInstance().addDevice(device);
                            updataDeviceListView(DeviceManage.getInstance().getDevices());

                        }

                    }

                } catch (JSONException e) {

                }
                Getnewdevice();
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                HttpAgent2.getInstance().Login(getActivity(), arg0, arg2);
            }
        });
    }


    /**
     * Serializes every device in DeviceManage with savetoDevice into one JSON array and writes it
     * into the Devices field of each of the user's UserDevices records. jsonData is assigned
     * inside the loop, so afterwards it holds the whole array; with no devices it keeps its
     * previous value. The write happens inside the GetDatas callback because the record objectIds
     * are known only from that reply.
     */
    public void setHttpDevice(final String UserName) {
        JSONArray tada = new JSONArray();
        for (Device device : DeviceManage.getInstance().getDevices()) {
            JSONObject json = DeviceManage.getInstance().savetoDevice(device);

            tada.put(json);
            jsonData = tada.toString();
        }

        HttpAgent2.getInstance().GetDatas("UserDevices", UserName, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                JSONObject json;
                try {
                    json = new JSONObject(arg2);
                    JSONArray json1 = json.getJSONArray("list");
                    for (int i = 0; i < json1.length(); i++) {
                        JSONObject json_ = json1.getJSONObject(i);
                        String object_id = json_.getString("objectId");

                        HttpAgent2.getInstance().Chagedata("UserDevices", object_id, jsonData, UserName,
                                new TextHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int arg0, Header[] arg1, String arg2) {

                                    }

                                    @Override
                                    public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                                        HttpAgent2.getInstance().Login(getActivity(), arg0, arg2);
                                    }
                                });

                    }
                } catch (Exception e) {
                }

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

            }
        });
    }

    /**
     * Refreshes every known device. It first merges the locally stored devices through
     * initadaSwich, then, for each device in DeviceManage, initializes and subscribes it in
     * XlinkAgent, connects it and sends a read query chosen by type. value ends as the device
     * count, so 4 devices publish "4" to Fragment_Value. A background thread posts REF after three
     * seconds so the refresh ends even if no device answers.
     */
    private void SendDeviceData() {

        initadaSwich();

        value = 0;
        for (Device device : DeviceManage.getInstance().getDevices()) {
            value++;

            // Every device is re-initialized and subscribed with its stored access key on each
            // refresh; the listener only logs the result code.
            XlinkAgent.getInstance().initDevice(device.getXDevice());

            XlinkAgent.getInstance().subscribeDevice(device.getXDevice(), device.getAccessKey(),
                    new SubscribeDeviceListener() {

                        @Override
                        public void onSubscribeDevice(XDevice arg0, int arg1) {
                            Log.i(TAG, "订阅成功" + arg1);
                        }
                    });

            // Version 1 devices are connected and queried at once. Any version other than 1 or 2
            // is subscribed but neither connected nor queried.
            if (device.getVersion() == 1) {
                ((MainActivity) getActivity()).isAuthConnect = true;
                ((MainActivity) getActivity()).connectDevice(device.getXDevice());

                // Type 769 gets the ZigbeeGW read query and types 1041 and 1042 get the smart-plug
                // query. Any other type is connected without a query.
                if (device.getDevicetype() == 769) {

                    ((MainActivity) getActivity()).sendData(
                            // 读取网关版结构数据
                            ZigbeeGW.MibGet_ZigbeeGW(TEID).getBytes(),
                            null, device.getXDevice());
                } else if (device.getDevicetype() == 1041
                        || device.getDevicetype() == 1042) {

                    ((MainActivity) getActivity()).sendData(
                            Json.MibGet_SmartPlug(TEID).getBytes(),
                            // 读取控制版结构
                            null, device.getXDevice());
                }

            } else if (device.getVersion() == 2) {
                // Version 2 devices first copy the access key from their XDevice and are connected
                // only if it is positive. Otherwise the activity asks for the device password and
                // the refresh ends at once.
                device.setAccessKey(device.getXDevice().getAccessKey());

                if (device.getAccessKey() > 0) {
                    ((MainActivity) getActivity()).isAuthConnect = true;
                    ((MainActivity) getActivity()).connectDevice(device.getXDevice());

                    if (device.getDevicetype() == 769) {

                        ((MainActivity) getActivity()).sendData(ZigbeeGW.MibGet_ZigbeeGW(TEID).getBytes(), null,
                                device.getXDevice());
                    } else if (device.getDevicetype() == 1041
                            || device.getDevicetype() == 1042) {
                        ((MainActivity) getActivity()).sendData(
                                // 发送JSON指令
                                Json.MibGet_SmartPlug(TEID).getBytes(), null, device.getXDevice());
                    }
                } else {
                    ((MainActivity) getActivity()).openDevicePassword(device.getXDevice());
                    device_listview.onRefreshFinished();
                }

            }
        }
        Fragment_Value.setValue("" + value);

        // Sleeps off the main thread, then posts REF through mHandler, so the list is touched on
        // the Looper of the thread that created the fragment.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                }
                Message msg = new Message();
                msg.what = REF;
                mHandler.sendMessage(msg);
            }
        }).start();
        MyApp.getApp().sendBroad("seting", "value", 2);
    }

    /**
     * Sends a refresh first, then lists the account's subscriptions with Getsubscribe and reads
     * the device property for each id and product_id. Devices found only here are added and shown,
     * but are not queried until the next refresh.
     */
    private void Getnewdevice() {
        SendDeviceData();// 刷新数据
        HttpAgent2.getInstance().Getsubscribe("0", new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                JSONObject json;
                try {
                    json = new JSONObject(arg2);

                    JSONArray json1 = json.getJSONArray("list");
                    for (int i = 0; i < json1.length(); i++) {
                        JSONObject json_ = json1.getJSONObject(i);
                        final int deviceidsh = json_.getInt("id");
                        final String product_id = json_.getString("product_id");

                        HttpAgent2.getInstance().GetdeviceProperty(product_id, deviceidsh,
                                new TextHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int arg0, Header[] arg1, String arg2) {
                                        JLog.json(arg2);
                                        try {
                                            // A zero status code skips parsing altogether.
                                            if (arg0 != 0) {
                                                JSONObject json2 = new JSONObject(arg2);

                                                String device1 = json2.getString("device");

                                                // The property is double-encoded: device is a string
                                                // holding device, protocol, devicetype and
                                                // devicename, parsed here like a getdevice2 entry.
                                                JSONObject getdevice2 = new JSONObject(device1);

                                                JSONObject object1 = getdevice2.getJSONObject("device");
                                                int protocol = getdevice2.getInt("protocol");

                                                JSONObject obj = new JSONObject();
                                                obj.put("device", object1);
                                                obj.put("protocol", protocol);

                                                XDevice dev = XlinkAgent.JsonToDevice(obj);
                                                DeviceManage.getInstance().addDevice(dev);
                                                try {
                                                    device = DeviceManage.getInstance()
                                                            .getDevice(dev.getMacAddress());
                                                    int devicetype = getdevice2.getInt("devicetype");
                                                    device.setDevicetype(devicetype);
                                                    String devicename = getdevice2.getString("devicename");
                                                    device.setDevicename(devicename);
                                                } catch (Exception e) {
                                                    // When devicetype or devicename is absent, the type
                                                    // is chosen from the product id: one id gives 769
                                                    // and the other 2048, while any other id leaves the
                                                    // type unset. The second id is the same fixed
                                                    // product id that initadaSwich gives local devices.
                                                    if (dev.getProductId()
                                                            .equals("58529141178445228e756abd1341ae1c")) {
                                                        device.setDevicetype(769);
                                                    } else if (dev.getProductId()
                                                            .equals("9fc2c50412264ce29dae547ff08b941e")) {
                                                        device.setDevicetype(2048);
                                                    }
                                                }
                                                DeviceManage.getInstance().addDevice(device);
                                                updataDeviceListView(DeviceManage.getInstance().getDevices());

                                            }
                                        } catch (JSONException e) {

                                            // A property that cannot be parsed, for example one
                                            // without a device field, is rewritten from the local
                                            // copy. The device with the same id is serialized with
                                            // savetoDevice and stored as its device property, and
                                            // both outcomes are only logged.
                                            e.printStackTrace();

                                            ArrayList<Device> m = DeviceManage.getInstance().getDevices();
                                            for (int i = 0; i < m.size(); i++) {

                                                if (m.get(i).getDeviceId() == deviceidsh) {
                                                    JSONObject json0 = DeviceManage.getInstance().savetoDevice(m.get(i));
                                                    final String devs = json0.toString();
                                                    HttpAgent2.getInstance().SetdeviceProperty(product_id,
                                                            deviceidsh, "device", devs, new TextHttpResponseHandler() {

                                                                @Override
                                                                public void onSuccess(int arg0, Header[] arg1,
                                                                                      String arg2) {

                                                                    JLog.i("SetdeviceProperty:" + arg2);
                                                                }

                                                                @Override
                                                                public void onFailure(int arg0, Header[] arg1,
                                                                                      String arg2, Throwable arg3) {
                                                                    JLog.i("SetdeviceProperty:" + arg2);
                                                                }
                                                            });

                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

                                    }
                                });

                    }
                } catch (JSONException e) {

                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

            }
        });

    }

    /**
     * Replaces the static devices list and redraws it. The first call creates both adapters over
     * the given list and attaches adapter to the ListView, so init must already have bound
     * device_listview. Later calls pass the new list to adapter and notify both adapters.
     */
    public void updataDeviceListView(ArrayList<Device> devices) {
        AddressFragment.devices = devices;
        if (adapter == null) {
            // gawadapter is created only here, so it stays null until the first redraw.
            adapter = new DeviceListAdapter(getActivity(), AddressFragment.devices);
            device_listview.setAdapter(adapter);
            gawadapter = new GatewaySceneAdapter(getActivity(), AddressFragment.devices);
        } else {
            adapter.setDevices(devices);
            adapter.notifyDataSetChanged();
            gawadapter.notifyDataSetChanged();
        }
    }

    /**
     * Unregisters both receivers from the activity they were registered on and stops reply
     * parsing. getActivity is still set here, because onDestroy comes before onDetach.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        if (isRegisterBroadcast) {
            getActivity().unregisterReceiver(myReceiver);
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }
        isRun = false;

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Creates fresh input and output lists on every start. Replies are parsed only after onResume
     * sets isRun, so the parser never sees the lists before they exist.
     */
    @Override
    public void onStart() {
        super.onStart();
        input_list = new ArrayList<InputBase>();
        output_list = new ArrayList<OutputBase>();
        Log.i(TAG, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        isRun = false;
    }

    /**
     * Enables parsing before sending queries so early replies are not dropped, and refreshes every
     * device each time the fragment comes to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        isRun = true;
        SendDeviceData();// 刷新数据
    }

    /**
     * Stops reply parsing as soon as the fragment leaves the foreground; onStop sets the same flag
     * again.
     */
    @Override
    public void onPause() {
        super.onPause();
        isRun = false;
    }

    /**
     * Position 0 is the refresh header, so position 1 maps to devices[0].
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        toControlDeviceActivity(devices.get(position - 1), view, id);
    }

    /**
     * Opens the control screen that matches the device type, but only for online devices; offline
     * ones get the offline popup. Every screen receives device-mac and device-name. Type 1041 adds
     * both switch states, and type 2048 adds ips, the device id, a status and the switch state.
     * Other types open nothing.
     */
    private void toControlDeviceActivity(Device device, View v, long id) {
        if (device.isDevicestate()) {
            Bundle b = new Bundle();
            b.putSerializable("device-mac", device.getMacAddress());
            b.putSerializable("device-name", device.getDevicename());

            if (device.getDevicetype() == 1041) {
                b.putSerializable("device-switch", device.isSwitch_());
                b.putSerializable("device-usbswitch", device.isUsb_switch());
                Intent i = new Intent();
                i.putExtras(b);
                i.setClass(getActivity(), SocketControl.class);
                startActivity(i);
            } else if (device.getDevicetype() == 769) {
                Intent intent = new Intent(v.getContext(), Zigbee_Activity.class);
                intent.putExtras(b);
                intent.setClass(v.getContext(), Zigbee_Activity.class);
                startActivity(intent);
            } else if (device.getDevicetype() == 2048) {
                // For devices built by initadaSwich, zigbeemode holds the stored IP and
                // mcuHardVersion the stored status, so ips and status carry the local row's
                // values.
                b.putString("ips", device.getZigbeemode());
                b.putInt("ids", device.getDeviceId());
                b.putInt("status", device.getXDevice().getMcuHardVersion());
                b.putSerializable("device-switch", device.isSwitch_());
                Intent intent = new Intent(v.getContext(), EquipmentControlActivity.class);
                intent.putExtras(b);
                intent.setClass(v.getContext(), EquipmentControlActivity.class);
                startActivity(intent);
            }
        } else {
            PopDialogo_offline_Device popupWindow = new PopDialogo_offline_Device(v.getContext(),
                    device.getDevicetype());
            // 显示窗口
            popupWindow.showAtLocation(v, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
        }
    }

    /**
     * Turns every row of the local Alarms provider into a device. It builds the JSON shape
     * XlinkAgent.JsonToDevice takes, with protocol 1, version 3, a fixed product id and access
     * key, plus the row's MAC, name, id, status, pic and IP. The resulting Device is typed 2048
     * and gets its switch, online state, name and IP from the row, then is added to DeviceManage.
     * A JSON error skips only that row.
     */
    private void initadaSwich() {

        mCursor = Alarms.getDevicesCursor(getActivity().getContentResolver());
        // 加载设备信息
        while (mCursor.moveToNext()) {
            DeviceList localDeviceList = new DeviceList(mCursor);

            JSONObject obj = new JSONObject();
            try {
                obj.put("protocol", 1);
                JSONObject deviceJson = new JSONObject();
                String mac = Utils.getMac(localDeviceList.mac);

                deviceJson.put("macAddress", mac);
                deviceJson.put("deviceName", localDeviceList.name);
                deviceJson.put("deviceID", localDeviceList.id);
                deviceJson.put("version", 3);
                deviceJson.put("mcuHardVersion", localDeviceList.status);
                deviceJson.put("mucSoftVersion", localDeviceList.pic);
                deviceJson.put("productID", "9fc2c50412264ce29dae547ff08b941e");
                // Every local device gets the same fixed product id and access key; Getnewdevice
                // maps this product id to type 2048 as well.
                deviceJson.put("accesskey", "8888");
                deviceJson.put("deviceIP", localDeviceList.ip);
                obj.put("device", deviceJson);
                JLog.json(obj.toString());

                XDevice xdevice = XlinkAgent.JsonToDevice(obj);
                DeviceManage.getInstance().addDevice(xdevice);

                Device device = DeviceManage.getInstance().getDevice(xdevice.getMacAddress());
                device.setDevicetype(2048);
                // on_off values other than "0" and "1" leave the switch unchanged.
                if (localDeviceList.on_off.equals("0")) {
                    device.setSwitch_(false);
                } else if (localDeviceList.on_off.equals("1")) {
                    device.setSwitch_(true);
                }
                // pic is parsed as an integer, so it must hold digits.
                int p = Integer.parseInt(localDeviceList.pic);
                // Status decides last: 0 and 2 mark the device online and 1 offline. The pic check
                // matters only for other status values: pic 0 with status 3 is online, while pic 5
                // with status 3 keeps the previous state.
                if (p == 0 && localDeviceList.status != 0) {
                    device.setDevicestate(true);
                }
                JLog.i("localDeviceList.status:" + localDeviceList.status);

                if (localDeviceList.status == 0) {
                    device.setDevicestate(true);
                } else if (localDeviceList.status == 1) {
                    device.setDevicestate(false);
                } else if (localDeviceList.status == 2) {
                    device.setDevicestate(true);
                }
                device.setDevicename(localDeviceList.name);
                device.setZigbeemode(localDeviceList.ip);
                DeviceManage.getInstance().addDevice(device);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Closed after all rows, once the loop ends.
        mCursor.close();
    }

    /**
     * Returns true as soon as any network reports CONNECTED. With no ConnectivityManager the array
     * stays empty and the result is false.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netinfo = new NetworkInfo[0];
        if (connectivityManager != null) {
            netinfo = connectivityManager.getAllNetworkInfo();
        }
        for (int i = 0; i < netinfo.length; i++) {
            if (netinfo[i].getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks only at the first stored device row. It blocks on sockets and five-second sleeps,
     * which is why BeatThread runs it off the main thread. After the checks it loops while
     * beatflag is set, re-querying the device provider every five seconds.
     */
    public void heartbeatconnect() throws IOException, InterruptedException {
        final TimeUnit TIME_OUT_UNIT = TimeUnit.SECONDS;
        mCursor = Alarms.getDevicesCursor(getActivity().getContentResolver());
        // 加载设备信息

        if (mCursor.moveToNext()) {
            DeviceList localDeviceList = new DeviceList(mCursor);
            JLog.i("errornum1" + errornum[localDeviceList.id]);
            // After three counted attempts the counter resets and the row is stored with status 1.
            // For example, errornum 2 becomes 3 after one more check, and the next call marks the
            // row.
            if (errornum[localDeviceList.id] >= 3) {
                errornum[localDeviceList.id] = 0;
                localDeviceList.status = 1;
                Alarms.setDevice22(getActivity(), localDeviceList);
            }
            JLog.i("errornum2" + errornum[localDeviceList.id]);

            int i = 0;
            // Only a row with status 0 is checked, and every check counts as an attempt, whatever
            // GetMsg reports.
            if (localDeviceList.status == 0 && beatflag) {
                GetMsg(localDeviceList.id, localDeviceList.ip);
                errornum[localDeviceList.id] += 1;
                JLog.i("errornum3" + errornum[localDeviceList.id]);
            }
            while (beatflag) {
                Cursor mCursor2 = getActivity().getContentResolver().query(DeviceList.dev.CONTENT_DEVICE_URI, null,
                        null, null, null);
                TIME_OUT_UNIT.sleep(5);
                if (mCursor2 != null && mCursor2.moveToFirst()) {
                    int k;
                    do {
                        new DeviceList(mCursor2);
                        k = 0;
                    } while (k >= 4 && mCursor2.moveToNext());
                }
                if (mCursor2 != null) {
                    mCursor2.close();
                }
            }
        }
    }

    /**
     * Opens a fresh socket to port 9957 of the given IP with a 1.5-second connect timeout and
     * records the outcome in controlFlag[id]. After a successful connect the socket stays open in
     * mSocket. It blocks, so it must not run on the main thread.
     */
    public void GetMsg(int id, String ip) {
        mSocket = new Socket();
        SocketAddress socketAddress = new InetSocketAddress(ip, 9957);
        try {
            // 启动连接Server
            if (mSocket != null && !mSocket.isClosed()) {
                mSocket.connect(socketAddress, 1500);
            }
            // isConnected reads the socket just created, so the flag reflects this attempt only.
            if (isConnected()) {
                controlFlag[id] = true;
            }
        } catch (IOException e) {

            try {
                if (mSocket != null) {
                    mSocket.shutdownInput();
                    mSocket.shutdownOutput();
                    mSocket.close();

                }
                e.printStackTrace();

                controlFlag[id] = false;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * False when there is no socket or it is closed; otherwise the socket's own connected state.
     */
    public boolean isConnected() {

        return mSocket == null ? false : (!mSocket.isClosed() ? mSocket.isConnected() : false);

    }

    /**
     * Left-pads a one-character hex string to two characters, so "c" becomes "0c" and formatting
     * can read charAt(0) and charAt(1).
     */
    public String concat(String str) {
        if (str.length() == 1) {
            return ("0" + str).toString();
        }
        return str;
    }

    /**
     * Maps one lowercase hex digit to its value, so "7" gives 7 and "c" gives 12. Uppercase,
     * longer or non-hex input gives 0. Integer.toHexString always yields lowercase, which is what
     * the callers pass.
     */
    public int formatting(String str) {
        int number = 0;
        for (int i = 0; i < 10; i++) {
            if (str.equals(String.valueOf(i))) {
                number = i;
            }
        }
        if (str.equals("a")) {
            number = 10;
        }
        if (str.equals("b")) {
            number = 11;
        }
        if (str.equals("c")) {
            number = 12;
        }
        if (str.equals("d")) {
            number = 13;
        }
        if (str.equals("e")) {
            number = 14;
        }
        if (str.equals("f")) {
            number = 15;
        }

        return number;
    }

    /**
     * Runs heartbeatconnect on its own thread because it sleeps and opens sockets. Either
     * exception is printed and ends the thread.
     */
    class BeatThread extends Thread {
        @Override
        public void run() {

            try {
                heartbeatconnect();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Runs on the Looper of the thread that created the fragment. REF ends the refresh and redraws
     * the list, and 1110 carries a raw frame posted by receive_buffer.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case REF:
                    device_listview.onRefreshFinished();
                    updataDeviceListView(DeviceManage.getInstance().getDevices());
                    break;
                case 291:
                    byte[] data2 = (byte[]) msg.obj;
                    break;
                case 1110:
                    byte[] data3 = (byte[]) msg.obj;
                    JLog.i("arrayOfByte5:" + data3.length + "            :" + Arrays.toString(data3));
                    if (data3.length == 60) {
                        // 头数据

                        if (data3[2] == (byte) 0x01)

                        {
                            if ((data3[56] | 0x01) == data3[56]) {

                            }

                        }

                        if (data3[2] == (byte) 0x01)

                        {
                            if ((data3[56] | 0x01) != data3[56]) {
                            }

                        }
                    }

                    // A 956-byte frame with byte 2 equal to 0x03 and bytes 12..15 equal to 92,
                    // 108, 92, 108 (hex 5c 6c 5c 6c, the marker receive_buffer checks) sets the
                    // switch from bit 0 of byte 56. It acts on the current device only if that
                    // device is type 2048. For example, byte 56 equal to 0x03 turns the switch on
                    // and 0x02 turns it off.
                    if (data3.length == 956) {
                        JLog.i("arrayOfByte5 1");

                        if (data3[2] == (byte) 0x03

                                && data3[12] == 92

                                && data3[13] == 108

                                && data3[14] == 92

                                && data3[15] == 108

                                ) {
                            JLog.i("arrayOfByte5 2");
                            // (b | 0x01) == b holds exactly when the lowest bit of b is already
                            // set.
                            if ((data3[56] | 0x01) != data3[56]) {
                                JLog.i("arrayOfByte5 3" + device.getMacAddress());
                                if (device.getDevicetype() == 2048) {

                                    JLog.i("arrayOfByte5 4");
                                    device.setSwitch_(false);
                                }

                                break;
                            }
                            if ((data3[56] | 0x01) == data3[56]) {
                                JLog.i("arrayOfByte5 5" + device.getMacAddress());
                                if (device.getDevicetype() == 2048) {

                                    JLog.i("arrayOfByte5 6");
                                    device.setSwitch_(true);
                                }
                            }

                        }

                    }

                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Checks for the 5c 6c 5c 6c marker in bytes 12..15 and reads a length from bytes 4 and 5.
     * Only a 44-byte buffer whose length bytes sum to 44 is posted to mHandler as message 1110.
     */
    public void receive_buffer(byte[] buffer) {

        Message msg = new Message();
        msg.what = 1110;
        String buf1 = concat(Integer.toHexString(buffer[12] & 0xFF));
        String buf2 = concat(Integer.toHexString(buffer[13] & 0xFF));
        String buf3 = concat(Integer.toHexString(buffer[14] & 0xFF));
        String buf4 = concat(Integer.toHexString(buffer[15] & 0xFF));
        int size = 0;
        if (buf1.equals("5c") && buf2.equals("6c") && buf3.equals("5c") && buf4.equals("6c")) {
            String buf10 = concat(Integer.toHexString(buffer[4] & 0xFF));
            String buf20 = concat(Integer.toHexString(buffer[5] & 0xFF));
            // Each byte is turned into two hex characters and back, so size1 and size2 are just
            // the unsigned values of bytes 4 and 5. They are added, not combined as high and low
            // bytes: 0x00 and 0x2c give 0 + 44 = 44.
            int size1 = (formatting(String.valueOf(buf10.charAt(0)))) * 16
                    + (formatting(String.valueOf(buf10.charAt(1)))) * 1;
            int size2 = (formatting(String.valueOf(buf20.charAt(0)))) * 16
                    + (formatting(String.valueOf(buf20.charAt(1)))) * 1;
            size = size1 + size2;
            if (size == 44 && size == buffer.length) {
                msg.obj = buffer;
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }

            }
        }
        byte[] test1 = new byte[0];
        while (true) {

            byte[] t2 = new byte[(buffer.length - 44)];
            System.arraycopy(buffer, 44, t2, 0, buffer.length - 44);

            System.arraycopy(buffer, 0, test1, 0, 44);

            msg.obj = test1;
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            }

            receive_buffer(t2);

            byte[] test2 = new byte[63];
            if (size == buffer.length) {
                msg.obj = buffer;
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                } else {
                    continue;
                }
            } else {
                mHandler.sendMessage(msg);
            }

            byte[] t3 = new byte[(buffer.length - 136)];
            System.arraycopy(buffer, 136, t3, 0, buffer.length - 136);
            System.arraycopy(buffer, 0, test2, 0, 136);

            msg.obj = test2;
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            }

            receive_buffer(t3);
            String buf10S = concat(Integer.toHexString(buffer[36] & 0xFF));
            String buf20S = concat(Integer.toHexString(buffer[37] & 0xFF));

            int size1S = (formatting(String.valueOf(buf10S.charAt(0)))) * 16
                    + (formatting(String.valueOf(buf10S.charAt(1)))) * 1;
            int size2S = (formatting(String.valueOf(buf20S.charAt(0)))) * 16
                    + (formatting(String.valueOf(buf20S.charAt(1)))) * 1;
            int SIZE = size1S + size2S;
            byte[] test0 = new byte[44];
            if (SIZE == buffer.length) {
                msg.obj = buffer;
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                } else {
                    continue;
                }
            } else {
                mHandler.sendMessage(msg);
            }

            byte[] t4 = new byte[(buffer.length - 44)];
            System.arraycopy(buffer, 44, t4, 0, buffer.length - 44);
            System.arraycopy(buffer, 0, test0, 0, 44);
            msg.obj = test0;
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            }

            receive_buffer(t4);

            byte[] test100 = new byte[100];
            if (SIZE == buffer.length) {
                msg.obj = buffer;
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                } else {
                    continue;
                }

            } else {
                mHandler.sendMessage(msg);
            }
            byte[] t5 = new byte[(buffer.length - 100)];
            System.arraycopy(buffer, 100, t5, 0, buffer.length - 100);
            System.arraycopy(buffer, 0, test100, 0, 100);
            msg.obj = test100;
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            }

            receive_buffer(t5);

            if (SIZE == 136) {
                byte[] test ;
                test = new byte[63];
                if (SIZE == buffer.length) {
                    msg.obj = buffer;
                    if (mHandler != null) {
                        mHandler.sendMessage(msg);
                    } else {
                        continue;
                    }
                } else {
                    mHandler.sendMessage(msg);
                }

                byte[] t6 = new byte[(buffer.length - 136)];
                System.arraycopy(buffer, 136, t6, 0, buffer.length - 136);
                System.arraycopy(buffer, 0, test, 0, 136);
                msg.obj = test;
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }

                receive_buffer(t6);
                return;
            }
        }
    }

    /**
     * Sends the new name for the product and device id to the cloud. A failure hands the status
     * and body to HttpAgent2.Login, while success does nothing further.
     */
    private void setHttpDeviceName(String product_id, int deviceid, String name) {
        HttpAgent2.getInstance().SetDevicename(product_id, deviceid, name, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                HttpAgent2.getInstance().Login(getActivity(), arg0, arg2);
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {

            }
        });

        Message msg = new Message();
        msg.what = 2;
        mHandler.sendMessage(msg);

    }
}
