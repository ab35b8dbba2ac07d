/*
 * Edits one timer entry of a smart plug: the user sets an on time, an off time and the weekdays it
 * repeats on, and OK sends it to the device as a JSON command. The screen opens with the timer's
 * values from the launching intent. init() copies them into the hour/minute fields, the weekday
 * flag and the text views, and ieven() wires the rows and buttons. Both time rows share one radial
 * TimePickerDialog, and isonoroff tells onTimeSet which pair of fields to fill. The repeat row
 * sets wkFlag directly, or through the weekday dialog and PositiveClickListener. The OK handler
 * then picks a one-time or weekly command from wkFlag and from which times show as not set.
 */
package com.garbeno;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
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
import com.garbeno.smarplug.time.NumericWheelAdapter;
import com.garbeno.smarplug.time.WheelView;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.CrashHandler;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.dialog.CustomMultiChoiceDialog;
import com.evtera.CloseActivityClass;

import io.xlink.wifi.sdk.XlinkAgent;

import java.util.Calendar;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Activity for one timer, with swipe-back to close. It receives the chosen clock time from the
 * shared picker dialog through onTimeSet.
 */
public class USBPeriodActivity extends SwipeBackActivity implements TimePickerDialog.OnTimeSetListener{
	 
	/**
	 * Weekday bits: Monday is bit 0 (1) and Sunday is bit 6 (64), so bit i matches index i of arrs
	 * and boos. Everyday is all seven bits, 127.
	 */
	private static final int Everyday = 127;
	private static final int Sunday    = 64;
	private static final int Saturday  = 32;
	private static final int Friday    = 16;
	private static final int Thursday  = 8;
	private static final int Wednesday = 4;
	private static final int Tuesday   = 2;
	private static final int Monday    = 1;
	protected static final String TAG = "USBPeriodActivity";
	/**
	 * Static and public, so every instance shares it. PositiveClickListener resets it to 128 and
	 * adds one bit per checked day before copying it into wkFlag.
	 */
	public static int Period_Sign = 128;
	/**
	 * Repeat flag sent to the device: 128 plus the weekday bits. 128 alone means one time only.
	 * For example, Monday plus Wednesday is 128 + 1 + 4 = 133. It stays 0 only if init() fails
	 * before reading the intent.
	 */
	private int wkFlag;
	/**
	 * Static reference set to this activity in onCreate; ActionSheetDialog() builds its dialogs
	 * with it.
	 */
	private static Context context;
	/**
	 * Localized weekday names, Monday first, so arrs[i] names bit (1 << i).
	 */
	private String[] arrs;
	private ImageButton btn_back; 
	private ImageButton btn_ok; 
	private RelativeLayout open_time_set;
	private RelativeLayout off_time_set;
	private RelativeLayout repeat;
	private WheelView mins;
	private WheelView hour;
	private PopupWindow menuWindow;
	private LayoutInflater inflater = null;
	private int mins1;
	private int hour1;
	private int mins2;
	private int hour2;
	private TextView every;
	private TextView on_time;
	private TextView off_time;
	/**
	 * True while the picker is editing the on time (hour1/mins1); false while it is editing the
	 * off time (hour2/mins2). onTimeSet reads it.
	 */
	private boolean isonoroff;
	/**
	 * Last off time text built by a picker, in "h:m" form.
	 */
	private String str_on;
	/**
	 * Last on time text built by a picker, in "h:m" form.
	 */
	private String str_open;
	private RelativeLayout set_layout;
	private RelativeLayout theme_table;
	public Devicesetmanage devicesend;
	public Device device;
	/**
	 * Slot number of the timer being edited, taken from the intent and sent with each set command.
	 */
	private int timerId;
	/**
	 * Checked state of the seven weekdays, Monday first. init() fills it from the intent flag. The
	 * multi-choice dialog shows it and then replaces it.
	 */
	private boolean[] boos = { false, false, false, false, false, false,false };
	private CustomMultiChoiceDialog.Builder multiChoiceDialogBuilder;
	public static final String TIMEPICKER_TAG = "timepicker";
	final Calendar calendar = Calendar.getInstance();
    /**
     * Built when the field is initialized, so it starts at the clock time of that moment. The
     * activity is its listener, and both time rows reuse this one instance.
     */
    final TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(this,
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            false,false);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.period_time);
		CloseActivityClass.activityList.add(this);
		inflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
		context=this;
		devicesend = new Devicesetmanage();
	
		// CrashHandler's language checks choose Chinese, Polish or English names; the default is
		// English.
		if(CrashHandler.init(this).isZh(this)){
		 arrs = new String[] {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六" ,"星期日"};
		}else if(CrashHandler.init(this).isPL(this)){
			arrs = new String[] {"poniedziałek", "Wtorek", "Środa", "czwartek", "piątek", "sobota" ,"niedziela"};
		}else{
			arrs=new String[]{"Monday","Tuesday","Wednesday","Thursday","Friday","Saturday","Sunday"};
		}
		// The device must already be known to DeviceManage. Every later send reads
		// device.getXDevice().
		device=DeviceManage.getInstance().getDevice(SocketControl.getmMac());
		XlinkAgent.getInstance().initDevice(device.getXDevice());
		// init() must run before ieven(), because ieven() attaches listeners to the views that
		// init() looks up.
		init();
	    ieven();
		initTheme();
		
	}
	

    /**
     * Colors the title bar, the settings area and the status bar with the current theme color, and
     * turns on closing by a swipe from the left edge.
     */
    private void initTheme() {
    	theme_table=(RelativeLayout) findViewById(R.id.theme_table);
    	set_layout=(RelativeLayout) findViewById(R.id.set_layout);
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		
		/** 如果当前系统版本号不低于KitKat版本，允许自己喜欢的颜色 **/
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
		    setTranslucentStatus(true);
		}
		// The tint manager paints the status bar behind the translucent flag set above, using the
		// same theme color.
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));
		/** 设置左滑返回 **/
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}

	/**
	 * Sets or clears FLAG_TRANSLUCENT_STATUS in the window attributes and applies them. Here it is
	 * only called with true.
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
	 * Attaches the listeners: both time rows open the shared picker, the repeat row opens the
	 * action sheet, and the back and OK buttons act on touch events rather than clicks.
	 */
	private void ieven() {
		
		open_time_set.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	   // Marks the picker as editing the on time before it shows, so onTimeSet
                	   // writes hour1/mins1.
                	   isonoroff=true;
						timePickerDialog.setVibrate(true);
						timePickerDialog.setCloseOnSingleTapMinute(false);
						timePickerDialog.show(getSupportFragmentManager(),TIMEPICKER_TAG);
				}
			});

			off_time_set.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					isonoroff=false;
					timePickerDialog.setVibrate(true);
					timePickerDialog.setCloseOnSingleTapMinute(false);
					timePickerDialog.show(getSupportFragmentManager(),TIMEPICKER_TAG);
				}
			});

		repeat.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ActionSheetDialog();	
				}
			});

		// Swaps the button image on press. On release it requests the slide animation and closes
		// without sending anything.
		btn_back.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						btn_back.setImageResource(R.drawable.top_back);
                       
					} else if (event.getAction() == MotionEvent.ACTION_UP)
					{   
						overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						finish();
						btn_back.setImageResource(R.drawable.top_back1);
						

					}
					// Returning false leaves the touch event to the button's own handling.
					return false;
				}
			});

			// On release, builds a timer command and sends it only while the device is connected;
			// the activity closes only after a send. On press it only changes the image.
			btn_ok.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						btn_ok.setImageResource(R.drawable.top_ok);
					}else if(event.getAction()==MotionEvent.ACTION_UP){
						btn_ok.setImageResource(R.drawable.top_ok_on);
						Calendar c = Calendar.getInstance();
						// Calendar.MONTH counts from 0, so 1 is added; for example, March gives 2
						// + 1 = 3. The one-time commands carry today's month and date.
						int month = c.get(Calendar.MONTH) + 1;
						int date = c.get(Calendar.DAY_OF_MONTH);
						// 128 (no weekday bits) or 0 means a one-time timer
						if (wkFlag == 128 || wkFlag == 0) {
							// An off time shown as NotSetting means only the on time is sent. An
							// on time shown as NotSetting means only the off time is sent.
							// Otherwise both are sent.
							if (off_time.getText().toString().equals(
									getResources().getString(R.string.NotSetting))) {
								if(device.isConnect()){
								  // On time only: hour1/mins1 with action code 3. The off-only
								  // branch below uses code 2 instead.
								  devicesend.sendData(Json.USBSmartPlugTimeTabletimeCmdsingletimeFlag1(
										Json.mgetSN(), "999", month, date, hour1,
										mins1, 3, timerId).getBytes(),null,device.getXDevice());
								  Log.d(TAG, Json.USBSmartPlugTimeTabletimeCmdsingletimeFlag1(
										Json.mgetSN(), "999", month, date, hour1,
										mins1, 3, timerId));
								  // finish() sits inside the connection check, so while
								  // disconnected the screen stays open and nothing is sent.
								  finish();
								}
							}else if(on_time.getText().toString().equals(getResources().getString(
												R.string.NotSetting))){
								if(device.isConnect()){
								  // Off time only: hour2/mins2 with action code 2.
								  devicesend.sendData(Json.USBSmartPlugTimeTabletimeCmdsingletimeFlag1(
										Json.mgetSN(), "999", month, date, hour2,mins2, 2, timerId).getBytes(),null,device.getXDevice());
								  Log.d(TAG, Json.USBSmartPlugTimeTabletimeCmdsingletimeFlag1(
											Json.mgetSN(), "999", month, date, hour2,mins2, 2, timerId));
								  finish();
								}
							}else{
								if(device.isConnect()){
								  // Both times go in one command. The start and end both use
								  // today's month and date.
								  devicesend.sendData(Json.USBSmartPlugTimeTabletimeCmdsingletimeFlag2(
										Json.mgetSN(), "999", month, date, hour1,
										mins1, month, date, hour2, mins2, timerId).getBytes(),null,device.getXDevice());
								  Log.d(TAG, Json.USBSmartPlugTimeTabletimeCmdsingletimeFlag2(
											Json.mgetSN(), "999", month, date, hour1,
											mins1, month, date, hour2, mins2, timerId));
								  finish();
								}
							}
						} else {
							// Repeating timer: the same three cases as above, with wkFlag (128
							// plus day bits) in place of a month and date.
							if (off_time.getText().toString().equals(
									getResources().getString(R.string.NotSetting)))
							{
								if(device.isConnect()){
								  // On time only, code 3, weekly form.
								  devicesend.sendData(Json.USBSmartPlugTimeTabletimeCmdweektimeFlag1(Json.mgetSN(),"999", wkFlag, hour1,mins1, 3, timerId).getBytes(),null,device.getXDevice());
								  Log.d(TAG, Json.USBSmartPlugTimeTabletimeCmdweektimeFlag1(Json.mgetSN(),"999", wkFlag, hour1,mins1, 3, timerId));
								  finish();
								}
							}else  if(on_time.getText().toString().equals(getResources().getString(
								R.string.NotSetting))){
								if(device.isConnect()){
								// Off time only, code 2, weekly form.
								devicesend.sendData(Json.USBSmartPlugTimeTabletimeCmdweektimeFlag1(
										Json.mgetSN(), "999", wkFlag, hour2,mins2, 2, timerId).getBytes(),null,device.getXDevice());
								Log.d(TAG, Json.USBSmartPlugTimeTabletimeCmdweektimeFlag1(
											Json.mgetSN(), "999", wkFlag, hour2,mins2, 2, timerId));
								finish();
								}
							}else{
								if(device.isConnect()){
								// Weekly command with both the on and off time.
								devicesend.sendData(Json.USBSmartPlugTimeTabletimeCmdweektimeFlag2(Json.mgetSN(),"999", wkFlag, hour1,mins1,hour2, mins2, timerId).getBytes(),null,device.getXDevice());
								Log.d(TAG, Json.USBSmartPlugTimeTabletimeCmdweektimeFlag2(Json.mgetSN(),"999", wkFlag, hour1,mins1,hour2, mins2, timerId));
								finish();
								}
							}
						}
					}
					// Runs for every touch event that reaches this listener, press included. While
					// connected it asks the device for its timer table again.
					if(device.isConnect()){
					devicesend.sendData(Json.SmartPlug_Get_Timer(Json.mgetSN(),"999").getBytes(),null,device.getXDevice());
					}
					return false;
				}
			});
	}

	/**
	 * Looks up the views and fills them from the intent extras: timerId, WkFlag, Hour1/Min1 (on)
	 * and Hour2/Min2 (off).
	 */
	private void init() {
		btn_back = (ImageButton) this.findViewById(R.id.img_btn_back_period);
		btn_ok = (ImageButton) this.findViewById(R.id.img_ok_period);
		open_time_set = (RelativeLayout) this.findViewById(R.id.open_time_set);
		off_time_set = (RelativeLayout) this.findViewById(R.id.off_time_set);
		repeat = (RelativeLayout) this.findViewById(R.id.repeat_period);
		on_time = (TextView) this.findViewById(R.id.open_time);
		every = (TextView) this.findViewById(R.id.every_period);
		off_time = (TextView) this.findViewById(R.id.off_time);
		// If the intent has no extras, getExtras() returns null. The catch then leaves every field
		// that has not been set yet at its default, for example wkFlag at 0.
		try{
		Intent intent = getIntent();
		timerId=intent.getExtras().getInt("timerId");
		// The extra holds only the day bits, so 128 is added; for example, WkFlag 31 (Monday to
		// Friday) gives 159.
		wkFlag = intent.getExtras().getInt("WkFlag")+128; 
		String WkFlag1 ;
		// Maps the weekday bits to a label and to the checked state in boos. Values not listed
		// here fall to the default, which lists the set days, or shows PerformOnce if none is set.
		switch (intent.getExtras().getInt("WkFlag")) {
			// Each case sets the label and the boos entries for its set bits; for example, 3 is
			// Monday (1) plus Tuesday (2).
			case 1:
				WkFlag1 = getResources().getString(R.string.Monday);
                boos[0]=true;
				break;
			case 2:
				WkFlag1 = getResources().getString(R.string.Tuesday);
				 boos[1]=true;
				break;
			// Combinations of two or more days take fixed short labels, Chinese or English; the
			// single days and everyday use string resources.
			case 3:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期一 星期二"; 
                }else{
                WkFlag1 = "Mon Tue";
                }
				 boos[0]=true;
				 boos[1]=true;
				break;
			case 4:
				WkFlag1 = getResources().getString(R.string.Wednesday);
				 boos[2]=true;
				break;
			case 5:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期一 星期三"; 
                }else{
                WkFlag1 = "Mon Wed";
                }
				 boos[0]=true;
				 boos[2]=true;
				break;
			case 6:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期二 星期三"; 
                }else{
                WkFlag1 = "Tue Wed";
                }
				 boos[2]=true;
				 boos[1]=true;
				break;
			case 7:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期一 星期二 星期三"; 
                }else{
                WkFlag1 = "Mon Tue Wed";
                }
				 boos[0]=true;
				 boos[1]=true;
				 boos[2]=true;
				break;
			case 8:
				WkFlag1 = getResources().getString(R.string.Thursday);
				 boos[3]=true;
				break;
			case 9:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期一 星期四"; 
				}else{
                WkFlag1 = "Mon Thu";
                }
				 boos[0]=true;
				 boos[3]=true;
				break;
			case 10:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期二 星期四"; 
                }else{
                WkFlag1 = "Tue Thu";
                }
				 boos[3]=true;
				 boos[1]=true;
				break;
			case 11:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期一 星期二 星期四"; 
                }else{
                WkFlag1 = "Mon Tue Thu";
                }
				 boos[0]=true;
				 boos[1]=true;
				 boos[3]=true;
				break;
			case 12:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期三 星期四"; 
                }else{
                WkFlag1 = "Wed Thu";
                }
				 boos[2]=true;
				 boos[3]=true;
				break;
			case 14:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期二 星期三 星期四"; 
				}else{
                WkFlag1 = "Wed Tue Thu";
                }
				 boos[1]=true;
				 boos[2]=true;
				 boos[3]=true;
				break;
			case 15:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期一 星期二 星期三 星期四"; 
                }else{
                WkFlag1 = "Mon Tue Wed Thu";
                }
				 boos[0]=true;
				 boos[1]=true;
				 boos[2]=true;
				 boos[3]=true;
				break;
			case 16:
				WkFlag1 = getResources().getString(R.string.Friday);
				 boos[4]=true;
				break;
			case 17:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期一 星期五"; 
                }else{
                WkFlag1 = "Mon Fri";
                }
				 boos[0]=true;
				 boos[4]=true;
				break;
			case 18:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期二 星期五"; 
                }else{
                WkFlag1 = "Tue Fri";
                }
				 boos[4]=true;
				 boos[1]=true;
				break;
			case 19:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期一 星期二 星期五"; 
                }else{
                WkFlag1 = "Mon Tue Fri";
                }
				 boos[0]=true;
				 boos[1]=true;
				 boos[4]=true;
				break;
			case 20:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期三 星期五"; 
                }else{
                WkFlag1 = "Wed Fri";
                }
				 boos[2]=true;
				 boos[4]=true;
				break;
			case 22:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期二 星期三 星期五"; 
                }else{
                WkFlag1 = "Wed Tue Fri";
                }
				 boos[1]=true;
				 boos[2]=true;
				 boos[4]=true;
				break;
			case 23:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期一 星期二  星期三 星期五"; 
                }else{
                WkFlag1 = "Mon Tue Wed Fri";
                }
				 boos[0]=true;
				 boos[1]=true;
				 boos[2]=true;
				 boos[4]=true;
				break;
			case 24:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期四 星期五"; 
                }else{
                WkFlag1 = "Thu Fri";
                }
				 boos[3]=true;
				 boos[4]=true;
				break;
			case 28:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期三 星期四 星期五"; 
                }else{
                WkFlag1 = "Wed Thu Fri";
                }
				 boos[2]=true;
				 boos[3]=true;
				 boos[4]=true;
				break;
			case 30:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期二  星期三 星期四 星期五"; 
                }else{
                WkFlag1 = "Thu Wed Tue Fri";
                }
				 boos[4]=true;
				 boos[1]=true;
				 boos[2]=true;
				 boos[3]=true;
				break;
			case 31:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期一 星期二 星期三 星期四 星期五"; 
                }else{
                WkFlag1 =  "Mon Tue Wed Thu Fri";
                }
				 boos[0]=true;
				 boos[1]=true;
				 boos[2]=true;
				 boos[3]=true;
				 boos[4]=true;
				break;
			case 32:
				WkFlag1 = getResources().getString(R.string.Saturday);
				 boos[5]=true;
				break;
			case 33:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期一 星期六"; 
                }else{
                WkFlag1 =  "Mon Sat";
                }
				 boos[0]=true;
				 boos[5]=true;
				break;
			case 34:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期二 星期六"; 
                }else{
                WkFlag1 =  "Tue Sat";
                }
				 boos[5]=true;
				 boos[1]=true;
				break;
			case 35:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期一 星期二 星期六"; 
                }else{
                WkFlag1 =  "Mon Tue Sat";
                }
				 boos[0]=true;
				 boos[1]=true;
				 boos[5]=true;
				break;
			case 36:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期三 星期六"; 
                }else{
                WkFlag1 =  "Wed Sat";
                }
				 boos[2]=true;
				 boos[5]=true;
				break;
			case 38:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期二 星期三 星期六"; 
                }else{
                WkFlag1 =  "Wed Tue Sat";
                }
				 boos[1]=true;
				 boos[2]=true;
				 boos[5]=true;
				break;
			case 39:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期一 星期二 星期三 星期六"; 
                }else{
                WkFlag1 =  "Mon Tue Wed Sat";
                }
				 boos[0]=true;
				 boos[1]=true;
				 boos[2]=true;
				 boos[5]=true;
				break;
			case 40:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期四 星期六"; 
                }else{
                WkFlag1 =  "Thu Sat";
			    }
				 boos[3]=true;
				 boos[5]=true;
				break;
			case 44:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期三 星期四 星期六"; 
                }else{
                WkFlag1 =  "Wed Thu Sat";
                }
				 boos[2]=true;
				 boos[3]=true;
				 boos[5]=true;
				break;
			case 46:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期二 星期三 星期四 星期六"; 
                }else{
                WkFlag1 =  "Thu Wed Tue Sat";
                }
				 boos[5]=true;
				 boos[1]=true;
				 boos[2]=true;
				 boos[3]=true;
				break;
			case 47:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期一 星期二 星期三 星期四 星期六"; 
                }else{
                WkFlag1 =  "Mon Tue Wed Thu Sat";
                }
				 boos[0]=true;
				 boos[1]=true;
				 boos[2]=true;
				 boos[3]=true;
				 boos[5]=true;
				break;
			case 48:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期五 星期六"; 
                }else{
                WkFlag1 =  "Fri Sat";
			    }
				 boos[5]=true;
				 boos[4]=true;
				break;
			case 56:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期四 星期五 星期六"; 
                }else{
                WkFlag1 =  "Thu Fri Sat";
                }
				 boos[3]=true;
				 boos[4]=true;
				 boos[5]=true;
				break;
			case 60:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期三 星期四 星期五 星期六"; 
                }else{
                WkFlag1 =  "Wed Thu Fri Sat";
                }
				 boos[4]=true;
				 boos[5]=true;
				 boos[2]=true;
				 boos[3]=true;
				break;
			case 62:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期二  星期三 星期四 星期五  星期六"; 
                }else{
                WkFlag1 =  "Tue Wed Thu Fri Sat";
                }
				 boos[5]=true;
				 boos[1]=true;
				 boos[2]=true;
				 boos[3]=true;
				 boos[4]=true;
				break;
			case 63:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期一 星期二  星期三 星期四   星期五 星期六"; 
                }else{
                WkFlag1 =  "Mon Tue Wed Thu Fri Sat";
                }
				 boos[0]=true;
				 boos[1]=true;
				 boos[2]=true;
				 boos[3]=true;
				 boos[4]=true;
				 boos[5]=true;
				break;
			case 64:
				WkFlag1 = getResources().getString(R.string.Sunday);
				 boos[6]=true;
				break;
			case 65:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期一 星期天"; 
                }else{
                WkFlag1 =  "Mon Sun";
                }
				 boos[0]=true;
				 boos[6]=true;
				break;
			case 66:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期二 星期天"; 
                }else{
                WkFlag1 =  "Tue Sun";
                }
				 boos[6]=true;
				 boos[1]=true;
				break;
			case 67:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期一 星期二 星期天"; 
                }else{
                WkFlag1 =  "Mon Tue Sun";
                }
				 boos[0]=true;
				 boos[1]=true;
				 boos[6]=true;
				break;
			case 68:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期三 星期天"; 
                }else{
                WkFlag1 =  "Wed Sun";
                }
				 boos[2]=true;
				 boos[6]=true;
				break;
			case 70:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期二 星期三 星期天"; 
                }else{
                WkFlag1 =  "Wed Tue Sun";
                }
				 boos[6]=true;
				 boos[1]=true;
				 boos[2]=true;
				break;
			case 71:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期一 星期二 星期三  星期天"; 
                }else{
                WkFlag1 =  "Mon Tue Wed Sun";
                }
				 boos[0]=true;
				 boos[1]=true;
				 boos[2]=true;
				 boos[6]=true;
				break;
			case 72:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期四 星期天"; 
                }else{
                WkFlag1 =  "Thu Sun";
                }
				 boos[3]=true;
				 boos[6]=true;
				break;
			case 76:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期三 星期四 星期天"; 
                }else{
                WkFlag1 =  "Wed Thu Sun";
                }
				 boos[2]=true;
				 boos[3]=true;
				 boos[6]=true;
				break;
			case 78:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期二 星期三 星期四 星期天"; 
                }else{
                WkFlag1 =  "Thu Wed Tue Sun";
                }
				 boos[6]=true;
				 boos[1]=true;
				 boos[2]=true;
				 boos[3]=true;
				break;
			case 79:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期一 星期二 星期三 星期四  星期天"; 
                }else{
                WkFlag1 =  "Mon Tue Wed Thu Sun";
                }
				 boos[0]=true;
				 boos[1]=true;
				 boos[2]=true;
				 boos[3]=true;
				 boos[6]=true;
				break;
			case 80:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期五 星期天"; 
                }else{
                WkFlag1 =  "Fri Sun";
			    }
				 boos[6]=true;
				 boos[4]=true;
				break;
			case 88:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期四 星期五 星期天"; 
                }else{
                WkFlag1 =  "Thu Fri Sun";
                }
				 boos[3]=true;
				 boos[4]=true;
				 boos[6]=true;
				break;
			case 92:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期三 星期四 星期五 星期天"; 
                }else{
                WkFlag1 =  "Wed Thu Fri Sun";
                }
				 boos[4]=true;
				 boos[6]=true;
				 boos[2]=true;
				 boos[3]=true;
				break;
			case 94:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期二 星期三 星期四 星期五 星期天"; 
                }else{
                WkFlag1 =  "Tue Wed Thu Fri Sun";
                }
				 boos[6]=true;
				 boos[1]=true;
				 boos[2]=true;
				 boos[3]=true;
				 boos[4]=true;
				break;
			case 124:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期三 星期四 星期五 星期六 星期天"; 
                }else{
                WkFlag1 =  "Wed Thu Fri Sat Sun";
                }
				 boos[5]=true;
				 boos[6]=true;
				 boos[2]=true;
				 boos[3]=true;
				 boos[4]=true;
				break;
			case 95:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期一 星期二 星期三 星期四   星期五 星期天"; 
                }else{
                WkFlag1 =  "Mon Tue Wed Thu Fri Sun";
                }
				 boos[6]=true;
				 boos[1]=true;
				 boos[2]=true;
				 boos[3]=true;
				 boos[4]=true;
				 boos[0]=true;
				break;
			case 96:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期六 星期天"; 
                }else{
                WkFlag1 =  "Sat Sun";
                }
				 boos[6]=true;
				 boos[5]=true;
				break;
			case 112:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期五 星期六 星期天"; 
                }else{
                WkFlag1 =  "Fri Sat Sun";
                }
				 boos[4]=true;
				 boos[5]=true;
				 boos[6]=true;
				break;
			case 120:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期四 星期五 星期六 星期天"; 
                }else{
                WkFlag1 =  "Thu Fri Sat Sun";
                }
				 boos[4]=true;
				 boos[5]=true;
				 boos[6]=true;
				 boos[3]=true;
				break;
			case 126:
				if(CrashHandler.init(this).isZh(this)){
				WkFlag1 = "星期二  星期三 星期四 星期五  星期六 星期天"; 
                }else{
                WkFlag1 =  "Tue Wed Thu Fri Sat Sun";
                }
				 boos[6]=true;
				 boos[1]=true;
				 boos[2]=true;
				 boos[3]=true;
				 boos[4]=true;
				 boos[5]=true;
				break;
			case 127:
				WkFlag1 = getResources().getString(R.string.everyday);
				 boos[0]=true;
				 boos[1]=true;
				 boos[2]=true;
				 boos[3]=true;
				 boos[4]=true;
				 boos[5]=true;
				 boos[6]=true;
				break;
			// Handles flags with no case of their own by building the label from arrs. For
			// example, 13 = 1 + 4 + 8 checks boos[0], [2] and [3] and gives "Monday Wednesday
			// Thursday" in English.
			default:
				int bits = intent.getExtras().getInt("WkFlag");
				WkFlag1 = "";
				for (int i = 0; i < 7; i++) {
					if ((bits & (1 << i)) != 0) {
						boos[i]=true;
						WkFlag1 = WkFlag1 + arrs[i] + " ";
					}
				}
				// Removes the trailing space left by the loop.
				WkFlag1 = WkFlag1.trim();
				// No day bits, as with WkFlag 0, means a one-time timer, so PerformOnce is shown.
				if (WkFlag1.length() == 0) {
					WkFlag1 = getResources().getString(R.string.PerformOnce);
				}
				break;
		}
			every.setText(WkFlag1);
			// The pickers and the OK handler read these fields, not the text, for the on time.
			hour1 = intent.getExtras().getInt("Hour1");
			mins1 = intent.getExtras().getInt("Min1");
			// Written without zero padding, so 8 and 5 shows as "8:5".
			on_time.setText(intent.getExtras().getInt("Hour1")+":"+intent.getExtras().getInt("Min1"));
			// Hour2 and Min2 both 0 is taken as no off time. The NotSetting text is what makes the
			// OK handler send an on-only command.
			if(intent.getExtras().getInt("Hour2")== 0 &&intent.getExtras().getInt("Min2")== 0){
			    off_time.setText(getResources().getString(R.string.NotSetting));
			}else{
			   off_time.setText(intent.getExtras().getInt("Hour2")+":"+intent.getExtras().getInt("Min2"));
			}
			// Stored even when the text shows NotSetting, so 0 and 0 stay in the fields.
			hour2 = intent.getExtras().getInt("Hour2");
			mins2 = intent.getExtras().getInt("Min2");
		}catch (Exception e){
		}
		}

	

	/**
	 * Shows the given view as a full-width popup, centered horizontally. menuWindow holds it only
	 * while it is open.
	 */
	private void showPopwindow(View view) {
		menuWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		menuWindow.setFocusable(true);
		// PopupWindow needs a background drawable to close on outside touches and on back on older
		// platform versions.
		menuWindow.setBackgroundDrawable(new BitmapDrawable());
		menuWindow.showAtLocation(view, Gravity.CENTER_HORIZONTAL, 0, 0);
		// Clearing menuWindow on dismiss means the picker buttons only work while a popup opened
		// here is showing.
		menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			public void onDismiss() {
				menuWindow = null;
			}
		});
	}

	/**
	 * Builds a wheel picker for the on time. Its OK stores the selection in hour1/mins1 and
	 * on_time and closes the popup.
	 */
	private View getTimePick() 
	{
		View view = inflater.inflate(R.layout.timepick, null);
		hour = (WheelView) view.findViewById(R.id.hour____period);
		// Hours run from 0 to 23 and minutes from 0 to 59. Cyclic wheels wrap from 23 back to 0.
		hour.setAdapter(new NumericWheelAdapter(0, 23));
		hour.setLabel("时");
		hour.setCyclic(true);
		mins = (WheelView) view.findViewById(R.id.mins____period);
		mins.setAdapter(new NumericWheelAdapter(0, 59));
		mins.setLabel("分");
		mins.setCyclic(true);
		// Both wheels start at the current clock time, not at the stored timer time.
		Calendar c = Calendar.getInstance();
		int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		hour.setCurrentItem(hourOfDay);
		mins.setCurrentItem(minute);
		// Reads the wheels through the shared hour/mins fields, so these are the wheels of
		// whichever picker was built last.
		Button bt = (Button) view.findViewById(R.id.set___ok);
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				str_open = hour.getCurrentItem() + ":"
						+ mins.getCurrentItem();
				Toast.makeText(USBPeriodActivity.this, str_open,
						Toast.LENGTH_LONG).show();
				on_time.setText(str_open);
				hour1 = hour.getCurrentItem();
				mins1 = mins.getCurrentItem();
				// Needs menuWindow to be set, so this view must be shown through showPopwindow
				// first.
				menuWindow.dismiss();
			}
		});

		Button cancel = (Button) view.findViewById(R.id.cancel___off);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				menuWindow.dismiss();

			}
		});

		return view;
	}

	/**
	 * Same wheel picker for the off time. Its OK stores the selection in hour2/mins2 and off_time.
	 */
	private View getTimePick_on() {
		View view = inflater.inflate(R.layout.timepick, null);
		hour = (WheelView) view.findViewById(R.id.hour____period);
		hour.setAdapter(new NumericWheelAdapter(0, 23));
		hour.setLabel("时");
		hour.setCyclic(true);
		mins = (WheelView) view.findViewById(R.id.mins____period);
		mins.setAdapter(new NumericWheelAdapter(0, 59));
		mins.setLabel("分");
		mins.setCyclic(true);
		Calendar c = Calendar.getInstance();
		int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		hour.setCurrentItem(hourOfDay);
		mins.setCurrentItem(minute);
		Button bt = (Button) view.findViewById(R.id.set___ok);
		bt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				str_on = hour.getCurrentItem() + ":"
						+ mins.getCurrentItem();
				Toast.makeText(USBPeriodActivity.this, str_on,
						Toast.LENGTH_LONG).show();

				// Replaces the NotSetting text, so the OK handler then sends an off time as well.
				off_time.setText(str_on);

				hour2 = hour.getCurrentItem();
				mins2 = mins.getCurrentItem();
				menuWindow.dismiss();
			}

		});

		Button cancel = (Button) view.findViewById(R.id.cancel___off);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				menuWindow.dismiss();
			}
		});

		return view;
	}

   /**
    * Opens the weekday checklist with arrs as the items and boos as the current checks. OK goes to
    * PositiveClickListener; cancel leaves wkFlag and boos unchanged.
    */
   public void showMultiChoiceDialog(View view) 
   {
		multiChoiceDialogBuilder = new CustomMultiChoiceDialog.Builder(this);
		final CustomMultiChoiceDialog multiChoiceDialog = multiChoiceDialogBuilder
				.setTitle(getResources().getString(R.string.Choice))
				.setMultiChoiceItems(arrs, boos, null, true).setPositiveButton(
						getResources().getString(R.string.ok), new PositiveClickListener())
				.setNegativeButton(getResources().getString(R.string.cancel), null).create();
		multiChoiceDialog.show();
	}
  
   /**
    * Offers one time, the two preset day groups and a custom choice, in Chinese or English. Each
    * choice sets wkFlag and the label directly, except the custom one.
    */
   private void ActionSheetDialog() 
   {
	   if(CrashHandler.init(context).isZh(context)){
	   final String[] stringItems = {"执行一次","每天","工作日","周末","自定义"};
	   ActionSheetDialog dialog = new ActionSheetDialog(context, stringItems,null);
	   dialog.title("选择重复操作方式").titleTextSize_SP(14.5f).show();
	   dialog.setOnOperItemClickL(new OnOperItemClickL() {
		@Override
		public void onOperItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			switch(position){
			    case 0:
			    	// 128 alone: no day bits, a one-time timer.
			    	wkFlag=128;
			    	every.setText(getResources().getString(R.string.PerformOnce));
			    	break;
			    case 1:
			    	// 255 = 128 + 127, all seven day bits.
			    	wkFlag =255;
			    	every.setText(getResources().getString(R.string.everyday));
			    	break;
			    case 2:
			    	// 159 = 128 + 31, the bits for Monday through Friday.
			    	wkFlag =159;
			    	every.setText(getResources().getString(R.string.Daily));
			    	break;
			    case 3:
			    	// 224 = 128 + 96, the bits for Saturday (32) and Sunday (64).
			    	wkFlag =224;
			    	every.setText(getResources().getString(R.string.Weekdays));
			    	break;
			    case 4:
			    	// wkFlag is replaced only if the weekday dialog is confirmed with OK.
			    	showMultiChoiceDialog(view);
			    	break;
			}
			// The sheet closes after any item; with the custom item, the weekday dialog has
			// already been opened.
			dialog.dismiss();
		}
		});
	   } else {
		    // Same flag values as the Chinese branch above, with English item text.
		    final String[] stringItems = {"Execute one time","Daily","Weekdays","Weekends","Custom Defined"};
			ActionSheetDialog dialog = new ActionSheetDialog(context, stringItems,null);
			dialog.title("Select repeat operation mode").titleTextSize_SP(14.5f).show();
			dialog.setOnOperItemClickL(new OnOperItemClickL() {
				@Override
				public void onOperItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					switch(position){
					    case 0:
					    	wkFlag=128;
					    	every.setText(getResources().getString(R.string.PerformOnce));
					    	break;
					    case 1:
					    	wkFlag =255;
					    	every.setText(getResources().getString(R.string.everyday));
					    	break;
					    case 2:
					    	wkFlag =159;
					    	every.setText(getResources().getString(R.string.Daily));
					    	break;
					    case 3:
					    	wkFlag =224;
					    	every.setText(getResources().getString(R.string.Weekdays));
					    	break;
					    case 4:
					    	showMultiChoiceDialog(view);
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
    public void alert(Context context, String str)
    {
		Toast.makeText(context, str, Toast.LENGTH_LONG).show();
	}

	 /**
	  * Handles OK in the weekday dialog: it rebuilds the flag from the checked items and shows the
	  * chosen days in the repeat row.
	  */
	 class PositiveClickListener implements DialogInterface.OnClickListener 
	 {
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			// Starts with a space, so the label shown starts with one too, for example " Monday
			// Wednesday ".
			String weekDays = " ";
			// Starting again from 128 each time means that the days from a previous confirm are
			// not added twice.
			USBPeriodActivity.Period_Sign = 128	;
			// Keeps the new checks, so the next time the dialog opens it shows them.
			boos = multiChoiceDialogBuilder.getCheckedItems();
			for (int i = 0; i < boos.length; i++) {
				if (boos[i]) 
				{
					weekDays = weekDays + arrs[i] + " ";
					// Set inside the loop, so the label ends up listing all the checked days. When
					// nothing is checked, the code after the loop sets it.
					every.setText(weekDays);
					
				    // adds the weekday bit (1 << i) to the flag
				    if(i==0 ||i==1){
				    	Period_Sign +=(i+1);
				    }else if(i==2){
				    	Period_Sign +=(i+2);
				    }else if(i==3){
				    	Period_Sign +=(i+5);
				    }else if(i==4){
				    	Period_Sign +=(i+12);
				    }else if(i==5){
				    	Period_Sign +=(i+27);
				    }else if(i==6){
				    	Period_Sign +=(i+58);
				   }
				}
			}
			// For example, Tuesday and Sunday checked gives 128 + 2 + 64 = 194.
			wkFlag = Period_Sign ;
			// No day checked leaves 128, shown as PerformOnce. All seven give 255, shown as
			// everyday.
			if(wkFlag==128){
				every.setText(getResources().getString(R.string.PerformOnce));
			}else if(wkFlag==255){
				every.setText(getResources().getString(R.string.everyday));
			}
			
		}
	}
		




	/**
	 * Called by the shared radial picker when a time is confirmed. It fills the on or off fields
	 * according to isonoroff and shows the time without zero padding.
	 */
	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) 
	{
		// True means the on row opened the picker, so hour1/mins1 change. Otherwise hour2/mins2
		// change, and the off time stops showing NotSetting.
		if(isonoroff){
						str_open = hourOfDay + ":"+minute;
						on_time.setText(str_open);
						hour1 = hourOfDay;
						mins1 = minute;
			}else{
						str_on = hourOfDay + ":"+ minute;
						off_time.setText(str_on);
						hour2 = hourOfDay;
						mins2 =minute;
			}
		
	}

	
}
