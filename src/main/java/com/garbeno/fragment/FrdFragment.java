/*
 * Shows a pull-to-refresh list of scenes that merges linkage rules saved in the "link"
 * SharedPreferences with timed scenes reported by gateways over pipe broadcasts. Both sources
 * become FrdBean entries in the static frdMap, keyed by gateway mac plus scene id, and getDevices
 * copies and sorts them into listDev, the list the adapter displays. onResume and pull-to-refresh
 * start upDateList on a worker thread, which reloads stored links and sends a scene query to every
 * device of type 769. Replies come back through the receiver, registered in onAttach and removed
 * in onDestroy. GetScene adds entries from a reply, and removeScen and the "delelink" action
 * remove them.
 */
package com.garbeno.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calterel.R;
import com.jiongbull.jlog.JLog;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.garbeno.adapter.FrdAdapterextends;
import com.garbeno.bean.Device;
import com.garbeno.bean.FrdBean;
import com.garbeno.http.Constants;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.ZgwManage;
import com.garbeno.util.SharedPreferencesLink;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Time;
import com.garbeno.util.Utils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.listview.WaveSwipeRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrdFragment extends Fragment implements WaveSwipeRefreshLayout.OnRefreshListener {
    //存储设备信息
    public static ConcurrentHashMap<String, FrdBean> frdMap = new ConcurrentHashMap<String, FrdBean>();
    /**
     * The adapter holds this same list object, so getDevices refills it in place and
     * notifyDataSetChanged then shows the new contents.
     */
    public static ArrayList<FrdBean> listDev = new ArrayList<FrdBean>();


    /**
     * Overwritten in upDateList with each device's mac just before getMac is read for the send.
     */
    private String Mac;
    private WaveSwipeRefreshLayout mWaveSwipeRefreshLayout;
    private DragSortController mController;
    private ListView mListview;
    private View view;
    private FrdAdapterextends madter;
    /**
     * Raw payload of the most recent pipe broadcast, stored after it has been parsed.
     */
    byte[] pipeData;

    public String getMac() {
        return Mac;
    }

    public void setMac(String mac) {
        Mac = mac;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must be inflated first, because initView looks up its views inside view.
        view = inflater.inflate(R.layout.activity_mall, container, false);
        initView();
        // Runs after initView because it posts message 1, and the handler calls
        // madter.notifyDataSetChanged, which needs the adapter.
        initlink();
        return view;

    }

    /**
     * Each value in the "link" preferences is a JSON string describing one linkage rule, with its
     * input conditions and two output arrays. Any exception while reading or building one entry,
     * such as a missing key, silently drops only that entry. After all keys are read, message 1
     * rebuilds the visible list.
     */
    private void initlink() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("link", Context.MODE_PRIVATE);
        Map<String, ?> allContent = sharedPreferences.getAll();
        for (String key : allContent.keySet()) {
            // The stored value is expected to hold JSON text, and toString turns it into a string
            // for the parser.
            String vlaue = allContent.get(key).toString();
            JLog.json(key + vlaue);
            try {
                JSONObject json = new JSONObject(vlaue);
                boolean isenable = (boolean) json.getBoolean("isenable");
                int linkid = (int) json.getInt("linkid");
                String linkname = (String) json.getString("linkname");
                JSONObject linkinput = (JSONObject) json.getJSONObject("linkinput");
                int linttype = (int) linkinput.getInt("linttype");
                int condition = (int) linkinput.getInt("condition");
                int value = (int) linkinput.getInt("value");
                int devicetype = (int) linkinput.getInt("devicetype");
                int index = (int) linkinput.getInt("index");
                String devicemac = linkinput.getString("devicemac");
                String devicename = linkinput.getString("devicename");
                JSONObject linkoutput = (JSONObject) json.getJSONObject("linkoutput");


                // Both output arrays are required, so an entry lacking either one is dropped by
                // the catch.
                JSONArray Plugdevice = (JSONArray) linkoutput.getJSONArray("Plugdevice");
                JSONArray GWdevice = (JSONArray) linkoutput.getJSONArray("GWdevice");

                //组装联动场景相关信息在主页显示
                String listtext = getResources().getString(R.string.linkt);
                // The key is devicemac plus linkid, the same form the "delelink" handler removes
                // (mac + linkid).
                Device device = DeviceManage.getInstance().getDevice(devicemac);
                FrdBean frdBean = new FrdBean();
                frdBean.setGW_mac(devicemac);
                frdBean.setGW_name(device.getDevicename());
                frdBean.setName(linkname);
                frdBean.setIsenable(isenable);
                frdBean.setLinttype(linttype);
                frdBean.setListtext(listtext);
                frdBean.setSceneId(linkid);
                frdBean.setCondition(condition);
                frdBean.setValue(value);
                frdBean.setDevicetype(devicetype);
                frdBean.setIndex(index);
                frdBean.setPlugdevice(Plugdevice);
                frdBean.setGWdevice(GWdevice);
                frdBean.setZigbeename(devicename);
                // Reloading the preferences replaces existing beans by key instead of duplicating
                // them.
                addDevice(frdBean);

            } catch (Exception e) {

            }


        }
        // Sent to mHandler, so the list rebuild and adapter refresh run on the handler's thread.
        mHandler.sendEmptyMessage(1);


    }

    /**
     * These drag and remove settings are only read by buildController.
     */
    public int dragStartMode = DragSortController.ON_DOWN;
    public boolean removeEnabled = true;
    public int removeMode = DragSortController.FLING_REMOVE;
    public boolean sortEnabled = true;
    public boolean dragEnabled = true;
    /**
     * Set in onAttach, so onDestroy unregisters only a receiver that was actually registered.
     */
    private boolean isRegisterBroadcast = false;

    @Override
    public void onDestroy() {
        if (isRegisterBroadcast) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }
        super.onDestroy();

    }

    @Override
    public void onResume() {
        Log.i("FrdFragment", "onResume");
        // Starts the background reload and query each time the fragment becomes visible.
        upDateList();
        super.onResume();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Covers both pipe variants, theme changes, progress display, scroll-to-top and link
        // deletion.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Constants.BROADCAST_THEME);
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
        myIntentFilter.addAction("startProgressDialog");
        myIntentFilter.addAction("MotionEvent2");
        myIntentFilter.addAction("delelink");

        isRegisterBroadcast = true;
        activity.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * 处理管道下行消息
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //设备mac地址
            String mac = intent.getStringExtra("device-mac");

            // Both pipe actions are handled the same way. The UTF-8 text goes to both GetScene and
            // removeScen, and each ignores payloads that lack its own keys.
            if (action.equals(Constants.BROADCAST_RECVPIPE)) {
                //接收来自网关的数据
                byte[] data = intent.getByteArrayExtra("data");
                String res = null;
                try {
                    // The charset-name constructor declares UnsupportedEncodingException, but
                    // UTF-8 is a charset every Java platform must support.
                    res = new String(data, "UTF-8");

                    GetScene(res, mac);                                                                  //处理定时场景结果

                    removeScen(res,mac);                                                                  //删除联动数据
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                pipeData = data;
            } else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
                //接收来自网关的数据
                byte[] data = intent.getByteArrayExtra("data");
                String res = null;
                try {
                    res = new String(data, "UTF-8");
                    GetScene(res, mac);                                                   //处理定时场景结果
                    removeScen(res,mac);                                                   //删除联动数据
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                pipeData = data;
            }else if(action.equals(Constants.BROADCAST_THEME)){
                // Rebuilds the views and the adapter over listDev, so the wave colour follows the
                // new theme.
                initView();
            }else if(action.equals("startProgressDialog")){
                startProgressDialog(FrdFragment.this.getActivity());
            }else if(action.equals("MotionEvent2")){
                // Scrolls the list back to its first row.
                mListview.setSelection(0);
            } else if (action.equals("delelink")) {
                // A missing extra gives 0, so key mac + "0" is removed.
                int linkid = intent.getIntExtra("linkid", 0);

                // Removes the entry from the map and from the preferences under the same mac +
                // linkid key, then refreshes the list.
                removeScene(mac, linkid);

                SharedPreferencesLink.deleteValue(FrdFragment.this.getActivity(), mac + linkid);
                FrdFragment.getDevices();
                madter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Created on first show and set back to null on dismiss, so the next show builds a new dialog.
     */
    private CustomProgressDialog progressDialog = null;

    //显示发送进度框
    public void startProgressDialog(Context context) {
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.sending));
        }
        progressDialog.show();
    }

    //关闭进度框
    public void stopProgressDialog() {
        // Any exception from dismiss is ignored, and the field is left as it was.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Built during field initialisation, so it runs on the looper of the thread that created the
     * fragment. Only what == 1 is acted on.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    try {
                        // If the rebuild fails, the adapter is still notified with whatever
                        // listDev holds.
                        FrdFragment.getDevices();
                    } catch (Exception e) {

                    }
                    madter.notifyDataSetChanged();
                    break;

            }
            super.handleMessage(msg);
        }

    };

    /**
     * Checks six fixed keys under PL, one for each slot number N from 1 to 6. Each check has its
     * own try, so a missing key skips only that slot. A value of 1 removes entry mac + N from the
     * map and from the preferences, then rebuilds the list. For example,
     * {"PL":{"2.1.1.3.3.250.4.255":1}} from gateway M removes "M4".
     */
    private void removeScen(String res,String mac) {
        JSONObject PLjson = null;
        try {
            JSONObject json = new JSONObject(res);
            PLjson = json.getJSONObject("PL");
        } catch (Exception e) {
            // A payload without a PL object cannot carry delete flags.
            return;
        }
        try {
            int isremove = (int) PLjson.getInt("2.1.1.3.3.250.1.255");

            // The log line is written whenever the key exists, even when its value is not 1.
            JLog.i("删除1");
            if(isremove==1){
                removeScene(mac,1);
                SharedPreferencesLink.deleteValue(FrdFragment.this.getActivity(),  mac+"1");
                FrdFragment.getDevices();

                madter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
        try {
            int isremove = (int) PLjson.getInt("2.1.1.3.3.250.2.255");

            JLog.i("删除2");
            if(isremove==1){
                removeScene(mac,2);
                SharedPreferencesLink.deleteValue(FrdFragment.this.getActivity(),  mac+"2");
                FrdFragment.getDevices();
                madter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
        try {
            int isremove = (int) PLjson.getInt("2.1.1.3.3.250.3.255");
            JLog.i("删除3");
            if(isremove==1){
                removeScene(mac,3);
                SharedPreferencesLink.deleteValue(FrdFragment.this.getActivity(),  mac+"3");
                FrdFragment.getDevices();
                madter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
        try {
            int isremove = (int) PLjson.getInt("2.1.1.3.3.250.4.255");
            JLog.i("删除4");
            if(isremove==1){
                removeScene(mac,4);
                SharedPreferencesLink.deleteValue(FrdFragment.this.getActivity(),  mac+"4");
                FrdFragment.getDevices();
                madter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
        try {
            int isremove = (int) PLjson.getInt("2.1.1.3.3.250.5.255");
            JLog.i("删除5");
            if(isremove==1){
                removeScene(mac,5);
                SharedPreferencesLink.deleteValue(FrdFragment.this.getActivity(),  mac+"5");
                FrdFragment.getDevices();
                madter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
        try {
            int isremove = (int) PLjson.getInt("2.1.1.3.3.250.6.255");
            JLog.i("删除6");
            if(isremove==1) {
                removeScene(mac, 6);
                SharedPreferencesLink.deleteValue(FrdFragment.this.getActivity(), mac+"6");
                FrdFragment.getDevices();
                madter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 初始化views
     */
    private void initView() {
        ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(getActivity());
        mWaveSwipeRefreshLayout = (WaveSwipeRefreshLayout) view.findViewById(R.id.main_swipe);
        // Both colour-scheme values are white, and only the wave colour follows the theme.
        mWaveSwipeRefreshLayout.setColorSchemeColors(Color.WHITE, Color.WHITE);
        mWaveSwipeRefreshLayout.setOnRefreshListener(this);
        mWaveSwipeRefreshLayout.setWaveColor(getActivity().getResources().getColor(ThemeUtils.changeTheme(currentTheme)));

        mListview = (ListView) view.findViewById(R.id.main_list);

        // A fresh adapter is bound over the shared static list, so entries already in listDev
        // appear immediately.
        madter = new FrdAdapterextends(getActivity(), listDev);
        mListview.setAdapter(madter);

    }


    /**
     * Turns the scene array in a pipe reply into beans marked with linttype 1 and adds each one to
     * frdMap. A JSONException at any point ends the whole loop, so later array items are also
     * skipped.
     */
    private void GetScene(String res, String mac) {
        try {
            JSONObject json = new JSONObject(res);
            JSONObject PLjson = json.getJSONObject("PL");

            // Any payload that has a PL object dismisses the progress dialog, even one without the
            // scene array.
            stopProgressDialog();
            JSONArray jsonArray = (JSONArray) PLjson.getJSONArray("2.1.1.3.3.250");
            int iSize = jsonArray.length();
            for (int i = 0; i < iSize; i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                String name = (String) jsonObj.getString("name");
                int sceneID = (int) jsonObj.getInt("sceneID");
                int timeEnable = (int) jsonObj.getInt("timeEnable");
                JSONObject time = jsonObj.getJSONObject("time");
                int month = (int) time.getInt("month");
                int day = (int) time.getInt("day");
                int hour = (int) time.getInt("hour");
                int min = (int) time.getInt("min");
                int type = (int) time.getInt("type");
                int wkflag = (int) time.getInt("wkflag");
                JSONArray load = (JSONArray) jsonObj.getJSONArray("load");
                int loadSize = load.length();
                // Joins the load names with "/", so ["A","B","C"] gives "A/B/C".
                String listtexts = "";
                for (int loadi = 0; loadi < loadSize; loadi++) {
                    String lodtext = load.getString(loadi);
                    if (loadi != 0) {
                        listtexts += ("/" + lodtext);
                    } else {
                        listtexts += (lodtext);
                    }
                }
                String listtext;//设置自动化场景listview中显示的项
                // No-time text is used when the timer is off and countTime is 0, or when all five
                // time fields are 0xff. Otherwise the text shows hour:min unpadded (8 and 5 give
                // "8:5") with the weekday text, plus the delay from Time.hous and Time.cal when
                // countTime is nonzero. countTime is only read here when timeEnable is 0, and if
                // it is missing at that point the whole loop stops.
                if (timeEnable == 0 && jsonObj.getInt("countTime") == 0) {
                    listtext = getResources().getString(R.string.no_set_time);
                } else if (month == 0xff && day == 0xff && hour == 0xff && min == 0xff && type == 0xff) {
                    listtext = getResources().getString(R.string.no_set_time);
                } else {
                    try {
                        if (jsonObj.getInt("countTime") == 0) {
                            listtext = getResources().getString(R.string.alert_time) + "    " + hour + ":" + min + "    " + getResources().getString(R.string.open_period) + ":    " + Utils.getwk(getActivity(), wkflag);
                        } else {
                            listtext = getResources().getString(R.string.alert_time) + "    " + hour + ":" + min + "    " + getResources().getString(R.string.open_period) + ":    " + Utils.getwk(getActivity(), wkflag) + "   " + getResources().getString(R.string.at) + Time.hous(jsonObj.getInt("countTime")) + getResources().getString(R.string.Hour) + Time.cal(jsonObj.getInt("countTime")) + getResources().getString(R.string.Minute) + getResources().getString(R.string.delayation);

                        }
                    } catch (Exception e) {
                        // Reached when countTime is missing, and shows the text without the delay
                        // part.
                        listtext = getResources().getString(R.string.alert_time) + "    " + hour + ":" + min + "    " + getResources().getString(R.string.open_period) + ":    " + Utils.getwk(getActivity(), wkflag);
                    }
                }
                // The gateway name comes from DeviceManage using the mac of the broadcast.
                Device device = DeviceManage.getInstance().getDevice(mac);
                FrdBean frdBean = new FrdBean();
                frdBean.setGW_mac(mac);
                frdBean.setGW_name(device.getDevicename());
                frdBean.setName(name);

                //设置时间
                frdBean.setHour(hour);

                //设置定时器状态
                frdBean.setTimeEnable(timeEnable);

                //设置执行器状态
                frdBean.setLoad(load);
                frdBean.setWk(wkflag);
                frdBean.setListtexts(listtexts);
                frdBean.setListtext(listtext);
                frdBean.setMin(min);
                frdBean.setSceneId(sceneID);
                // 1 is the linkage type given to every timed scene from a gateway reply.
                frdBean.setLinttype(1);


                // A preferences key equal to mac + sceneID supplies the scene's Plugdevice array.
                // A value there that is not a JSON array throws and ends the scene loop.
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("link", Context.MODE_PRIVATE);

                Map<String, ?> allContent = sharedPreferences.getAll();
                for (String key : allContent.keySet()) {
                    String vlaue = allContent.get(key).toString();
                    JLog.i("key:" + key + "mac + sceneID " + mac + sceneID);
                    if (key.equals(mac + sceneID + "")) {
                        JSONArray Plugdevice = new JSONArray(vlaue);
                        frdBean.setPlugdevice(Plugdevice);
                    }
                }
                try {
                    // countTime is optional here, and when it is missing the bean's count time is
                    // not set.
                    frdBean.setCountTime(jsonObj.getInt("countTime"));
                } catch (Exception e) {

                }

                addDevice(frdBean);
                // The list is rebuilt after each scene rather than once per reply.
                mHandler.sendEmptyMessage(1);


            }

        } catch (JSONException e) {
        }
    }

    private void upDateList() {

        // Runs on a worker thread, so initlink and the gateway sends stay off the caller's thread,
        // and initlink's UI refresh goes through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {

                initlink();
                ArrayList<Device> arraylist = DeviceManage.getInstance().getDevices();
                for (int i = 0; i < arraylist.size(); i++) {
                    // Must run before getMac on the next lines, because the send reads the field
                    // rather than a local.
                    setMac(arraylist.get(i).getMacAddress());
                    // Only devices of type 769 receive the scene query. Their replies arrive later
                    // through BROADCAST_RECVPIPE.
                    if (arraylist.get(i).getDevicetype() == 769) {
                        String Include = ZigbeeGW.GetScene();
                        ZgwManage.getInstance().sendData(Include, null, getMac());
                    }

                }
            }
        }).start();


    }

    /**
     * 获取拖拽控制器
     */
    public DragSortController getController() {
        return mController;
    }

    /**
     * 构造控制器
     */
    public DragSortController buildController(DragSortListView dslv) {
        // Uses the drag handle and click-remove view ids and applies the fragment's public drag
        // and remove settings.
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setClickRemoveId(R.id.click_remove);
        controller.setRemoveEnabled(removeEnabled);
        controller.setSortEnabled(sortEnabled);
        controller.setDragInitMode(dragStartMode);
        controller.setRemoveMode(removeMode);
        return controller;
    }

    private void refresh() {
        // The handler is created on the thread that calls refresh. The reload starts 3000 ms after
        // the pull gesture, and the wave spinner stops right after the reload starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The user may have left the app within the three seconds.
                if (getActivity() == null) {
                    return;
                }
                upDateList();

                mWaveSwipeRefreshLayout.setRefreshing(false);
            }
        }, 3000);
    }

    @Override
    public void onRefresh() {
        refresh();

    }

    /**
     * Static and synchronized, so two rebuilds never interleave their clear and add steps. Entries
     * are sorted by gateway name, then by ascending scene id, then by name. For example,
     * (Hall,2,b), (Hall,1,z) and (Attic,5,a) sort to Attic 5, Hall 1, Hall 2.
     */
    public static synchronized ArrayList<FrdBean> getDevices() {
        listDev.clear();
        Iterator<Map.Entry<String, FrdBean>> iter = frdMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, FrdBean> entry = iter.next();
            listDev.add(entry.getValue());

        }
           Collections.sort(listDev, new Comparator<FrdBean>() {
                @Override
                public int compare(FrdBean o1, FrdBean o2) {
                    int type1=o1.getSceneId() ;
                   int type2=o2.getSceneId() ;
                    if(!o1.getGW_name().equals(o2.getGW_name())){
                        return o1.getGW_name().compareTo(o2.getGW_name());
                    }else if(type1!=type2) {
                        // The subtraction orders scene ids ascending.
                        return type1 - type2;
                    }else{
                        return o1.getName().compareTo(o2.getName());
                    }
                }
            });
        return listDev;
    }


    // 添加or更新device
    public void addDevice(FrdBean dev) {
        // Both branches store under the same key, so the effect is insert-or-replace.
        FrdBean device = frdMap.get(dev.getGW_mac() + dev.getSceneId());
        if (device != null) {
            frdMap.put(dev.getGW_mac() + dev.getSceneId(), dev);
        } else {
            frdMap.put(dev.getGW_mac() + dev.getSceneId(), dev);
        }
    }

    /**
     * Static, so the receiver can call it through the class. It removes only the exact mac + id
     * key.
     */
    public static void  removeScene(String Mac,int SceneId) {

        frdMap.remove(Mac + SceneId);
        JLog.i("删除场景"+ Mac + SceneId);

    }


    /**
     * Rebuilds listDev through getDevices, then returns the first bean whose mac + scene id string
     * equals deviceId, or null if none matches.
     */
    public FrdBean getDevice(String deviceId) {
        FrdBean dev = null;
        for (FrdBean device : getDevices()) {
            if ((device.getGW_mac() + device.getSceneId()).equals(deviceId)) {
                dev = device;
                break;
            }
        }
        return dev;
    }


}
