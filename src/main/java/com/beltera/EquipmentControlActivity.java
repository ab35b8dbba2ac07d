/*
 * Drives one smart plug's control screen by exchanging binary frames with it over a local TCP
 * socket on port 9957 and, in parallel, through the app-level connection held by MyApp. Frames
 * from either path are posted to a main-thread Handler: 0x123 carries raw local frames and 0x456
 * carries app-service frames wrapped in a Bundle. The handler decodes the on/off bit and power
 * readings, toggles the on/off buttons and text, and mirrors state into the shared Device and the
 * device database. While resumed, a two-second timer keeps querying state and pushing the phone
 * time. Timer schedules received from the device are merged into the static timerMap and announced
 * with a broadcast.
 */
package com.beltera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterel.R;
import com.jiongbull.jlog.JLog;
import com.brirevel.network.Alarms;
import com.brirevel.network.DeviceList;
import com.brirevel.network.RemoteUser;
import com.brirevel.network.TCPSocketCallbackLocal;
import com.brirevel.network.TCPSocketConnectLocal;
import com.brirevel.network.TDO;
import com.brirevel.network.TimeList;
import com.brirevel.network.ToastMaster;
import com.brirevel.network.WIFIAdmin;
import com.brirevel.tftp.TFtpServer;
import com.brirevel.util.BufferAnalysis;
import com.brirevel.util.CrashApplication;
import com.garbeno.bean.Device;
import com.garbeno.bean.Sockettimer;
import com.garbeno.manage.DeviceManage;
import com.garbeno.util.Utils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.evtera.CloseActivityClass;
import com.evtera.MyApp;

import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class EquipmentControlActivity extends SwipeBackActivity implements TCPSocketCallbackLocal, android.view.View.OnClickListener{
	/**
	 * Holds the remainder of a frame after a fixed-size record is cut off its front in
	 * receive_buffer.
	 */
	private byte[] buffercopy;// 还需处理的数据缓冲区
	private Handler handler;
	private LinearLayout add_delay,add_period,openoroff,openElectricity;
	private int id,status;
	private boolean isopen ;
	private Context context;
	TCPSocketConnectLocal connect;
	private String status2;
	private Timer timethread;
	private String IP;
	private String mac = "";
	/**
	 * Neither read nor written anywhere in this class.
	 */
	int defaultauthority = 65534;
	private URL url;
	private TFtpServer tftp;
	/**
	 * Static and keyed by the timer id as a decimal string; it is replaced with an empty map each
	 * time initView runs, so every new control screen starts with no cached timers.
	 */
	public static ConcurrentHashMap<String, Sockettimer> timerMap;
	/**
	 * Shared output list of getTimer; it is cleared and refilled on every call, so callers holding
	 * it see it change.
	 */
	public static ArrayList<Sockettimer> listAlert = new ArrayList<Sockettimer>();
	/**
	 * Gates both the handler and the polling timer. It is false after onStop, onDestroy or a key
	 * press, so late frames are then dropped without touching the views.
	 */
	private boolean isactivity = true;
	private CustomProgressDialog progressDialog = null;
	private TextView text_socket;
	private ImageButton btn_on,btn_off,back;
	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static EquipmentControlActivity isequactivity;
	private ImageButton more;
	private TextView showpvn,hd_title;
	/**
	 * Static Device looked up by MAC in initView; its switch flag is kept in step with the on/off
	 * state the screen shows.
	 */
	public static Device device;
	private Cursor mCursor,Dev_mCursor;
	private TDO tdo;
	private String macs,service_ip;
	private boolean ledflag = true;
	private Thread ledthread;
	private WIFIAdmin wifiAdmin;
	/**
	 * The dialog is shown before any connection exists and is dismissed only when a frame arrives
	 * through tcp_receive or ServiceCallback.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_metering_plugin);
		CloseActivityClass.activityList.add(this);
		context = this;
		isequactivity=this;
		startProgressDialog(getResources().getString(R.string.connecting_network));
		initView();
		initEvent();
		initTheme();
		// All view updates happen here on the main thread, because socket callbacks arrive on
		// other threads. It is assigned after initView has already built the first connection.
		handler = new Handler() {
			@SuppressLint("ResourceAsColor")
			public void handleMessage(Message paramAnonymousMessage) {
				// Messages that arrive after the screen stopped are ignored entirely.
				if (isactivity) {	
					if (paramAnonymousMessage.what == 8) {
						
					}
					if (paramAnonymousMessage.what ==0x123) {
						byte[] arrayOfByte4 = new byte[4];
						byte[] arrayOfByte5 = new byte[8];
						byte[] arrayOfByte = (byte[])paramAnonymousMessage.obj;
						String host_cmd = "";
						//需要断开的状态
						if(host_cmd.equals("-17-40-1-1")){
							connect.disconnect();	
							finish();
						}
						if(host_cmd.equals("-25-40-1-1")){
							connect.disconnect();	
							finish();
						}
						// A 60-byte frame with byte 2 equal to 0x01 is a switch-state report. Bit
						// 0 of byte 56 is the on flag: (b | 1) == b holds only when that bit is
						// set. For example, 0x03 gives on and 0x02 gives off.
						if(arrayOfByte.length == 60){							
							if(arrayOfByte[2] == 0x01 && ((arrayOfByte[56]) | (1)) == arrayOfByte[56]){
								isopen = true;
								btn_off.setVisibility(View.GONE);
								btn_on.setVisibility(View.VISIBLE);
								text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_opened));
								device.setSwitch_(true);
								// The local DeviceList named device shadows the static Device
								// field inside this block. Its status is saved as 1 through
								// Alarms.setDevice22, and the cursor is closed after use.
								Cursor ddcursor = Alarms.getDevicesaaCursor(getContentResolver(), macs);		
								DeviceList device = new DeviceList(ddcursor, 1, 1);
								device.status = 1;
								Alarms.setDevice22(EquipmentControlActivity.this, device);
								ddcursor.close();
							}
							if ((arrayOfByte[2] == 0x01) && (((arrayOfByte[56]) | (1)) != arrayOfByte[56])) {
								isopen = false;
								btn_off.setVisibility(View.VISIBLE);
								btn_on.setVisibility(View.GONE);
								text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_closed));
								device.setSwitch_(false);
							}							
						}
						// Byte 2 equal to 0x02 marks the device status 1 in the database, closes
						// the local socket and leaves the screen.
						if(arrayOfByte.length > 2 && arrayOfByte[2] == 0x02){
							Cursor ddcursor = Alarms.getDevicesaaCursor(getContentResolver(), macs);		
							DeviceList device = new DeviceList(ddcursor, 1, 1);
							device.status = 1;
							Alarms.setDevice22(EquipmentControlActivity.this, device);							
							ddcursor.close();
							connect.disconnect();		
							finish();
						}
						// Accepts only a 956-byte frame with type byte 0x03 and the fixed byte
						// pattern at offsets 12 to 15; any other 956-byte frame is ignored here.
						if((arrayOfByte.length == 956) && (arrayOfByte[2] == 0x03) && (arrayOfByte[12] == 0x5c && arrayOfByte[13] == 0x6c)
								&& (arrayOfByte[14] == 0x5c && arrayOfByte[15] == 0x6c)){
							// Bytes 952 to 955 hold the power reading, decoded little-endian by
							// TDO.little_bytesToInt.
							for (int k=0;k<4;k++){
								arrayOfByte4[k] = arrayOfByte[k+952];
							}
							// Bytes 944 to 951 hold the accumulated energy counter, decoded into a
							// long by TDO.byteToLong.
							for (int k=0;k<8;k++){
								arrayOfByte5[k] = arrayOfByte[k+944];
							}
							int rt = TDO.little_bytesToInt(arrayOfByte4);
							long yongdian = TDO.byteToLong(arrayOfByte5);
							DecimalFormat dfformat1 = new DecimalFormat("0000.000"); 
							DecimalFormat dfformat2 = new DecimalFormat("0000.000"); 
							// The power reading is divided by 1000 and shown with the W label; for
							// example, 12345 becomes "0012.345". The energy counter is divided by
							// 3,600,000 and then by 1000 for the KWh label, so 7,200,000,000
							// becomes "0002.000".
							String power = dfformat1.format((float)rt/1000);
							String energy = dfformat2.format((float)yongdian/3600000/1000);
							SpannableString  spannableString = new SpannableString(power);
							SpannableString  spannableString2 = new SpannableString(energy);
							spannableString.setSpan(new AbsoluteSizeSpan(50), power.length()-1, power.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannableString2.setSpan(new AbsoluteSizeSpan(50), energy.length()-3, energy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							// When the on bit is clear, zeros are shown instead of the decoded
							// readings.
							if (((arrayOfByte[56]) | (1)) != arrayOfByte[56]) {
								isopen = false;
								btn_off.setVisibility(View.VISIBLE);
								btn_on.setVisibility(View.GONE);
								text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_closed));
								showpvn.setText(getResources().getString(R.string.power)+"  0000.000"+"  W"+"\n"+getResources().getString(R.string.Total)+":"+"  0000.000"+"  "+getResources().getString(R.string.KWh));
								device.setSwitch_(false);
							}else if (((arrayOfByte[56]) | (1)) == arrayOfByte[56]) {
								isopen = true;
								btn_off.setVisibility(View.GONE);
								btn_on.setVisibility(View.VISIBLE);
								text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_opened));
								showpvn.setText(getResources().getString(R.string.power)+"  "+power+"  W"+"\n"+getResources().getString(R.string.Total)+":"+"  "+energy+"  "+getResources().getString(R.string.KWh));
								device.setSwitch_(true);
							}
						}					
					}
					// Frames from the app-level service; the raw bytes sit in the Bundle under
					// "buffer", and the command code comes from BufferAnalysis.Cmdjudgment.
					if (paramAnonymousMessage.what == 0x456) {
						Bundle sdbuffer = (Bundle) paramAnonymousMessage.obj;
						int cmd = BufferAnalysis.Cmdjudgment(sdbuffer.getByteArray("buffer"));		
						JLog.i("cmd是:"+cmd+"长度"+sdbuffer.getByteArray("buffer").length);
						// A 44-byte frame is passed to the offline handler whatever its command
						// code, and it may also match one of the branches below.
						if(sdbuffer.getByteArray("buffer").length == 44){
							BufferAnalysis.Equipment_offline(sdbuffer.getByteArray("buffer"),EquipmentControlActivity.this);// offline
						}
						if(cmd == 0x09){// operarion
							BufferAnalysis.Remote_equipment(sdbuffer.getByteArray("buffer"),EquipmentControlActivity.this);//operation
						}else if(cmd == 0x07){// device_remote_lock
							BufferAnalysis.Device_remote_lock(sdbuffer.getByteArray("buffer"),EquipmentControlActivity.this);// device_remote_lock
						}
						else if(cmd == 0x03){
							// For the state query, BufferAnalysis returns a Bundle with "rt" as
							// the power Integer, "tp" as the energy Long and "seton" as the on
							// flag. These are scaled exactly as in the local 956-byte path.
							Bundle swbuffer = BufferAnalysis.Remote_state_query(sdbuffer.getByteArray("buffer"),EquipmentControlActivity.this);						
							Integer rt = (Integer) swbuffer.get("rt");
							Long tp =(Long) swbuffer.get("tp");
							JLog.i("rt:"+rt+"tp:"+tp);
							DecimalFormat dfformat1 = new DecimalFormat("0000.000"); 
							DecimalFormat dfformat2 = new DecimalFormat("0000.000"); 
							String power = dfformat1.format((float)rt/1000);
							String energy = dfformat2.format((float)tp/3600000/1000);
							SpannableString  spannableString = new SpannableString(power);
							SpannableString  spannableString2 = new SpannableString(energy);
							spannableString.setSpan(new AbsoluteSizeSpan(50), power.length()-1, power.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannableString2.setSpan(new AbsoluteSizeSpan(50), energy.length()-3, energy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							if ((Boolean) swbuffer.get("seton")){
								isopen = true;
								btn_off.setVisibility(View.GONE);
								btn_on.setVisibility(View.VISIBLE);
								text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_opened));
								showpvn.setText(getResources().getString(R.string.power)+"  "+power+"  W"+"\n"+getResources().getString(R.string.Total)+":"+"  "+energy+"  "+getResources().getString(R.string.KWh));
								device.setSwitch_(true);
							}else {
								isopen = false;
								btn_off.setVisibility(View.VISIBLE);
								btn_on.setVisibility(View.GONE);
								text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_closed));
								device.setSwitch_(false);
								showpvn.setText(getResources().getString(R.string.power)+"  0000.000"+"  W"+"\n"+getResources().getString(R.string.Total)+":"+"  0000.000"+"  "+getResources().getString(R.string.KWh));
							}
						}						
					}
				}
			}
		};
	}
	//设置侧滑效果
	private void initTheme() {
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep an opaque status
		// bar.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		// Lets the swipe-back gesture start from the left edge only.
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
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
	
	//远程开关
	private void sendonoff (int opk) {
		new TDO();
		byte[] result = tdo.SetGPIOData(opk,status,macs,mac);
		connect.write(result);	
		byte[] result2 = tdo.SetGPIOData(opk,1,macs,mac);
		MyApp.getApp().sendCMD(result2);	
	}
		
	private void initEvent() {	
		// Every touch listener here returns false, so the event still continues to other handlers;
		// the drawable swaps give the pressed look.
		back.setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					back.setImageResource(R.drawable.back_p);
				}else if (event.getAction() == MotionEvent.ACTION_UP) {
					// On release, the screen closes, the local socket is closed if present, and a
					// slide-right exit animation is applied.
					finish();
					if(connect!=null){
						connect.disconnect();	
					}
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);//左侧退场
					back.setImageResource(R.drawable.back);						
				}
				return false;
			}
		});
		
		more.setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					more.setImageResource(R.drawable.more_p);
				}else if (event.getAction() == MotionEvent.ACTION_UP) {
					more.setImageResource(R.drawable.more);						
				}
				return false;
			}
		});
		
		// btn_on is the visible button while the plug is on, so tapping it sends 0 to switch the
		// plug off. isopen is updated before any reply arrives, while the buttons change only when
		// a state frame comes back.
		btn_on.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {	
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn_on.setImageResource(R.drawable.e_poweron_press);
				}else if (event.getAction() == MotionEvent.ACTION_UP) {
					isopen = false;
					sendonoff(0);
					startProgressDialog(getResources().getString(R.string.sending));
					device.setSwitch_(isopen);
					btn_on.setImageResource(R.drawable.e_poweron);						
				}
				return false;
			}
		});
		
		// btn_off is visible while the plug is off; tapping it sends 1 to switch the plug on.
		btn_off.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn_off.setImageResource(R.drawable.e_poweroff);
				}else if (event.getAction() == MotionEvent.ACTION_UP) {
					isopen = true;
					sendonoff(1);
					device.setSwitch_(isopen);
					startProgressDialog(getResources().getString(R.string.sending));
					btn_off.setImageResource(R.drawable.e_poweroff_press);		
				}
				return false;
			}
		});
		// All four rows route to onClick; add_delay has no case there, so it falls to the default
		// branch.
		add_delay.setOnClickListener(this);	
		add_period.setOnClickListener(this);
		openoroff.setOnClickListener(this);
		openElectricity.setOnClickListener(this);
	}

	private void initView() {
		tdo = new TDO();
		wifiAdmin = new WIFIAdmin(this);
		// The phone's own MAC is read once here and sent in every command as the sender address.
		wifiAdmin.Init2();
		mac = wifiAdmin.GetMacAddress();
		back = (ImageButton) findViewById(R.id.img_back_about);
		more = (ImageButton) findViewById(R.id.zigbee_ok);
		btn_on = (ImageButton) findViewById(R.id.img_btn_conteol_on);
		btn_off = (ImageButton) findViewById(R.id.img_btn_conteol_off);
		add_delay = (LinearLayout)findViewById(R.id.add_delay);
		add_period = (LinearLayout)findViewById(R.id.add_period);
		openoroff = (LinearLayout)findViewById(R.id.open_plug);
		openElectricity = (LinearLayout)findViewById(R.id.open_Electricity);

		text_socket = (TextView)findViewById(R.id.text_socket);
		showpvn = (TextView)findViewById(R.id.showpvn);
		hd_title = (TextView)findViewById(R.id.hd_title); 

		// Launch extras give the initial switch state, name, device IP, MAC and status. Status 2
		// is folded into 1, so later code sees only 0 or 1.
		Bundle localBundle = getIntent().getExtras();
		if (localBundle != null){	
			isopen = localBundle.getBoolean("device-switch");
			String name = localBundle.getString("device-name");
			IP = localBundle.getString("ips");	
			id = localBundle.getInt("ids");
			macs = Utils.getMac(localBundle.getString("device-mac"));
			status = localBundle.getInt("status");
			status2 = localBundle.getString("status2");
			JLog.i("status------------"+status);
			if (status == 2) {
				status = 1;
			}
			hd_title.setText(name);	
			// The MAC is passed through Utils.getMac twice, once when macs is set and again for
			// the DeviceManage lookup.
			device = DeviceManage.getInstance().getDevice(Utils.getMac(macs));			
		}						
		mCursor = Alarms.getAlarmsaaCursor(getContentResolver(), macs);	
		connect = new TCPSocketConnectLocal(EquipmentControlActivity.this, handler, EquipmentControlActivity.this);
		if (status == 0) {
			JLog.i("this.IP:" + IP);
		}
		// Port 9957 is the device's local control port; the connection runs on its own thread, and
		// writes go through connect.write.
		connect.setAddress(IP, 9957);
		new Thread(connect).start();
		
		// Only status 0 sends a state query over the local socket at start-up.
		if (status == 0) {
			byte[] result = tdo.WriteQuerySwitchData(status,macs,mac);		
			connect.write(result);				
		}
		
		// Shows the state passed in the launch extras until the first real state frame arrives.
		if (isopen) {
			btn_off.setVisibility(View.GONE);
			btn_on.setVisibility(View.VISIBLE);
			text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_opened));
		}else {
			btn_off.setVisibility(View.VISIBLE);
			btn_on.setVisibility(View.GONE);
			text_socket.setText(getResources().getString(R.string.Smart_socket_has_been_closed));
		}			
		timerMap = new ConcurrentHashMap<String, Sockettimer>();
	}
	
	 /**
	  * The message is set only when the dialog is created. A second call while a dialog exists
	  * shows it again with its first message, until stopProgressDialog clears the reference.
	  */
	 private void startProgressDialog(String msg){
		 if (progressDialog == null) {
			 progressDialog = CustomProgressDialog.createDialog(this);
			 progressDialog.setMessage(msg);
		 }			 
		 progressDialog.show();
	 }

	 private void stopProgressDialog(){
		if (progressDialog != null) {
			 progressDialog.dismiss();
			 progressDialog = null;
		}			 
	 }
	/**
	 * Stops the handler and the timer through isactivity and closes the local socket, so no
	 * callbacks touch the torn-down views.
	 */
	@Override
	 public void onDestroy(){
		 super.onDestroy();
		 ToastMaster.cancelToast();
		 mCursor.deactivate();
		 isactivity = false;
		 if(connect!=null){
	   	    connect.disconnect();
		 }
		 if (timethread != null){
				timethread.cancel();
				timethread = null;
			}
		 
	 }
	 @Override
	 public void onPause() {
		super.onPause();
	}
	 /**
	  * The timer is cancelled here and rebuilt in onResume, so only one polling timer exists per
	  * visible period.
	  */
	 @Override
		public void onStop() {
			super.onStop();
			 isactivity = false;
			if (timethread != null){
				timethread.cancel();
				timethread = null;
			}
		}
	 
		/**
		 * Registers this screen with MyApp as the receiver of service frames and as the current
		 * activity before polling starts.
		 */
		@Override
		public void onResume() {
			super.onResume();
			isactivity = true;
			ledflag = true;
			MyApp.getApp().setTcpSeviceCallback(new ServiceCallback());
			MyApp.getApp().setActivity(this);
			if(connect!=null){
				// After 200 ms, and then every 2000 ms, the timer sends a switch-state query and
				// the phone time over both paths. It reads the connect field on each run, so it
				// uses whichever connection replaced the old one below.
				timethread = new Timer();
				timethread.schedule(new TimerTask() {			
					public void run(){				
						if (isactivity) {											
							TDO tdo = new TDO();
							byte[] result = tdo.WriteQuerySwitchData(status,macs,mac);
							connect.write(result);							
							byte[] result2 = tdo.WriteQuerySwitchData(1,macs,mac);
							MyApp.getApp().sendCMD(result2);
							byte[] result3 = tdo.SetPhoneTimeToSwitch(status,macs,mac);
							connect.write(result3);
							byte[] result4 = tdo.SetPhoneTimeToSwitch(1,macs,mac);
							MyApp.getApp().sendCMD(result4);	
						}
					}
				}, 200, 2 * 1000);
				
				// For status 0, the old socket is closed and a new one is opened, which now
				// carries the assigned handler. For other statuses, a new connection object is
				// created but is neither given an address nor started here.
				if (status == 0) {
					connect.disconnect();
				}
				connect = new TCPSocketConnectLocal(EquipmentControlActivity.this, handler, EquipmentControlActivity.this);
				if (status == 0) {
					JLog.i("this.IP:" + IP);
					connect.setAddress(IP, 9957);
					new Thread(connect).start();
					TDO headTdo = new TDO();
					// The six-byte sender MAC for the header frame stays a fresh array if the
					// phone MAC cannot be read.
					byte[] macbuffer = new byte[6];				
					if(wifiAdmin.GetMacAddress()!=null){
						macbuffer = headTdo.getMacBytes(wifiAdmin.GetMacAddress());
					}
					byte[] sbuffer = headTdo.headdata((byte)1,(byte) 1,(byte) 3,(byte)1,56,1,"",macbuffer);
					connect.write(sbuffer);	
					//设置时间
					byte[] result = tdo.SetPhoneTimeToSwitch(status,macs,mac);										
					connect.write(result);
					Dev_mCursor = Alarms.getDevicesaaCursor(getContentResolver(), macs);
					DeviceList mDeviceList = new DeviceList(Dev_mCursor, 1, 1);
					Integer.parseInt(mDeviceList.pic);
				}
			}						
		}

		/**
		 * Consumes every key, not only Back: any key press stops the TFTP server if one exists,
		 * closes the socket and finishes the screen.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			 if (tftp != null){
					tftp.close();
					tftp.interrupt();
					tftp = null;
				}
			if(connect!=null){
	    	    connect.disconnect();
			}
			finish();
			isactivity = false;
			return true;
		}

		@Override
		public void tcp_connected() {

		}
		
	/**
	 * Entry point for splitting a received buffer into fixed-size records and posting them as
	 * 0x123 messages.
	 */
	public void receive_buffer(byte[] buffer){
		Message msgs = new Message();
		msgs.what = 0x123;
		int number956 = 0;
		byte[] buffer956 = new byte[0];
		// For status 0, bytes 4 and 5 are read as a little-endian length. If that length is 956
		// and equals the buffer size, the whole buffer is posted at once.
		if(status == 0 && buffer.length > 5){
			byte[] buffer956the = new byte[2];					
			buffer956the[0] = buffer[4];
			buffer956the[1] = buffer[5];
			number956 = TDO.little_bytesToInt(buffer956the);
			if(number956 == 956){
				buffer956= new byte[956];	
				if(number956 == buffer.length){
					msgs.obj = buffer;
					if (handler != null) {						
						handler.sendMessage(msgs);
					}
				}
			}
		}
		
		byte[] buffer100;
		do {
			//该部分长度956的数据类型
			buffercopy = new byte[buffer.length-956];																
			System.arraycopy(buffer, 956, buffercopy, 0, buffer.length-956);
			System.arraycopy(buffer, 0, buffer956, 0, 956);
			msgs.obj = buffer956;
			handler.sendMessage(msgs);

			//该部分长度60的数据类型
			byte[] buffer60the = new byte[60];
			if(number956 == buffer.length){
				msgs.obj = buffer;
			}
			handler.sendMessage(msgs);
			buffercopy = new byte[buffer.length-60];																
			System.arraycopy(buffer, 60, buffercopy, 0, buffer.length-60);
			System.arraycopy(buffer, 0, buffer60the, 0, 60);
			msgs.obj = buffer60the;
			if (handler != null) {
				handler.sendMessage(msgs);
			}
			// Processes the bytes left after the first 60-byte record by calling this method
			// again.
			receive_buffer(buffercopy);
		
			//该部分长度956的数据类型
			byte[] buffernextsave = new byte[956];
			System.arraycopy(buffercopy, 0, buffernextsave, 0, buffercopy.length);
			System.arraycopy(buffer, 0, buffernextsave, buffercopy.length, buffer.length);
			msgs.obj = buffernextsave;
			handler.sendMessage(msgs);					
			
			//该部分长度996的类型
			byte[] sbuffer4 = new byte[2];
			// Bytes 36 and 37 give a second little-endian length, compared against the buffer size
			// for the 996- and 100-byte record types.
			sbuffer4[0] = buffer[36];
			sbuffer4[1] = buffer[37];
			int number4 =TDO.little_bytesToInt(sbuffer4);
			byte[] buffer996 = new byte[996];
			if(number4 == buffer.length ){
				msgs.obj = buffer;
			}
			handler.sendMessage(msgs);
			
			buffercopy = new byte[buffer.length-996];
			System.arraycopy(buffer, 996, buffercopy, 0, buffer.length-996);
			System.arraycopy(buffer, 0, buffer996, 0, 996);
			msgs.obj = buffer996;
			handler.sendMessage(msgs);
		
			//该部分长度100的数据类型
			buffer100 = new byte[100];
			if(number4 != buffer.length ){
				break;
			}
			msgs.obj = buffer;
		} while (handler == null);
		handler.sendMessage(msgs);
			
		buffercopy = new byte[buffer.length-100];
		System.arraycopy(buffer, 100, buffercopy, 0, buffer.length-100);
		System.arraycopy(buffer, 0, buffer100, 0, 100);
		msgs.obj = buffer100;
		handler.sendMessage(msgs);						
	}

		@Override
		public void tcp_disconnect() {			
		}
		
		/**
		 * Called by the local socket with each received frame and any timer list it parsed. Any
		 * frame stops the progress dialog, so the dialog also clears on a status push rather than
		 * only on a reply.
		 */
		@Override
		public void tcp_receive(byte[] arrayOfByte5, boolean paramBoolean,
				ArrayList<RemoteUser> remoteUsers,
				ArrayList<TimeList> timelist){
			JLog.i("字节长度:" + arrayOfByte5.length + "arrayOfByte5------------:" + Arrays.toString(arrayOfByte5) + "          B:"+paramBoolean);
			// the byte dump below reads up to index 952
			if (arrayOfByte5.length > 952) {
				// Diagnostic dump of specific offsets, guarded because offset 952 needs a frame
				// longer than 952 bytes.
				JLog.i("第96个："+arrayOfByte5[96]+"   42:"+arrayOfByte5[42]+"   52:"+arrayOfByte5[52]+"   53:"+arrayOfByte5[53]+
						"   54:"+arrayOfByte5[54]+"   55:"+arrayOfByte5[55]+"   56:"+arrayOfByte5[56]+"   952:"+arrayOfByte5[952]+"   944:"+arrayOfByte5[944]);
			}
			stopProgressDialog();
			Message msgs = new Message();
			if((remoteUsers != null)&&(remoteUsers.size() !=0)){
			}
			// A non-null timer list is merged into timerMap before the frame itself is posted.
			if (timelist != null) {
				getSocketTimer(timelist);
			}
			// Every frame is posted as 0x123 with its raw bytes; the 60- and 100-byte case only
			// adds a null check on the handler and returns early.
			if(arrayOfByte5.length == 60||arrayOfByte5.length == 100){
				msgs.what = 0x123;
				msgs.obj = arrayOfByte5;
				if (handler != null) {
					handler.sendMessage(msgs);
				}
				return;
			}
			msgs.what = 0x123;
			msgs.obj = arrayOfByte5;
			handler.sendMessage(msgs);		
		}	

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.open_plug:
				// Sends the opposite of the current state: 0 when on, 1 when off. The buttons and
				// text update only when the device reports back.
				if (isopen) {		
					sendonoff(0);
				}else {			
					sendonoff(1);
				}
				device.setSwitch_(isopen);
				startProgressDialog(getResources().getString(R.string.sending));
				break;
			// TimeSwitchActivity receives the device MAC, the phone MAC and the status so it can
			// build its own timer commands.
			case R.id.add_period:	
				Bundle sbundle = new Bundle();	
				sbundle.putSerializable("device-mac",macs);
				sbundle.putSerializable("mac",mac);
				sbundle.putSerializable("status",status);
				Intent intent = new Intent();
				intent.setClass(v.getContext(), TimeSwitchActivity.class);
				intent.putExtras(sbundle);
				v.getContext().startActivity(intent);
			    break;
			case R.id.open_Electricity:
				Bundle localBundle = new Bundle();	
				localBundle.putSerializable("device-mac",macs);
				Intent elintent = new Intent();
				elintent.putExtras(localBundle);
				elintent.setClass(v.getContext(), ElectricityActivity.class);
				v.getContext().startActivity(elintent);
				break;
		
			default:
				break;
			}
			
		}
		/**
		 * Builds a snapshot of timerMap into the static listAlert in the map's iteration order. It
		 * is synchronized on this instance only, so it does not guard against other instances or
		 * direct map access.
		 */
		public synchronized ArrayList<Sockettimer> getTimer() {
			listAlert.clear();
			Iterator<Map.Entry<String, Sockettimer>> iter = EquipmentControlActivity.timerMap.entrySet().iterator();
			Sockettimer alarmcopy;
			while (iter.hasNext()) {
				Map.Entry<String, Sockettimer> entry = (Map.Entry<String, Sockettimer>) iter.next();
				alarmcopy = (Sockettimer) entry.getValue();
				listAlert.add(alarmcopy);
			}
			return listAlert;
		}

		/**
		 * Keyed by the timer id as a string, so a timer with an id already present replaces the
		 * stored one, and a new id adds an entry.
		 */
		public void addTimer(Sockettimer soketimer) {	
			Sockettimer Sockettimer = timerMap.get(""+soketimer.getTimerId());
			if (Sockettimer != null) {
				timerMap.put(""+soketimer.getTimerId(), soketimer);
			} else {
				timerMap.put(""+soketimer.getTimerId(), soketimer);
			}
		}

		/**
		 * Takes the key already in string form, so callers must pass the timer id as its decimal
		 * string.
		 */
		public static void removeAlert(String Timerid) {
			timerMap.remove(Timerid);
		}

		/**
		 * Has the same net effect as addTimer: the entry under this timer id ends up being
		 * soketimer.
		 */
		public void updateTimer(Sockettimer soketimer) {
			timerMap.remove("" + soketimer.getTimerId());
			timerMap.put("" + soketimer.getTimerId(), soketimer);
		}
		
		/**
		 * Converts each TimeList entry into a Sockettimer and merges it into timerMap. Old ids
		 * missing from the list are not removed. Afterwards, listAlert is rebuilt and a
		 * "ChangeTimer" broadcast with 0 tells listeners to reload.
		 */
		public void getSocketTimer(ArrayList<TimeList> timelist) {
			for (int i = 0; i < timelist.size(); i++) {
				Sockettimer sockettimer = new Sockettimer();
				// Adds 0x80 to the day bits before storing them; for example, a days value of 0x1F
				// becomes 0x9F.
				int wkFlag = timelist.get(i).getDaysOfWeek() + 0x80;
				sockettimer.setWkFlag(wkFlag);
				sockettimer.setTimerId(timelist.get(i).getIdnumber());
				sockettimer.setHour1(timelist.get(i).getHour());
				sockettimer.setMin1(timelist.get(i).getMinutes());
				sockettimer.setHour2(timelist.get(i).getHour2());
				sockettimer.setMin2(timelist.get(i).getMinutes2());
				sockettimer.setIson(timelist.get(i).isStartenabled());
				sockettimer.setIsoff(timelist.get(i).isStopenabled());
				sockettimer.setOnoff(timelist.get(i).getUse());
				addTimer(sockettimer);
			}
			getTimer();
	        MyApp.getApp().sendBroad("ChangeTimer",0);			

		}
		
		/**
		 * Receives frames from the app-level TCP service that MyApp was given in onResume, and
		 * forwards them to the handler as 0x456 messages.
		 */
		public class ServiceCallback implements CrashApplication.TCPSeviceCallback {

			@Override
			public void TCPSevice_receive(byte[] sdbuffer) {
				stopProgressDialog();
				Message msgs = new Message();
				Bundle localBundle = new Bundle();  
				localBundle.putByteArray("buffer",sdbuffer);
				msgs.what = 0x456;
				msgs.obj = localBundle;
				if (handler != null) {
					handler.sendMessage(msgs);
				}
				// For a 100- or 996-byte frame whose first byte is 0 or 1, the timer list is
				// reloaded from the Alarms store for this device's MAC rather than parsed from the
				// frame.
				if((sdbuffer.length == 100||sdbuffer.length == 996) && (sdbuffer[0] == 0x00||sdbuffer[0] == 0x01)){
					//IOT的定时
		    		ArrayList<TimeList> timelist = Alarms.GetAlarm(EquipmentControlActivity.this, getContentResolver(), macs);    		
					getSocketTimer(timelist);	
				}
			}
			
		}
}
