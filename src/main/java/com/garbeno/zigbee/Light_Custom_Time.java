/*
 * Lets the user pick hours and minutes on two dials and start or stop a countdown that switches
 * one light, chosen by Zigbee_RGB.getIndex(), on or off through the Zigbee gateway. Requests are
 * JSON strings built by ZigbeeGW and sent with ZgwManage to the MAC from Zigbee_Activity, and a
 * Timer repeats the countdown query every second. Replies arrive as broadcasts and are parsed for
 * the seconds left. The parsed value goes to mHandler, which redraws the dials, label, ring and
 * button on the main thread. The fields isStart, hous, minute and leftTime are shared by the
 * button, the dials, the receiver and the handler.
 */
package com.garbeno.zigbee;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.TextView;

import com.calterel.R;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.json.Json;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.Devicesetmanage;
import com.garbeno.manage.ZgwManage;
import com.garbeno.seekcircle.CircularSeekBar;
import com.garbeno.seekcircle.SeekCircle;
import com.garbeno.seekcircle.SeekCircles;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.Time;
import com.garbeno.view.btn.FButton;
import com.evtera.CloseActivityClass;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定时延时入口层
 */

public class Light_Custom_Time extends SwipeBackActivity {
    private static final String TAG = "Plug_Custom_Time";
    private ImageButton imgback;
    private FButton btn_Start;
    /**
     * Hours picked on the SeekCircles dial, capped at 23 by setMax; written only in uphousText and
     * read by the start button.
     */
    private int hous;
    /**
     * Set from each array-form reply in leftTimejson; the labels and the command choice read
     * Zigbee_RGB.isOnoff() instead of this field.
     */
    private boolean onoff;//开关状态
    /**
     * Seconds left as last reported by the gateway; mHandler treats 0 as no countdown and takes
     * its reset branch.
     */
    private int leftTime;//剩余时间
    /**
     * Minutes picked on the SeekCircle dial; written only in updateText and read by the start
     * button together with hous.
     */
    private int minute;

    private CircularSeekBar seekbar;
    /**
     * The task runs on this Timer's own background thread; it is cancelled and cleared in
     * onDestroy.
     */
    private Timer timethread = new Timer();
    /**
     * True when the button will start a countdown, false when it will stop one; flipped by the
     * click handler and overwritten by mHandler and leftTimejson whenever a reply is parsed.
     */
    private boolean isStart = true;
    /**
     * Last progress pushed to the circular seek bar, derived by Time.calsss from leftTime in
     * mHandler.
     */
    private int values = 1;
    private boolean istask = false;

    public Devicesetmanage devicesend;
    public Device device;
    /**
     * Both pipe actions run the same parse: the payload is decoded as UTF-8 and offered first to
     * leftTimejson, which expects an array, then to leftTimeOK, which expects an object. One reply
     * cannot fit both shapes, so at least one call throws JSONException; each call has its own
     * catch so the other still runs. BROADCAST_DEVICE_CHANGED and BROADCAST_DEVICE_SYNC are also
     * registered but match neither branch, so they are ignored.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 当接收到广播时.
            String action = intent.getAction();
            String address = intent.getStringExtra("device-mac");
            if (action.equals(Constants.BROADCAST_RECVPIPE)) {
                byte[] data = intent.getByteArrayExtra("data");
                String res;
                try {
                    res = new String(data, "UTF-8");
                    Log.i(TAG, "收到数据：" + res);
                    try {
                        leftTimejson(res, address);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        leftTimeOK(res, address);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The raw bytes are kept even when decoding or parsing failed above, since the
                // catches let control reach this line.
                pipeData = data;
            } else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
                byte[] data = intent.getByteArrayExtra("data");
                String res;
                try {
                    res = new String(data, "UTF-8");
                    Log.i(TAG, "收到SYNC数据：" + res);
                    try {
                        leftTimejson(res, address);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        leftTimeOK(res, address);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                pipeData = data;
            }
        }
    };

    /**
     * initView must run before initEvent, because initEvent attaches a listener to imgback, which
     * initView looks up. The poll is scheduled after the receiver is registered and after
     * btn_Start and seekbar exist, since its replies reach leftTimejson, which writes to both. The
     * first poll runs after 500 ms and then every 1000 ms.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_time);
        // Adds this screen to the shared activity list kept in CloseActivityClass.
        CloseActivityClass.activityList.add(this);
        initView();
        initEvent();
        timethread.schedule(task, 500, 1000);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older systems skip it and get only
        // the tint manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.white);//通知栏所需颜色
        setEdgeFromLeft();
        setOverrideExitAniamtion(false);
    }

    /**
     * Sets or clears the translucent status bit in the window flags and writes the attributes
     * back; all other flag bits are kept.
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

    /**
     * This and the other lifecycle callbacks apart from onDestroy only log and defer to the
     * superclass.
     */
    protected void onRestart() {
        Log.d(TAG, "onRestart");
        super.onRestart();
    }

    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    ;

    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    ;

    /**
     * The timer is cancelled before the activity goes away so the poll stops sending; the field is
     * cleared so a second call skips the cancel. The receiver registered in initEvent is released.
     */
    protected void onDestroy() {
        if (timethread != null) {
            timethread.cancel();
            timethread = null;
        }
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();

    }

    ;

    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    ;

    /**
     * The receiver registered here stays active until onDestroy unregisters it.
     */
    private void initEvent() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
        myIntentFilter.addAction(Constants.BROADCAST_DEVICE_CHANGED);
        myIntentFilter.addAction(Constants.BROADCAST_DEVICE_SYNC);
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
        // Touch down shows the pressed image and touch up closes the screen; returning false
        // leaves the event unconsumed.
        imgback.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    imgback.setImageResource(R.drawable.back_p);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    finish();
                    imgback.setImageResource(R.drawable.back);
                }
                return false;
            }
        });
    }

    /**
     * Sends one countdown query at once, ahead of the first timer poll, then wires both dials so
     * each move rewrites the label. The ring is set from leftTime, which is still its default 0
     * here because the receiver is not yet registered and no reply has been parsed.
     */
    private void initView() {
        String RGBCustom = ZigbeeGW.Get_Countdown(Json.mgetSN(), Zigbee_Activity.getTEID(), Zigbee_RGB.getIndex());
        ZgwManage.getInstance().sendData(RGBCustom, null, Zigbee_Activity.getMac());
        imgback = (ImageButton) findViewById(R.id.nigh_set_back_img);
        btn_Start = (FButton) findViewById(R.id.btn_Start);
        SeekCircle seekCircle = (SeekCircle) findViewById(R.id.seekCircle);
        seekCircle.setOnSeekCircleChangeListener(new SeekCircle.OnSeekCircleChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekCircle seekCircle) {
            }

            @Override
            public void onStartTrackingTouch(SeekCircle seekCircle) {
            }

            @Override
            public void onProgressChanged(SeekCircle seekCircle, int progress, boolean fromUser) {
                updateText();
            }
        });
        // Called once directly so the label is filled before any dial is touched.
        updateText();
        SeekCircles seekCircles = (SeekCircles) findViewById(R.id.seekCircles);
        // Caps the hour dial at 23, so the longest request is 23 hours plus whatever the minute
        // dial allows.
        seekCircles.setMax(23);
        seekCircles.setOnSeekCircleChangeListener(new SeekCircles.OnSeekCircleChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekCircles seekCircle) {
            }

            @Override
            public void onStartTrackingTouch(SeekCircles seekCircle) {
            }

            @Override
            public void onProgressChanged(SeekCircles seekCircle, int progress, boolean fromUser) {
                uphousText();
            }
        });
        uphousText();
        seekbar = (CircularSeekBar) findViewById(R.id.circularSeekBar1);
        seekbar.setProgress(Time.calsss(getLeftTime()));
        btn_Start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seconds to send: with 2 hours and 30 minutes picked this is 30*60 + 2*3600 =
                // 9000.
                int time = minute * 60 + hous * 60 * 60;
                // The requested end state is the opposite of the light's current state: a lit
                // light counts down to off, an unlit one to on. While a countdown runs, the button
                // stops it with a zero-length countdown that keeps the light as it is.
                if (!isStart) {
                    String RGBCustom = ZigbeeGW.CountDown_ONOFF(Json.mgetSN(), Zigbee_Activity.getTEID(), 0, Zigbee_RGB.isOnoff(), Zigbee_RGB.getIndex());
                    ZgwManage.getInstance().sendData(RGBCustom, null, Zigbee_Activity.getMac());
                    isStart = true;
                    btn_Start.setText(getResources().getString(R.string.Start));
                    return;
                }
                if (Zigbee_RGB.isOnoff()) {
                    String RGBCustom = ZigbeeGW.CountDown_ONOFF(Json.mgetSN(), Zigbee_Activity.getTEID(), time, false, Zigbee_RGB.getIndex());
                    ZgwManage.getInstance().sendData(RGBCustom, null, Zigbee_Activity.getMac());
                } else {
                    String RGBCustom = ZigbeeGW.CountDown_ONOFF(Json.mgetSN(), Zigbee_Activity.getTEID(), time, true, Zigbee_RGB.getIndex());
                    ZgwManage.getInstance().sendData(RGBCustom, null, Zigbee_Activity.getMac());
                }
                // The button now offers stop; a later parsed reply reporting 0 seconds left sets
                // it back to start.
                isStart = false;
                btn_Start.setText(getResources().getString(R.string.Stop));
            }
        });
    }

    //设置时
    private void uphousText() {
        // Reads the hour dial into hous and rebuilds the whole label from hous and the stored
        // minute, with a suffix chosen by whether Zigbee_RGB reports the light on. If either view
        // is not found it returns early and hous is left unchanged. Any exception while setting
        // the text is swallowed.
        SeekCircles seekCircles = (SeekCircles) findViewById(R.id.seekCircles);
        TextView textProgress = (TextView) findViewById(R.id.textProgress);
        if (textProgress == null || seekCircles == null) {
            return;
        }
        int progress = seekCircles.getProgress();
        hous = progress;
        try {
            if (Zigbee_RGB.isOnoff()) {

                textProgress.setText(hous + getResources().getString(R.string.Hour) + minute + getResources().getString(R.string.usbxminutesf));
            } else {
                textProgress.setText(hous + getResources().getString(R.string.Hour) + minute + getResources().getString(R.string.usbxminutesn));

            }
        } catch (Exception e) {
        }
    }

    //设置分
    private void updateText() {
        // Counterpart of uphousText for minutes: it stores the minute dial's progress and rebuilds
        // the label with the stored hous, without a try block. Example: with hous 1 and progress
        // 15, the label is 1, the hour string, 15, then the on or off minute string.
        SeekCircle seekCircle = (SeekCircle) findViewById(R.id.seekCircle);
        TextView textProgress = (TextView) findViewById(R.id.textProgress);
        if (textProgress == null || seekCircle == null) {
            return;
        }
        int progress = seekCircle.getProgress();
        minute = progress;
        if (Zigbee_RGB.isOnoff()) {
            textProgress.setText(hous + getResources().getString(R.string.Hour) + Integer.toString(progress) + getResources().getString(R.string.usbxminutesf));
        } else {
            textProgress.setText(hous + getResources().getString(R.string.Hour) + Integer.toString(progress) + getResources().getString(R.string.usbxminutesn));
        }
    }

    /**
     * Runs on the Timer thread and only sends the query; the answer comes back through the
     * receiver. Exceptions are swallowed because an uncaught one would end the Timer's thread and
     * stop all later polls.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            try {
                istask = true;
                String RGBCustom = ZigbeeGW.Get_Countdown(Json.mgetSN(), Zigbee_Activity.getTEID(), Zigbee_RGB.getIndex());
                ZgwManage.getInstance().sendData(RGBCustom, null, Zigbee_Activity.getMac());
            } catch (Exception e) {
            }
        }
    };
    /**
     * Raw payload of the last pipe broadcast, stored exactly as received.
     */
    byte[] pipeData;

    /**
     * Back closes the screen; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Built during activity construction on the main thread, so handleMessage runs there and may
     * touch views. Cases 1 and 2 do the same work: they move both dials and the ring to match
     * leftTime, then choose the label and button text.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @SuppressLint("CutPasteId")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    SeekCircle seekCircle = (SeekCircle) findViewById(R.id.seekCircle);
                    seekCircle.setProgress(Time.cal(getLeftTime()));
                    SeekCircles seekCircles = (SeekCircles) findViewById(R.id.seekCircles);
                    seekCircles.setProgress(Time.hous(getLeftTime()));
                    float f = (float) Math.floor(getLeftTime());
                    // values is taken from leftTime here and reused for the ring in the running
                    // branch below.
                    values = Time.calsss(getLeftTime());
                    seekbar.setProgress(values);
                    // No countdown resets the label to 0 hours 0 minutes and the button to its start
                    // text; a running one shows the time left and the button to stop it.
                    if (getLeftTime() == 0) {
                        if (Zigbee_RGB.isOnoff()) {
                            TextView textProgress = (TextView) findViewById(R.id.textProgress);
                            textProgress.setText("0" + getResources().getString(R.string.Hour) + "0" + getResources().getString(R.string.powerxminutesf));
                            isStart = true;
                            // With no time left the button gets the Startup string, while the
                            // click handler and leftTimejson use Start.
                            btn_Start.setText(getResources().getString(R.string.Startup));
                            seekbar.setProgress(0);
                        } else {
                            TextView textProgress = (TextView) findViewById(R.id.textProgress);
                            textProgress.setText("0" + getResources().getString(R.string.Hour) + "0" + getResources().getString(R.string.powerxminutesn));
                            isStart = true;
                            btn_Start.setText(getResources().getString(R.string.Startup));
                        }
                    } else {
                        if (Zigbee_RGB.isOnoff()) {
                            TextView textProgress = (TextView) findViewById(R.id.textProgress);
                            textProgress.setText(Time.hous(getLeftTime()) + getResources().getString(R.string.Hour) + Time.cal(getLeftTime()) + getResources().getString(R.string.powerxminutesf));
                            isStart = false;
                            btn_Start.setText(getResources().getString(R.string.Stop));
                            seekbar.setProgress(values);
                        } else {
                            TextView textProgress = (TextView) findViewById(R.id.textProgress);
                            textProgress.setText(Time.hous(getLeftTime()) + getResources().getString(R.string.Hour) + Time.cal(getLeftTime()) + getResources().getString(R.string.powerxminutesn));
                            isStart = false;
                            btn_Start.setText(getResources().getString(R.string.Stop));
                            seekbar.setProgress(values);
                        }

                    }
                    break;
                // Same steps as case 1; this is the message number both parsers post.
                case 2:
                    SeekCircle seekCircle1 = (SeekCircle) findViewById(R.id.seekCircle);
                    seekCircle1.setProgress(Time.cal(getLeftTime()));
                    SeekCircles seekCircles1 = (SeekCircles) findViewById(R.id.seekCircles);
                    seekCircles1.setProgress(Time.hous(getLeftTime()));
                    float f1 = (float) Math.floor(getLeftTime());
                    values = Time.calsss(getLeftTime());
                    seekbar.setProgress(values);
                    if (getLeftTime() == 0) {
                        if (Zigbee_RGB.isOnoff()) {
                            TextView textProgress = (TextView) findViewById(R.id.textProgress);
                            textProgress.setText("0" + getResources().getString(R.string.Hour) + "0" + getResources().getString(R.string.powerxminutesf));
                            isStart = true;
                            btn_Start.setText(getResources().getString(R.string.Startup));
                            seekbar.setProgress(0);
                        } else {
                            TextView textProgress = (TextView) findViewById(R.id.textProgress);
                            textProgress.setText("0" + getResources().getString(R.string.Hour) + "0" + getResources().getString(R.string.powerxminutesn));
                            isStart = true;
                            btn_Start.setText(getResources().getString(R.string.Startup));
                        }
                    } else {
                        if (Zigbee_RGB.isOnoff()) {
                            TextView textProgress = (TextView) findViewById(R.id.textProgress);
                            textProgress.setText(Time.hous(getLeftTime()) + getResources().getString(R.string.Hour) + Time.cal(getLeftTime()) + getResources().getString(R.string.powerxminutesf));
                            isStart = false;
                            btn_Start.setText(getResources().getString(R.string.Stop));
                            seekbar.setProgress(values);
                        } else {
                            TextView textProgress = (TextView) findViewById(R.id.textProgress);
                            textProgress.setText(Time.hous(getLeftTime()) + getResources().getString(R.string.Hour) + Time.cal(getLeftTime()) + getResources().getString(R.string.powerxminutesn));
                            isStart = false;
                            btn_Start.setText(getResources().getString(R.string.Stop));
                            seekbar.setProgress(values);
                        }
                    }
                    break;
            }
        }

        ;
    };


    /**
     * Parses the object form of a reply: PL holds a key made of the fixed prefix plus the light
     * index, so index 3 gives "2.1.1.3.1.16.3", and that object carries leftTime. leftTime is
     * stored whenever parsing gets that far, but the handler is posted only for a nonzero value,
     * so a zero here leaves the screen as it is. It throws JSONException if PL, the key or
     * leftTime is missing or has another type.
     */
    private void leftTimeOK(String data, String mac) throws JSONException {
        JSONObject json = new JSONObject(data);
        JSONObject PLjson = json.getJSONObject("PL");
        JSONObject reagionjson = PLjson.getJSONObject("2.1.1.3.1.16." + Zigbee_RGB.getIndex());
        this.setLeftTime(reagionjson.getInt("leftTime"));
        if (getLeftTime() != 0) {
            Message message = new Message();
            message.what = 2;
            mHandler.sendMessage(message);


        }

    }

    /**
     * Parses the array form: under the same PL key, each element carries leftTime and an inner PL
     * with onoff. Elements are handled in order, so with several entries the last one's values
     * stay in leftTime and onoff, and an empty array changes nothing. A nonzero value posts
     * message 2. A zero value resets the button and ring directly, which works because a receiver
     * registered without a handler runs on the main thread.
     */
    protected void leftTimejson(String data, String mac) throws JSONException {
        JSONObject json = new JSONObject(data);
        JSONObject PLjson = json.getJSONObject("PL");
        JSONArray FSicaion = PLjson.getJSONArray("2.1.1.3.1.16." + Zigbee_RGB.getIndex());
        int iSize1 = FSicaion.length();
        for (int i = 0; i < iSize1; i++) {
            JSONObject subobj1 = FSicaion.getJSONObject(i);
            JSONObject OnOff = subobj1.getJSONObject("PL");
            this.setLeftTime(subobj1.getInt("leftTime"));
            this.setOnoff(OnOff.getBoolean("onoff"));

            if (getLeftTime() != 0) {
                Message message = new Message();
                message.what = 2;
                mHandler.sendMessage(message);

            } else {
                if (Zigbee_RGB.isOnoff()) {
                    isStart = true;
                    btn_Start.setText(getResources().getString(R.string.Start));
                    seekbar.setProgress(0);
                } else {
                    isStart = true;
                    btn_Start.setText(getResources().getString(R.string.Start));
                    seekbar.setProgress(0);
                }

            }
        }
    }

    public int getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(int leftTime) {
        this.leftTime = leftTime;
    }

    public boolean isOnoff() {
        return onoff;
    }

    public void setOnoff(boolean onoff) {
        this.onoff = onoff;
    }

}
