/*
 * Shows the smart plug's timer entries as a list and keeps that list refreshed from the device. On
 * creation the activity binds the device chosen by SocketControl's MAC, sends one timer query from
 * a background thread and schedules a repeating query. A broadcast receiver decodes each pipe
 * reply as UTF-8 JSON and hands it to Samrt_Timer, which rebuilds the list and adapter and posts a
 * message to mHandler to refresh the ListView. The entry count from the last reply gates the add
 * button, which opens PeriodActivity only while fewer than five entries exist.
 */
package com.garbeno;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calterel.R;
import com.pgyersdk.crash.PgyCrashManager;
import com.garbeno.adapter.Socket_timer_adpter;
import com.garbeno.bean.Device;
import com.garbeno.bean.Sockettimer;
import com.garbeno.http.Constants;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.Json;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.Devicesetmanage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.evtera.CloseActivityClass;

import io.xlink.wifi.sdk.XlinkAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Swipe-back behaviour comes from the base class; initTheme sets it to start from the left edge
 * with no exit animation override.
 */
public class PlugTimerTiming extends SwipeBackActivity{
	protected static final String TAG = "PlugTimerTiming";
	/**
	 * Replaced by every parsed reply. Because it is static, all instances of this activity share
	 * the latest adapter.
	 */
	public  static  Socket_timer_adpter m_adaper;
	/**
	 * Both the initial thread and the repeating task send their queries through this manager, and
	 * the receiver updates its connection state.
	 */
	public Devicesetmanage devicesend;   // 发送数据管理器
	/**
	 * Resolved once in onCreate from the MAC held by SocketControl; every query is addressed to
	 * its XDevice.
	 */
	public Device device;
	private ListView m_listview;
	private ArrayList<Sockettimer> apk_list;
	private ImageButton back;
	private ImageButton add;
	/**
	 * Raw bytes of the last pipe or sync reply, stored after that reply has been parsed.
	 */
	byte[] pipeData;
	/**
	 * Copied from the "plug-power" intent extra at the start of initEvent.
	 */
	private String usborpower;
	/**
	 * Holds the number of entries in the most recent reply.
	 */
	private int myNumber = 0;
	/**
	 * Runs the repeating timer query; onDestroy cancels it and sets it to null.
	 */
	private  Timer timethread = new Timer();
	// 底色背景		
	private RelativeLayout theme_table;
	private RelativeLayout set_layout;
	
	/**
	 * The device must be resolved and passed to XlinkAgent before any query is sent. initView must
	 * run before initEvent because initEvent attaches listeners to the buttons that initView looks
	 * up. Any exception inside the try block is reported to the crash manager and skips the
	 * remaining setup steps, but initTheme still runs afterwards.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_timing);
		CloseActivityClass.activityList.add(this);	
		devicesend = new Devicesetmanage();
		device = DeviceManage.getInstance().getDevice(SocketControl.getmMac());
		// Xlink sdk初始化设备
		XlinkAgent.getInstance().initDevice(device.getXDevice());
		 try {			 		  
		            initView();
	        		initEvent(); 
			    	Thread mThread = new Thread(new SendTimerThread());
			    	mThread.start();
	        		// First run after 1000 ms, then every 1000*1000 = 1,000,000 ms, about 16.7
	        		// minutes. Together with the thread above, two queries go out near start-up
	        		// and later ones are far apart.
	        		timethread.schedule(task, 1000, 1000*1000);  
		 }catch(Exception ex) {
			    PgyCrashManager.reportCaughtException(PlugTimerTiming.this, ex);
	      }
		 initTheme();
	}
	/**
	 * 底色背景设置
	 */
	private void initTheme() {
		theme_table=(RelativeLayout)findViewById(R.id.theme_table);
		set_layout=(RelativeLayout)findViewById(R.id.set_layout);
		// The same theme colour is used for the header, the settings layout and the status bar
		// tint.
		ThemeUtils.Theme mCurrentTheme = ThemeUtils.getCurrentTheme(PlugTimerTiming.this);
		theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(mCurrentTheme)));
		set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(mCurrentTheme)));
		//安卓4.4以上系统状态栏透明
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager mTintManager = new SystemBarTintManager(this);
		mTintManager.setStatusBarTintEnabled(true);
		mTintManager.setStatusBarTintResource(ThemeUtils.changeTheme(mCurrentTheme));// 通知栏所需颜色
		
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}
	
	/**
	 * Cancelling the Timer stops further queries from its background thread. unregisterReceiver
	 * throws IllegalArgumentException when the receiver was never registered, which happens if
	 * initEvent failed before registering it.
	 */
	@Override
	protected void onDestroy() {
		if (timethread != null) {
			timethread.cancel();
			timethread = null;
		}
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalArgumentException e) {
			// 广播未注册
		}
		super.onDestroy();
	}

	/**
	 * Only the translucent-status bit is set or cleared; the other window flags are written back
	 * unchanged.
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
	 * Sends the first timer query off the main thread so the network send does not block onCreate.
	 */
	class SendTimerThread implements Runnable{
		public void run() {
			Log.d("线程","发送获取方式");
		
			devicesend.sendData(Json.SmartPlug_Get_Timer(Json.mgetSN(), "999").getBytes(), null, device.getXDevice());
		
		}	 
	}
	
	 /**
	  * Runs on the Timer's own thread. An uncaught exception would end that thread and cancel all
	  * later runs, so every failure is swallowed to keep the schedule alive.
	  */
	 TimerTask task = new TimerTask() {  
           
	        public void run() {  
	        	try {
	        	Log.i(TAG,"发送数据");
	            devicesend.sendData( Json.SmartPlug_Get_Timer(Json.mgetSN(), "9999").getBytes(), null, device.getXDevice());
	            Log.i(TAG,"发送数据222");
			} catch (Exception e) {
			
			}
		 }  
      };
/**
 * 解析broadcast，获取设备返回数据	
 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered without a Handler, so this runs on the main thread; Samrt_Timer can
			// therefore touch the ListView directly. Both pipe actions are handled alike: decode,
			// parse, log and keep the raw bytes. A reply that fails before its timer array is read
			// is only printed, and the list on screen stays as it was.
			String msg = "";
			int status;
			String action = intent.getAction();
			String mac = intent.getStringExtra("device-mac");		
			byte[] sync ;
			if (action.equals(Constants.BROADCAST_RECVPIPE)) {									
				msg = XlinkUtils.getHexBinString(intent
						.getByteArrayExtra("data"));
				sync = intent.getByteArrayExtra("data");
				try {
					String res2 = new String(sync, "UTF-8");
					Log.i(TAG, "收到SYNC数据："+res2);
					Log.i(TAG, "进入samrt_time");
					try {
						Samrt_Timer(res2);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Log.i(TAG, "收到数据："+msg);
				pipeData = intent.getByteArrayExtra("data");
			}  else if(action.equals(Constants.BROADCAST_RECVPIPE_SYNC))
			{
				sync = intent.getByteArrayExtra("data");
				
			    try {
					String res1 = new String(sync, "UTF-8");
					
					    try {
							Samrt_Timer(res1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
				} catch (UnsupportedEncodingException e) {
				
					e.printStackTrace();
				}				
				Log.i(TAG, "收到SYNC数据："+XlinkUtils.getHexBinString(intent
						.getByteArrayExtra("data")));
				pipeData = intent.getByteArrayExtra("data");
		     
		   } else if (action.equals(Constants.BROADCAST_DEVICE_CHANGED)) {
				// -1 means reconnecting and is only logged, -3 marks the device connected and -2
				// marks it disconnected, each with a short tip. Any other value is ignored.
				status = intent.getIntExtra("status", -1);
				if (status == -1) {
					// ignore
					Log.i(TAG, "正在重连设备...");
				}else if (status == -3) {
					devicesend.setDeviceStatus(true);
					Log.i(TAG, "连接设备成功");
					XlinkUtils.shortTips("连接设备成功");
				} else if (status == -2) {
					devicesend.setDeviceStatus(false);
					XlinkUtils.shortTips("连接设备失败");
					Log.i(TAG, "连接设备失败");
				}
			} else if (action.equals(Constants.BROADCAST_DEVICE_SYNC)) {
				
			} else if (action.equals(Constants.BROADCAST_EXIT)) {
				PlugTimerTiming.this.finish();
			}
		}
	};


	/**
	 * Expects {"PL":{"2.1.1.2.2":[...]}}, where each entry holds enable, timerId and a timerCmd
	 * with type, timerFlag and timer1/timer2 objects made of hour, min and PL.onoff. Only "week"
	 * and "single" types with timerFlag 1 or 2 produce rows. A missing key throws JSONException
	 * out to the receiver and leaves the later entries unread.
	 */
	public void Samrt_Timer(String res1) throws JSONException {
		Log.i("Samrt_Timer", "1");
		Log.i("Samrt_Timer", res1);
			Log.i(TAG, "解析开始");
			JSONObject jsonObj = new JSONObject(res1);
			Log.i(TAG, "解析1");
			JSONObject object = jsonObj.getJSONObject("PL");
			Log.i(TAG, "解析2");
			JSONArray DateArray = object.getJSONArray("2.1.1.2.2");

	        // A fresh list and adapter are built for every reply, so rows from an earlier reply
	        // are dropped, not appended to.
	        apk_list = new ArrayList<Sockettimer>();
	        m_adaper = new Socket_timer_adpter(PlugTimerTiming.this, apk_list);
	        m_listview.setAdapter(m_adaper);
			Log.i(TAG, "解析成功");
			int iSize = DateArray.length();
			Log.i("Samrt_Timer", "3");
			myNumber = 0;
			// After the loop myNumber equals the array length, and entries that made no row are
			// counted too. For example, three entries where one is a flag-2 timer whose timer1
			// onoff is 0 give two rows but myNumber 3.
			for(int i=0;i<iSize;i++){
				myNumber = i + 1;
				JSONObject jsonObj2 = DateArray.getJSONObject(i);
				boolean enable = jsonObj2.getBoolean("enable");
				int timerId = jsonObj2.getInt("timerId");
				JSONObject jsonObj3 = jsonObj2.getJSONObject("timerCmd");
				String type = jsonObj3.getString("type");  //定时类型
				int timerFlag = jsonObj3.getInt("timerFlag");   //定时数量
				if(type.equals("week")){
					Sockettimer socket_timer = new Sockettimer();
					socket_timer.setTimerFlag(timerFlag);    //定时数量
		    		// wkFlag is read only for "week" entries and is stored unchanged on the row.
		    		int wkFlag = jsonObj3.getInt("wkFlag");
		    		// A single switch point: onoff 1 is labelled RunningTime and onoff 0 OffTime.
		    		// Any other onoff value adds no row. The length and off fields are set to a
		    		// blank so the adapter shows nothing there.
		    		if(timerFlag == 1){
		    			JSONObject jsonObj_jsonObj1= jsonObj3.getJSONObject("timer1");
			    		int hour1 = jsonObj_jsonObj1.getInt("hour");
			    		int min1 = jsonObj_jsonObj1.getInt("min");
			    		JSONObject PLobj = jsonObj_jsonObj1.getJSONObject("PL");
			    		int onoff = PLobj.getInt("onoff");
			    		if(onoff == 1)	
						{
			    			try{
								socket_timer.setOpen_time(getResources().getString(R.string.RunningTime));
								socket_timer.setEnable(enable);
								socket_timer.setTimerId(timerId);
								// Hours and minutes are joined without padding, so hour 7 and min
								// 5 become "7:5".
								socket_timer.setTimer_on(hour1+":"+min1);
								socket_timer.setHour1(hour1);	
								socket_timer.setMin1(min1);
								socket_timer.setWkFlag(wkFlag);
								socket_timer.setTimer_leng(" ");
								socket_timer.setTimer_off(" ");
								socket_timer.setOnoff(onoff);
								Log.i("1", "开启时段");
								apk_list.add(socket_timer);		
								}catch (Exception e) {
								}
						}
			    		else if(onoff==0)
			    		{
			    			try{
			    				socket_timer.setOpen_time(getResources().getString(R.string.OffTime));
								socket_timer.setEnable(enable);
								socket_timer.setTimerId(timerId);
								socket_timer.setTimer_on(hour1+":"+min1);
								socket_timer.setHour1(hour1);	
								socket_timer.setMin1(min1);
								socket_timer.setWkFlag(wkFlag);
								socket_timer.setTimer_leng(" ");
								socket_timer.setTimer_off(" ");
								socket_timer.setOnoff(onoff);
								Log.i("0", "关闭时段");
								apk_list.add(socket_timer);		
								}catch (Exception e) {
								}
			    			
			    		}
		    			Log.i("时间", "+1");
		    		}
		    		
		    		else if(timerFlag ==2){
		    			JSONObject jsonObj_jsonObj1= jsonObj3.getJSONObject("timer1");
			    		int hour1 = jsonObj_jsonObj1.getInt("hour");
			    		int min1 = jsonObj_jsonObj1.getInt("min");
			    		socket_timer.setHour1(hour1);	
						socket_timer.setMin1(min1);
			    		JSONObject PLobj = jsonObj_jsonObj1.getJSONObject("PL");
			    		int onoff1 = PLobj.getInt("onoff");
			    		if(onoff1 == 1)
			    		{
			    			JSONObject jsonObj_jsonObj2= jsonObj3.getJSONObject("timer2");
			    			int hour2 = jsonObj_jsonObj2.getInt("hour");
			    			int min2 = jsonObj_jsonObj2.getInt("min");
			    			socket_timer.setHour2(hour2);	
							socket_timer.setMin2(min2);
							JSONObject PLobj_1 = jsonObj_jsonObj2.getJSONObject("PL");
				    		int onoff2 = PLobj_1.getInt("onoff");
				    		socket_timer.setEnable(enable);
							socket_timer. setTimerId(timerId);
							socket_timer.setTimer_on(hour1+":"+min1);
							socket_timer.setTimer_leng("-");
							socket_timer.setTimer_off(hour2+":"+min2);
							socket_timer.setWkFlag(wkFlag);
							socket_timer.setOpen_time(getResources().getString(R.string.RunningPeriod));
							Log.i("0", "开启时段");
							apk_list.add(socket_timer);
							Log.i("时间", "+1");
			    		}
			    	
		    			
		    		}
		    		System.out.println("数据"+apk_list.size());
					
		    	}
	    		else if(type.equals("single")){
					Sockettimer socket_timer = new Sockettimer();
					socket_timer.setTimerFlag(timerFlag);
					if(timerFlag == 1){
						JSONObject jsonObj_jsonObj= jsonObj3.getJSONObject("timer1");
						int hour = jsonObj_jsonObj.getInt("hour");
						int min = jsonObj_jsonObj.getInt("min");
						JSONObject PLobj = jsonObj_jsonObj.getJSONObject("PL");
						int onoff = PLobj.getInt("onoff");
						// A failure in a setter or in the resource lookup drops only this row;
						// parsing goes on with the next entry.
						try{
						if(onoff == 1)				
						{
							socket_timer.setOpen_time(getResources().getString(R.string.RunningPeriod));
							socket_timer.setEnable(enable);
							socket_timer. setTimerId(timerId);
							socket_timer.setTimer_on(hour+":"+min);
						    socket_timer.setHour1(hour);
						    socket_timer.setMin1(min);
							socket_timer.setTimer_leng("");
							apk_list.add(socket_timer);			
						}
						else if(onoff == 0)				
						{
							socket_timer.setOpen_time(getResources().getString(R.string.OffPeriod));
							socket_timer.setEnable(enable);
							socket_timer. setTimerId(timerId);
							socket_timer.setTimer_on(hour+":"+min);
						    socket_timer.setHour1(hour);
						    socket_timer.setMin1(min);
							socket_timer.setTimer_leng("");
							apk_list.add(socket_timer);			
						}
						}catch(Exception ex){

						}
					}
					
					else if(timerFlag==2){
						JSONObject jsonObj_jsonObj1= jsonObj3.getJSONObject("timer1");
			    		int hour1 = jsonObj_jsonObj1.getInt("hour");
			    		int min1 = jsonObj_jsonObj1.getInt("min");
			    		socket_timer.setHour1(hour1);	
							socket_timer.setMin1(min1);
			    		JSONObject PLobj = jsonObj_jsonObj1.getJSONObject("PL");
			    		int onoff1 = PLobj.getInt("onoff");
			    		if(onoff1 == 1)
			    		{
			    			JSONObject jsonObj_jsonObj2= jsonObj3.getJSONObject("timer2");
			    			int hour2 = jsonObj_jsonObj2.getInt("hour");
			    			int min2 = jsonObj_jsonObj2.getInt("min");
			    			socket_timer.setHour2(hour2);
							socket_timer.setMin2(min2);
							JSONObject PLobj_1 = jsonObj_jsonObj2.getJSONObject("PL");
				    		int onoff2 = PLobj_1.getInt("onoff");
							socket_timer.setEnable(enable);
							socket_timer. setTimerId(timerId);
							socket_timer.setTimer_on(hour1+":"+min1);
							socket_timer.setTimer_leng("-");
							socket_timer.setTimer_off(hour2+":"+min2);
							socket_timer.setOpen_time(getResources().getString(R.string.RunningTime));
							apk_list.add(socket_timer);	
			    		}
			    		
					}
					
	    	}
				
			}
			
			// The handler belongs to the main looper, so the list refresh runs after this receiver
			// call returns, once every row has been added.
			Message message = new Message();
            message.what = 1;   //定时器信息
            mHandler.sendMessage(message);
            Log.i("时间", "线程");
      }
	/**
	 * Created during activity construction on the main thread, so it is bound to the main looper.
	 * Only what == 1 is acted on; it notifies the adapter and sets it again.
	 */
	public Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case  1:
	    		m_adaper.notifyDataSetChanged();
	    		m_listview.setAdapter(m_adaper);

				break;				
			}
		super.handleMessage(msg);	
    }
	    
	 };
	
	/**
	 * getIntent().getExtras() must not be null. Otherwise the first line throws before the
	 * receiver is registered, and onCreate's catch then skips the rest of the setup.
	 */
	private void initEvent() {
		setUsborpower(getIntent().getExtras().getString("plug-power"));	 	 
    	IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_DEVICE_CHANGED);
		
		myIntentFilter.addAction(Constants.BROADCAST_DEVICE_SYNC);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		// 注册广播		
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		// On press the image is swapped, and on release the activity finishes. The listener
		// returns false, so the button's own touch handling still runs.
		back.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					back.setImageResource(R.drawable.top_back);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){					
		        	finish();
					back.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});
		
		add.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					add.setImageResource(R.drawable.um_icon_add_nor);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){		
					add.setImageResource(R.drawable.um_icon_add_press);
					// The limit uses the entry count from the last parsed reply. Before any reply
					// arrives myNumber is 0, so the add screen always opens.
					if (myNumber< 5)					//定时块数量
					{
						Intent intent = new Intent(PlugTimerTiming.this,PeriodActivity.class);				
					    startActivity(intent);
					}
					else 
					{
						showToast(getResources().getString(R.string.SupportMax));
					}
					
				}
				return false;
			}
		});
		
		
	}
	
	/**
	 * Uses the short toast duration with this activity as the context.
	 */
	private void showToast(String text) {
		Toast.makeText(PlugTimerTiming.this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Gives the ListView an empty adapter before any reply arrives; Samrt_Timer later replaces
	 * both the list and the adapter.
	 */
	private void initView() {
		back = (ImageButton)findViewById(R.id.timer_back);
		add = (ImageButton)findViewById(R.id.imgbtn_add);
		m_listview = (ListView)findViewById(R.id.List_socket_control);   //整个框
	    apk_list = new ArrayList<Sockettimer>();
        m_adaper = new Socket_timer_adpter(PlugTimerTiming.this, apk_list);
        m_listview.setAdapter(m_adaper);
	}
		/**
		 * The back key finishes the activity and is consumed; every other key goes to the default
		 * handling.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK: 
				finish();
				return true;
	     }
				return super.onKeyDown(keyCode, event);
			}

	/**
	 * Returns the "plug-power" extra; it is null until initEvent has run.
	 */
	public String getUsborpower() {
		return usborpower;
	}

	public void setUsborpower(String usborpower) {
		this.usborpower = usborpower;
	}

	
}
