/*
 * Edits one timed on/off entry: it reads the entry's id, its on and off times, a weekday mask and
 * some flags from the launching intent, shows them, and lets the user change them. onCreate binds
 * the views first, then loads the data and attaches listeners, then applies the theme. Tapping
 * either time row opens one shared hour-and-minute picker, and isonoff, set by that tap, tells
 * onTimeSelect whether to fill the on time or the off time. The repeat row opens an action sheet
 * of presets or a multi-choice day dialog. Both write wkFlag, whose low seven bits are Monday
 * through Sunday and whose 0x80 bit every written value keeps, and both refresh the period label.
 * Releasing the OK button returns every field to the caller through setResult and closes the
 * screen, while the back button or back key closes it without setting a result.
 */
package com.beltera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.calterel.R;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.garbeno.util.CrashHandler;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Utils;
import com.garbeno.util.Time;
import com.garbeno.view.dialog.CustomMultiChoiceDialog;

import java.util.Date;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * The activity is its own click listener for the three setting rows and its own select listener
 * for the time picker, so onClick and onTimeSelect share state through the isonoff field.
 */
@SuppressLint("ShowToast")
public class AddTimeActivity extends SwipeBackActivity  implements View.OnClickListener,TimePickerView.OnTimeSelectListener  {
	private ImageButton btn_back,btn_ok;
	/**
	 * These are the three tappable rows, and onClick tells them apart by view id.
	 */
	private RelativeLayout open_time,off_time,repeat;
	/**
	 * Set to this activity in onCreate and used by the action sheet method for the language check
	 * and for creating the dialog; being static, it holds the most recently created instance.
	 */
	private static Context context;
	/**
	 * One picker serves both the on-time row and the off-time row; isonoff decides which one a
	 * selection fills.
	 */
	private TimePickerView pvTime;
	/**
	 * These labels show the on time, the off time and the repeat period, and each is rewritten
	 * whenever its value changes.
	 */
	private TextView open_text,off_text,period_text;
	/**
	 * Each day is one bit, from Monday as the lowest bit up to Sunday at 0x40, so Everyday (0x7f)
	 * is the OR of all seven; 0x80 sits above the day bits.
	 */
	private static final int Sunday = 0x40;		//星期日
    private static final int Monday = 0x01;		//星期一
    private static final int Tuesday = 0x02;	//星期二
    private static final int Wednesday = 0x04;	//星期三
    private static final int Thursday = 0x08;	//星期四
    private static final int Friday = 0x10;		//星期五
    private static final int Saturday = 0x20;	//星期六
    private static final int Everyday = 0x7f;  //每天
    /**
     * Used only as the running sum when the custom day dialog is confirmed, where it is reset to
     * 0x80 before the checked days are added.
     */
    public static int Period_Sign =0x80;//时间标示

    private RelativeLayout theme_table,set_layout;

	/**
	 * Kept from the last showMultiChoiceDialog call so that PositiveClickListener can read the
	 * checked items from the same builder that built the dialog on screen.
	 */
	private CustomMultiChoiceDialog.Builder multiChoiceDialogBuilder;

	/**
	 * Bits 0x01 to 0x40 mark Monday to Sunday, and 0x80 is set in every value this class stores,
	 * so 0x80 alone is shown as perform once and 0xff as every day.
	 */
	private int wkFlag = 0x80;// 操作周期标识
	/**
	 * Check state for the custom day dialog, index 0 for Monday through 6 for Sunday, so boos[i]
	 * matches bit 1 << i of wkFlag; it is filled in initEvent and replaced when the custom dialog
	 * is confirmed.
	 */
	private boolean[] boos = new boolean[] { false, false, false, false, false, false,false };// 特定日期默认值
	/**
	 * Filled from the intent extras and sent back on OK; hour1 and min1 are the on time and hour2
	 * and min2 the off time, and idnumber stays -1 if the extras cannot be read.
	 */
	private int idnumber=-1,hour1 = 0,hour2 =0,min1 = 0,min2 = 0;
	/**
	 * Whether the on time and the off time have been set; they choose between the time text and
	 * the not-set label, and onTimeSelect sets one of them to true.
	 */
	private boolean ison =false,isoff =false;
    /**
     * Read from the extras and returned unchanged on OK, since nothing in this class assigns it.
     */
    public int use = 1;
    /**
     * Day names in Monday-to-Sunday order, so arrs[i] labels boos[i] and bit 1 << i; they are
     * built at the end of initEvent, before any dialog can open.
     */
    private String[] arrs ;
    /**
     * Set to true when the on-time row is tapped and to false when the off-time row is tapped,
     * then read when a time is picked.
     */
    private boolean isonoff;//判断是开启还是关闭

    /**
     * The order of calls matters: initView must bind the view fields before initEvent writes text
     * and attaches listeners to them, and initTheme colours the layouts last.
     */
    @Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.period_time);
		// Stored for ActionSheetDialog, which creates its dialogs with this context.
		context = AddTimeActivity.this;
		initView();
		initEvent();
        initTheme();
    }

    //控件和监听

    private void initEvent(){
        // If the intent carries no extras, bundle is null and the first getInt throws; the empty
        // catch then leaves every field at its default and the labels at their layout text, and
        // the listener setup after the try still runs.
        Bundle bundle=this.getIntent().getExtras();
        try{
            idnumber=bundle.getInt("idnumber");
            hour1=bundle.getInt("hour1");
            hour2=bundle.getInt("hour2");
            min1=bundle.getInt("min1");
            min2=bundle.getInt("min2");
            // OR-ing in 0x80 keeps the marker bit whatever the caller sent: an extra of 0x1f
            // becomes 0x9f (Monday to Friday), and a missing key reads as 0 and becomes 0x80,
            // shown as perform once.
            wkFlag = bundle.getInt("wkFlag") | 0x80;
            ison=bundle.getBoolean("ison");
            isoff=bundle.getBoolean("isoff");
            use=bundle.getInt("use");

            // The flag, not the stored hour and minute, decides what is shown, so an unset on time
            // reads as not set even though hour1 and min1 were loaded.
            if(ison==true){
                // The numbers are joined without padding, so hour 8 and minute 5 show as 8:5,
                // while a newly picked time is shown through the "HH:mm" pattern.
                open_text.setText(hour1+":"+min1);
            }else{
                open_text.setText(getResources().getString(R.string.NotSetting));
            }
            if(isoff==true){
                off_text.setText(hour2+":"+min2);
            }else {
                off_text.setText(getResources().getString(R.string.NotSetting));
            }
            // The cases are the day masks with the 0x80 bit masked off. For example, 5 = 0x01|0x04 is
            // Monday and Wednesday, and it sets boos[0] and boos[2]. A value such as 0x9f or 0xff
            // matches 31 or 127. Any value not listed goes to default. There the days are checked
            // from the bits and listed, or the label reads "perform once" when no day is set.
            switch (wkFlag & Everyday) {
                // Single-day masks and 127 take their label from string resources. Multi-day masks
                // use a hard-coded label instead, Chinese when isZh is true and English otherwise,
                // so a Polish device sees the English text for these masks.
                case 1:
                    period_text.setText(getResources().getString(R.string.Monday));
                    boos[0]=true;
                    break;
                case 2:
                    period_text.setText(getResources().getString(R.string.Tuesday));
                    boos[1]=true;
                    break;
                case 3:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期一 星期二");
                    } else {
                        period_text.setText("Mon Tue");
                    }
                    boos[0]=true;boos[1]=true;
                    break;
                case 4:
                    period_text.setText(getResources().getString(R.string.Wednesday));
                    boos[2]=true;
                    break;
                case 5:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期一 星期三");
                    } else {
                        period_text.setText("Mon Wed");
                    }
                    boos[0]=true;
                    boos[2]=true;
                    break;
                case 6:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期二 星期三");
                    } else {
                        period_text.setText("Tue Wed");
                    }
                    boos[2]=true;
                    boos[1]=true;
                    break;
                case 7:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期一 星期二 星期三");
                    } else {
                        period_text.setText("Mon Tue Wed");
                    }
                    boos[0]=true;
                    boos[1]=true;
                    boos[2]=true;
                    break;
                case 8:
                    period_text.setText(getResources().getString(R.string.Thursday));
                    boos[3]=true;
                    break;
                case 9:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期一 星期四");
                    } else {
                        period_text.setText("Mon Thu");
                    }
                    boos[0]=true;
                    boos[3]=true;
                    break;
                case 10:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期二 星期四");
                    } else {
                        period_text.setText("Tue Thu");
                    }
                    boos[3]=true;
                    boos[1]=true;
                    break;
                case 11:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期一 星期二 星期四");
                    } else {
                        period_text.setText("Mon Tue Thu");
                    }
                    boos[0]=true;
                    boos[1]=true;
                    boos[3]=true;
                    break;
                case 12:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期三 星期四");
                    } else {
                        period_text.setText("Wed Thu");
                    }
                    boos[2]=true;
                    boos[3]=true;
                    break;
                case 14:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期二 星期三 星期四");
                    } else {
                        period_text.setText("Wed Tue Thu");
                    }
                    boos[1]=true;
                    boos[2]=true;
                    boos[3]=true;
                    break;
                case 15:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期一 星期二 星期三 星期四");
                    } else {
                        period_text.setText("Mon Tue Wed Thu");
                    }
                    boos[0]=true;
                    boos[1]=true;
                    boos[2]=true;
                    boos[3]=true;
                    break;
                case 16:
                    period_text.setText(getResources().getString(R.string.Friday));
                    boos[4]=true;
                    break;
                case 17:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期一 星期五");
                    } else {
                        period_text.setText("Mon Fri");
                    }
                    boos[0]=true;
                    boos[4]=true;
                    break;
                case 18:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期二 星期五");
                    } else {
                        period_text.setText("Tue Fri");
                    }
                    boos[4]=true;
                    boos[1]=true;
                    break;
                case 19:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期一 星期二 星期五");
                    } else {
                        period_text.setText("Mon Tue Fri");
                    }
                    boos[0]=true;
                    boos[1]=true;
                    boos[4]=true;
                    break;
                case 20:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期三 星期五");
                    } else {
                        period_text.setText("Wed Fri");
                    }
                    boos[2]=true;
                    boos[4]=true;
                    break;
                case 22:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期二 星期三 星期五");
                    } else {
                        period_text.setText("Wed Tue Fri");
                    }
                    boos[1]=true;
                    boos[2]=true;
                    boos[4]=true;
                    break;
                case 23:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期一 星期二  星期三 星期五");
                    } else {
                        period_text.setText("Mon Tue Wed Fri");
                    }
                    boos[0]=true;
                    boos[1]=true;
                    boos[2]=true;
                    boos[4]=true;
                    break;
                case 24:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期四 星期五");
                    } else {
                        period_text.setText("Thu Fri");
                    }
                    boos[3]=true;
                    boos[4]=true;
                    break;
                case 28:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期三 星期四 星期五");
                    } else {
                        period_text.setText("Wed Thu Fri");
                    }
                    boos[2]=true;
                    boos[3]=true;
                    boos[4]=true;
                    break;
                case 30:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期二  星期三 星期四 星期五");
                    } else {
                        period_text.setText("Thu Wed Tue Fri");
                    }
                    boos[4]=true;
                    boos[1]=true;
                    boos[2]=true;
                    boos[3]=true;
                    break;
                case 31:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期一 星期二 星期三 星期四 星期五");
                    } else {
                        period_text.setText("Mon Tue Wed Thu Fri");
                    }
                    boos[0]=true;
                    boos[1]=true;
                    boos[2]=true;
                    boos[3]=true;
                    boos[4]=true;
                    break;
                case 32:
                    period_text.setText(getResources().getString(R.string.Saturday));
                    boos[5]=true;
                    break;
                case 33:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期一 星期六");
                    } else {
                        period_text.setText("Mon Sat");
                    }
                    boos[0]=true;
                    boos[5]=true;
                    break;
                case 34:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期二 星期六");
                    } else {
                        period_text.setText("Tue Sat");
                    }
                    boos[5]=true;
                    boos[1]=true;
                    break;
                case 35:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期一 星期二 星期六");
                    } else {
                        period_text.setText("Mon Tue Sat");
                    }
                    boos[0]=true;
                    boos[1]=true;
                    boos[5]=true;
                    break;
                case 36:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期三 星期六");
                    } else {
                        period_text.setText("Wed Sat");
                    }
                    boos[2]=true;
                    boos[5]=true;
                    break;
                case 38:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期二 星期三 星期六");
                    } else {
                        period_text.setText("Wed Tue Sat");
                    }
                    boos[1]=true;
                    boos[2]=true;
                    boos[5]=true;
                    break;
                case 39:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期一 星期二 星期三 星期六");
                    } else {
                        period_text.setText("Mon Tue Wed Sat");
                    }
                    boos[0]=true;
                    boos[1]=true;
                    boos[2]=true;
                    boos[5]=true;
                    break;
                case 40:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期四 星期六");
                    } else {
                        period_text.setText("Thu Sat");
                    }
                    boos[3]=true;
                    boos[5]=true;
                    break;
                case 44:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期三 星期四 星期六");
                    } else {
                        period_text.setText("Wed Thu Sat");
                    }
                    boos[2]=true;
                    boos[3]=true;
                    boos[5]=true;
                    break;
                case 46:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期二 星期三 星期四 星期六");
                    } else {
                        period_text.setText("Thu Wed Tue Sat");
                    }
                    boos[5]=true;
                    boos[1]=true;
                    boos[2]=true;
                    boos[3]=true;
                    break;
                case 47:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期一 星期二 星期三 星期四 星期六");
                    } else {
                        period_text.setText("Mon Tue Wed Thu Sat");
                    }
                    boos[0]=true;
                    boos[1]=true;
                    boos[2]=true;
                    boos[3]=true;
                    boos[5]=true;
                    break;
                case 48:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期五 星期六");
                    } else {
                        period_text.setText("Fri Sat");
                    }
                    boos[5]=true;
                    boos[4]=true;
                    break;
                case 56:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期四 星期五 星期六");
                    } else {
                        period_text.setText("Thu Fri Sat");
                    }
                    boos[3]=true;
                    boos[4]=true;
                    boos[5]=true;
                    break;
                case 60:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期三 星期四 星期五 星期六");
                    } else {
                        period_text.setText("Wed Thu Fri Sat");
                    }
                    boos[4]=true;
                    boos[5]=true;
                    boos[2]=true;
                    boos[3]=true;
                    break;
                case 62:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期二  星期三 星期四 星期五  星期六");
                    } else {
                        period_text.setText("Tue Wed Thu Fri Sat");
                    }
                    boos[5]=true;
                    boos[1]=true;
                    boos[2]=true;
                    boos[3]=true;
                    boos[4]=true;
                    break;
                case 63:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期一 星期二  星期三 星期四   星期五 星期六");
                    } else {
                        period_text.setText("Mon Tue Wed Thu Fri Sat");
                    }
                    boos[0]=true;
                    boos[1]=true;
                    boos[2]=true;
                    boos[3]=true;
                    boos[4]=true;
                    boos[5]=true;
                    break;
                case 64:
                    period_text.setText(getResources().getString(R.string.Sunday));
                    boos[6]=true;
                    break;
                case 65:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期一 星期天");
                    } else {
                        period_text.setText("Mon Sun");
                    }
                    boos[0]=true;
                    boos[6]=true;
                    break;
                case 66:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期二 星期天");
                    } else {
                        period_text.setText("Tue Sun");
                    }
                    boos[6]=true;
                    boos[1]=true;
                    break;
                case 67:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期一 星期二 星期天");
                    } else {
                        period_text.setText("Mon Tue Sun");
                    }
                    boos[0]=true;
                    boos[1]=true;
                    boos[6]=true;
                    break;
                case 68:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期三 星期天");
                    } else {
                        period_text.setText("Wed Sun");
                    }
                    boos[2]=true;
                    boos[6]=true;
                    break;
                case 70:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期二 星期三 星期天");
                    } else {
                        period_text.setText("Wed Tue Sun");
                    }
                    boos[6]=true;
                    boos[1]=true;
                    boos[2]=true;
                    break;
                case 71:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期一 星期二 星期三  星期天");
                    } else {
                        period_text.setText("Mon Tue Wed Sun");
                    }
                    boos[0]=true;
                    boos[1]=true;
                    boos[2]=true;
                    boos[6]=true;
                    break;
                case 72:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期四 星期天");
                    } else {
                        period_text.setText("Thu Sun");
                    }
                    boos[3]=true;
                    boos[6]=true;
                    break;
                case 76:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期三 星期四 星期天");
                    } else {
                        period_text.setText("Wed Thu Sun");
                    }
                    boos[2]=true;
                    boos[3]=true;
                    boos[6]=true;
                    break;
                case 78:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期二 星期三 星期四 星期天");
                    } else {
                        period_text.setText("Thu Wed Tue Sun");
                    }
                    boos[6]=true;
                    boos[1]=true;
                    boos[2]=true;
                    boos[3]=true;
                    break;
                case 79:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期一 星期二 星期三 星期四  星期天");
                    } else {
                        period_text.setText("Mon Tue Wed Thu Sun");
                    }
                    boos[0]=true;
                    boos[1]=true;
                    boos[2]=true;
                    boos[3]=true;
                    boos[6]=true;
                    break;
                case 80:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期五 星期天");
                    } else {
                        period_text.setText("Fri Sun");
                    }
                    boos[6]=true;
                    boos[4]=true;
                    break;
                case 88:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期四 星期五 星期天");
                    } else {
                        period_text.setText("Thu Fri Sun");
                    }
                    boos[3]=true;
                    boos[4]=true;
                    boos[6]=true;
                    break;
                case 92:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期三 星期四 星期五 星期天");
                    } else {
                        period_text.setText("Wed Thu Fri Sun");
                    }
                    boos[4]=true;
                    boos[6]=true;
                    boos[2]=true;
                    boos[3]=true;
                    break;
                case 94:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期二 星期三 星期四 星期五 星期天");
                    } else {
                        period_text.setText("Tue Wed Thu Fri Sun");
                    }
                    boos[6]=true;
                    boos[1]=true;
                    boos[2]=true;
                    boos[3]=true;
                    boos[4]=true;
                    break;
                case 124:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期三 星期四 星期五 星期六 星期天");
                    } else {
                        period_text.setText("Wed Thu Fri Sat Sun");
                    }
                    boos[5]=true;
                    boos[6]=true;
                    boos[2]=true;
                    boos[3]=true;
                    boos[4]=true;
                    break;
                case 95:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期一 星期二 星期三 星期四   星期五 星期天");
                    } else {
                        period_text.setText("Mon Tue Wed Thu Fri Sun");
                    }
                    boos[6]=true;
                    boos[1]=true;
                    boos[2]=true;
                    boos[3]=true;
                    boos[4]=true;
                    boos[0]=true;
                    break;
                case 96:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期六 星期天");
                    } else {
                        period_text.setText("Sat Sun");
                    }
                    boos[6]=true;
                    boos[5]=true;
                    break;
                case 112:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期五 星期六 星期天");
                    } else {
                        period_text.setText("Fri Sat Sun");
                    }
                    boos[4]=true;
                    boos[5]=true;
                    boos[6]=true;
                    break;
                case 120:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期四 星期五 星期六 星期天");
                    } else {
                        period_text.setText("Thu Fri Sat Sun");
                    }
                    boos[4]=true;
                    boos[5]=true;
                    boos[6]=true;
                    boos[3]=true;
                    break;
                case 126:
                    if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)) {
                        period_text.setText("星期二  星期三 星期四 星期五  星期六 星期天");
                    } else {
                        period_text.setText("Tue Wed Thu Fri Sat Sun");
                    }
                    boos[6]=true;
                    boos[1]=true;
                    boos[2]=true;
                    boos[3]=true;
                    boos[4]=true;
                    boos[5]=true;
                    break;
                case 127:
                    // Reached for any stored value with all seven day bits set, such as 0xff,
                    // because the switch masks away 0x80 first.
                    period_text.setText(getResources().getString(R.string.everyday));
                    boos[0]=true;
                    boos[1]=true;
                    boos[2]=true;
                    boos[3]=true;
                    boos[4]=true;
                    boos[5]=true;
                    boos[6]=true;
                    break;
                // This covers 0 and every day combination not listed above.
                default:
                    // Each day is rebuilt straight from its bit. For example, 13 = 0x01|0x04|0x08
                    // is not a listed case, and it sets boos[0], boos[2] and boos[3] (Monday,
                    // Wednesday, Thursday).
                    for (int i = 0; i < boos.length; i++) {
                        boos[i] = (wkFlag & (1 << i)) != 0;
                    }
                    period_text.setText(Utils.getwk(this, wkFlag));
                    break;
            }

        }catch (Exception e){

        }

        //监听事件

		btn_back.setOnTouchListener(new View.OnTouchListener() {
			// Touch handling for the back button: pressing swaps the icon, and releasing closes
			// the screen without setting a result.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN only changes the icon, so sliding off the button before release
				// leaves the screen open.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn_back.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Asks for the system slide-in-left and slide-out-right animations for the
					// closing transition.
					AddTimeActivity.this.overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
					AddTimeActivity.this.finish();
					btn_back.setImageResource(R.drawable.top_back1);
				}
				// Returning false lets the button's own touch handling run too; because an
				// ImageButton is clickable, that handling keeps the gesture, so the ACTION_UP
				// event still reaches this listener.
				return false;
			}
		});
		// Touch handling for the OK button: on release it sends the current values back to the
		// caller and closes the screen.
		btn_ok.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn_ok.setImageResource(R.drawable.top_ok);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btn_ok.setImageResource(R.drawable.top_ok_on);
					// The keys match the ones initEvent reads, so the caller can read the result
					// with the same names; "label" is always sent as an empty string, and wkFlag
					// goes back with its 0x80 bit.
					Intent intent = new Intent();
					intent.putExtra("idnumber", idnumber);
					intent.putExtra("hour1", hour1);
					intent.putExtra("min1", min1);
					intent.putExtra("wkFlag", wkFlag);
					intent.putExtra("label", "");
					intent.putExtra("hour2", hour2);
					intent.putExtra("min2", min2);
                    intent.putExtra("ison",ison);
                    intent.putExtra("isoff",isoff);
                    intent.putExtra("use",use);
					// Result code 1, which equals Activity.RESULT_FIRST_USER, tells the caller
					// that values were confirmed rather than cancelled.
					AddTimeActivity.this.setResult(1, intent);
					AddTimeActivity.this.finish();
				}
				return false;
			}
		});
		// All three rows go to onClick, which picks the action by view id.
		open_time.setOnClickListener(this);
		off_time.setOnClickListener(this);
		repeat.setOnClickListener(this);
		//时间选择器
		pvTime = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
		// The wheels start at the time the screen was created.
		pvTime.setTime(new Date());
		// The wheels stop at their ends instead of wrapping around.
		pvTime.setCyclic(false);
		pvTime.setCancelable(true);
		// onTimeSelect receives every confirmed choice and uses isonoff to decide which time it
		// fills.
		pvTime.setOnTimeSelectListener(this);
        //判断语言
        if (CrashHandler.init(AddTimeActivity.this).isZh(AddTimeActivity.this)){
            arrs = new String[]{"星期一","星期二","星期三","星期四","星期五","星期六","星期日"};
        }else if (CrashHandler.init(AddTimeActivity.this).isPL(AddTimeActivity.this)) {
            arrs = new String[]{"poniedziałek", "Wtorek", "środa", "czwartek", "piątek", "sobota", "niedziela"};
        }else {
            arrs = new String[]{"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
        }
    }
    /**
     * Finishing here sets no result, so the caller gets a cancelled result with no data, and
     * returning true stops the default back handling from running as well.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key finishes the screen; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    //主题样式
    private void initTheme() {
        // Looked up here rather than in initView because only the theme uses these two layouts.
        theme_table=(RelativeLayout)findViewById(R.id.theme_table);
        set_layout=(RelativeLayout)findViewById(R.id.set_layout);


        ThemeUtils.Theme theme = ThemeUtils.getCurrentTheme(AddTimeActivity.this);
        // Both layouts get the same colour, which comes from the theme currently saved through
        // ThemeUtils.
        theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(theme)));
        set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(theme)));
        // The translucent status flag exists only from API 19 (KITKAT), which is also why
        // setTranslucentStatus carries @TargetApi(19).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            setTranslucentStatus(true);
        }

        // 设置滑动返回
        setEdgeFromLeft();
        setOverrideExitAniamtion(false);
    }

    /**
     * Turns the translucent status bar window flag on or off without touching the other window
     * flags, then writes the changed attributes back to the window.
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR-ing sets only the translucent status bit and keeps every other flag as it was.
            winParams.flags |= bits;
        } else {
            // AND-ing with the inverse clears only that bit.
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Binds the rows, labels and header buttons by id; later code uses these fields without null
     * checks, so onCreate calls this method first.
     */
    private void initView() {

		open_time=(RelativeLayout)findViewById(R.id.open_time_set);
		off_time=(RelativeLayout)findViewById(R.id.off_time_set);
		repeat=(RelativeLayout)findViewById(R.id.repeat_period);

		open_text=(TextView)findViewById(R.id.open_time);
		off_text=(TextView)findViewById(R.id.off_time);
		period_text=(TextView)findViewById(R.id.every_period);

		btn_back=(ImageButton)findViewById(R.id.img_btn_back_period);
		btn_ok=(ImageButton)findViewById(R.id.img_ok_period);
	}
	/**
	 * Shows the repeat preset sheet in Chinese, Polish or English. In all three branches,
	 * positions 0 to 4 mean once, every day, Monday to Friday, Saturday and Sunday, and custom,
	 * and they set the same masks and labels. The presets change only wkFlag and the label, so
	 * boos keeps its earlier values until the custom dialog is confirmed.
	 */
	private void ActionSheetDialog() {
        if (CrashHandler.init(context).isZh(context)) {
            String[] stringItems = {"执行一次" ,"每天", "工作日", "周末","自定义"};
            final com.flyco.dialog.widget.ActionSheetDialog dialog = new ActionSheetDialog(context, stringItems, null);
            dialog.title("选择重复操作方式")//
                    .titleTextSize_SP(14.5f)//
                    .show();
            dialog.setOnOperItemClickL(new OnOperItemClickL() {
                @Override
                public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0://执行一次 0x80
                            // 0x80 with no day bits, which the default branch of initEvent would
                            // also read as no day set.
                            wkFlag = 0x80;
                            period_text.setText(getResources().getString(R.string.PerformOnce));
                            break;

                        case 1://每天
                            // 0xff is 0x80 plus all seven day bits (0x7f).
                            wkFlag = 0xff;
                            period_text.setText(getResources().getString(R.string.everyday));
                            break;

                        case 2://工作日
                            // 0x9f is 0x80 plus 0x1f, the bits for Monday through Friday.
                            wkFlag = 0x9f;
                            period_text.setText(getResources().getString(R.string.Daily));
                            break;

                        case 3://周末
                            // 0xe0 is 0x80 plus 0x40 (Sunday) and 0x20 (Saturday).
                            wkFlag = 0xe0;
                            period_text.setText(getResources().getString(R.string.Weekdays));
                            break;

                        // The mask is left as it is while the custom dialog opens. If that
                        // dialog is cancelled, the entry keeps its previous mask and label.
                        case 4://自定义
                            showMultiChoiceDialog(view);
                            break;
                        default:
                            break;
                    }

                    // The sheet closes after every choice, including custom, which has already
                    // opened the day dialog by this point.
                    dialog.dismiss();
                }
            });
        } else if (CrashHandler.init(context).isPL(context)){
            String[] stringItems = {"jednokrotnie", "codziennie", "w tygodniu", "w weekend", "zdefiniuj"};
            final com.flyco.dialog.widget.ActionSheetDialog dialog = new ActionSheetDialog(context, stringItems, null);
            dialog.title("Wybór trybu pracy")//
                    .titleTextSize_SP(14.5f)//
                    .show();
            dialog.setOnOperItemClickL(new OnOperItemClickL() {
                @Override
                public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0://执行一次 0x80
                            wkFlag = 0x80;
                            period_text.setText(getResources().getString(R.string.PerformOnce));
                            break;

                        case 1://每天
                            wkFlag = 0xff;
                            period_text.setText(getResources().getString(R.string.everyday));
                            break;

                        case 2://工作日
                            wkFlag = 0x9f;
                            period_text.setText(getResources().getString(R.string.Daily));
                            break;

                        case 3://周末
                            wkFlag = 0xe0;
                            period_text.setText(getResources().getString(R.string.Weekdays));
                            break;

                        case 4://自定义
                            showMultiChoiceDialog(view);
                            break;
                        default:
                            break;
                    }

                    dialog.dismiss();
                }
            });
        }else{
            String[] stringItems = {"Execute one time", "Daily", "Weekdays", "Weekends", "Custom Defined"};
            final com.flyco.dialog.widget.ActionSheetDialog dialog = new ActionSheetDialog(context, stringItems, null);
            dialog.title("Select repeat operation mode")//
                    .titleTextSize_SP(14.5f)//
                    .show();
            dialog.setOnOperItemClickL(new OnOperItemClickL() {
                @Override
                public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            wkFlag = 0x80;
                            period_text.setText(getResources().getString(R.string.PerformOnce));
                            break;

                        case 1:
                            wkFlag = 0xff;
                            period_text.setText(getResources().getString(R.string.everyday));
                            break;

                        case 2:
                            wkFlag = 0x9f;
                            period_text.setText(getResources().getString(R.string.Daily));
                            break;

                        case 3:
                            wkFlag = 0xe0;
                            period_text.setText(getResources().getString(R.string.Weekdays));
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

	// 自定义时间
	public void showMultiChoiceDialog(View v) {
		// A new builder is made on each call and kept in the field, so the confirm listener reads
		// the dialog that is on screen. The dialog starts from arrs as labels and boos as the
		// initial checks, and the cancel button has no listener, so nothing in this class changes
		// on cancel.
		multiChoiceDialogBuilder = new CustomMultiChoiceDialog.Builder(this);
		CustomMultiChoiceDialog multiChoiceDialog = multiChoiceDialogBuilder
				.setTitle(getResources().getString(R.string.Choice))
				.setMultiChoiceItems(arrs,
						boos,
						null, true)
				.setPositiveButton(getResources().getString(R.string.ok),
						new PositiveClickListener())
				.setNegativeButton(getResources().getString(R.string.cancel), null)
				.create();
		multiChoiceDialog.show();
	}
    // 监听按钮关联
	class PositiveClickListener implements DialogInterface.OnClickListener {
		/**
		 * Rebuilds both the mask and the label from the checked days, in Monday-to-Sunday order.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The label starts with a space and each checked day adds its name and a space, so
			// Monday and Friday give " Monday Friday ".
			String s = " ";
			// Reset first because the field is static and would otherwise still hold the bits from
			// the previous confirm.
			Period_Sign = 0x80;
			// Replaces boos with the dialog's result, so reopening the custom dialog starts from
			// these checks.
			boos = multiChoiceDialogBuilder.getCheckedItems();
			for (int i = 0; i < boos.length; i++) {
				if (boos[i]) {
					s = s + arrs[i] + " ";
					// The label is rewritten on every checked day, so after the loop it lists all
					// checked days.
					period_text.setText(s);
					// Each branch adds exactly 1 << i: 0+1=1, 1+1=2, 2+2=4, 3+5=8, 4+12=16,
					// 5+27=32 and 6+58=64, which are the Monday to Sunday bits.
					if(i == 0 || i == 1){
						Period_Sign += (i+1);
					}else if(i == 2){
						Period_Sign += (i+2);
					}else if (i == 3){
						Period_Sign += (i+5);
					}else if (i == 4){
						Period_Sign += (i+12);
					}else if (i == 5){
						Period_Sign += (i+27) ;
					}else if (i == 6){
						Period_Sign += (i+58) ;
					}
				}
			}
			// For example, checking Monday and Friday gives 0x80 + 1 + 16 = 0x91, the same mask
			// initEvent would later read back as case 17.
			wkFlag = Period_Sign;
            // No day checked leaves 0x80 and the perform-once label, and all seven checked give
            // 0xff, where the every-day label replaces the listed names.
            if (wkFlag==0x80){
                period_text.setText(getResources().getString(R.string.PerformOnce));
            }else if (wkFlag==0xff){
                period_text.setText(getResources().getString(R.string.everyday));
            }
		}
	}

	/**
	 * Called when a time is confirmed in the picker; onClick sets isonoff before the user can
	 * confirm, so the tapped row decides which pair of fields and which label change.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onTimeSelect(Date date) {
        if(isonoff==true){
		    // Marks the on time as set, so OK sends ison true and a later reopening of the screen
		    // shows the time instead of the not-set label.
		    ison=true;
            // The hour and minute are parsed back out of the formatted text, so the stored
            // integers and the "HH:mm" label come from the same Date.
            hour1=Integer.parseInt(Time.dateToString(date, "HH"));
            min1=Integer.parseInt(Time.dateToString(date, "mm"));
        open_text.setText(Time.dateToString(date, "HH:mm"));
        }else{
            // The off-time path mirrors the on-time path, using hour2, min2 and off_text.
            isoff=true;
            hour2=Integer.parseInt(Time.dateToString(date, "HH"));
            min2=Integer.parseInt(Time.dateToString(date, "mm"));
            off_text.setText(Time.dateToString(date, "HH:mm"));
        }
	}
    /**
     * Shows the given text as a long toast in the given context.
     */
    public void alert(Context context, String log) {
		Toast.makeText(context, log, Toast.LENGTH_LONG).show();
	}

	/**
	 * Dispatches taps on the three setting rows by view id; any other id does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.open_time_set:
			// The picker is shown before isonoff is set, which still works because onTimeSelect
			// runs only later, once the user confirms a time.
			pvTime.show();
            isonoff=true;
			break;
		case R.id.repeat_period:
			// Opens the preset sheet, whose custom item in turn opens the day dialog.
			ActionSheetDialog();
			break;
		case R.id.off_time_set:
			pvTime.show();
            isonoff=false;
			break;
		}
	}
}
