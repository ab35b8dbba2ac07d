/*
 * Shows and edits the alarm limits of one temperature and humidity sensor on a Zigbee gateway: an
 * upper and lower temperature bound, an upper and lower humidity bound, and an enable flag. On
 * create, the four bounds and the flag are first taken from the launching intent's extras. A
 * background runnable then sends a get request for the sensor index, and the registered broadcast
 * receiver parses the reply JSON into the same fields. The receiver posts message 1 so the handler
 * redraws the views on the UI thread and closes the progress dialog. Tapping a limit row opens a
 * wheel picker, and picking a value or flipping the toggle sends a set request carrying all four
 * bounds multiplied by 100.
 */
package com.garbeno.zigbee;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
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
import java.util.ArrayList;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class THP_Seting_Activity extends SwipeBackActivity implements View.OnClickListener {
    private ImageButton back;
    private ToggleButton enble;
    private RelativeLayout set_layout;
    private RelativeLayout theme_table;
    private RelativeLayout t_up, t_low, h_up, h_low;
    private TextView text_t_up, text_t_low, text_h_up, text_h_low;
    private TextView sencenname, textsencen;
    private Context context;
    private LinearLayout showlinear;
    /**
     * Raw payload of the most recent pipe broadcast, kept whatever its MAC.
     */
    byte pipeData[];

    /**
     * These starting values are the "not set" sentinels: 125 and -10 for temperature, 100 and 0
     * for humidity. A bound equal to its sentinel is shown as the NotSetting string, and the
     * pickers treat it as open.
     */
    private int ti_up = 125, ti_low = -10, hi_up = 100, hi_low = 0;
    /**
     * A nonzero value means alarms are enabled; it drives the toggle and whether the limit rows
     * are visible.
     */
    private int ckvalid = 0;

    OptionsPickerView pvOptions;

    private CustomProgressDialog progressDialog = null;

    /**
     * Built in a field initializer during activity construction, so it is bound to the main looper
     * and handleMessage can touch views even when the post comes from another thread.
     */
    public Handler mHandler = new Handler()
    {
        //重写handleMessage()方法，此方法在UI线程运行
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 1:
                    stopProgressDialog();
                    sencenname.setText(getResources().getString(R.string.Temperature)+"   ↑"+ti_up+"°C   "+"↓"+ti_low+"°C");
                    textsencen.setText(getResources().getString(R.string.Humidity)+"   ↑"+hi_up+"%   "+"↓"+hi_low+"%");
                    // Only an exact match with the sentinel counts as unset here, while idata also
                    // clamps values beyond the sentinel.
                    if (ti_up==125)text_t_up.setText(getResources().getString(R.string.NotSetting));
                    else text_t_up.setText(ti_up+"°C");
                    if (ti_low==-10)text_t_low.setText(getResources().getString(R.string.NotSetting));
                    else text_t_low.setText(ti_low+"°C");
                    if (hi_up==100)text_h_up.setText(getResources().getString(R.string.NotSetting));
                    else text_h_up.setText(hi_up+"%");
                    if (hi_low==0)text_h_low.setText(getResources().getString(R.string.NotSetting));
                    else text_h_low.setText(hi_low+"%");
                    if (ckvalid!=0) {
                        enble.setToggleOn();
                        showlinear.setVisibility(View.VISIBLE);
                    }
                    else {
                        enble.setToggleOff();
                        showlinear.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private boolean isRegisterBroadcast = false;
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both accepted actions are handled the same way, so replies and synced updates
            // refresh the screen alike.
            String action = intent.getAction();
            String mac = intent.getStringExtra("device-mac");
            if (action.equals(Constants.BROADCAST_RECVPIPE)) {
                byte[] pipeData = intent.getByteArrayExtra("data");
                try {
                    String res = new String(pipeData, "UTF-8");
                    // Only payloads whose device-mac extra matches the current gateway MAC are
                    // parsed, so broadcasts from other gateways leave the limits untouched.
                    if (Zigbee_Activity.getMac().equals(mac)) {

                        getthpsetting(res);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Stored after the parse attempt, including for broadcasts that did not match the
                // MAC.
                THP_Seting_Activity.this.pipeData = pipeData;

            } else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
                byte[] pipeData = intent.getByteArrayExtra("data");
                try {
                    String res = new String(pipeData, "UTF-8");
                    if (Zigbee_Activity.getMac().equals(mac)) {
                        getthpsetting(res);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                THP_Seting_Activity.this.pipeData = pipeData;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_thp);
        CloseActivityClass.activityList.add(this);
        initView();
        idata();
        initEvent();
        initTheme();
        // The dialog stays up until the handler receives message 1, which comes from getthpsetting
        // after a matching reply.
        startProgressDialog();
        Thread getTHPThread = new Thread(new GetTHPThread());
        getTHPThread.start();
        regFilter();
    }

    private void startProgressDialog() {
        try {
            // The dialog is created lazily and reused while it is showing. stopProgressDialog
            // nulls it, so the next start builds a new one, and any exception in either method is
            // swallowed.
            if (progressDialog == null) {
                progressDialog = CustomProgressDialog.createDialog(this);
                progressDialog.setMessage(getResources().getString(R.string.sending));
            }
            progressDialog.show();
        } catch (Exception e) {

        }

    }

    private void stopProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {

        }

    }

    @Override
    protected void onDestroy() {
        Log.e("test", "LifeCycleActivity1====onDestroy");
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, so the flag guards the call.
        if (isRegisterBroadcast) {
            unregisterReceiver(mBroadcastReceiver);
        }
        super.onDestroy();
    }

    private void regFilter() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
        // Registers the receiver so that this activity listens for pipe broadcasts
        registerReceiver(mBroadcastReceiver, myIntentFilter);
        isRegisterBroadcast = true;
    }

    /**
     * Runs on the receiver's thread and hands the UI work to mHandler instead of changing views
     * directly.
     */
    private void getthpsetting(String res)
    {
        JLog.json(res);
        JSONObject PLjson;
        try {
            // Expects a reply shaped like {"PL":{"2.1.1.3.4.22.<index>":{...}}}; for sensor index
            // 3 the key read is "2.1.1.3.4.22.3".
            PLjson = new JSONObject(res).getJSONObject("PL");
            JSONObject OID = PLjson.getJSONObject("2.1.1.3.4.22." + Zigbee_THP_new.getIndex());
            String temperature = OID.getString("temperature");
            // The humidity value may arrive as a string or as a number, so the int read is the
            // fallback when the string read throws.
            try{
                String humidity = OID.getString("humidity");
            }catch (Exception e){
                int humidity = OID.getInt("humidity");
            }
            Boolean batteryAlm = OID.getBoolean("batteryAlm");
            // The limits are assigned as received, with no scaling and no sentinel clamping.
            ti_up=OID.getInt("t_ckup");
            ti_low=OID.getInt("t_cklow");
            hi_up=OID.getInt("h_ckup");
            hi_low=OID.getInt("h_cklow");
            ckvalid=OID.getInt("ckvalid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The message is sent even after a parse failure, so the dialog still closes and the views
        // show whatever the fields hold.
        Message message = new Message();
        //消息
        message.what = 1;
        mHandler.sendMessage(message);

    }

    private void idata() {
        Intent intent = getIntent();
        // getExtras() must be non-null here, and a missing key yields 0; for example, an absent
        // h_cklow reads as 0 and counts as unset.
        ti_up=intent.getExtras().getInt("t_ckup");
        ti_low=intent.getExtras().getInt("t_cklow");
        hi_up=intent.getExtras().getInt("h_ckup");
        hi_low=intent.getExtras().getInt("h_cklow");
        ckvalid=intent.getExtras().getInt("ckvalid");
        // The summary lines are written before clamping, so a value beyond its sentinel appears
        // raw in the summary.
        sencenname.setText(getResources().getString(R.string.Temperature)+"   ↑"+ti_up+"°C   "+"↓"+ti_low+"°C");
        textsencen.setText(getResources().getString(R.string.Humidity)+"   ↑"+hi_up+"%   "+"↓"+hi_low+"%");
        // A value at or beyond its sentinel is clamped onto it. For example, t_ckup 130 shows
        // NotSetting and leaves ti_up at 125, which is what the pickers test for.
        if (ti_up>=125)
        {
            text_t_up.setText(getResources().getString(R.string.NotSetting));
            ti_up=125;
        }
        else  text_t_up.setText(ti_up+"°C");
        if (ti_low<=-10)
        {text_t_low.setText(getResources().getString(R.string.NotSetting));
            ti_low=-10;
        }
        else text_t_low.setText(ti_low +"°C");

        if (hi_up>=100)
        {
            text_h_up.setText(getResources().getString(R.string.NotSetting));
            hi_up=100;
        }
        else text_h_up.setText(hi_up+"%");

        if (hi_low<=0) {
            text_h_low.setText(getResources().getString(R.string.NotSetting));
            hi_low=0;
        }
        else  text_h_low.setText(hi_low+"%");
        if (ckvalid!=0) {
            enble.setToggleOn();
            showlinear.setVisibility(View.VISIBLE);
        }
        else {
            enble.setToggleOff();
            showlinear.setVisibility(View.GONE);
        }

    }

    private void initTheme() {
        ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
        // The same theme color is used for both headers, the toggle's on color and the status bar
        // tint.
        theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
        set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
        enble.setOnColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
        // Translucent status bars exist only from API 19, which setTranslucentStatus is annotated
        // for.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        context = this;
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        // 激活状态栏设置
        tintManager.setStatusBarTintEnabled(true);
        // 设置系统栏设置颜色
        tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));
        // Lets the user swipe the activity away from the left edge.
        this.setEdgeFromLeft();
        this.setOverrideExitAniamtion(false);
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Only the translucent-status bit is set or cleared; the other window flags are kept.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void initEvent() {
        back.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing swaps in the pressed image, and release finishes the activity with a
                // slide animation; returning false leaves the event to other handlers.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    back.setImageResource(R.drawable.top_back);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    finish();
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    back.setImageResource(R.drawable.top_back1);
                }
                return false;
            }
        });
        // Each change sends the full set of limits with the flag as 1 or 0, and it updates ckvalid
        // and the row visibility at once without waiting for a reply.
        enble.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                startProgressDialog();
                if (on) {
                    // Bounds are scaled by 100 before sending, sentinels included: ti_up 30 goes
                    // out as 3000 and an unset 125 as 12500.
                    String Include= ZigbeeGW.Set_THP(Zigbee_THP_new.getIndex(),ti_up*100,ti_low*100,hi_up*100,hi_low*100,1);
                    ZgwManage.getInstance().sendData(Include, null, Zigbee_Activity.getMac());
                    showlinear.setVisibility(View.VISIBLE);
                    ckvalid=1;
                } else {
                    String Include= ZigbeeGW.Set_THP(Zigbee_THP_new.getIndex(),ti_up*100,ti_low*100,hi_up*100,hi_low*100,0);
                    ZgwManage.getInstance().sendData(Include, null, Zigbee_Activity.getMac());
                    showlinear.setVisibility(View.GONE);
                    ckvalid=0;
                }
            }
        });

        t_up.setOnClickListener(this);
        t_low.setOnClickListener(this);
        h_up.setOnClickListener(this);
        h_low.setOnClickListener(this);
    }

    private void initView() {
        theme_table = (RelativeLayout) findViewById(R.id.theme_table);
        set_layout = (RelativeLayout) findViewById(R.id.set_layout);
        enble=(ToggleButton) findViewById(R.id.thp_enble);
        back = (ImageButton) findViewById(R.id.img_back_about);
        t_up = (RelativeLayout) findViewById(R.id.t_up);
        t_low = (RelativeLayout) findViewById(R.id.t_low);
        h_up = (RelativeLayout) findViewById(R.id.h_up);
        h_low = (RelativeLayout) findViewById(R.id.h_low);
        text_t_up = (TextView) findViewById(R.id.text_t_up);
        text_t_low = (TextView) findViewById(R.id.text_t_low);
        text_h_up = (TextView) findViewById(R.id.text_h_up);
        text_h_low = (TextView) findViewById(R.id.text_h_low);
        sencenname = (TextView) findViewById(R.id.sencenname);
        textsencen = (TextView) findViewById(R.id.textsencen);
        showlinear = (LinearLayout)findViewById(R.id.showlinear);
    }

    /**
     * Builds the temperature wheel from the current bounds, so the entry positions used for the
     * initial selection depend on which list is built.
     */
    private void showT(boolean isup,int up,int low,String title)//滑动选择器
    {
        pvOptions = new OptionsPickerView(this);
        final ArrayList<String> options2Items_01;
        // With both bounds unset, the list is "0" to "80" (81 entries), and index i holds value i.
        if (low==-10&&up==125)
        {
            options2Items_01 = new ArrayList<String>();
            for (int i = 0; i < 81; i++) {
                options2Items_01.add(""+i);
            }
        }else {
            if (isup) {
                options2Items_01 = new ArrayList<String>();
                // The upper list starts above the lower bound; for example, low 20 gives "21" to
                // "80".
                for (int i = low+1; i < 81; i++) {
                    options2Items_01.add(""+i);
                }
            }else {
                options2Items_01 = new ArrayList<String>();
                // The lower list runs from -10 up to one below the upper bound; for example, up 30
                // gives "-10" to "29".
                for (int i = -10; i < up; i++) {
                    options2Items_01.add(""+i);
                }
            }
        }
        pvOptions.setPicker(options2Items_01);
        pvOptions.setTitle("");
        pvOptions.setCyclic(true);
        pvOptions.setLabels("°C");
        // up-low-1 is the position of up in a list starting at low+1, so low 20 and up 30 select
        // index 9, which is "30". An unset upper bound selects the last entry, "80".
        if (isup) pvOptions.setSelectOptions(up==125 ? options2Items_01.size()-1 : up-low-1);
        else pvOptions.setSelectOptions(low+10);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener()
        {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                String tx = ""+options2Items_01.get(options1);
                if (isup)
                {
                    text_t_up.setText(tx+"°C");
                    ti_up=Integer.parseInt(tx);
                }
                else
                {
                    text_t_low.setText(tx+"°C");
                    ti_low=Integer.parseInt(tx);
                }
                sencenname.setText(getResources().getString(R.string.Temperature)+"   ↑"+ti_up+"°C   "+"↓"+ti_low+"°C");
                textsencen.setText(getResources().getString(R.string.Humidity)+"   ↑"+hi_up+"%   "+"↓"+hi_low+"%");
                // A pick always sends the enable flag as 1, whatever the toggle shows.
                String Include= ZigbeeGW.Set_THP(Zigbee_THP_new.getIndex(),ti_up*100,ti_low*100,hi_up*100,hi_low*100,1);
                ZgwManage.getInstance().sendData(Include, null, Zigbee_Activity.getMac());
                startProgressDialog();

            }
        });

        pvOptions.show();
    }

    /**
     * Humidity counterpart of showT, where entries start at 1 instead of -10.
     */
    private void showH(boolean isup,int up,int low,String title)//滑动选择器
    {
        pvOptions = new OptionsPickerView(this);
        final ArrayList<String> options2Items_01;
        // With both bounds unset, the list is "1" to "99" (99 entries), so index i holds value
        // i+1.
        if (low==0&&up==100)
        {
            options2Items_01 = new ArrayList<String>();
            for (int i = 1; i < 100; i++) {
                options2Items_01.add(""+i);
            }
        }else {
            if (isup) {
                options2Items_01 = new ArrayList<String>();
                // The upper list starts above the lower bound; for example, low 30 gives "31" to
                // "99".
                for (int i = low+1; i < 100; i++) {
                    options2Items_01.add(""+i);
                }
            }else {
                options2Items_01 = new ArrayList<String>();
                // The lower list runs from 1 up to one below the upper bound; for example, up 70
                // gives "1" to "69".
                for (int i = 1; i < up; i++) {
                    options2Items_01.add(""+i);
                }
            }
        }
        pvOptions.setPicker(options2Items_01);
        pvOptions.setLabels("%");
        pvOptions.setTitle("");
        pvOptions.setCyclic(true);
        // With low 30 and up 70, up-low-1 is 39, and the list starting at 31 holds "70" there.
        // With low unset at 0 the list starts at 1, and up-1 is again the right position.
        if (isup) pvOptions.setSelectOptions(up==100 ? options2Items_01.size()-1 : up-low-1);
        else pvOptions.setSelectOptions(low==0 ? 0 : low-1);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener()
        {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                String tx = ""+options2Items_01.get(options1);
                if (isup)
                {
                    text_h_up.setText(tx+"%");
                    hi_up=Integer.parseInt(tx);
                }
                else
                {
                    text_h_low.setText(tx+"%");
                    hi_low=Integer.parseInt(tx);
                }
                sencenname.setText(getResources().getString(R.string.Temperature)+"   ↑"+ti_up+"°C   "+"↓"+ti_low+"°C");
                textsencen.setText(getResources().getString(R.string.Humidity)+"   ↑"+hi_up+"%   "+"↓"+hi_low+"%");
                String Include= ZigbeeGW.Set_THP(Zigbee_THP_new.getIndex(),ti_up*100,ti_low*100,hi_up*100,hi_low*100,1);
                ZgwManage.getInstance().sendData(Include, null, Zigbee_Activity.getMac());
                startProgressDialog();
            }
        });

        pvOptions.show();
    }

    @Override
    public void onClick(View v) {
        // Each row opens the matching picker, passing the current fields so the list bounds and
        // selection follow the other limit.
        switch (v.getId()) {
            case R.id.t_up:
                showT(true,ti_up,ti_low,getResources().getString(R.string.Choice)+getResources().getString(R.string.Temperature)+"↑");
                break;
            case R.id.t_low:
                showT(false,ti_up,ti_low,getResources().getString(R.string.Choice)+getResources().getString(R.string.Temperature)+"↓");
                break;
            case R.id.h_up:
                showH(true,hi_up,hi_low,getResources().getString(R.string.Choice)+getResources().getString(R.string.Humidity)+"↑");
                break;
            case R.id.h_low:
                showH(false,hi_up,hi_low,getResources().getString(R.string.Choice)+getResources().getString(R.string.Humidity)+"↓");
                break;
            default:
                break;
        }
    }

    /**
     * Only sends the get request for the current sensor index through the gateway manager
     * singleton; the answer comes back through the broadcast receiver.
     */
    class GetTHPThread implements Runnable {
        @Override
        public void run() {
            String Include = ZigbeeGW.Get_THP(Zigbee_THP_new.getIndex());
            ZgwManage.getInstance().sendData(Include, null, Zigbee_Activity.getMac());
        }
    }

}
