/*
 * Shows the switch timers returned by EquipmentControlActivity.isequactivity.getTimer() as a list,
 * and lets the user add, edit, enable, disable or delete them. The adapter turns each timer's
 * week-day bits and hours into a row. Tapping a row or the add button opens AddTimeActivity, and
 * its result comes back to onActivityResult, which builds TDO packets. Each change goes out twice:
 * one packet built with the status extra over the equipment activity's connection, and one built
 * with 1 through MyApp.sendCMD. The list redraws every 30 seconds while the screen is resumed, and
 * on each "ChangeTimer" broadcast.
 */
package com.beltera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterel.R;
import com.jiongbull.jlog.JLog;
import com.brirevel.network.TDO;
import com.garbeno.PeriodActivity;
import com.garbeno.bean.Sockettimer;
import com.garbeno.util.CrashHandler;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Time;
import com.garbeno.view.dialog.DialogTips;
import com.garbeno.view.togglebutton.ToggleButton;
import com.evtera.CloseActivityClass;
import com.evtera.MyApp;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * The receiver and the refresh Timer follow this activity's lifecycle. The receiver is registered
 * in onCreate and unregistered in onDestroy. The Timer starts in onResume and is cancelled in
 * onPause, onStop and onDestroy.
 */
public class TimeSwitchActivity extends SwipeBackActivity implements View.OnLongClickListener
{
	private int myNumber = 0;
	/**
	 * Set just before the receiver is registered. onDestroy unregisters only when it is true,
	 * because unregistering a receiver that was never registered throws.
	 */
	private boolean isbroadcastrceiver = false;
	private ImageButton back;
	private ImageButton add;
	private ListView m_listview;
	private AlarmTimeAdapter m_adaper;
	/**
	 * Created anew in each onResume. It is cancelled and nulled when the screen pauses, stops or
	 * is destroyed, so no ticks post while the screen is hidden.
	 */
	private Timer timethread;
	/**
	 * Read from the "device-mac" extra. Together with mac and status, it is passed into every TDO
	 * packet this screen builds.
	 */
	private String macs;
	private String mac;
	/**
	 * Read from the "status" extra, and 0 when absent. It is passed to the builders for the
	 * packets written to the direct connection, while the MyApp copies pass 1 in its place.
	 */
	private int status;
	private RelativeLayout theme_table;
	private RelativeLayout set_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_timing);
		CloseActivityClass.activityList.add(this);
		// initView must run before initEvent, because initEvent attaches listeners to back and
		// add, which initView looks up.
		initView();
		initEvent();
		initTheme();
		// Only "ChangeTimer" is registered, so the receiver below fires only for that action.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("ChangeTimer");
		isbroadcastrceiver = true;
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		if(timethread != null)
		{
			// Nulling after cancel lets onStop and onDestroy see there is nothing left to cancel.
			timethread.cancel();
			timethread = null;
		}
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		if(timethread != null)
		{
			timethread.cancel();
			timethread = null;
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The first tick comes after 1000 ms and then every 30000 ms. The TimerTask runs on the
		// Timer's own background thread, so it only posts message 1. The list update then runs in
		// handler on the thread the handler was created on.
		timethread = new Timer();
		timethread.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}, 1000, 30000);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(timethread != null)
		{
			timethread.cancel();
			timethread = null;
		}
		if(isbroadcastrceiver)
		{
			// The receiver object is a field, so the same instance registered in onCreate is
			// removed here.
			unregisterReceiver(mBroadcastReceiver);
		}
	}
	
	private void initTheme()
	{
		theme_table = (RelativeLayout)findViewById(R.id.theme_table);
		set_layout = (RelativeLayout)findViewById(R.id.set_layout);
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		// ThemeUtils.changeTheme yields a colour resource ID for the current theme. Both header
		// areas get the same colour, which getView also uses for each row's toggle.
		theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		// FLAG_TRANSLUCENT_STATUS exists only from API level 19, so older versions keep an opaque
		// status bar.
		if(android.os.Build.VERSION.SDK_INT >= 19)
		{
			setTranslucentStatus(true);
		}
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
		
	}
	
	private void setTranslucentStatus(boolean on)
	{
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Turning on ORs the flag's bit into the window flags; turning off clears just that bit
		// with AND-NOT and leaves the other flags. Nothing changes until the attributes are set
		// back on the window.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if(on)
		{
			winParams.flags |= bits;
		}
		else
		{
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
	// 接收消息刷新定时列表
	final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Only what == 1, which the refresh Timer posts, triggers an update; any other code
			// goes straight to the default handling.
			switch(msg.what)
			{
				case 1:
					update();
					break;
			}
			super.handleMessage(msg);
		}
		
		void update()
		{
			// The list returned by getTimer() is not stored here. The adapter keeps the list it
			// was given in initView and is only told to redraw from it.
			EquipmentControlActivity.isequactivity.getTimer();
			m_adaper.notifyDataSetChanged();
		}
	};
	
	// 广播，接收闹钟变化
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Does the same refresh as handler.update, but for a broadcast rather than a timer
			// tick.
			if(intent.getAction().equals("ChangeTimer"))
			{
				EquipmentControlActivity.isequactivity.getTimer();
				m_adaper.notifyDataSetChanged();
			}
			
		}
	};
	
	private void initEvent()
	{
		
		// Each button swaps its image on press and acts on release. Returning false leaves the
		// touch unconsumed, so the views' normal touch handling still runs.
		back.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						back.setImageResource(R.drawable.top_back);
					}
					else if(event.getAction() == MotionEvent.ACTION_UP)
					{
						// finish() only schedules the close, so the image reset on the next line
						// still runs.
						finish();
						back.setImageResource(R.drawable.top_back1);
					}
					return false;
				}
			});
		add.setOnTouchListener(new View.OnTouchListener()
			{
				
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						add.setImageResource(R.drawable.um_icon_add_nor);
					}
					else if(event.getAction() == MotionEvent.ACTION_UP)
					{
						add.setImageResource(R.drawable.um_icon_add_press);
						// A new timer is requested only on release, so pressing and then sliding
						// off without an ACTION_UP adds nothing.
						addNewAlarm();
					}
					return false;
				}
			});
	}
	
	private void initView()
	{
		back = (ImageButton)findViewById(R.id.timer_back);
		add = (ImageButton)findViewById(R.id.imgbtn_add);
		m_listview = (ListView)findViewById(R.id.List_socket_control);
		// The empty catch hides any failure and skips the rest of the block. If adapter setup
		// fails, m_adaper stays null and the extras are not read. If the intent has no extras, b
		// is null, and macs, mac and status stay null and 0.
		try
		{
			
			m_adaper = new AlarmTimeAdapter(this, EquipmentControlActivity.isequactivity.getTimer());
			m_listview.setAdapter(m_adaper);
			Bundle b = this.getIntent().getExtras();
			macs = b.getString("device-mac");
			mac = b.getString("mac");
			status = b.getInt("status");
		}
		catch(Exception e)
		{
		}
	}
	
	private void addNewAlarm()
	{
		// Starts AddTimeActivity with request code 0, and the intent carries no extras. The new
		// timer's fields come back through onActivityResult.
		Intent intent = new Intent(this, AddTimeActivity.class);
		Bundle b = new Bundle();
		b.putInt("idnumber", -1);
		startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only result code 1 sends anything, and requestCode is not checked. New timers and edited
		// rows, both started with 0, therefore take the same path, while a cancelled edit sends
		// nothing.
		if(resultCode == 1)
		{
			TDO builder = new TDO();
			// These packets are built with the status passed in by the caller, those below with 1.
			byte[] timerDataSet = builder.SetPhoneTimeToSwitch(status, macs, mac);
			byte[] timerDatawrite = builder.WriteQuerySwitchData(status, macs, mac);
			// The returned hours go into the packets unchanged, without the time-zone shift
			// getView applies for display.
			int timehour1 = data.getIntExtra("hour1", 0);
			int timehour2 = data.getIntExtra("hour2", 0);
			// 128 is subtracted from the "wkFlag" extra before building: a returned 133 goes out
			// as 5, and a missing extra (default -1) as -129. Other missing extras fall back to -1
			// for idnumber and the minutes, 0 for the hours and use, and false for ison and isoff.
			byte[] timerData = builder.SetTimingControlData(this, data.getIntExtra("idnumber", -1), data.getIntExtra("wkFlag", -1) - 128, data.getBooleanExtra("ison", false), timehour1, data.getIntExtra("min1", -1), data.getBooleanExtra("isoff", false), timehour2, data.getIntExtra("min2", -1), data.getStringExtra("label"), data.getIntExtra("use", 0), status, macs);
			byte[] timerDataSetone = builder.SetPhoneTimeToSwitch(1, macs, mac);
			byte[] timerDataone = builder.SetTimingControlData(this, data.getIntExtra("idnumber", -1), data.getIntExtra("wkFlag", -1) - 128, data.getBooleanExtra("ison", false), timehour1, data.getIntExtra("min1", -1), data.getBooleanExtra("isoff", false), timehour2, data.getIntExtra("min2", -1), data.getStringExtra("label"), data.getIntExtra("use", 0), 1, macs);
			byte[] timerDatawriteone = builder.WriteQuerySwitchData(1, macs, mac);
			// The three packets go out over two paths: the 1 variants through MyApp.sendCMD and
			// the status variants over the equipment activity's direct connection. The order is:
			// set the device clock, then the timer data, then the query.
			MyApp.getApp().sendCMD(timerDataSetone);
			MyApp.getApp().sendCMD(timerDataone);
			MyApp.getApp().sendCMD(timerDatawriteone);
			// These writes dereference EquipmentControlActivity.isequactivity.connect, so that
			// static instance and its connection must be non-null whenever a result arrives.
			EquipmentControlActivity.isequactivity.connect.write(timerDataSet);
			EquipmentControlActivity.isequactivity.connect.write(timerData);
			EquipmentControlActivity.isequactivity.connect.write(timerDatawrite);
		}
		
	}
	
	/**
	 * Adapter over the Sockettimer list passed in. It keeps that reference, reads rows from it by
	 * position, and removes deleted entries from it directly.
	 */
	class AlarmTimeAdapter extends BaseAdapter
	{
		
		private LayoutInflater inflater;
		private Context mContext;
		private List<Sockettimer> Socket_timer;
		/**
		 * WkFlag1 and Flag are fields shared by every getView call. Each call overwrites them
		 * before use, so they carry nothing from one row to the next.
		 */
		private String WkFlag1;
		private int Flag;
		/**
		 * Bit 7, value 128. getView subtracts 128 from the stored flag before matching, which
		 * removes this bit when it is set. A stored flag without it becomes negative.
		 */
		private static final int Period_Sign = 1 << 7;
		/**
		 * The seven day bits run from 1 for Monday up to 64 for Sunday, and the cases below match
		 * ORs of them.
		 */
		private static final int Monday = 1 << 0;
		private static final int Tuesday = 1 << 1;
		private static final int Wednesday = 1 << 2;
		private static final int Thursday = 1 << 3;
		private static final int Friday = 1 << 4;
		private static final int Saturday = 1 << 5;
		private static final int Sunday = 1 << 6;
		/**
		 * 127, with all seven day bits set.
		 */
		private static final int Everyday = 0x7f;
		
		public AlarmTimeAdapter(Context context, List<Sockettimer> timer)
		{
			Socket_timer = timer;
			mContext = context;
			inflater = LayoutInflater.from(mContext);
			
		}
		
		@Override
		public int getCount()
		{
			
			return Socket_timer.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			
			return Socket_timer.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			
			// The row ID is just the position, so it changes when an earlier row is deleted.
			return position;
		}
		
		/**
		 * Caches a row's views in the row's tag, so a recycled row skips the findViewById lookups.
		 */
		public class ViewHolder
		{
			TextView open_time;
			TextView today;
			TextView timer_on;
			TextView timer_off;
			TextView timer_leng;
			ToggleButton toggleButton;
		}
		
		@Override
		public View getView(final int index, View viewcon, ViewGroup arg2)
		{
			// A non-null viewcon was inflated here earlier and already carries a ViewHolder in its
			// tag. Otherwise a new row is inflated against the parent without being attached to
			// it.
			View view = viewcon;
			ViewHolder holder;
			final Sockettimer socket_timer = Socket_timer.get(index);
			if(view == null)
			{
				view = inflater.inflate(R.layout.socket_item, arg2, false);
				holder = new ViewHolder();
				holder.open_time = (TextView)view.findViewById(R.id.open_time_new);
				holder.today = (TextView)view.findViewById(R.id.today_new);
				holder.timer_on = (TextView)view.findViewById(R.id.timer_on);
				holder.timer_off = (TextView)view.findViewById(R.id.timer_off);
				holder.timer_leng = (TextView)view.findViewById(R.id.timer_leng);
				holder.toggleButton = (ToggleButton)view.findViewById(R.id.ToggleButton_sw);
				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)view.getTag();
			}
			// Example: a stored flag of 133 gives 5, which is Monday | Wednesday, and shows "Mon
			// Wed". A stored 255 gives 127 and matches Everyday.
			Flag = socket_timer.getWkFlag() - 128;
			// Single days and Everyday take their text from string resources. Multi-day cases use
			// the Chinese text when CrashHandler's isZh returns true, and the English
			// abbreviations otherwise.
			switch(Flag)
			{
				case Monday:
					
					WkFlag1 = mContext.getString(R.string.Monday);
					
					break;
				case Tuesday:
					WkFlag1 = mContext.getString(R.string.Tuesday);
					break;
				case Wednesday:
					WkFlag1 = mContext.getString(R.string.Wednesday);
					break;
				case Thursday:
					WkFlag1 = mContext.getString(R.string.Thursday);
					break;
				case Friday:
					WkFlag1 = mContext.getString(R.string.Friday);
					break;
				case Saturday:
					WkFlag1 = mContext.getString(R.string.Saturday);
					break;
				case Sunday:
					WkFlag1 = mContext.getString(R.string.Sunday);
					break;
				case Monday | Tuesday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期一 " + "星期二";
					}
					else
					{
						WkFlag1 = "Mon Tue";
					}
					break;
				case Monday | Wednesday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期一 " + "星期三";
					}
					else
					{
						WkFlag1 = "Mon Wed";
					}
					break;
				case Monday | Thursday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期一 " + "星期四";
					}
					else
					{
						WkFlag1 = "Mon Thu";
					}
					break;
				case Monday | Friday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期一 " + "星期五";
					}
					else
					{
						WkFlag1 = "Mon Fri";
					}
					break;
				case Monday | Saturday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期一 " + "星期六";
					}
					else
					{
						WkFlag1 = "Mon Sat";
					}
					break;
				case Monday | Sunday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期一 " + "星期天";
					}
					else
					{
						WkFlag1 = "Mon Sun";
					}
					break;
				
				case Tuesday | Wednesday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期二 " + "星期三";
					}
					else
					{
						WkFlag1 = "Tue Wed";
					}
					break;
				case Tuesday | Thursday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期二 " + "星期四";
					}
					else
					{
						WkFlag1 = "Tue Thu";
					}
					break;
				case Tuesday | Friday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期二 " + "星期五";
					}
					else
					{
						WkFlag1 = "Tue Fri";
					}
					break;
				case Tuesday | Saturday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期二 " + "星期六";
					}
					else
					{
						WkFlag1 = "Tue Sat";
					}
					break;
				case Tuesday | Sunday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期二 " + "星期天";
					}
					else
					{
						WkFlag1 = "Tue Sun";
					}
					break;
				
				case Wednesday | Thursday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期三 " + "星期四";
					}
					else
					{
						WkFlag1 = "Wed Thu";
					}
					break;
				case Wednesday | Friday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期三 " + "星期五";
					}
					else
					{
						WkFlag1 = "Wed Fri";
					}
					break;
				case Wednesday | Saturday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期三 " + "星期六";
					}
					else
					{
						WkFlag1 = "Wed Sat";
					}
					break;
				case Wednesday | Sunday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期三 " + "星期天";
					}
					else
					{
						WkFlag1 = "Wed Sun";
					}
					break;
				case Thursday | Friday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期四 " + "星期五";
					}
					else
					{
						WkFlag1 = "Thu Fri";
					}
					break;
				case Thursday | Saturday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期四 " + "星期六";
					}
					else
					{
						WkFlag1 = "Thu Sat";
					}
					break;
				case Thursday | Sunday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期四 " + "星期天";
					}
					else
					{
						WkFlag1 = "Thu Sun";
					}
					break;
				case Friday | Saturday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期五 " + "星期六";
					}
					else
					{
						WkFlag1 = "Fri Sat";
					}
					break;
				case Friday | Sunday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期五 " + "星期天";
					}
					else
					{
						WkFlag1 = "Fri Sun";
					}
					break;
				case Saturday | Sunday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期六 " + "星期天";
					}
					else
					{
						WkFlag1 = "Sat Sun";
					}
					break;
				
				case Monday | Tuesday | Wednesday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期一 " + "星期二 " + "星期三";
					}
					else
					{
						WkFlag1 = "Mon Tue Wed";
					}
					break;
				case Monday | Tuesday | Thursday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期一 " + "星期二 " + "星期四";
					}
					else
					{
						WkFlag1 = "Mon Tue Thu";
					}
					break;
				case Monday | Tuesday | Friday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期一 " + "星期二 " + "星期五";
					}
					else
					{
						WkFlag1 = "Mon Tue Fri";
					}
					break;
				case Monday | Tuesday | Saturday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期一 " + "星期二 " + "星期六";
					}
					else
					{
						WkFlag1 = "Mon Tue Sat";
					}
					break;
				case Monday | Tuesday | Sunday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期一 " + "星期二 " + "星期天";
					}
					else
					{
						WkFlag1 = "Mon Tue Sun";
					}
					break;
				
				case Tuesday | Wednesday | Thursday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期二 " + "星期三 " + "星期四";
					}
					else
					{
						WkFlag1 = "Wed Tue Thu";
					}
					break;
				case Tuesday | Wednesday | Friday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期二 " + "星期三 " + "星期五";
					}
					else
					{
						WkFlag1 = "Wed Tue Fri";
					}
					break;
				case Tuesday | Wednesday | Saturday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期二 " + "星期三 " + "星期六";
					}
					else
					{
						WkFlag1 = "Wed Tue Sat";
					}
					break;
				case Tuesday | Wednesday | Sunday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期二 " + "星期三 " + "星期天";
					}
					else
					{
						WkFlag1 = "Wed Tue Sun";
					}
					break;
				case Wednesday | Thursday | Friday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期三 " + "星期四 " + "星期五";
					}
					else
					{
						WkFlag1 = "Wed Thu Fri";
					}
					break;
				case Wednesday | Thursday | Saturday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期三 " + "星期四 " + "星期六";
					}
					else
					{
						WkFlag1 = "Wed Thu Sat";
					}
					break;
				case Wednesday | Thursday | Sunday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期三 " + "星期四" + " 星期天";
					}
					else
					{
						WkFlag1 = "Wed Thu Sun";
					}
					break;
				case Thursday | Friday | Saturday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期四 " + "星期五 " + "星期六";
					}
					else
					{
						WkFlag1 = "Thu Fri Sat";
					}
					break;
				case Thursday | Friday | Sunday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期四 " + "星期五 " + "星期天";
					}
					else
					{
						WkFlag1 = "Thu Fri Sun";
					}
					break;
				case Friday | Saturday | Sunday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期五 " + "星期六 " + "星期天";
					}
					else
					{
						WkFlag1 = "Fri Sat Sun";
					}
					break;
				
				case Monday | Tuesday | Wednesday | Thursday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期一 " + "星期二 " + "星期三 " + "星期四";
					}
					else
					{
						WkFlag1 = "Mon Tue Wed Thu";
					}
					break;
				case Monday | Tuesday | Wednesday | Friday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期一 " + "星期二  " + "星期三 " + "星期五";
					}
					else
					{
						WkFlag1 = "Mon Tue Wed Fri";
					}
					break;
				case Monday | Tuesday | Wednesday | Saturday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期一 " + "星期二 " + "星期三 " + "星期六";
					}
					else
					{
						WkFlag1 = "Mon Tue Wed Sat";
					}
					break;
				
				case Monday | Tuesday | Wednesday | Sunday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期一 " + "星期二 " + "星期三  " + "星期天";
					}
					else
					{
						WkFlag1 = "Mon Tue Wed Sun";
					}
					break;
				
				case Tuesday | Wednesday | Thursday | Friday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期二  " + "星期三 " + "星期四 " + "星期五";
					}
					else
					{
						WkFlag1 = "Thu Wed Tue Fri";
					}
					break;
				
				case Tuesday | Wednesday | Thursday | Saturday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期二 " + "星期三 " + "星期四 " + "星期六";
					}
					else
					{
						WkFlag1 = "Thu Wed Tue Sat";
					}
					break;
				case Tuesday | Wednesday | Thursday | Sunday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期二 " + "星期三 " + "星期四 " + "星期天";
					}
					else
					{
						WkFlag1 = "Thu Wed Tue Sun";
					}
					break;
				case Wednesday | Thursday | Friday | Saturday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期三 " + "星期四 " + "星期五 " + "星期六";
					}
					else
					{
						WkFlag1 = "Wed Thu Fri Sat";
					}
					break;
				case Wednesday | Thursday | Friday | Sunday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期三 " + "星期四 " + "星期五 " + "星期天";
					}
					else
					{
						WkFlag1 = "Wed Thu Fri Sun";
					}
					break;
				
				case Thursday | Friday | Saturday | Sunday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期四 " + "星期五 " + "星期六 " + "星期天";
					}
					else
					{
						WkFlag1 = "Thu Fri Sat Sun";
					}
					break;
				
				case Monday | Tuesday | Wednesday | Thursday | Friday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期一 " + "星期二 " + "星期三 " + "星期四 " + "星期五";
					}
					else
					{
						WkFlag1 = "Mon Tue Wed Thu Fri";
					}
					break;
				
				case Monday | Tuesday | Wednesday | Thursday | Saturday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期一 " + "星期二 " + "星期三 " + "星期四 " + "星期六";
					}
					else
					{
						WkFlag1 = "Mon Tue Wed Thu Sat";
					}
					break;
				case Monday | Tuesday | Wednesday | Thursday | Sunday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期一 " + "星期二 " + "星期三 " + "星期四  " + "星期天";
					}
					else
					{
						WkFlag1 = "Mon Tue Wed Thu Sun";
					}
					break;
				
				case Tuesday | Wednesday | Thursday | Friday | Saturday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期二  " + "星期三 " + "星期四 " + "星期五  " + "星期六";
					}
					else
					{
						WkFlag1 = "Tue Wed Thu Fri Sat";
					}
					break;
				case Tuesday | Wednesday | Thursday | Friday | Sunday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期二 " + "星期三 " + "星期四 " + "星期五 " + "星期天";
					}
					else
					{
						WkFlag1 = "Tue Wed Thu Fri Sun";
					}
					break;
				case Wednesday | Thursday | Friday | Saturday | Sunday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期三 " + "星期四 " + "星期五 " + "星期六 " + "星期天";
					}
					else
					{
						WkFlag1 = "Wed Thu Fri Sat Sun";
					}
					break;
				
				case Monday | Tuesday | Wednesday | Thursday | Friday | Saturday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期一 " + "星期二  " + "星期三 " + "星期四   " + "星期五 " + "星期六";
					}
					else
					{
						WkFlag1 = "Mon Tue Wed Thu Fri Sat";
					}
					break;
				case Monday | Tuesday | Wednesday | Thursday | Friday | Sunday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期一 " + "星期二 " + "星期三 " + "星期四   " + "星期五 " + "星期天";
					}
					else
					{
						WkFlag1 = "Mon Tue Wed Thu Fri Sun";
					}
					break;
				case Tuesday | Wednesday | Thursday | Friday | Saturday | Sunday:
					if(CrashHandler.init(mContext).isZh(mContext))
					{
						WkFlag1 = "星期二  " + "星期三 " + "星期四 " + "星期五  " + "星期六 " + "星期天";
					}
					else
					{
						WkFlag1 = "Tue Wed Thu Fri Sat Sun";
					}
					break;
				
				case Everyday:
					WkFlag1 = mContext.getString(R.string.everyday);
					break;
				// Any value without a case shows the PerformOnce string. That includes 0, every
				// negative result, and any day combination not listed above.
				default:
					WkFlag1 = mContext.getString(R.string.PerformOnce);
			}
			// Errors anywhere in this block are swallowed. A failing step leaves the row's
			// remaining views as they were, which for a recycled row means the previous row's
			// values.
			try
			{
				// open_time is cleared here and timer_leng hidden below on every bind, so recycled
				// rows never show old text in them.
				holder.open_time.setText("");
				holder.today.setText(WkFlag1);
				int timehour1, timehour2;
				// When Time.timeZone() returns "+0200", stored hours are shown plus 18; for
				// "+0100" plus 17; otherwise unchanged. Example at "+0200": 10 gives 28, above 24,
				// so 4 is shown; 6 gives exactly 24, which stays 24. The below-zero branch
				// triggers only for a stored hour under -18.
				if(Time.timeZone().equals("+0200"))
				{
					JLog.i("socket_timer.getHour1()" + socket_timer.getHour1() + "socket_timer.getHour2()" + socket_timer.getHour2());
					timehour1 = socket_timer.getHour1() + 18;
					if(timehour1 > 24)
					{
						timehour1 = timehour1 - 24;
					}
					else if(timehour1 < 0)
					{
						timehour1 = 24 + timehour1;
					}
					timehour2 = socket_timer.getHour2() + 18;
					if(timehour2 > 24)
					{
						timehour2 = timehour2 - 24;
					}
					else if(timehour2 < 0)
					{
						timehour2 = 24 + timehour2;
					}
					
				}
				else if(Time.timeZone().equals("+0100"))
				{
					JLog.i("socket_timer.getHour1()" + socket_timer.getHour1() + "socket_timer.getHour2()" + socket_timer.getHour2());
					timehour1 = socket_timer.getHour1() + 17;
					if(timehour1 > 24)
					{
						timehour1 = timehour1 - 24;
					}
					else if(timehour1 < 0)
					{
						timehour1 = 24 + timehour1;
					}
					timehour2 = socket_timer.getHour2() + 17;
					if(timehour2 > 24)
					{
						timehour2 = timehour2 - 24;
					}
					else if(timehour2 < 0)
					{
						timehour2 = 24 + timehour2;
					}
				}
				else
				{
					timehour1 = socket_timer.getHour1();
					timehour2 = socket_timer.getHour2();
				}
				// Minutes are appended as plain ints, so 8 hours and 5 minutes shows as "8:5". The
				// trailing spaces separate the on text from the off text.
				holder.timer_on.setText(view.getResources().getString(R.string.Sockt_open) + "  " + timehour1 + ":" + socket_timer.getMin1() + "     ");
				holder.timer_off.setText(view.getResources().getString(R.string.Sockt_closed) + "  " + timehour2 + ":" + socket_timer.getMin2());
				// The on and off texts are always filled in, but each is visible only when the
				// timer's ison or isoff flag is true.
				if(socket_timer.ison() == true)
				{
					holder.timer_on.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.timer_on.setVisibility(View.GONE);
				}
				if(socket_timer.isoff() == true)
				{
					holder.timer_off.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.timer_off.setVisibility(View.GONE);
				}
				holder.timer_leng.setVisibility(View.GONE);
				ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(mContext);
				holder.toggleButton.setOnColor(mContext.getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
				// An onoff of 0 shows the toggle off, and any other value shows it on.
				if(socket_timer.getOnoff() == 0)
				{
					holder.toggleButton.setToggleOff();
				}
				else
				{
					holder.toggleButton.setToggleOn();
				}
			}
			catch(Exception e)
			{
				
			}
			// Listeners are set again on every bind, replacing those left from a row's previous
			// position, because each handler captures this call's index and socket_timer.
			if(Socket_timer.get(index) != null)
			{
				view.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// The intent is made for PeriodActivity, but setClass below sends it
							// to AddTimeActivity. The extras carry the stored hours without the
							// display shift, and the week flag with 128 subtracted. The result
							// returns to the activity's onActivityResult.
							final Intent intent = new Intent(v.getContext(), PeriodActivity.class);
							intent.putExtra("idnumber", socket_timer.getTimerId());
							intent.putExtra("hour1", socket_timer.getHour1());
							intent.putExtra("hour2", socket_timer.getHour2());
							intent.putExtra("min1", socket_timer.getMin1());
							intent.putExtra("min2", socket_timer.getMin2());
							intent.putExtra("wkFlag", socket_timer.getWkFlag() - 128);
							intent.putExtra("ison", socket_timer.ison());
							intent.putExtra("isoff", socket_timer.isoff());
							intent.putExtra("use", socket_timer.getOnoff());
							intent.setClass(v.getContext(), AddTimeActivity.class);
							TimeSwitchActivity.this.startActivityForResult(intent, 0);
						}
					});
				view.setOnLongClickListener(new View.OnLongClickListener()
					{
						
						@Override
						public boolean onLongClick(View v)
						{
							// The dialog title is the 1-based row number, so index 2 shows "3".
							// Returning true consumes the long press, so the row's click listener
							// does not fire as well.
							DialogTips dialog = new DialogTips(mContext, "" + (index + 1), mContext.getString(R.string.Deletetime), mContext.getString(R.string.ok), true, true);
							dialog.SetOnSuccessListener(new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialogInterface, int i)
									{
										// On confirm, the entry is removed from the local list by
										// the index captured at bind time. The alert is then
										// removed by the timer ID converted to a string, and the
										// two delete packets are sent. notifyDataSetChanged
										// finally redraws the shorter list.
										Socket_timer.remove(index);
										EquipmentControlActivity.removeAlert(socket_timer.getTimerId() + "");
										TDO builder = new TDO();
										byte[] tDelTimer = builder.DeleteTimingControlData(socket_timer.getTimerId(), status, macs, mac);
										byte[] tDelTimerone = builder.DeleteTimingControlData(socket_timer.getTimerId(), 1, macs, mac);
										
										MyApp.getApp().sendCMD(tDelTimerone);
										EquipmentControlActivity.isequactivity.connect.write(tDelTimer);
										notifyDataSetChanged();
									}
								});
							dialog.show();
							return true;
						}
					});
				holder.toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged()
					{
						
						@Override
						public void onToggle(boolean on)
						{
							// Toggling updates the local object first, then sends the same pair of
							// packets as delete: the status variant on the direct connection and
							// the 1 variant through MyApp. As for a new timer, the week flag goes
							// out without its 128 bit.
							TDO builder = new TDO();
							byte[] tSetTimerMSG;
							byte[] tSetTimerMSGone;
							// The use argument is 1 when switching on and 0 when switching off,
							// matching the value stored with setOnoff. The label is sent empty.
							if(on)
							{
								socket_timer.setOnoff(1);
								tSetTimerMSG = builder.SetTimingControlData(TimeSwitchActivity.this, socket_timer.getTimerId(), socket_timer.getWkFlag() - 128, socket_timer.ison(), socket_timer.getHour1(), socket_timer.getMin1(), socket_timer.isoff(), socket_timer.getHour2(), socket_timer.getMin2(), "", 1, status,
										macs);
								tSetTimerMSGone = builder.SetTimingControlData(TimeSwitchActivity.this, socket_timer.getTimerId(), socket_timer.getWkFlag() - 128, socket_timer.ison(), socket_timer.getHour1(), socket_timer.getMin1(), socket_timer.isoff(), socket_timer.getHour2(), socket_timer.getMin2(), "", 1, 1, macs);
								MyApp.getApp().sendCMD(tSetTimerMSGone);
								EquipmentControlActivity.isequactivity.connect.write(tSetTimerMSG);
							}
							else
							{
								socket_timer.setOnoff(0);
								tSetTimerMSG = builder.SetTimingControlData(TimeSwitchActivity.this, socket_timer.getTimerId(), socket_timer.getWkFlag() - 128, socket_timer.ison(), socket_timer.getHour1(), socket_timer.getMin1(), socket_timer.isoff(), socket_timer.getHour2(), socket_timer.getMin2(), "", 0, status,
										macs);
								tSetTimerMSGone = builder.SetTimingControlData(TimeSwitchActivity.this, socket_timer.getTimerId(), socket_timer.getWkFlag() - 128, socket_timer.ison(), socket_timer.getHour1(), socket_timer.getMin1(), socket_timer.isoff(), socket_timer.getHour2(), socket_timer.getMin2(), "", 0, 1, macs);
								MyApp.getApp().sendCMD(tSetTimerMSGone);
								EquipmentControlActivity.isequactivity.connect.write(tSetTimerMSG);
							}
							// Redraws every row, so this toggle is rebound from the updated onoff
							// value.
							notifyDataSetChanged();
						}
					});
			}
			return view;
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes the screen directly; other keys go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// finish() here closes the screen without going through super.onKeyDown, so the
			// activity's default back handling does not run.
			finish();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onLongClick(View v)
	{
		// Returns true, consuming the long press on any view this listener is attached to.
		return true;
	}
}
