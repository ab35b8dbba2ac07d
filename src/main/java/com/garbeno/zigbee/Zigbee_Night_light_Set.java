/*
 * Activity screen that reads and changes a night light's timer and its two enable switches through
 * ZgwManage, always addressing the device whose mac Zigbee_Activity.getMac() returns. onCreate
 * looks up the views, registers the broadcast receiver, sends a query and shows a loading dialog.
 * The receiver decodes each reply as UTF-8 and passes it to defence, which closes the dialog and
 * copies the timer and both flags into the UI and into lighttimer, customtimer, isenable and
 * iswdoorenable. Each toggle change or timer row click then sends one full setting built from
 * those three fields.
 */
package com.garbeno.zigbee;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calterel.R;
import com.jiongbull.jlog.JLog;
import com.garbeno.http.Constants;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.ZgwManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.togglebutton.ToggleButton;
import com.evtera.CloseActivityClass;

import java.io.UnsupportedEncodingException;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Zigbee_Night_light_Set extends
        SwipeBackActivity implements
        View.OnClickListener {
    private ImageButton imgback;
    private RelativeLayout time_1, time_2, time_5,Custom_time;
    private ImageView img_1, img_2, img_5;
    /**
     * Holds the last raw payload of either broadcast action, stored even when the mac does not
     * match.
     */
    byte [] pipeData;
    private ToggleButton tbenable;
    private ToggleButton wdoor_enable;

    /**
     * Mirrors the light toggle and is sent with every setting, so it must be current before any
     * send.
     */
    private boolean isenable;
    /**
     * Mirrors the second toggle and is sent with every setting, like isenable.
     */
    private boolean iswdoorenable;
    // selected timer: 0 = none, 1 = 60, 2 = 120, 3 = 240, 4 = customtimer seconds
    private int lighttimer = 0;
    /**
     * Set only in defence's default branch, and sent when lighttimer is 4.
     */
    private int customtimer = 0;

    private CustomProgressDialog progressDialog = null;
    /**
     * Handles both pipe actions the same way; only replies whose "device-mac" extra equals
     * Zigbee_Activity.getMac() reach defence.
     */
    private BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String mac = intent.getStringExtra("device-mac");
            if (action.equals(Constants.BROADCAST_RECVPIPE)) {
                byte [] data = intent.getByteArrayExtra("data");
                try {
                    // UTF-8 is a charset every Java platform must support, so the catch below is
                    // not expected to run.
                    String res = new String(data, "UTF-8");
                    // A reply from another device is not parsed, but its bytes still land in
                    // pipeData below.
                    if(Zigbee_Activity.getMac().equals(mac)) {
                        defence(res);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                pipeData=data;
            }else if(action.equals(Constants.BROADCAST_RECVPIPE_SYNC)){
                byte [] data = intent.getByteArrayExtra("data");
                try {
                    String res = new String(data, "UTF-8");
                    if(Zigbee_Activity.getMac().equals(mac)) {
                        defence(res);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                pipeData=data;
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zigbeegw_night_light_set);
        // Adds this screen to the shared list in CloseActivityClass.
        CloseActivityClass.activityList.add(this);
        // init must run before ineven, because ineven attaches listeners to the views that init
        // looks up.
        init();
        // isenable and iswdoorenable are still false at this point, so ineven shows both toggles
        // off until a reply arrives.
        ineven();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        String GetV=ZigbeeGW.Get_ZigbeeGW(ZigbeeGW.ZIGBEE,"");
        // The receiver was registered in init, before this query goes out; the loading dialog
        // started below stays up until defence handles a matching reply.
        ZgwManage.getInstance().sendData(GetV,null,Zigbee_Activity.getMac());
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.white);
        setEdgeFromLeft();
        setOverrideExitAniamtion(false);
        startProgressDialog();
    }

    /**
     * Builds the dialog lazily and reuses it while it exists; stopProgressDialog drops it, so the
     * next start builds a new one.
     */
    private void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
        }

        progressDialog.show();
    }

    /**
     * Safe to call repeatedly: after the first dismissal the field is null and later calls do
     * nothing.
     */
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * OR sets the translucent status flag and AND with its complement clears it, leaving every
     * other window flag as it was.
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

    private void ineven() {
        time_1.setOnClickListener(this);
        time_2.setOnClickListener(this);
        time_5.setOnClickListener(this);
        Custom_time.setOnClickListener(this);

        // Shows the pressed image on ACTION_DOWN and finishes the screen on ACTION_UP; returning
        // false leaves the event unconsumed.
        imgback.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    imgback.setImageResource(R.drawable.back_p);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Zigbee_Night_light_Set.this.finish();
                    imgback.setImageResource(R.drawable.back);
                }
                return false;
            }
        });

        if(!isenable){
            tbenable.setToggleOff();
        }else{
            tbenable.setToggleOn();
        }
        if (!iswdoorenable){
            wdoor_enable.setToggleOff();
        } else{
            wdoor_enable.setToggleOn();
        }
        // Stores the new switch state first, then sends the current timer with both flags; for
        // example, lighttimer 2, isenable false and the switch turned on send
        // SetZigbeeGW_light_time(120, false, true).
        wdoor_enable.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

            @Override
            public void onToggle(boolean on) {
                if (on) {
                    iswdoorenable = true;
                    String enable0;
                    // Index to seconds: 0 -> 0, 1 -> 60, 2 -> 120, 3 -> 240, 4 -> customtimer. Any other index sends
                    // nothing.
                    switch (lighttimer){
                        case 0:
                            enable0 = ZigbeeGW.SetZigbeeGW_light_time(0,isenable,iswdoorenable);
                            ZgwManage.getInstance().sendData(enable0,null,Zigbee_Activity.getMac());
                            break;
                        case 1:
                            String enable1 = ZigbeeGW.SetZigbeeGW_light_time(60,isenable,iswdoorenable);
                            ZgwManage.getInstance().sendData(enable1,null,Zigbee_Activity.getMac());
                            break;
                        case 2:
                            String enable2 = ZigbeeGW.SetZigbeeGW_light_time(120,isenable,iswdoorenable);
                            ZgwManage.getInstance().sendData(enable2,null,Zigbee_Activity.getMac());
                            break;
                        case 3:
                            String enable3 = ZigbeeGW.SetZigbeeGW_light_time(240,isenable,iswdoorenable);
                            ZgwManage.getInstance().sendData(enable3,null,Zigbee_Activity.getMac());
                            break;
                        case 4:
                            enable0 = ZigbeeGW.SetZigbeeGW_light_time(customtimer,isenable,iswdoorenable);
                            ZgwManage.getInstance().sendData(enable0,null,Zigbee_Activity.getMac());
                            break;
                    }

                } else {
                    // Same mapping as above, but sent with iswdoorenable already set to false.
                    iswdoorenable = false;
                    String enable_;
                    switch (lighttimer){
                        case 0:
                            enable_ = ZigbeeGW.SetZigbeeGW_light_time(0,isenable,iswdoorenable);
                            ZgwManage.getInstance().sendData(enable_,null,Zigbee_Activity.getMac());
                            break;
                        case 1:
                            String enable1_ = ZigbeeGW.SetZigbeeGW_light_time(60,isenable,iswdoorenable);
                            ZgwManage.getInstance().sendData(enable1_,null,Zigbee_Activity.getMac());
                            break;
                        case 2:
                            String enable2_ = ZigbeeGW.SetZigbeeGW_light_time(120,isenable,iswdoorenable);
                            ZgwManage.getInstance().sendData(enable2_,null,Zigbee_Activity.getMac());
                            break;
                        case 3:
                            String enable3_ = ZigbeeGW.SetZigbeeGW_light_time(240,isenable,iswdoorenable);
                            ZgwManage.getInstance().sendData(enable3_,null,Zigbee_Activity.getMac());
                            break;
                        case 4:
                            enable_ = ZigbeeGW.SetZigbeeGW_light_time(customtimer,isenable,iswdoorenable);
                            ZgwManage.getInstance().sendData(enable_,null,Zigbee_Activity.getMac());
                            break;
                    }

                }
            }
        });

        // Mirrors the other switch's listener: isenable is updated first so the sent setting
        // carries the new value, with the same index-to-seconds mapping.
        tbenable.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    isenable = true;
                    String enable_off;
                    switch (lighttimer){
                        case 0:
                            enable_off = ZigbeeGW.SetZigbeeGW_light_time(0,isenable,iswdoorenable);
                            ZgwManage.getInstance().sendData(enable_off,null,Zigbee_Activity.getMac());
                            break;
                        case 1:
                            String enable1_off = ZigbeeGW.SetZigbeeGW_light_time(60,isenable,iswdoorenable);
                            ZgwManage.getInstance().sendData(enable1_off,null,Zigbee_Activity.getMac());
                            break;
                        case 2:
                            String enable2_off = ZigbeeGW.SetZigbeeGW_light_time(120,isenable,iswdoorenable);
                            ZgwManage.getInstance().sendData(enable2_off,null,Zigbee_Activity.getMac());
                            break;
                        case 3:
                            String enable3_off = ZigbeeGW.SetZigbeeGW_light_time(240,isenable,iswdoorenable);
                            ZgwManage.getInstance().sendData(enable3_off,null,Zigbee_Activity.getMac());
                            break;
                        case 4:
                            enable_off = ZigbeeGW.SetZigbeeGW_light_time(customtimer,isenable,iswdoorenable);
                            ZgwManage.getInstance().sendData(enable_off,null,Zigbee_Activity.getMac());
                            break;
                    }


                } else {
                    // Turning the light off still sends the current timer value, only with
                    // isenable false.
                    isenable = false;
                    String enable_on;
                    switch (lighttimer){
                        case 0:
                            enable_on = ZigbeeGW.SetZigbeeGW_light_time(0,isenable,iswdoorenable);
                            ZgwManage.getInstance().sendData(enable_on,null,Zigbee_Activity.getMac());
                            break;
                        case 1:
                            String enable1_on = ZigbeeGW.SetZigbeeGW_light_time(60,isenable,iswdoorenable);
                            ZgwManage.getInstance().sendData(enable1_on,null,Zigbee_Activity.getMac());
                            break;
                        case 2:
                            String enable2_on = ZigbeeGW.SetZigbeeGW_light_time(120,isenable,iswdoorenable);
                            ZgwManage.getInstance().sendData(enable2_on,null,Zigbee_Activity.getMac());
                            break;
                        case 3:
                            String enable3_on = ZigbeeGW.SetZigbeeGW_light_time(240,isenable,iswdoorenable);
                            ZgwManage.getInstance().sendData(enable3_on,null,Zigbee_Activity.getMac());
                            break;
                        case 4:
                            enable_on = ZigbeeGW.SetZigbeeGW_light_time(customtimer,isenable,iswdoorenable);
                            ZgwManage.getInstance().sendData(enable_on,null,Zigbee_Activity.getMac());
                            break;
                    }

                }
            }
        });
    }

    private void init() {
        imgback = (ImageButton) findViewById(R.id.nigh_set_back_img);
        Custom_time = (RelativeLayout) findViewById(R.id.Custom_time);
        time_1=(RelativeLayout) findViewById(R.id.time_1);
        time_2=(RelativeLayout)findViewById(R.id.time_2);
        time_5=(RelativeLayout) findViewById(R.id.time_5);

        img_1=(ImageView) findViewById(R.id.img_1);
        img_2=(ImageView) findViewById(R.id.img_2);
        img_5=(ImageView)findViewById(R.id.img_5);

        // Both toggles take their on colour from the current theme.
        tbenable = (ToggleButton) findViewById(R.id.light_enable);
        wdoor_enable = (ToggleButton)findViewById(R.id.wdoor_enable);
        ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
        tbenable.setOnColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
        wdoor_enable.setOnColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));

        // The receiver listens for both pipe actions.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    // Reads the light settings from either the "2.1.1.3.248" or the "2.1.1.3.244" section of the reply
    protected void defence(String res) {
        // Any handled reply closes the loading dialog, even if neither section below parses.
        stopProgressDialog();
        try {
            // If "PL" or this section is missing, getJSONObject throws and the whole block is
            // skipped, leaving the fields as they were.
            JSONObject gwzibgee = new JSONObject(res).getJSONObject("PL").getJSONObject("2.1.1.3.248");
            int lgtimer=gwzibgee.getInt("lgtimer");
            // Maps the seconds value back to the lighttimer index: 60 -> 1, 120 -> 2, 240 -> 3,
            // any other value -> 4 with the seconds kept in customtimer.
            // Exactly one check mark is left visible.
            switch (lgtimer){
                case 60:
                    img_1.setVisibility(View.VISIBLE);
                    img_2.setVisibility(View.GONE);
                    img_5.setVisibility(View.GONE);
                    lighttimer=1;
                    break;
                case 120:
                    img_2.setVisibility(View.VISIBLE);
                    img_1.setVisibility(View.GONE);
                    img_5.setVisibility(View.GONE);
                    lighttimer=2;
                    break;
                case 240:
                    img_5.setVisibility(View.VISIBLE);
                    img_2.setVisibility(View.GONE);
                    img_1.setVisibility(View.GONE);
                    lighttimer=3;
                    break;
                // Example: lgtimer 90 gives customtimer 90 and lighttimer 4, so the next toggle
                // sends 90. This branch changes no check mark visibility.
                default:
                    customtimer=lgtimer;
                    lighttimer=4;
                    break;
            }
            int enable=gwzibgee.getInt("lgenable");
            // Values other than 1 or 0 leave the toggle and isenable unchanged.
            if(enable==1){
                tbenable.setToggleOn();
                isenable=true;
            }else if(enable==0){
                tbenable.setToggleOff();
                isenable=false;
            }
            // Nested try, so a missing "lgenable_door" keeps the timer and light flag already read
            // and only leaves the second switch as it was.
            try {
                int wdoorenable = gwzibgee.getInt("lgenable_door");
                JLog.i("wdoorenable:" + wdoorenable);
                if (wdoorenable == 1) {
                    wdoor_enable.setToggleOn();
                    iswdoorenable = true;
                } else if (wdoorenable == 0) {
                    wdoor_enable.setToggleOff();
                    iswdoorenable = false;
                }
            }catch (Exception e){

            }
        }catch (JSONException e){

        }
        // Runs after the first section, so if a reply holds both sections, the values from this
        // one are the ones that remain.
        try {
            JSONObject light = new JSONObject(res).getJSONObject("PL").getJSONObject("2.1.1.3.244");
            int lgtimer=light.getInt("lgtimer");
            switch (lgtimer){
                case 60:
                    img_1.setVisibility(View.VISIBLE);
                    img_2.setVisibility(View.GONE);
                    img_5.setVisibility(View.GONE);
                    lighttimer=1;
                    break;
                case 120:
                    img_2.setVisibility(View.VISIBLE);
                    img_1.setVisibility(View.GONE);
                    img_5.setVisibility(View.GONE);
                    lighttimer=2;
                    break;
                case 240:
                    img_5.setVisibility(View.VISIBLE);
                    img_2.setVisibility(View.GONE);
                    img_1.setVisibility(View.GONE);
                    lighttimer=3;
                    break;
                default:
                    customtimer=lgtimer;
                    lighttimer=4;
                    break;
            }
            // Same rule as above: only 1 or 0 change the light toggle.
            int enable=light.getInt("lgenable");
            if(enable==1){
                tbenable.setToggleOn();
                isenable=true;
            }else if(enable==0){
                tbenable.setToggleOff();
                isenable=false;
            }
            // A missing "lgenable_door" here also leaves the second switch unchanged.
            try {
                int wdoorenable = light.getInt("lgenable_door");
                if (wdoorenable == 1) {
                    wdoor_enable.setToggleOn();
                    iswdoorenable = true;
                } else if (wdoorenable == 0) {
                    wdoor_enable.setToggleOff();
                    iswdoorenable = false;
                }
            }catch (Exception e){

            }
        }catch (JSONException e){

        }

    }

    /**
     * Back finishes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so it only finishes this screen; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Each preset row sends the new seconds with the current flags, then records the index so
        // later toggle changes resend the same timer; check marks are changed only in defence.
        switch (v.getId()) {
            case R.id.time_1:
                // Sends 60 seconds and records index 1.
                String time30 =ZigbeeGW.SetZigbeeGW_light_time(60,isenable,iswdoorenable);
                ZgwManage.getInstance().sendData(time30,null,Zigbee_Activity.getMac());
                lighttimer=1;
                break;
            case R.id.time_2:
                // Sends 120 seconds and records index 2.
                String time60 =ZigbeeGW.SetZigbeeGW_light_time(120,isenable,iswdoorenable);
                ZgwManage.getInstance().sendData(time60,null,Zigbee_Activity.getMac());
                lighttimer=2;
                break;
            case R.id.time_5:
                // Sends 240 seconds and records index 3.
                String time90 =ZigbeeGW.SetZigbeeGW_light_time(240,isenable,iswdoorenable);
                ZgwManage.getInstance().sendData(time90,null,Zigbee_Activity.getMac());
                lighttimer=3;
                break;
            case R.id.Custom_time:
                // Opens Zigbee_Custom_time without sending anything; lighttimer stays as it was.
                Intent intent = new Intent(this,Zigbee_Custom_time.class);
                startActivity(intent);
                break;
        }
    }
}
