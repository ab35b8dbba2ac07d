/*
 * Shows one sensor's temperature, humidity, battery level and MAC, all taken from the launching
 * intent, and then keeps the two readings current. initData builds a request from Json.mgetSN(),
 * "999" and the sensor index, and sends it through ZgwManage to the address of the Device found by
 * the intent's device-mac. The registered receiver passes each matching pipe broadcast to
 * Humidity, which parses the JSON and rewrites the two text views. A segment control switches
 * between two lazily created fragments in one frame, and the top-right button opens
 * THP_Seting_Activity with five integer extras copied from the launch intent.
 */
package com.garbeno.zigbee;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterel.R;
import com.garbeno.bean.Device;
import com.garbeno.fragment.THPFragment;
import com.garbeno.fragment.THPSevenFragment;
import com.garbeno.http.Constants;
import com.garbeno.json.Json;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.ZgwManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.btn.SegmentControl;
import com.evtera.CloseActivityClass;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONObject;

public class Zigbee_thp extends SwipeBackActivity {

    // 页面布局
    private RelativeLayout themeTable;
    private RelativeLayout setLayout;

    private TextView textHumidity, textTemperatureorHumidity, title;
    private ImageButton moreGrayImg, zigbeeok;
    private Fragment mTab01;
    private Fragment mTab02;
    private SegmentControl segmentElectricity;
    /**
     * Tab last chosen through setSelect; segment clicks call setTab directly and leave this value
     * unchanged.
     */
    private int mfram = 0;
    private FrameLayout thpframe;
    private LinearLayout Empty;
    private TextView robotId;
    /**
     * Sensor index from the "Index" extra; it is passed into the request built in initData and
     * forms the last part of the JSON key read in Humidity.
     */
    private int index;
    /**
     * zigbeemac, mac, temperature and humidity are public static, so all instances share them and
     * any class can read them without a reference; initData overwrites them on each launch and
     * Humidity updates the two readings on each reply.
     */
    public static String zigbeemac;
    public static String mac;
    private Device device;
    public static String temperature;
    public static String humidity;
    private TextView batteryPercent;
    private TextView sensonmac;
    /**
     * Set just before registration so that onDestroy unregisters only a receiver that was actually
     * registered.
     */
    private boolean isRegisterBroadcast = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initView must run first because every later init step reads the views it
        // looks up, and setSelect(0) runs last so the first fragment is shown once the segment
        // control is set up.
        super.onCreate(savedInstanceState);
        CloseActivityClass.activityList.add(this);
        setContentView(R.layout.activity_thpt);
        initView();
        initTheme();
        initData();
        initEvent();
        iniFiflter();
        setSelect(0);
    }

    private void setSelect(int i) {
        mfram = i;
        setTab(i);
    }


    /**
     * Hides every fragment already added, then adds the chosen one on first use or shows it if it
     * exists, so each fragment is created once and kept in the frame; any index other than 0 or 1
     * only hides both. The segment's selected color is also switched per tab.
     */
    private void setTab(int i) {
        // 获取一个Fragment管理器
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        hideFragment(transaction);
        switch (i) {
            case 0:
                if (mTab01 == null) {
                    mTab01 = new THPFragment();
                    transaction.add(R.id.thpframe, mTab01);
                } else {
                    transaction.show(mTab01);
                }
                segmentElectricity.setSelectedBackgroundColors(getResources().getColor(R.color.pickerview_timebtn_nor));
                break;
            case 1:
                if (mTab02 == null) {
                    mTab02 = new THPSevenFragment();
                    transaction.add(R.id.thpframe, mTab02);
                } else {
                    transaction.show(mTab02);
                }
                segmentElectricity.setSelectedBackgroundColors(getResources().getColor(R.color.color_local_device_bar));
                break;
            default:
                break;
        }
        // 提交事务
        transaction.commit();
    }

    /**
     * The null checks are needed because each fragment exists only after its tab has first been
     * chosen.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (mTab01 != null) {
            transaction.hide(mTab01);
        }
        if (mTab02 != null) {
            transaction.hide(mTab02);
        }
    }

    private void iniFiflter() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
        isRegisterBroadcast = true;
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    byte[] pipeData;
    /**
     * Both actions are handled the same way: the data bytes are decoded as UTF-8 and passed to
     * Humidity only when the broadcast's device-mac extra equals Zigbee_Activity.getMac(). The
     * local mac shadows the static field of the same name.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] data;
            String res;
            String action = intent.getAction();
            String mac = intent.getStringExtra("device-mac");
            if (action.equals(Constants.BROADCAST_RECVPIPE)) {
                data = intent.getByteArrayExtra("data");
                try {
                    res = new String(data, "UTF-8");
                    if (Zigbee_Activity.getMac().equals(mac))
                        Humidity(res);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The raw bytes are kept whether or not the MAC matched.
                pipeData = data;
            } else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
                data = intent.getByteArrayExtra("data");
                try {
                    res = new String(data, "UTF-8");
                    if (Zigbee_Activity.getMac().equals(mac))
                        Humidity(res);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                pipeData = data;
            }

        }
    };

    private void initEvent() {
        // Shows the pressed image on down and finishes the activity on up; returning false leaves
        // the event unconsumed.
        moreGrayImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    moreGrayImg.setImageResource(R.drawable.top_back);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    finish();
                    moreGrayImg.setImageResource(R.drawable.top_back1);
                }
                return false;
            }
        });
        segmentElectricity.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                setTab(index);
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        // getExtras() is dereferenced directly, so the launching intent must carry extras.
        index = intent.getExtras().getInt("Index");
        zigbeemac = intent.getStringExtra("zigbeeMac");
        mac = intent.getStringExtra("device-mac");
        // This Device's MAC address is the target of the request sent at the end of this method.
        device = DeviceManage.getInstance().getDevice(mac);
        temperature = intent.getStringExtra("temperature");
        humidity = intent.getExtras().getString("humidity");
        // The battery line is the resource string, then the int extra, then " %"; for example, 80
        // gives the label followed by "80 %", and a missing extra shows 0.
        batteryPercent.setText(getResources().getString(R.string.remainning_battery) + intent.getExtras().getInt("batteryPercent") + " %");
        sensonmac.setText(getResources().getString(R.string.mac_address) + intent.getStringExtra("zigbeeMac"));
        textTemperatureorHumidity.setText(temperature);
        // A humidity of "NA" or "0" is shown as 50; Humidity applies the same substitution to live
        // data.
        if (humidity.equals("NA") || humidity.equals("0"))
            humidity = "50";
        textHumidity.setText(humidity);
        title.setText(intent.getStringExtra("Name"));
        zigbeeok.setImageResource(R.drawable.um_more_pressed);
        zigbeeok.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    zigbeeok.setImageResource(R.drawable.um_more_normal);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    try {
                        Intent intentget = getIntent();
                        Intent intent = new Intent(Zigbee_thp.this, THP_Seting_Activity.class);
                        // getInt returns 0 for any key the launch intent lacks, so the settings
                        // screen receives zeros for absent values; any exception here is
                        // swallowed, and the image is still reset below.
                        intent.putExtra("t_ckup", intentget.getExtras().getInt("t_ckup"));
                        intent.putExtra("t_cklow", intentget.getExtras().getInt("t_cklow"));
                        intent.putExtra("h_ckup", intentget.getExtras().getInt("h_ckup"));
                        intent.putExtra("h_cklow", intentget.getExtras().getInt("h_cklow"));
                        intent.putExtra("ckvalid", intentget.getExtras().getInt("ckvalid"));
                        intent.setClass(Zigbee_thp.this, THP_Seting_Activity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    zigbeeok.setImageResource(R.drawable.um_more_pressed);
                }
                return false;
            }
        });
        // The request combines Json.mgetSN(), "999" and the sensor index, and it is addressed by
        // the Device's MAC, not by zigbeemac.
        String THP = ZigbeeGW.THP(Json.mgetSN(), "999", index);
        ZgwManage.getInstance().sendData(THP, null, device.getMacAddress());
    }

    @Override
    protected void onDestroy() {
        android.util.Log.e("test","LifeCycleActivity1====onDestroy");
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // the flag guards the call.
        if (isRegisterBroadcast) {
            unregisterReceiver(mBroadcastReceiver);
        }
        super.onDestroy();
    }

    /**
     * Reads PL, then the object under "2.1.1.3.4.22." plus index (index 3 gives "2.1.1.3.4.22.3"),
     * and formats both readings with "##0.0": temperature "23.46" is shown as "23.5", and humidity
     * "NA" becomes "50.0". Any exception ends the update silently at the step that threw, so the
     * temperature can already be updated when the humidity fails.
     */
    public void Humidity(String payload) {
        String temployHumidity;
        try {
            JSONObject jsonObject = new JSONObject(payload);
            JSONObject PLjson = jsonObject.getJSONObject("PL");
            JSONObject OID = PLjson.getJSONObject("2.1.1.3.4.22." + index);
            temployHumidity = OID.getString("temperature");
            temperature = temployHumidity;
            try { // 湿度可能是字符串，也可能是整数
                humidity = OID.getString("humidity");
            } catch (Exception e) {
                humidity = "" + OID.getInt("humidity");
            }
            // The static temperature first holds the raw string and is then replaced by the
            // formatted one.
            float ftemperature = Float.valueOf(temperature);
            DecimalFormat fnum = new DecimalFormat("##0.0");
            temperature = fnum.format(ftemperature);
            textTemperatureorHumidity.setText(temperature);
            if (humidity.equals("NA") || humidity.equals("0"))
                humidity = "50";
            float hhumidity = Float.valueOf(humidity);
            humidity = fnum.format(hhumidity);
            textHumidity.setText("" + humidity);
        } catch (Exception e) {
        }
    }

    private void initTheme() {
        themeTable = (RelativeLayout) findViewById(R.id.theme_table);
        setLayout = (RelativeLayout) findViewById(R.id.set_layout);
        ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
        // The header and settings layouts take the theme color, and the status-bar tint below uses
        // the same color resource, so the bar matches them.
        themeTable.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
        setLayout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older versions skip it.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));
        setEdgeFromLeft();
        setOverrideExitAniamtion(false);
    }

    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets only the translucent-status bit, and AND with its complement clears it,
            // leaving the other window flags untouched.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void initView() {
        // Every view is looked up here; initTheme, initData and initEvent dereference these
        // fields, so this must run before them.
        setLayout = (RelativeLayout) findViewById(R.id.set_layout);
        themeTable = (RelativeLayout) findViewById(R.id.theme_table);
        title = (TextView) findViewById(R.id.zigbee_title);
        moreGrayImg = (ImageButton) findViewById(R.id.zigbee_back);
        zigbeeok = (ImageButton) findViewById(R.id.zigbee_ok);
        robotId = (TextView) findViewById(R.id.robot_id);
        textTemperatureorHumidity = (TextView) findViewById(R.id.textTemperatureorHumidity);
        textHumidity = (TextView) findViewById(R.id.textHumidity);
        segmentElectricity = (SegmentControl) findViewById(R.id.segment_electricity);
        thpframe = (FrameLayout) findViewById(R.id.thpframe);
        Empty = (LinearLayout) findViewById(R.id.Empty);
        batteryPercent = (TextView) findViewById(R.id.batteryPercent);
        sensonmac = (TextView) findViewById(R.id.sensonmac);
    }
}
