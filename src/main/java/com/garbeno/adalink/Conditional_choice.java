/*
 * Activity where the user picks a trigger condition and returns it to the caller through
 * setResult. onCreate binds the views, highlights the option named by the "choice" extra, wires
 * listeners and then applies the theme colour. Tapping a device entry returns result code 2 with
 * data 0 and that device's details. The ok button and the click option both return code 2 with
 * data 1. The timer option opens SetTimerActivity, and a code-0 reply from it is forwarded with
 * result code 0.
 */
package com.garbeno.adalink;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterel.R;
import com.garbeno.SetTimerActivity;
import com.garbeno.adapter.ConditionExpandableListAdapter;
import com.garbeno.manage.ChoiceManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Time;
import com.garbeno.view.btn.FButton;
import com.evtera.CloseActivityClass;

import java.util.Date;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 条件
 */

@SuppressLint("ResourceAsColor")
public class Conditional_choice extends SwipeBackActivity implements View.OnClickListener{
    private LinearLayout Timer,Click;
    private FButton sok;
    private ImageButton imgback;
    private TextView Clicktext,Timertext;
    private ExpandableListView list_choice;
    /**
     * Static handle to the most recently created screen, assigned in onCreate after the views and
     * listeners are set up.
     */
    public static Conditional_choice instance=null;
    private ConditionExpandableListAdapter mAdpter;

    private RelativeLayout theme_table;
    private RelativeLayout set_layout;
    private static final String TAG = "Conditional_choice";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conditional_choice);
        // Adds this activity to the shared static list held by CloseActivityClass.
        CloseActivityClass.activityList.add(this);

        // init must run first because inteven and initTheme use the views it looks up, such as
        // sok.
        init();
        inteven();
        instance=this;
        initTheme();
    }
    private void initTheme() {

        theme_table = (RelativeLayout) findViewById(R.id.theme_table);
        set_layout = (RelativeLayout) findViewById(R.id.set_layout);
        ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
        // One theme colour resource is used for the header, the settings layout, the ok button and
        // the status bar tint.
        theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
        set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
        sok.setButtonColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep an opaque status
        // bar.
        if (Build.VERSION.SDK_INT >= 19) {
            // 透明状态栏
            setTranslucentStatus(true);
        }
        // 创建状态栏的管理实例
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        // 激活状态栏设置
        tintManager.setStatusBarTintEnabled(true);
        // 设置一个颜色给系统栏
        tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));
        setEdgeFromLeft();
        setOverrideExitAniamtion(false);
    }

    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets just the translucent bit, and AND with its complement clears just that bit,
            // so other window flags are kept.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void inteven() {
        imgback.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The pressed image is shown on ACTION_DOWN and the screen closes on ACTION_UP.
                // Returning false leaves the event unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    imgback.setImageResource(R.drawable.top_back);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    finish();
                    imgback.setImageResource(R.drawable.top_back1);
                }
                return false;
            }
        });
        Click.setOnClickListener(this);
        Timer.setOnClickListener(this);
        sok.setOnClickListener(this);

    }

    private void init() {
        // choice is dereferenced directly, so the launching intent must carry this extra. "1"
        // marks the click option green, "2" marks the timer option, and any other value leaves
        // both unmarked.
        String choice=getIntent().getStringExtra("choice");
        imgback=(ImageButton) findViewById(R.id.back);
        Click=(LinearLayout) findViewById(R.id.Click_Start);
        Timer=(LinearLayout) findViewById(R.id.Timer_Start);
        Clicktext=(TextView) findViewById(R.id.Click_Start_text);
        Timertext=(TextView) findViewById(R.id.Timer_Start_text);
        sok=(FButton) findViewById(R.id.sok);
        if (choice.equals("1")) {
            Clicktext.setTextColor(Clicktext.getResources().getColor(R.color.text_color_green));
        }else if (choice.equals("2")) {
            Timertext.setTextColor(Timertext.getResources().getColor(R.color.text_color_green));
        }
        list_choice=(ExpandableListView) findViewById(R.id.list_choice);
        // The groups are devices from the ChoiceManage singleton, and each child is a condition
        // string taken from its result data.
        mAdpter=new ConditionExpandableListAdapter(this, ChoiceManage.getInstance().getDevices(), ChoiceManage.getInstance().getresult());
        list_choice.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                final String childString = (String) mAdpter.getChild(groupPosition, childPosition);
                Intent intper=new Intent();
                intper.putExtra("data", 0);
                intper.putExtra("childString", childString);
                // The device fields come from the tapped group, so the result identifies both the
                // device and the chosen condition.
                intper.putExtra("zigbeeMac", mAdpter.groupList.get(groupPosition).getZigbeeMac());
                intper.putExtra("devicename", mAdpter.groupList.get(groupPosition).getName());
                intper.putExtra("devicetype",  mAdpter.groupList.get(groupPosition).getDeviceType());
                intper.putExtra("deviceindex", mAdpter.groupList.get(groupPosition).getIndex());
                // Code 2 with data 0 tells the caller a device condition was picked, unlike data 1
                // from the buttons.
                setResult(2, intper);
                finish();
                return false;
            }

        });
        // A null indicator removes the default expand arrow from each group row.
        list_choice.setGroupIndicator(null);
        list_choice.setAdapter(mAdpter);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes back and finishes without setting a result, so the caller receives the default
        // cancelled code.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch uses the result code, not the request code, and 0 matches
        // Activity.RESULT_CANCELED. If data or one of these extras is missing, the exception is
        // caught and this screen stays open.
        switch (resultCode) {
            case 0:
                try {
                    // The Integer casts unbox, so a missing "data" or "wk" extra throws and ends
                    // up in the catch below.
                    int choice=(Integer) data.getExtras().get("data");
                    Date Timer = (Date) data.getExtras().get("Timer");
                    int wk=(Integer) data.getExtras().get("wk");
                    String everyperiod=(String) data.getExtras().get("everyperiod");
                    Log.i(TAG, "everyperiod:"+everyperiod);
                    Log.i(TAG, "Timer:"+Time.getTime(Timer));
                    Log.i(TAG, "wk"+wk);
                    Intent intent=new Intent();
                    intent.putExtra("data", choice);
                    intent.putExtra("Timer", Timer);
                    intent.putExtra("wk", wk);
                    intent.putExtra("everyperiod", everyperiod);
                    // Passes the timer values on unchanged under result code 0, so the caller
                    // reads the same keys SetTimerActivity produced.
                    setResult(0, intent);
                    Log.i(TAG, "choice1"+choice);
                    finish();
                } catch (Exception e) {
                }
                break;

            default:
                break;
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sok:
                Intent intent=new Intent();
                // The ok button and the click option give the same result: code 2 with data 1.
                intent.putExtra("data", 1);
                setResult(2, intent);
                finish();
                break;
            case R.id.Click_Start:
                Intent intper=new Intent();
                intper.putExtra("data", 1);
                setResult(2, intper);
                finish();
                break;
            case R.id.Timer_Start:
                Intent timer=new Intent(this, SetTimerActivity.class);
                // Request code 0 opens the timer picker, and its reply is handled in
                // onActivityResult.
                startActivityForResult(timer, 0);
                break;
            default:
                break;
        }
    }

}
