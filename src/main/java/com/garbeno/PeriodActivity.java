/*
 * Edits one timer of the current smart plug's schedule and sends the result to the device.
 * onCreate looks up the device by the MAC that SocketControl reports, sends the
 * Json.SmartPlug_Get_Timer command, and init fills the on time, off time and repeat label from
 * Intent extras. Taps on the two time rows open one shared TimePickerDialog, and onTimeSet writes
 * the on or the off fields depending on isonoroff. The repeat row opens an action sheet or a
 * multi-choice dialog that rewrites wkFlag and boos. Releasing the OK button builds a weekly or
 * single-date command from these fields, sends it through Devicesetmanage and finishes the
 * activity.
 */
package com.garbeno;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calterel.R;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.garbeno.bean.Device;
import com.garbeno.json.Json;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.Devicesetmanage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.CrashHandler;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.dialog.CustomMultiChoiceDialog;
import com.evtera.CloseActivityClass;

import io.xlink.wifi.sdk.XlinkAgent;

import java.util.Calendar;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Implements OnTimeSetListener so that the shared picker calls back onTimeSet on this activity.
 * SwipeBackActivity supplies the swipe options that initTheme sets.
 */
public class PeriodActivity extends SwipeBackActivity implements TimePickerDialog.OnTimeSetListener {
    /**
     * Sends every command this screen builds to the device's XDevice. It is created in onCreate
     * before the first send.
     */
    public Devicesetmanage devicesend;
    protected static final String TAG = "Period_Activity";

    /**
     * Looked up in onCreate through DeviceManage using SocketControl.getmMac(). Its XDevice is the
     * target of every sendData call, so it must be set before any listener added in ieven can
     * fire.
     */
    public Device device;
    /**
     * Public static accumulator for the custom day mask. PositiveClickListener resets it to 0x80,
     * adds one bit per checked day and then copies it into wkFlag. Because it is static, its last
     * value is shared by every instance of this activity and can be seen from other classes.
     */
    public static int Period_Sign = 0x80;
    /**
     * 返回按钮*
     */
    private ImageButton btn_back;
    /**
     * 确认按钮*
     */
    private ImageButton btn_ok;

    /**
     * LayoutInflater的一个实例化*
     */
    private LayoutInflater inflater = null;
    /**
     * 设置开启or关闭时间的RelativeLayout*
     */
    private RelativeLayout open_time_set;
    private RelativeLayout off_time_set;
    private RelativeLayout theme_table;
    private RelativeLayout set_layout;
    /**
     *   总循环 RelativeLayout
     */
    private RelativeLayout repeat;
    /**
     * Shows the on time as hour:minute with no zero padding, so 8:05 appears as 8:5. The OK
     * handler compares this text with R.string.NotSetting to decide which times to send.
     */
    private TextView on_time;
    /**
     * Off-time label. init sets it to R.string.NotSetting when Hour2 and Min2 are both 0. While it
     * shows that text, the OK handler sends only the on time.
     */
    private TextView off_time;
    /**
     * Repeat label. It is rewritten by init, by the action sheet items and by
     * PositiveClickListener. It is only ever set and never read back, so it plays no part in what
     * gets sent.
     */
    private TextView every;
    /**
     * Static reference to this activity, set in onCreate. ActionSheetDialog uses it for the locale
     * check and to build the sheet.
     */
    private static Context context;
    /**
     * True when the on-time row opened the picker and false for the off-time row. onTimeSet reads
     * it to choose which pair of fields to write, so each row sets it before calling show().
     */
    private boolean isonoroff;
    /**
     * The last picked on and off times as text. onTimeSet writes them and copies them straight to
     * the labels.
     */
    private String str_open, str_on;
    /**
     * Read from the ChangeTime extra in init.
     */
    private int Changetimer;//判断是否是修改
    /**
     * Id of the timer being edited, taken from the timerId extra. Every schedule command built in
     * the OK handler carries it unchanged, and it is 0 if init could not read the extras.
     */
    private int timerId;
    /**
     * Repeat mask sent with weekly commands. Bit 0 is Monday up to bit 6 for Sunday, in the same
     * order as arrs and boos, with 0x80 added on top. For example, Monday plus Friday gives 0x80 +
     * 1 + 16 = 145. It stays 0 if init fails before reading WkFlag. Both 0 and 128 make the OK
     * handler send a single-date command instead of a weekly one.
     */
    private int wkFlag;
    /**
     * hour1/mins1 hold the on time and hour2/mins2 the off time. They are filled from the extras
     * in init and replaced by onTimeSet. The OK handler sends them exactly as stored.
     */
    private int hour1, mins1, hour2, mins2;
    /**
     * 定义选择Dialog多选框星期数组，布尔型的*
     */
    private String[] arrs;
    /**
     * Checked state for each day, where index i matches bit i of the mask. init sets it from
     * WkFlag and it seeds the multi-choice dialog. PositiveClickListener replaces it with the
     * dialog's checked items.
     */
    private boolean[] boos = {false, false, false, false, false, false, false};

    /**
     * Kept in a field because PositiveClickListener reads the checked items back from the same
     * builder that showMultiChoiceDialog created.
     */
    private CustomMultiChoiceDialog.Builder multiChoiceDialogBuilder;


    /**
     * Fragment tag used by both rows when they show the time picker.
     */
    public static final String TIMEPICKER_TAG = "timepicker";
    /**
     * Declared before timePickerDialog because Java runs field initializers in textual order, so
     * calendar is already set when the picker reads its hour and minute. The picker therefore
     * starts at the time the activity was constructed.
     */
    final Calendar calendar = Calendar.getInstance();
    //用当前时间初始化时间选择器
    final TimePickerDialog timePickerDialog = TimePickerDialog
            .newInstance(this,
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    false,
                    false);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init's findViewById calls would otherwise
        // find no views.
        setContentView(R.layout.period_time);

        /**
         * 加入Activity列表，以便统一关闭
         * */
        CloseActivityClass.activityList.add(this);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = PeriodActivity.this;
        devicesend = new Devicesetmanage();
        // Chooses the day names by locale: Chinese first, then Polish, otherwise English. The
        // Monday-to-Sunday order matters because index i stands for bit i of the day mask in init,
        // in the multi-choice dialog and in PositiveClickListener.
        if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
            arrs = new String[]{"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
        } else if(CrashHandler.init(PeriodActivity.this).isPL(PeriodActivity.this)){
            arrs = new String[]{"poniedziałek", "Wtorek", "środa", "czwartek", "piątek", "sobota", "niedziela"};
        } else {
            arrs = new String[]{"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
        }

        // The device must be looked up before init and ieven. The listeners and the sends below
        // dereference it.
        device = DeviceManage.getInstance().getDevice(SocketControl.getmMac());
        // Hands the device's XDevice to the XLink SDK before the first sendData below targets it.
        XlinkAgent.getInstance().initDevice(device.getXDevice());
        // init must run before ieven, because ieven attaches listeners to the views that init
        // looks up.
        init();
        ieven();
        // Sends the command Json.SmartPlug_Get_Timer builds, as bytes, with a null second
        // argument, once the views and listeners are ready.
        devicesend.sendData(Json.SmartPlug_Get_Timer(Json.mgetSN(), "9999").getBytes(), null, device.getXDevice());
        // Runs last. It only sets colours, the status bar and the swipe options, so its position
        // after the send does not change what is sent.
        initTheme();
    }

    /**
     * Colours the title bar and the settings area with the current theme's colour resource, and
     * makes the status bar translucent on API 19 and later. It then tints the status bar with the
     * same colour and sets the swipe-back edge and exit-animation options from SwipeBackActivity.
     */
    private void initTheme() {
        theme_table = (RelativeLayout) findViewById(R.id.theme_table);
        set_layout = (RelativeLayout) findViewById(R.id.set_layout);

        ThemeUtils.Theme theme = ThemeUtils.getCurrentTheme(this);
        theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(theme)));
        set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(theme)));

        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so on older versions the translucent
        // flag is skipped and only the tint calls below run.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(theme));

        setEdgeFromLeft();
        setOverrideExitAniamtion(false);
    }

    /**
     * Sets or clears one window flag without touching the others: OR with the bit to set it, AND
     * with its complement to clear it. The params are then written back.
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
        // Changing the LayoutParams object has no effect until it is passed back to the window
        // here.
        win.setAttributes(winParams);
    }

    /**
     * Wires every click and touch handler. It must run after init because it dereferences the
     * views that init found.
     */
    private void ieven() {
        open_time_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before show so that the picker's onTimeSet result goes to hour1, mins1 and
                // the on label.
                isonoroff = true;
                timePickerDialog.setVibrate(true);
                timePickerDialog.setCloseOnSingleTapMinute(false);
                // Both rows show the same dialog instance. Nothing here resets its starting time,
                // so it is not synced to the time currently shown in the label.
                timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
            }
        });


        off_time_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // False sends the next onTimeSet result to hour2, mins2 and the off label.
                isonoroff = false;
                timePickerDialog.setVibrate(true);
                timePickerDialog.setCloseOnSingleTapMinute(false);
                timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);

            }
        });

        repeat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the repeat-mode sheet, which rewrites wkFlag and the repeat label.
                ActionSheetDialog();
            }
        });


        // Uses a touch listener rather than a click listener. ACTION_DOWN swaps in the pressed
        // image, and ACTION_UP closes the screen with a slide animation. Returning false leaves
        // the event to the button's own handling.
        btn_back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btn_back.setImageResource(R.drawable.top_back);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    overridePendingTransition(android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right);
                    finish();
                    btn_back.setImageResource(R.drawable.top_back1);
                }

                return false;
            }
        });

        // Saves the timer on ACTION_UP. A mask other than 128 or 0 sends a weekly command carrying
        // wkFlag; otherwise a single-date command carries today's month and day. If the off label
        // shows NotSetting, only the on time is sent, with true. If the on label shows NotSetting,
        // only the off time is sent, with false. Otherwise both times go in one command. Each path
        // finishes the activity after sending.
        btn_ok.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btn_ok.setImageResource(R.drawable.top_ok);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btn_ok.setImageResource(R.drawable.top_ok_on);

                    // Calendar.MONTH is zero-based, so one is added: a save made on 7 March sends
                    // month 3 and date 7.
                    Calendar c = Calendar.getInstance();
                    int month = c.get(Calendar.MONTH) + 1;
                    int date = c.get(Calendar.DAY_OF_MONTH);
                    // 128 is 0x80 with no day bits set. 0 is what wkFlag holds when init could not
                    // read the extras. Both go to the single-date branch below.
                    if ((wkFlag != 128) && (wkFlag != 0)) {
                        if (off_time.getText().toString().equals(getResources().getString(R.string.NotSetting))) {
                            devicesend.sendData(Json.SmartPlug_TimeTable_timeCmd_week_timeFlag1
                                            (Json.mgetSN(), "999", wkFlag, hour1, mins1, true, timerId).getBytes()
                                    , null, device.getXDevice());
                            // The same command string is built a second time just to write it to
                            // the log.
                            Log.d(TAG, Json.SmartPlug_TimeTable_timeCmd_week_timeFlag1
                                    (Json.mgetSN(), "999", wkFlag, hour1, mins1, true, timerId));
                            finish();
                        } else if (on_time.getText().toString().equals(getResources().getString(R.string.NotSetting))) {
                            devicesend.sendData(Json.SmartPlug_TimeTable_timeCmd_week_timeFlag1
                                            (Json.mgetSN(), "999", wkFlag, hour2, mins2, false, timerId).getBytes()
                                    , null, device.getXDevice());
                            Log.d(TAG, Json.SmartPlug_TimeTable_timeCmd_week_timeFlag1
                                    (Json.mgetSN(), "999", wkFlag, hour2, mins2, false, timerId));
                            finish();
                        } else {
                            // Both times are set, so one weekly command carries the on pair, then
                            // the off pair, under the same mask and timer id.
                            devicesend.sendData(Json.SmartPlug_TimeTable_timeCmd_week_timeFlag2
                                    (Json.mgetSN(), "999", wkFlag, hour1, mins1, hour2, mins2, timerId).getBytes(), null, device.getXDevice());
                            Log.d(TAG, Json.SmartPlug_TimeTable_timeCmd_week_timeFlag2
                                    (Json.mgetSN(), "999", wkFlag, hour1, mins1, hour2, mins2, timerId));
                            finish();
                        }

                    } else {
                        // Single-date branch. It mirrors the weekly one but sends today's month
                        // and date instead of a mask. The two-time command repeats that month and
                        // date for both the on half and the off half, so both fall on the same
                        // day.
                        if (off_time.getText().toString().equals(getResources().getString(R.string.NotSetting))) {
                            devicesend.sendData(Json.SmartPlug_TimeTable_timeCmd_single_timeFlag1
                                    (Json.mgetSN(), "999", month, date, hour1, mins1, true, timerId).getBytes()
                                    , null, device.getXDevice());
                            Log.d(TAG, Json.SmartPlug_TimeTable_timeCmd_single_timeFlag1
                                    (Json.mgetSN(), "999", month, date, hour1, mins1, true, timerId));
                            finish();
                        } else if (on_time.getText().toString().equals(getResources().getString(R.string.NotSetting))) {
                            devicesend.sendData(Json.SmartPlug_TimeTable_timeCmd_single_timeFlag1
                                    (Json.mgetSN(), "999", month, date, hour2, mins2, false, timerId).getBytes()
                                    , null, device.getXDevice());
                            Log.d(TAG, Json.SmartPlug_TimeTable_timeCmd_single_timeFlag1
                                    (Json.mgetSN(), "999", month, date, hour2, mins2, false, timerId));
                            finish();
                        } else {
                            devicesend.sendData(Json.SmartPlug_TimeTable_timeCmd_single_timeFlag2
                                    (Json.mgetSN(), "999", month, date, hour1, mins1, month, date, hour2, mins2, timerId).getBytes()
                                    , null, device.getXDevice());
                            Log.d(TAG, Json.SmartPlug_TimeTable_timeCmd_single_timeFlag2
                                    (Json.mgetSN(), "999", month, date, hour1, mins1, month, date, hour2, mins2, timerId));
                            finish();
                        }
                    }
                }
                // Sits outside the ACTION_UP block, so it runs for every touch event this listener
                // receives, including ACTION_DOWN. One tap therefore sends the timer query at
                // least twice, and the last send comes after finish() has been called.
                devicesend.sendData(Json.SmartPlug_Get_Timer(Json.mgetSN(), "999").getBytes(), null, device.getXDevice());
                // Returns false so the ImageButton still processes the event itself.
                return false;
            }
        });

    }

    /**
     * Looks up the views, then loads the timer from the Intent extras. Any exception is swallowed,
     * for example getExtras() returning null when no extras were passed. In that case fields not
     * yet read keep their defaults (wkFlag 0, times 0:00) and any label not yet set keeps its
     * layout text.
     */
    private void init() {
        btn_back = (ImageButton) findViewById(R.id.img_btn_back_period);
        btn_ok = (ImageButton) findViewById(R.id.img_ok_period);
        open_time_set = (RelativeLayout) findViewById(R.id.open_time_set);
        off_time_set = (RelativeLayout) findViewById(R.id.off_time_set);
        repeat = (RelativeLayout) findViewById(R.id.repeat_period);
        on_time = (TextView) findViewById(R.id.open_time);
        every = (TextView) findViewById(R.id.every_period);
        off_time = (TextView) findViewById(R.id.off_time);

        try {
            Intent intent = getIntent();
            Changetimer = intent.getExtras().getInt("ChangeTime");
            timerId = intent.getExtras().getInt("timerId");
            // The extra carries only day bits, and 0x80 is added to match the values the sheet and
            // dialog produce. For example, WkFlag 5 (Monday and Wednesday) is stored as 133.
            wkFlag = (intent.getExtras().getInt("WkFlag") + 0x80);
            String WkFlag1;
            // Maps the raw day mask to a label and the matching boos entries. Single-day and
            // all-day cases use string resources. Multi-day labels are fixed Chinese or English
            // text chosen only by isZh, so under Polish they show English abbreviations.
            switch (intent.getExtras().getInt("WkFlag")) {
                case 1:
                    WkFlag1 = getResources().getString(R.string.Monday);
                    boos[0] = true;
                    break;
                case 2:
                    WkFlag1 = getResources().getString(R.string.Tuesday);
                    boos[1] = true;
                    break;
                case 4:
                    WkFlag1 = getResources().getString(R.string.Wednesday);
                    boos[2] = true;
                    break;
                case 8:
                    WkFlag1 = getResources().getString(R.string.Thursday);
                    boos[3] = true;
                    break;
                case 16:
                    WkFlag1 = getResources().getString(R.string.Friday);
                    boos[4] = true;
                    break;
                case 32:
                    WkFlag1 = getResources().getString(R.string.Saturday);
                    boos[5] = true;
                    break;
                case 64:
                    WkFlag1 = getResources().getString(R.string.Sunday);
                    boos[6] = true;
                    break;
                // Multi-day cases start here. Each value is the sum of its day bits, and every bit
                // i sets boos[i]: 3 = 1 + 2 is Monday and Tuesday, and 65 = 1 + 64 is Monday and
                // Sunday.
                case 3:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期一 星期二";
                    } else {
                        WkFlag1 = "Mon Tue";
                    }
                    boos[0] = true;
                    boos[1] = true;
                    break;
                case 5:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期一 星期三";
                    } else {
                        WkFlag1 = "Mon Wed";
                    }
                    boos[0] = true;
                    boos[2] = true;
                    break;
                case 9:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期一 星期四";
                    } else {
                        WkFlag1 = "Mon Thu";
                    }
                    boos[0] = true;
                    boos[3] = true;
                    break;
                case 17:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期一 星期五";
                    } else {
                        WkFlag1 = "Mon Fri";
                    }
                    boos[0] = true;
                    boos[4] = true;
                    break;
                case 33:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期一 星期六";
                    } else {
                        WkFlag1 = "Mon Sat";
                    }
                    boos[0] = true;
                    boos[5] = true;
                    break;
                case 65:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期一 星期天";
                    } else {
                        WkFlag1 = "Mon Sun";
                    }
                    boos[0] = true;
                    boos[6] = true;
                    break;
                case 6:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期二 星期三";
                    } else {
                        WkFlag1 = "Tue Wed";
                    }
                    boos[2] = true;
                    boos[1] = true;
                    break;
                case 10:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期二 星期四";
                    } else {
                        WkFlag1 = "Tue Thu";
                    }
                    boos[3] = true;
                    boos[1] = true;
                    break;
                case 18:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期二 星期五";
                    } else {
                        WkFlag1 = "Tue Fri";
                    }
                    boos[4] = true;
                    boos[1] = true;
                    break;
                case 34:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期二 星期六";
                    } else {
                        WkFlag1 = "Tue Sat";
                    }
                    boos[5] = true;
                    boos[1] = true;
                    break;
                case 66:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期二 星期天";
                    } else {
                        WkFlag1 = "Tue Sun";
                    }
                    boos[6] = true;
                    boos[1] = true;
                    break;
                // Three-day masks: 7 = 1 + 2 + 4 sets boos[0], boos[1] and boos[2].
                case 7:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期一 星期二 星期三";
                    } else {
                        WkFlag1 = "Mon Tue Wed";
                    }
                    boos[0] = true;
                    boos[2] = true;
                    boos[1] = true;
                    break;
                case 11:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期一 星期二 星期四";
                    } else {
                        WkFlag1 = "Mon Tue Thu";
                    }
                    boos[0] = true;
                    boos[3] = true;
                    boos[1] = true;
                    break;
                case 19:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期一 星期二 星期五";
                    } else {
                        WkFlag1 = "Mon Tue Fri";
                    }
                    boos[0] = true;
                    boos[4] = true;
                    boos[1] = true;
                    break;
                case 35:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期一 星期二 星期六";
                    } else {
                        WkFlag1 = "Mon Tue Sat";
                    }
                    boos[0] = true;
                    boos[5] = true;
                    boos[1] = true;
                    break;
                case 67:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期一 星期二 星期天";
                    } else {
                        WkFlag1 = "Mon Tue Sun";
                    }
                    boos[0] = true;
                    boos[6] = true;
                    boos[1] = true;
                    break;
                case 12:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期三 星期四";
                    } else {
                        WkFlag1 = "Wed Thu";
                    }
                    boos[3] = true;
                    boos[2] = true;
                    break;
                case 20:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期三 星期五";
                    } else {
                        WkFlag1 = "Wed Fri";
                    }
                    boos[4] = true;
                    boos[2] = true;
                    break;
                case 36:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期三 星期六";
                    } else {
                        WkFlag1 = "Wed Sat";
                    }
                    boos[5] = true;
                    boos[2] = true;
                    break;
                case 68:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期三 星期天";
                    } else {
                        WkFlag1 = "Wed Sun";
                    }
                    boos[6] = true;
                    boos[2] = true;
                    break;
                case 14:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期二 星期三 星期四";
                    } else {
                        WkFlag1 = "Wed Tue Thu";
                    }
                    boos[1] = true;
                    boos[2] = true;
                    boos[3] = true;
                    break;
                case 22:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期二 星期三 星期五";
                    } else {
                        WkFlag1 = "Wed Tue Fri";
                    }
                    boos[1] = true;
                    boos[2] = true;
                    boos[4] = true;
                    break;
                case 38:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期二 星期三 星期六";
                    } else {
                        WkFlag1 = "Wed Tue Sat";
                    }
                    boos[1] = true;
                    boos[2] = true;
                    boos[5] = true;
                    break;
                case 70:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期二 星期三 星期天";
                    } else {
                        WkFlag1 = "Wed Tue Sun";
                    }
                    boos[1] = true;
                    boos[2] = true;
                    boos[6] = true;
                    break;
                // Four-day masks: 15 = 1 + 2 + 4 + 8 covers Monday to Thursday.
                case 15:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期一 星期二 星期三 星期四";
                    } else {
                        WkFlag1 = "Mon Tue Wed Thu";
                    }
                    boos[0] = true;
                    boos[1] = true;
                    boos[2] = true;
                    boos[3] = true;
                    break;
                case 23:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期一 星期二  星期三 星期五";
                    } else {
                        WkFlag1 = "Mon Tue Wed Fri";
                    }
                    boos[0] = true;
                    boos[1] = true;
                    boos[2] = true;
                    boos[4] = true;
                    break;
                case 39:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期一 星期二 星期三 星期六";
                    } else {
                        WkFlag1 = "Mon Tue Wed Sat";
                    }
                    boos[0] = true;
                    boos[1] = true;
                    boos[2] = true;
                    boos[5] = true;
                    break;
                case 71:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期一 星期二 星期三  星期天";
                    } else {
                        WkFlag1 = "Mon Tue Wed Sun";
                    }
                    boos[0] = true;
                    boos[1] = true;
                    boos[2] = true;
                    boos[6] = true;
                    break;
                case 28:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期三 星期四 星期五";
                    } else {
                        WkFlag1 = "Wed Thu Fri";
                    }
                    boos[2] = true;
                    boos[3] = true;
                    boos[4] = true;
                    break;
                case 44:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期三 星期四 星期六";
                    } else {
                        WkFlag1 = "Wed Thu Sat";
                    }
                    boos[2] = true;
                    boos[3] = true;
                    boos[5] = true;
                    break;
                case 76:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期三 星期四 星期天";
                    } else {
                        WkFlag1 = "Wed Thu Sun";
                    }
                    boos[2] = true;
                    boos[3] = true;
                    boos[6] = true;
                    break;
                case 30:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期二  星期三 星期四 星期五";
                    } else {
                        WkFlag1 = "Thu Wed Tue Fri";
                    }
                    boos[4] = true;
                    boos[1] = true;
                    boos[2] = true;
                    boos[3] = true;
                    break;
                case 46:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期二 星期三 星期四 星期六";
                    } else {
                        WkFlag1 = "Thu Wed Tue Sat";
                    }
                    boos[5] = true;
                    boos[1] = true;
                    boos[2] = true;
                    boos[3] = true;
                    break;
                case 78:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期二 星期三 星期四 星期天";
                    } else {
                        WkFlag1 = "Thu Wed Tue Sun";
                    }
                    boos[6] = true;
                    boos[1] = true;
                    boos[2] = true;
                    boos[3] = true;
                    break;
                // 31 = 1 + 2 + 4 + 8 + 16 sets the first five boos entries, Monday to Friday.
                case 31:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期一 星期二 星期三 星期四 星期五";
                    } else {
                        WkFlag1 = "Mon Tue Wed Thu Fri";
                    }
                    boos[0] = true;
                    boos[4] = true;
                    boos[1] = true;
                    boos[2] = true;
                    boos[3] = true;
                    break;
                case 47:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期一 星期二 星期三 星期四 星期六";
                    } else {
                        WkFlag1 = "Mon Tue Wed Thu Sat";
                    }
                    boos[0] = true;
                    boos[5] = true;
                    boos[1] = true;
                    boos[2] = true;
                    boos[3] = true;
                    break;
                case 79:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期一 星期二 星期三 星期四  星期天";
                    } else {
                        WkFlag1 = "Mon Tue Wed Thu Sun";
                    }
                    boos[0] = true;
                    boos[6] = true;
                    boos[1] = true;
                    boos[2] = true;
                    boos[3] = true;
                    break;
                case 24:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期四 星期五";
                    } else {
                        WkFlag1 = "Thu Fri";
                    }
                    boos[3] = true;
                    boos[4] = true;
                    break;
                case 40:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期四 星期六";
                    } else {
                        WkFlag1 = "Thu Sat";
                    }
                    boos[3] = true;
                    boos[5] = true;
                    break;
                case 72:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期四 星期天";
                    } else {
                        WkFlag1 = "Thu Sun";
                    }
                    boos[3] = true;
                    boos[6] = true;
                    break;
                case 48:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期五 星期六";
                    } else {
                        WkFlag1 = "Fri Sat";
                    }
                    boos[5] = true;
                    boos[4] = true;
                    break;
                case 80:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期五 星期天";
                    } else {
                        WkFlag1 = "Fri Sun";
                    }
                    boos[6] = true;
                    boos[4] = true;
                    break;
                case 56:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期四 星期五 星期六";
                    } else {
                        WkFlag1 = "Thu Fri Sat";
                    }
                    boos[3] = true;
                    boos[4] = true;
                    boos[5] = true;
                    break;
                case 88:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期四 星期五 星期天";
                    } else {
                        WkFlag1 = "Thu Fri Sun";
                    }
                    boos[3] = true;
                    boos[4] = true;
                    boos[6] = true;
                    break;
                case 92:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期三 星期四 星期五 星期天";
                    } else {
                        WkFlag1 = "Wed Thu Fri Sun";
                    }
                    boos[2] = true;
                    boos[3] = true;
                    boos[4] = true;
                    boos[6] = true;
                    break;
                case 60:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期三 星期四 星期五 星期六";
                    } else {
                        WkFlag1 = "Wed Thu Fri Sat";
                    }
                    boos[2] = true;
                    boos[3] = true;
                    boos[4] = true;
                    boos[5] = true;
                    break;
                case 62:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期二  星期三 星期四 星期五  星期六";
                    } else {
                        WkFlag1 = "Tue Wed Thu Fri Sat";
                    }
                    boos[5] = true;
                    boos[1] = true;
                    boos[2] = true;
                    boos[3] = true;
                    boos[4] = true;
                    break;
                case 63:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期一 星期二  星期三 星期四   星期五 星期六";
                    } else {
                        WkFlag1 = "Mon Tue Wed Thu Fri Sat";
                    }
                    boos[0] = true;
                    boos[1] = true;
                    boos[2] = true;
                    boos[3] = true;
                    boos[4] = true;
                    boos[5] = true;
                    break;
                case 94:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期二 星期三 星期四 星期五 星期天";
                    } else {
                        WkFlag1 = "Tue Wed Thu Fri Sun";
                    }
                    boos[6] = true;
                    boos[1] = true;
                    boos[2] = true;
                    boos[3] = true;
                    boos[4] = true;
                    break;
                case 124:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期三 星期四 星期五 星期六 星期天";
                    } else {
                        WkFlag1 = "Wed Thu Fri Sat Sun";
                    }
                    boos[5] = true;
                    boos[2] = true;
                    boos[3] = true;
                    boos[4] = true;
                    boos[6] = true;
                    break;
                case 95:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期一 星期二 星期三 星期四   星期五 星期天";
                    } else {
                        WkFlag1 = "Mon Tue Wed Thu Fri Sun";
                    }
                    boos[0] = true;
                    boos[6] = true;
                    boos[1] = true;
                    boos[2] = true;
                    boos[3] = true;
                    boos[4] = true;
                    break;
                case 96:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期六 星期天";
                    } else {
                        WkFlag1 = "Sat Sun";
                    }
                    boos[5] = true;
                    boos[6] = true;
                    break;
                case 112:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期五 星期六 星期天";
                    } else {
                        WkFlag1 = "Fri Sat Sun";
                    }
                    boos[4] = true;
                    boos[5] = true;
                    boos[6] = true;
                    break;
                case 120:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期四 星期五 星期六 星期天";
                    } else {
                        WkFlag1 = "Thu Fri Sat Sun";
                    }
                    boos[5] = true;
                    boos[6] = true;
                    boos[3] = true;
                    boos[4] = true;
                    break;
                case 126:
                    if (CrashHandler.init(PeriodActivity.this).isZh(PeriodActivity.this)) {
                        WkFlag1 = "星期二  星期三 星期四 星期五  星期六 星期天";
                    } else {
                        WkFlag1 = "Tue Wed Thu Fri Sat Sun";
                    }
                    boos[5] = true;
                    boos[6] = true;
                    boos[1] = true;
                    boos[2] = true;
                    boos[3] = true;
                    boos[4] = true;
                    break;
                // 127 has all seven day bits, so every boos entry is set and the label is the
                // everyday string.
                case 127:
                    WkFlag1 = getResources().getString(R.string.everyday);
                    boos[5] = true;
                    boos[6] = true;
                    boos[0] = true;
                    boos[1] = true;
                    boos[2] = true;
                    boos[3] = true;
                    boos[4] = true;
                    break;
                default:
                    // Covers 0 and any mask without its own case: the label and boos are built
                    // from the day bits, and 0 shows run once.
                    int mask = intent.getExtras().getInt("WkFlag");
                    WkFlag1 = "";
                    // The loop checks bits 0 to 6 only, so higher bits are ignored. Mask 13 (1 + 4
                    // + 8) has no case of its own. It sets boos[0], boos[2] and boos[3], and the
                    // label is arrs[0], arrs[2] and arrs[3], each followed by a space.
                    for (int i = 0; i < 7; i++) {
                        if ((mask & (1 << i)) != 0) {
                            boos[i] = true;
                            WkFlag1 += arrs[i] + " ";
                        }
                    }
                    if (WkFlag1.length() == 0) {
                        WkFlag1 = getResources().getString(R.string.PerformOnce);
                    }
                    break;
            }
            every.setText(WkFlag1);

            // The on time is stored straight from the extras. A key missing from a non-null Bundle
            // reads as 0.
            hour1 = intent.getExtras().getInt("Hour1");
            mins1 = intent.getExtras().getInt("Min1");
            // Not zero-padded: Hour1 7 with Min1 5 displays as 7:5.
            on_time.setText(intent.getExtras().getInt("Hour1") + ":" + intent.getExtras().getInt("Min1"));

            Log.i(TAG, "Hour2" + intent.getExtras().getInt("Hour2"));

            // 0:00 means no off time here. An actual midnight off time therefore also shows
            // NotSetting, and the OK handler then sends only the on time.
            if (intent.getExtras().getInt("Hour2") == 0 && intent.getExtras().getInt("Min2") == 0) {
                off_time.setText(getResources().getString(R.string.NotSetting));
            } else {
                off_time.setText(intent.getExtras().getInt("Hour2") + ":" + intent.getExtras().getInt("Min2"));
            }
            // hour2 and mins2 are stored even when the label shows NotSetting. The OK handler does
            // not send them in that case.
            hour2 = intent.getExtras().getInt("Hour2");
            mins2 = intent.getExtras().getInt("Min2");


        } catch (Exception e) {
        }
    }

    /**
     * 选择对话框（多选项）
     */
    public void showMultiChoiceDialog(View view) {

        // A new builder is made on each show and kept in the field so that PositiveClickListener
        // can read its checked items.
        multiChoiceDialogBuilder = new CustomMultiChoiceDialog.Builder(this);
        CustomMultiChoiceDialog multiChoiceDialog = multiChoiceDialogBuilder
                .setTitle(getResources().getString(R.string.Choice))
                .setMultiChoiceItems(arrs, boos, null, true)
                .setPositiveButton(getResources().getString(R.string.ok), new PositiveClickListener())
                .setNegativeButton(getResources().getString(R.string.cancel), null).create();
        multiChoiceDialog.show();
    }

    /**
     * 选择重复方式（单选项）
     */
    private void ActionSheetDialog() {
        final String[] stringItems;
        // The sheet text is hard-coded per language: Chinese when isZh is true, English otherwise.
        // Both branches give each position the same wkFlag value and label.
        if (CrashHandler.init(context).isZh(context)) {
            // Positions 0 to 4 are once, everyday, the five-day preset, the weekend preset and
            // custom; the handler below switches on the same positions.
            stringItems = new String[]{"执行一次", "每天", "工作日", "周末", "自定义"};
            final ActionSheetDialog dialog = new ActionSheetDialog(context, stringItems, null);
            dialog.title("选择重复操作方式").titleTextSize_SP(14.5f).show();


            dialog.setOnOperItemClickL(new OnOperItemClickL() {
                @Override
                public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        // 128 = 0x80 with no day bits: run once.
                        case 0:
                            wkFlag = 128;
                            every.setText(getResources().getString(R.string.PerformOnce));
                            break;
                        case 1:
                            // 255 = 0x80 + 127, all seven day bits set.
                            wkFlag = 255;
                            every.setText(getResources().getString(R.string.everyday));
                            break;
                        case 2:
                            // 159 = 0x80 + 31: bits 0 to 4, Monday to Friday. The label shown is
                            // R.string.Daily.
                            wkFlag = 159;

                            every.setText(getResources().getString(R.string.Daily));
                            break;
                        case 3:
                            // 224 = 0x80 + 96: bits 5 and 6, Saturday and Sunday. The label shown
                            // is R.string.Weekdays.
                            wkFlag = 224;
                            every.setText(getResources().getString(R.string.Weekdays));
                            break;
                        case 4:
                            // PositiveClickListener sets the real mask. If the dialog is
                            // cancelled, wkFlag keeps its previous mask.
                            // Selecting an item does not change boos. The custom dialog opens with
                            // whatever boos last held.
                            showMultiChoiceDialog(view);
                            break;
                        default:
                            break;
                    }
                    // The sheet is dismissed for every item. For Custom, this happens right after
                    // the multi-choice dialog has been opened.
                    dialog.dismiss();
                }
            });

        } else {
            // Used for every locale except Chinese, Polish included, since only isZh is checked.
            stringItems = new String[]{"Execute one time", "Daily", "Weekdays", "Weekends", "Custom Defined"};
            final ActionSheetDialog dialog = new ActionSheetDialog(context, stringItems, null);
            dialog.title("Select repeat operation mode").titleTextSize_SP(14.5f).show();

            dialog.setOnOperItemClickL(new OnOperItemClickL() {
                @Override
                public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Same position-to-mask mapping as the Chinese branch: 128, 255, 159, 224,
                    // then the custom dialog.
                    switch (position) {
                        case 0:
                            wkFlag = 128;
                            every.setText(getResources().getString(R.string.PerformOnce));
                            break;
                        case 1:
                            wkFlag = 255;
                            every.setText(getResources().getString(R.string.everyday));
                            break;
                        case 2:
                            wkFlag = 159;

                            every.setText(getResources().getString(R.string.Daily));
                            break;
                        case 3:
                            wkFlag = 224;
                            every.setText(getResources().getString(R.string.Weekdays));
                            break;
                        case 4:
                            showMultiChoiceDialog(view);
                            break;
                        default:
                            break;
                    }
                    dialog.dismiss();
                }
            });
        }


    }

    /**
     * 自定义dialog的确认按钮功能
     */
    class PositiveClickListener implements DialogInterface.OnClickListener {
        /**
         * Runs when the custom dialog is confirmed. It rebuilds the day mask from the checked
         * items, writes it into wkFlag and refreshes the repeat label.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Starts with one space, so the label begins with a space before the first day name.
            String s = " ";
            // Reset on every confirm so that days from an earlier selection are not added again.
            Period_Sign = 0x80;
            boos = multiChoiceDialogBuilder.getCheckedItems();
            for (int i = 0; i < boos.length; i++) {
                if (boos[i]) {
                    s += (arrs[i] + " ");
                    // Set inside the loop, so the label grows with each checked day and finally
                    // lists all of them. With nothing checked it is not changed here; the checks
                    // after the loop handle that case.
                    every.setText(s);
                    // Each branch adds 1 << i. For i = 0 and 1, i + 1 gives 1 and 2; for i = 2, i
                    // + 2 gives 4; then 3 + 5 = 8, 4 + 12 = 16, 5 + 27 = 32 and 6 + 58 = 64.
                    // Monday, Wednesday and Sunday give 0x80 + 1 + 4 + 64 = 197.
                    if (i == 0 || i == 1) {
                        Period_Sign += (i + 1);
                    } else if (i == 2) {
                        Period_Sign += (i + 2);
                    } else if (i == 3) {
                        Period_Sign += (i + 5);
                    } else if (i == 4) {
                        Period_Sign += (i + 12);
                    } else if (i == 5) {
                        Period_Sign += (i + 27);
                    } else if (i == 6) {
                        Period_Sign += (i + 58);
                    }
                }
            }
            wkFlag = Period_Sign;
            // No day checked leaves 0x80, which the OK handler sends as a single-date command.
            if (wkFlag == 0x80) {
                every.setText(getResources().getString(R.string.PerformOnce));
            } else if (wkFlag == 0xff) {
                every.setText(getResources().getString(R.string.everyday));
            }
        }
    }


    /**
     * Shows str as a long Toast in the given context.
     */
    public void alert(Context context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
    }


    /**
     * Called by the shared picker when a time is confirmed. isonoroff, set by the row that opened
     * the picker, decides whether the on pair and label or the off pair and label are updated.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        if (isonoroff) {
            // Not zero-padded: 9 and 0 show as 9:0. Setting the label also replaces any NotSetting
            // text, so the OK handler then treats this time as set.
            str_open = hourOfDay + ":" + minute;
            on_time.setText(str_open);
            hour1 = hourOfDay;
            mins1 = minute;
        } else {
            // Writing the off label here means the OK handler no longer sees NotSetting and sends
            // the off pair, even if 0:00 was picked.
            str_on = hourOfDay + ":" + minute;
            off_time.setText(str_on);
            hour2 = hourOfDay;
            mins2 = minute;
        }
    }
}
