/*
 * Edits one timer of a Zigbee light: an on time, an optional off time and a set of weekdays, and
 * sends it to the gateway. init reads the existing timer from the launching Intent (timerId,
 * WkFlag, Hour1/Min1, Hour2/Min2), fills the labels and the seven-element boos array, and turns
 * the raw day mask into wkFlag by adding 128. The two time rows share one TimePickerDialog, and
 * isonoroff tells onTimeSet which pair of fields to fill. The repeat row changes wkFlag through an
 * action sheet of presets or a multi-choice day picker. Releasing the OK button chooses a weekly
 * or one-off command from wkFlag and from which time row shows the not-set text, sends it through
 * ZgwManage to Zigbee_Activity.getMac(), and finishes.
 */
package com.garbeno.zigbee;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.Devicesetmanage;
import com.garbeno.manage.ZgwManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.CrashHandler;
import com.garbeno.util.Utils;
import com.garbeno.view.dialog.CustomMultiChoiceDialog;
import com.evtera.CloseActivityClass;

import java.util.Calendar;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Implements OnTimeSetListener so the shared time picker reports the chosen time back into
 * onTimeSet of this same instance.
 */
public class Light_Period_Activity extends SwipeBackActivity implements TimePickerDialog.OnTimeSetListener{
	protected static final String TAG = "Period_Activity";
	/**
	 * Scratch value for the custom day picker: PositiveClickListener resets it to 128, adds one
	 * bit per checked day and copies the sum into wkFlag. Being static, it is shared by every
	 * instance of this screen.
	 */
	public static int Period_Sign=128;
	private LayoutInflater inflater = null;
	private ImageButton btn_back;
	private ImageButton btn_ok;
	private RelativeLayout open_time_set;
	private RelativeLayout off_time_set;
	/**
	 * These labels carry state as well as display: on OK their text is compared with the not-set
	 * string to decide whether the on time, the off time or both are sent.
	 */
	private TextView on_time, off_time;
	/**
	 * Repeat-mode label, written by init, by the preset action sheet and by the custom day picker.
	 */
	private TextView every;
	/**
	 * Day mask with bit 7 (128) added: bits 0 to 6 are Monday to Sunday, so 255 is every day. A
	 * value of 128 or 0 sends a one-off command on OK; anything else sends a weekly one.
	 */
	private int wkFlag;
	/**
	 * Read from the Intent and passed unchanged to every set command, so OK writes to that timer
	 * slot.
	 */
	private int timerId;
	/**
	 * Last texts onTimeSet wrote to the on and off rows.
	 */
	private String str_open,str_on;
	private CustomMultiChoiceDialog.Builder multiChoiceDialogBuilder;
	private RelativeLayout repeat;
	/**
	 * Checked state of the seven days, index 0 Monday to index 6 Sunday, matching the order of
	 * arrs and bit i of the mask. init fills it, and the multi-choice picker starts from it and
	 * replaces it.
	 */
	private boolean[] boos={false,false,false,false,false,false,false};
	/**
	 * Day names shown in the custom picker; index i must name the day of bit i.
	 */
	private String[] arrs;
	final Calendar calendar = Calendar.getInstance();
	/**
	 * True while the picker was opened from the on-time row, false from the off-time row;
	 * onTimeSet reads it to pick the target fields.
	 */
	private boolean isonoroff;
	public Device device;
	public  Devicesetmanage devicesend;
	public static final String TIMEPICKER_TAG = "timepicker";
	/**
	 * Built during field initialisation with the hour and minute of the calendar created just
	 * above, so it starts at the time this activity object was constructed rather than at the time
	 * a row shows. One instance serves both rows.
	 */
	final TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(this,calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false, false);

	// 星期按位掩码：位0为星期一 … 位6为星期日
	private static final int Sunday = 0X40;
	private static final int Monday = 0X01;	
	private static final int Tuesday = 0X02;
	private static final int Wednesday = 0X04;
	private static final int Thursday = 0X08;
	private static final int Friday = 0X10;
	private static final int Saturday = 0X20;
	private static final int Everyday = 0x7F;
	/**
	 * Set in onCreate and used by ActionSheetDialog; being static, it refers to the most recently
	 * created instance of this screen.
	 */
	private static Context context;
	 /**
	  * hour1/mins1 are the on time and hour2/mins2 the off time that OK sends; they come from the
	  * Intent and are overwritten by onTimeSet.
	  */
	 private int hour1,mins1,hour2,mins2;
	 private int Changetimer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.period_time);
		CloseActivityClass.activityList.add(this);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		context = this;
		// Day names follow the app's language check: Chinese, then Polish, otherwise English. Each
		// list must keep Monday first so it lines up with the mask bits.
		if(CrashHandler.init(this).isZh(this)){
			arrs = new String[]{"星期一","星期二","星期三","星期四","星期五","星期六","星期日"};
		}else if(CrashHandler.init(this).isPL(this)){
			arrs = new String[]{"poniedziałek","Wtorek","Środa","czwartek","piątek","sobota","niedziela"};
		}else{
			arrs = new String[]{"Monday","Tuesday","Wednesday","Thursday","Friday","Saturday","Sunday"};
		}
		// init must run before ieven, because ieven attaches listeners to the views init looks up;
		// in the other order those fields would still be null.
		init();
		ieven();
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices skip this and keep the
		// normal status bar.
		if(Build.VERSION.SDK_INT >= 19){
			setTranslucentStatus(true);
		}
		/***执行顶部状态栏**/
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		// Colours the area behind the translucent status bar with the screen's background colour.
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.tatten_bg);
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}
	/**
	 * Sets or clears the translucent-status bit in the window's layout parameters, then writes
	 * them back; the flag change takes effect only through setAttributes.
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
	 * 事件的监听
	 */
	private void ieven() {
		// Both time rows open the same picker. isonoroff is set before show so that onTimeSet
		// knows whether the chosen time is the on time or the off time.
		open_time_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isonoroff=true;
				timePickerDialog.setVibrate(true);
				timePickerDialog.setCloseOnSingleTapMinute(false);
				timePickerDialog.show(getSupportFragmentManager(),TIMEPICKER_TAG);
			}
		});
		off_time_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isonoroff=false;
				timePickerDialog.setVibrate(true);
				timePickerDialog.setCloseOnSingleTapMinute(false);
				timePickerDialog.show(getSupportFragmentManager(),TIMEPICKER_TAG);
			}
		});
		// Opens the preset action sheet, from which the Custom entry leads on to the multi-choice
		// day picker.
		repeat.setOnClickListener(new View.OnClickListener() {//星期选择
			@Override
			public void onClick(View arg0) {
				ActionSheetDialog();
			}
		});
		
		// Swaps the button image on press and, on release, finishes with a slide-right transition.
		// Returning false leaves the event to the view's default handling.
		btn_back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					btn_back.setImageResource(R.drawable.top_back);
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					 overridePendingTransition(android.R.anim.slide_in_left,
							 android.R.anim.slide_out_right);
					 finish();
					btn_back.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});
		
		// All sending happens on ACTION_UP; ACTION_DOWN only switches the button image.
		btn_ok.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					btn_ok.setImageResource(R.drawable.top_ok);
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					btn_ok.setImageResource(R.drawable.top_ok_on);
					 // Calendar.MONTH is zero-based, hence the +1. Month and day of month are used
					 // only by the one-off commands, which therefore always target today.
					 Calendar c=Calendar.getInstance();
				    int month=c.get(Calendar.MONTH)+1;
				    int date=c.get(Calendar.DATE);			
					// Fixed TEID for the set commands; the query sent after this block uses
					// Zigbee_Activity.getTEID() instead.
					String TEID = "999";
					 // 128 (bit 7 only) or 0 means no day is selected, so the one-off branch runs.
					 // Example: Monday and Wednesday give 128+1+4 = 133, which takes the weekly
					 // branch.
					 if(  wkFlag != 128&&wkFlag!=0){//重复
						// The off row showing the not-set text means only an on time exists, so
						// timeFlag1 is sent with hour1/mins1 and true. The off row shows that text
						// whenever the Intent's off time was 0:00 and no new off time was picked.
						if(off_time.getText().toString().equals(getResources().getString(R.string.NotSetting))){
							String settime= ZigbeeGW.TimeTable_timeCmd_week_timeFlag1(Json.mgetSN(), TEID, wkFlag, hour1, mins1, true,timerId,Zigbee_RGB.getIndex());
							ZgwManage.getInstance().sendData(settime, null, Zigbee_Activity.getMac());
							// The logged string comes from a second, identical builder call, not
							// from the settime value that was sent.
							Log.d(TAG,ZigbeeGW.TimeTable_timeCmd_week_timeFlag1(Json.mgetSN(), TEID, wkFlag, hour1, mins1, true,timerId,Zigbee_RGB.getIndex()));
							finish();
						}else if(on_time.getText().toString().equals(getResources().getString(R.string.NotSetting))){
							String settime= ZigbeeGW.TimeTable_timeCmd_week_timeFlag1(Json.mgetSN(), TEID, wkFlag, hour2,mins2, false,timerId,Zigbee_RGB.getIndex());
							ZgwManage.getInstance().sendData(settime, null,Zigbee_Activity.getMac());
							Log.d(TAG,ZigbeeGW.TimeTable_timeCmd_week_timeFlag1(Json.mgetSN(), TEID, wkFlag, hour2,mins2, false,timerId,Zigbee_RGB.getIndex()));
							finish();
						}else{
							String settime=ZigbeeGW.TimeTable_timeCmd_week_timeFlag2(Json.mgetSN(), TEID, wkFlag, hour1, mins1, hour2,mins2,timerId,Zigbee_RGB.getIndex());
							ZgwManage.getInstance().sendData(settime, null, Zigbee_Activity.getMac());
							Log.d(TAG,ZigbeeGW.TimeTable_timeCmd_week_timeFlag2(Json.mgetSN(), TEID,wkFlag, hour1, mins1, hour2,mins2,timerId,Zigbee_RGB.getIndex()));
							finish();
						}
					}else{//单次
						if(off_time.getText().toString().equals(getResources().getString(R.string.NotSetting))){
							String settime= ZigbeeGW.TimeTable_timeCmd_single_timeFlag1(Json.mgetSN(), TEID, month, date,hour1, mins1, true,timerId,Zigbee_RGB.getIndex());
							ZgwManage.getInstance().sendData(settime, null, Zigbee_Activity.getMac());
							Log.d(TAG,ZigbeeGW.TimeTable_timeCmd_single_timeFlag1(Json.mgetSN(), TEID, month, date,hour1, mins1, true,timerId,Zigbee_RGB.getIndex()));
							finish();
						}else if(on_time.getText().toString().equals(getResources().getString(R.string.NotSetting))){
							String settime= ZigbeeGW.TimeTable_timeCmd_single_timeFlag1(Json.mgetSN(), TEID, month, date,hour2, mins2, false,timerId,Zigbee_RGB.getIndex());
							ZgwManage.getInstance().sendData(settime, null, Zigbee_Activity.getMac());
							Log.d(TAG,ZigbeeGW.TimeTable_timeCmd_single_timeFlag1(Json.mgetSN(), TEID, month, date,hour2, mins2, false,timerId,Zigbee_RGB.getIndex()));
							finish();
						}else{
							String settime=ZigbeeGW.TimeTable_timeCmd_single_timeFlag2(Json.mgetSN(),TEID, month,  date,hour1, mins1, month,  date,hour2,mins2,timerId,Zigbee_RGB.getIndex());
							ZgwManage.getInstance().sendData(settime, null, Zigbee_Activity.getMac());
							Log.d(TAG,ZigbeeGW.TimeTable_timeCmd_single_timeFlag2(Json.mgetSN(), TEID, month,  date,hour1, mins1, month,  date,hour2,mins2,timerId,Zigbee_RGB.getIndex()));
							finish();
						}
					}
				}
				// Runs for every touch event the button receives, down and up alike, and on
				// release it runs after finish() has been called. It sends the Get_Timer command
				// for Zigbee_Activity.getTEID() to the same gateway address.
				String settime = ZigbeeGW.Get_Timer(Json.mgetSN(),Zigbee_Activity.getTEID(),Zigbee_RGB.getIndex());
				ZgwManage.getInstance().sendData(settime, null, Zigbee_Activity.getMac());
				// Returning false leaves the touch unconsumed.
				return false;
			}
		});
	}

	/**
	 * 初始化
	 */
	private void init() {
		// All views are looked up before the Intent is parsed, because the parsing below writes
		// into every, on_time and off_time.
		btn_back = (ImageButton) findViewById(R.id.img_btn_back_period);
		btn_ok = (ImageButton) findViewById(R.id.img_ok_period);
		open_time_set = (RelativeLayout)findViewById(R.id.open_time_set);
		off_time_set = (RelativeLayout)findViewById(R.id.off_time_set);
		repeat = (RelativeLayout) findViewById(R.id.repeat_period);
		on_time = (TextView)findViewById(R.id.open_time);//开定时
		every = (TextView)findViewById(R.id.every_period);
		off_time=(TextView)findViewById(R.id.off_time);//关定时
		
		// Label for the repeat row, chosen by the switch below; it stays null if the switch is
		// never reached.
		String WkFlag = null;
		// All reads of the extras sit inside one try. If getExtras() returns null, the resulting
		// exception is swallowed and the fields keep their defaults (wkFlag 0, all times 0). Keys
		// missing from a Bundle read as 0 through getInt.
		try{
			Intent intent = getIntent();
			Changetimer = intent.getExtras().getInt("ChangeTime");
            timerId = intent.getExtras().getInt("timerId");
            wkFlag = intent.getExtras().getInt("WkFlag");
            // Adds bit 7 to the stored day mask, so 0 (no days) becomes 128 and 127 (all days)
            // becomes 255, the values that the OK and repeat handlers compare against.
            wkFlag += 128;
            // The switch works on the raw mask without the added 128; bit i set means day i, with
            // Monday as bit 0.
            int day_count = intent.getExtras().getInt("WkFlag");
            // Each listed mask sets the matching boos entries and a label. Single days and
            // everyday take their label from string resources; combinations use inline Chinese or
            // English text.
            switch (day_count) {
            case 1:
            	WkFlag = getResources().getString(R.string.Monday);
            	 boos[0] = true;

                break;
            case 2:
            	WkFlag = getResources().getString(R.string.Tuesday);
           	    boos[1] = true;
                break;
            case 3:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期一 星期二";
            	}else{
            		WkFlag = "Mon Tue";
            	}
                boos[0] = true;
           	    boos[1] = true;
           	    break;
            case 4:
            	WkFlag = getResources().getString(R.string.Wednesday);
           	 boos[2] = true;
                break;
            case 5:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期一 星期三";
            	}else{
            		WkFlag = "Mon Wed";
            	}
                 boos[0] = true;
           	     boos[2] = true;
           	     break;
            case 6:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期二 星期三";
            	}else{
            		WkFlag = "Tue Wed";
            	}
                 boos[2] = true;
           	     boos[1] = true;
           	     break;
            case 7:
            	if(CrashHandler.init(this).isZh(this)){
            		 WkFlag = "星期一 星期二 星期三";
            	}else{
            		 WkFlag = "Mon Tue Wed";
            	}
                 boos[0] = true;
           	     boos[1] = true;
           	  	 boos[2] = true;
           	     break;
            case 8:
            	WkFlag = getResources().getString(R.string.Thursday);
           	 boos[3] = true;
                break;
            case 9:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期一 星期四";
            	}else{
            		WkFlag = "Mon Thu";
            	}
                 boos[0] = true;
           	     boos[3] = true;
           	     break;
            case 10:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期二 星期四";
            	}else{
            		WkFlag = "Tue Thu";
            	}
                 boos[3] = true;
           	     boos[1] = true;
           	     break;
            case 11:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期一 星期二 星期四";
            	}else{
            		WkFlag = "Mon Tue Thu";
            	}
                 boos[0] = true;
           	     boos[1] = true;
           	  	 boos[3] = true;
           	     break;
            case 12:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期三 星期四";
            	}else{
            		WkFlag = "Wed Thu";
            	}
                 boos[2] = true;
           	     boos[3] = true;
           	     break;
            case 14:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期二 星期三 星期四";
            	}else{
            		WkFlag = "Wed Tue Thu" ;
            	}
                 boos[1] = true;
           	     boos[2] = true;
           	  	 boos[3] = true;
           	     break;
            case 15:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期一 星期二 星期三 星期四";
            	}else{
            		WkFlag = "Mon Tue Wed Thu" ;
            	}
                 boos[0] = true;
           	     boos[1] = true;
           	  	 boos[2] = true;
           	  	 boos[3] = true;
           	     break;
            case 16:
            	WkFlag = getResources().getString(R.string.Friday);
           	 boos[4] = true;
                break;
            case 17:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期一 星期五";
            	}else{
            		WkFlag = "Mon Fri";
            	}
                 boos[0] = true;
           	     boos[4] = true;
           	     break;
            case 18:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期二 星期五";
            	}else{
            		WkFlag = "Tue Fri";
            	}
                 boos[4] = true;
           	     boos[1] = true;
           	     break;
            case 19:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期一 星期二 星期五";
            	}else{
            		WkFlag = "Mon Tue Fri";
            	}
                 boos[0] = true;
           	     boos[1] = true;
           	  	 boos[4] = true;
           	     break;
            case 20:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期三 星期五";
            	}else{
            		WkFlag = "Wed Fri";
            	}
                 boos[2] = true;
           	     boos[4] = true;
           	     break;
            case 22:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期二 星期三 星期五";
            	}else{
            		WkFlag = "Wed Tue Fri";
            	}
                 boos[1] = true;
           	     boos[2] = true;
           	  	 boos[4] = true;
           	     break;
            case 23:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期一 星期二  星期三 星期五";
            	}else{
            		WkFlag = "Mon Tue Wed Fri";
            	}
                 boos[0] = true;
           	     boos[1] = true;
           	  	 boos[2] = true;
           	  	 boos[4] = true;
           	     break;
            case 24:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期四 星期五";
            	}else{
            		WkFlag = "Thu Fri";
            	}
                 boos[3] = true;
           	     boos[4] = true;
           	     break;
            case 28:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期三 星期四 星期五";
            	}else{
            		WkFlag = "Wed Thu Fri";
            	}
                 boos[2] = true;
           	     boos[3] = true;
           	  	 boos[4] = true;
           	     break;
            case 30:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期二  星期三 星期四 星期五";
            	}else{
            		WkFlag = "Thu Wed Tue Fri";
            	}
                 boos[4] = true;
           	     boos[1] = true;
           	  	 boos[2] = true;
           	  	 boos[3] = true;
           	     break;
            case 31:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期一 星期二 星期三 星期四 星期五";
            	}else{
            		WkFlag = "Mon Tue Wed Thu Fri";
            	}
                 boos[0] = true;
           	     boos[1] = true;
           	  	 boos[2] = true;
           	  	 boos[3] = true;
           	  	 boos[4] = true;
           	     break;
            case 32:
            	WkFlag = getResources().getString(R.string.Saturday);
              	 boos[5] = true;
                   break;
            case 33:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期一 星期六";
            	}else{
            		WkFlag = "Mon Sat";
            	}
                 boos[0] = true;
           	     boos[5] = true;
           	     break;
            case 34:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期二 星期六";
            	}else{
            		WkFlag = "Tue Sat";
            	}
                 boos[5] = true;
           	     boos[1] = true;
           	     break;
            case 35:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag =	"星期一 星期二 星期六";
            	}else{
            		WkFlag = "Mon Tue Sat";
            	}
                 boos[0] = true;
           	     boos[1] = true;
           	  	 boos[5] = true;
           	     break;
            case 36:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期三 星期六";
            	}else{
            		WkFlag = "Wed Sat";
            	}
                 boos[2] = true;
           	     boos[5] = true;
           	     break;
            case 38:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag =	"星期二 星期三 星期六";
            	}else{
            		WkFlag = "Wed Tue Sat";
            	}
                 boos[1] = true;
           	     boos[2] = true;
           	  	 boos[5] = true;
           	     break;
            case 39:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期一 星期二 星期三 星期六";
            	}else{
            		WkFlag = "Mon Tue Wed Sat";
            	}
                 boos[0] = true;
           	     boos[1] = true;
           	  	 boos[2] = true;
           	  	 boos[5] = true;
           	     break;
            case 40:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期四 星期六";
            	}else{
            		WkFlag = "Thu Sat";
            	}
                 boos[3] = true;
           	     boos[5] = true;
           	     break;
            case 44:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag ="星期三 星期四 星期六";
            	}else{
            		WkFlag = "Wed Thu Sat";
            	}
                 boos[2] = true;
           	     boos[3] = true;
           	  	 boos[5] = true;
           	     break;
            case 46:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期二 星期三 星期四 星期六";
            	}else{
            		WkFlag = "Thu Wed Tue Sat";
            	}
                 boos[5] = true;
                 boos[1] = true;
           	  	 boos[2] = true;
           	  	 boos[3] = true;
           	     break;
            case 47:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag ="星期一 星期二 星期三 星期四 星期六";
            	}else{
            		WkFlag ="Mon Tue Wed Thu Sat" ;
            	}
                 boos[0] = true;
                 boos[1] = true;
           	  	 boos[2] = true;
           	  	 boos[3] = true;
           	  	 boos[5] = true;
           	     break;
            case 48:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期五 星期六";
            	}else{
              	    WkFlag = "Fri Sat";
            	}
                  boos[5] = true;
              	 boos[4] = true;
                   break;
            case 56:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期四 星期五 星期六";
            	}else{
            		WkFlag = "Thu Fri Sat" ;
            	}
                 boos[3] = true;
            	 boos[4] = true;
                 boos[5] = true;
           	     break;
            case 60:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期三 星期四 星期五 星期六";
            	}else{
              	    WkFlag = "Wed Thu Fri Sat";
            	}
            	boos[4] = true;
            	boos[5] = true;
                 boos[2] = true;
           	  	 boos[3] = true;
                   break;
            case 62:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag ="星期二  星期三 星期四 星期五  星期六";
            	}else{
            		WkFlag = "Tue Wed Thu Fri Sat";
            	}
                 boos[5] = true;
                 boos[1] = true;
                 boos[2] = true;
                 boos[3] = true;
                 boos[4] = true;
                   break;
            case 63:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag ="星期一 星期二  星期三 星期四   星期五 星期六";
            	}else{
            		WkFlag ="Mon Tue Wed Thu Fri Sat" ;
            	}
                 boos[0] = true;
                 boos[1] = true;
                 boos[2] = true;
           	  	 boos[3] = true;
           	  	 boos[4] = true;
           	  	 boos[5] = true;
                   break;
            case 64:
            	  WkFlag = getResources().getString(R.string.Sunday);
                    boos[6] = true;
                      break;
            case 65:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期一 星期天";
            	}else{
            		WkFlag = "Mon Sun";
            	}
                 boos[0] = true;
           	     boos[6] = true;
           	     break;
            case 66:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期二 星期天";
            	}else{
            		WkFlag = "Tue Sun";
            	}
                 boos[6] = true;
           	     boos[1] = true;
           	     break;
            case 67:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag =	"星期一 星期二 星期天";
            	}else{
            		WkFlag = "Mon Tue Sun" ;
            	}
                 boos[0] = true;
           	     boos[1] = true;
           	  	 boos[6] = true;
           	     break;
            case 68:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期三 星期天";
            	}else{
            		WkFlag = "Wed Sun";
            	}
                 boos[2] = true;
           	     boos[6] = true;
           	     break;
            case 70:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag =	"星期二 星期三 星期天";
            	}else{
            		WkFlag = "Wed Tue Sun";
            	}
                 boos[6] = true;
           	     boos[1] = true;
           	  	 boos[2] = true;
           	     break;
            case 71:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期一 星期二 星期三  星期天";
            	}else{
            		WkFlag = "Mon Tue Wed Sun";
            	}
                 boos[0] = true;
           	     boos[1] = true;
           	  	 boos[2] = true;
           	  	 boos[6] = true;
           	     break;
            case 72:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期四 星期天";
            	}else{
            		WkFlag ="Thu Sun";
            	}
                 boos[3] = true;
           	     boos[6] = true;
           	     break;
            case 76:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag ="星期三 星期四 星期天";
            	}else{
            		WkFlag = "Wed Thu Sun" ;
            	}
                 boos[2] = true;
           	     boos[3] = true;
           	  	 boos[6] = true;
           	     break;
            case 78:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期二 星期三 星期四 星期天";
            	}else{
              	    WkFlag = "Thu Wed Tue Sun" ;
            	}
                 boos[6] = true;
            	 boos[1] = true;
                 boos[2] = true;
           	  	 boos[3] = true;
                   break;
            case 79:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag ="星期一 星期二 星期三 星期四  星期天";
            	}else{
            		WkFlag ="Mon Tue Wed Thu Sun" ;
            	}
                 boos[0] = true;
                 boos[1] = true;
           	  	 boos[2] = true;
           	  	 boos[3] = true;
           	  	 boos[6] = true;
                   break;
            case 80:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期五 星期天";
            	}else{
              	    WkFlag = "Fri Sun";
            	}
                  boos[6] = true;
              	 boos[4] = true;
                   break;
            case 88:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期四 星期五 星期天";
            	}else{
            		WkFlag = "Thu Fri Sun" ;
            	}
                 boos[3] = true;
            	 boos[4] = true;
            	 boos[6] = true;
           	     break;
            case 92:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期三 星期四 星期五 星期天";
            	}else{
              	    WkFlag = "Wed Thu Fri Sun";
            	}
            	boos[6] = true;
            	 boos[4] = true;
                 boos[2] = true;
           	  	 boos[3] = true;
                   break;
            case 94:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag ="星期二  星期三 星期四 星期五 星期天";
            	}else{
            		WkFlag = "Tue Wed Thu Fri Sun";
            	}
                 boos[6] = true;
                 boos[1] = true;
                 boos[2] = true;
                 boos[3] = true;
                 boos[4] = true;
                   break;
            case 124:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag ="星期三 星期四 星期五 星期六 星期天";
            	}else{
            		WkFlag ="Wed Thu Fri Sat Sun" ;
            	}
            	boos[5] = true;
            	boos[6] = true;
                 boos[2] = true;
           	  	 boos[3] = true;
           	  	 boos[4] = true;
                   break;
            case 95:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag ="星期一 星期二 星期三 星期四   星期五 星期天";
            	}else{
            		WkFlag ="Mon Tue Wed Thu Fri Sun" ;
            	}
            	boos[6] = true;
                 boos[0] = true;
                 boos[1] = true;
                 boos[2] = true;
           	  	 boos[3] = true;
           	  	 boos[4] = true;
                   break;
            case 96:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期六 星期天";
            	}else{
              	    WkFlag = "Sat Sun";
            	}
                  boos[6] = true;
              	 boos[5] = true;
                   break;
            case 112:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期五 星期六 星期天";
            	}else{
              	    WkFlag = "Fri Sat Sun" ;
            	}
                  boos[4] = true;
              	  boos[5] = true;
              	  boos[6] = true;
                   break;
            case 120:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期四 星期五 星期六 星期天";
            	}else{
            		WkFlag = "Thu Fri Sat Sun" ;
            	}
            	boos[4] = true;
          	    boos[5] = true;
          	    boos[6] = true;
                boos[3] = true;
           	     break;
            case 126:
            	if(CrashHandler.init(this).isZh(this)){
            		WkFlag = "星期二  星期三 星期四 星期五  星期六 星期天";
            	}else{
            		WkFlag = "Tue Wed Thu Fri Sat Sun";
            	}
                 boos[6] = true;
                 boos[1] = true;
                 boos[2] = true;
                 boos[3] = true;
                 boos[4] = true;
                 boos[5] = true;
                   break;
            case 127:
                 WkFlag = getResources().getString(R.string.everyday);
                    boos[0] = true;
                    boos[1] = true;
                    boos[2] = true;
                    boos[3] = true;
                    boos[4] = true;
                    boos[5] = true;
                    boos[6] = true;
                   break;
            // This covers 0 and every day combination not listed above.
            default:
            	  // Example: 13 (binary 0001101) sets boos[0], boos[2] and boos[3], that is
            	  // Monday, Wednesday and Thursday; 0 leaves all seven false.
            	  for (int i = 0; i < boos.length; i++) {
            	      boos[i] = (day_count & (1 << i)) != 0;
            	  }
            	  WkFlag = Utils.getwk(this, day_count);
                   break;
            }
            every.setText(WkFlag);
            hour1 = intent.getExtras().getInt("Hour1");
            mins1 = intent.getExtras().getInt("Min1");
            // The on time is shown without zero padding, so 7 and 5 become 7:5, the same format
            // onTimeSet writes.
            on_time.setText(intent.getExtras().getInt("Hour1") + ":" + intent.getExtras().getInt("Min1"));  
            Log.i(TAG, "Hour2"+intent.getExtras().getInt("Hour2") );
            // An off time of exactly 0:00 counts as unset and shows the not-set text, which later
            // makes OK send an on-only command.
            if(intent.getExtras().getInt("Hour2") == 0 && intent.getExtras().getInt("Min2") == 0)
            {
            	off_time.setText(getResources().getString(R.string.NotSetting));
            }
            else
            {
            	 off_time.setText(intent.getExtras().getInt("Hour2") + ":" + intent.getExtras().getInt("Min2"));
            }
            // hour2/mins2 are stored even when the row shows not set; they are sent only when the
            // off row displays a time.
            hour2 = intent.getExtras().getInt("Hour2");
            mins2 = intent.getExtras().getInt("Min2");
		}catch(Exception e){
			
		}
	}

    /**
     * Opens the seven-day picker with arrs as its items and boos as the initial checks. The
     * builder is kept in a field because PositiveClickListener reads the checked items back from
     * it.
     */
    public void showMultiChoiceDialog(View view) {
        multiChoiceDialogBuilder = new CustomMultiChoiceDialog.Builder(this);
        CustomMultiChoiceDialog multiChoiceDialog = multiChoiceDialogBuilder.setTitle(getResources().getString(R.string.Choice))
                .setMultiChoiceItems(arrs, boos, null,true)
				.setPositiveButton(getResources().getString(R.string.ok), new PositiveClickListener())
				.setNegativeButton(getResources().getString(R.string.cancel), null).create();
		multiChoiceDialog.show();
	}
	/**
	 * Sets wkFlag directly for the four presets: 255 is 128+127 (all days), 224 is 128+0x20+0x40
	 * (Saturday and Sunday), 159 is 128+31 (Monday to Friday), and 128 is one-off. The Chinese and
	 * English branches differ only in their texts.
	 */
	private void ActionSheetDialog()
	{
		if(CrashHandler.init(context).isZh(context)){
			String[] stringItems = {"每天","周末","工作日","执行一次","自定义"};
			final ActionSheetDialog dialog = new ActionSheetDialog(context, stringItems, null);
			dialog.title("选择重复操作方式").titleTextSize_SP(14.5f).show();
			dialog.setOnOperItemClickL(new OnOperItemClickL() {
				@Override
				public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
					switch (position) {
					case 0:
						wkFlag = 255;
						every.setText(getResources().getString(R.string.everyday));
						break;
					case 1:
						wkFlag = 224;
						every.setText(getResources().getString(R.string.Weekdays));
						break;
					case 2:
						wkFlag = 159;
						every.setText(getResources().getString(R.string.Daily));
						break;
					case 3:
						wkFlag = 128;
						every.setText(getResources().getString(R.string.PerformOnce));
						break;
					case 4:
						// PositiveClickListener sets the mask. If the picker is cancelled, wkFlag
						// and the label keep the previous repeat setting.
						showMultiChoiceDialog(view);
						break;
					default:
						break;
					}
					// The sheet is dismissed after any choice, including Custom, whose day picker
					// is already showing by then.
					dialog.dismiss();

				}
			});
		}else{
			String[] stringItems = {"Everyday","Weekends","Weekdays","Execute one time","Custom Defined"};
			final ActionSheetDialog dialog = new ActionSheetDialog(context, stringItems, null);
			dialog.title("Select repeat operation mode").titleTextSize_SP(14.5f).show();
			dialog.setOnOperItemClickL(new OnOperItemClickL() {
				@Override
				public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
					switch (position) {
					case 0:
						wkFlag = 255;
						every.setText(getResources().getString(R.string.everyday));
						break;
					case 1:
						wkFlag = 224;
						every.setText(getResources().getString(R.string.Weekdays));
						break;
					case 2:
						wkFlag = 159;
						every.setText(getResources().getString(R.string.Daily));
						break;
					case 3:
						wkFlag = 128;
						every.setText(getResources().getString(R.string.PerformOnce));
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
	 * Shows str as a long toast on the given context.
	 */
	public void alert(Context context,String str){
		Toast.makeText(context, str, Toast.LENGTH_LONG).show();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly and returns true so the default back handling does not
		// also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Rebuilds the mask from the checked days: starting at 128, each checked index i adds i+1 plus
	 * an offset, which works out to 1, 2, 4, 8, 16, 32 or 64, that is 1 shifted left by i.
	 * Example: Monday, Wednesday and Sunday give 128+1+4+64 = 197.
	 */
	class PositiveClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The label starts with a space and gains each checked name followed by a space. It is
			// set inside the loop, so after the last checked day it holds the full list.
			String s = " ";
			Period_Sign=128;
			// boos now holds the dialog's checks, so reopening the picker starts from this choice.
			boos = multiChoiceDialogBuilder.getCheckedItems();
			for (int i = 0; i < boos.length; i++) {
				if (boos[i]) {
					s += arrs[i] + " " ;
					every.setText(s);
					if(i==0||i==1){
						Period_Sign+=i+1;
					}else if(i==2){
						Period_Sign+=i+1+1;
					}else if(i==3){
						Period_Sign+=i+1+4;
					}else if(i==4){
						Period_Sign+=i+1+11;
					}else if(i==5){
						
						Period_Sign+=i+1+26;
					}else if(i==6){
						
						Period_Sign+=i+1+57;
					}
				}
			}
			wkFlag = Period_Sign;
			// No days checked leaves 128, shown as a one-off; all seven checked give 255, shown as
			// every day; any other mask keeps the joined names.
			if(wkFlag==128){
				every.setText(getResources().getString(R.string.PerformOnce));
			}else if(wkFlag==255){
				every.setText(getResources().getString(R.string.everyday));
			}
		}
	}

	/**
	 * Fills the row the picker was opened from: isonoroff true writes the on label and
	 * hour1/mins1, false writes the off label and hour2/mins2. Picking a time replaces that row's
	 * not-set text, so OK then sends both times.
	 */
	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		if(isonoroff){
			str_open = (hourOfDay)+":"+minute;
			on_time.setText(str_open);
			hour1 = hourOfDay;
			mins1 = minute;
		}else{
			str_on = hourOfDay+":"+minute;
			off_time.setText(str_on);
			hour2 = hourOfDay;
			mins2 = minute;
		}		
	}
}
