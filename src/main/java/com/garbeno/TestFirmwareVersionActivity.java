/*
 * Shows the firmware version of a smart socket or Zigbee gateway and lets the user accept or
 * decline an update. onCreate registers a receiver for pipe broadcasts. init then reads the launch
 * extras, picks the device, sends a basic-info query and starts a repeating timer that keeps
 * re-sending that query. Replies come back through the receiver into updata(byte[]), which shows
 * the reported software version and closes the waiting dialog. When launched with more==2,
 * updata(Device) also asks the HTTP server for current and newest versions and shows whether an
 * update exists. The accept and decline buttons send an update command to the device and close the
 * screen; the notification helpers drive a timed progress display through a shared builder.
 */
package com.garbeno;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.calterel.R;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.json.Json;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.Devicesetmanage;
import com.garbeno.manage.ZgwManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.Stringtotype;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.btn.FButton;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.loading.rotate.RotateLoading;
import com.garbeno.zigbee.Zigbee_Activity;
import com.evtera.CloseActivityClass;

import io.xlink.wifi.sdk.XlinkAgent;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TestFirmwareVersionActivity extends SwipeBackActivity {
	private static final String TAG = "TestFirmwareVersionActivity";
	
	/**
	 * Set true in onResume and false in onPause, so it reflects whether this screen is in the
	 * foreground.
	 */
	private boolean isRun;
	/**
	 * Sends byte payloads to an XDevice; used for sockets (Type 1041), while gateways (Type 769)
	 * go through ZgwManage by MAC string.
	 */
	public Devicesetmanage devicesend;
	public Device device;
	private ImageButton back;
	private boolean isRegisterBroadcast = false;
	NotificationCompat.Builder mBuilder;
	public NotificationManager mNotificationManager;
	/** 是否暂停后台进度 */
	public boolean isPause = false;
	/** 进度 */
	int progress = 0;
	/** 是否自定义进度条 */
	public boolean isCustom = false;
	/** 通知ID */
	int notifyId = 102;
	/**
	 * When true, showProgressNotify shows an indeterminate bar and DownloadThread skips its
	 * per-step progress updates.
	 */
	public Boolean indeterminate = false;
	
	private RelativeLayout theme_table,set_layout;
	private TextView softwareVer,hardwareVer;
	private TextView name; String Mac;
	private FButton sign_define,sign_cancle,ok;
	private TextView up_text,text_newsoftware,textView4;
	/**
	 * Doubles as the stop signal: DownloadThread loops only while this field is non-null, so
	 * nulling it ends the loop.
	 */
	DownloadThread downloadThread;
	private RotateLoading rotateLoading ;
	private LinearLayout Layout_btn;
	private CustomProgressDialog progressDialog = null;
    /**
     * Single timer that runs task; onDestroy cancels it so the periodic queries stop with the
     * activity.
     */
    private Timer timethread = new Timer();
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_firmware_version);
		// Adds this activity to the shared static list held by CloseActivityClass.
		CloseActivityClass.activityList.add(this);	
		devicesend=new Devicesetmanage();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		myIntentFilter.addAction(Constants.BROADCAST_NUMBER);
		// Set before registering so that onDestroy unregisters only a receiver that was actually
		// registered.
		isRegisterBroadcast = true;
		registerReceiver(mBroadcastReceiver, myIntentFilter);
       // init must run first, because ieven and initTheme use the views and the device it looks
       // up.
       init();
       ieven();
       initTheme();
       // The dialog stays up until a pipe reply is parsed successfully in updata(byte[]), which
       // dismisses it.
       startProgressDialog();
	}
	private void initTheme() {
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);
		ThemeUtils.Theme t = ThemeUtils.getCurrentTheme(this);
		theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(t)));
		set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(t)));
		// FLAG_TRANSLUCENT_STATUS exists only from KitKat (API 19), which matches the
		// @TargetApi(19) on setTranslucentStatus.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		ok.setShadowEnabled(false);
		ok.setButtonColor(getResources().getColor(ThemeUtils.changeTheme(t)));
		sign_cancle.setShadowEnabled(false);
		sign_cancle.setButtonColor(getResources().getColor(ThemeUtils.changeTheme(t)));
		sign_define.setButtonColor(getResources().getColor(ThemeUtils.changeTheme(t)));
		sign_define.setShadowEnabled(false);
		// Tints the status bar with the same theme color as the header and buttons, so the
		// translucent bar blends with the layout.
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(t));
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);

	}
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// Only this one bit is set or cleared, so the window's other flags are kept.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	private void startProgressDialog() {
		// The dialog is created lazily, and stopProgressDialog nulls it, so a later call builds a
		// fresh one.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.check_device_update));
		}
		progressDialog.show();
	}
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		isRun = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isRun = false;
	}

	private void ieven() {
		back.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Shows the pressed image on touch down and leaves the screen on touch up;
				// returning false lets normal view handling continue.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					back.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					back.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 finish();
		         overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
			}
			
		});
		// In the more==3 path, device is not assigned before this runs, so the catch absorbs the
		// failure and the name keeps its layout text.
		try{
			name.setText(device.getDevicename());
			}catch(Exception e){}
		}
	
	@Override
	protected void onDestroy() {
		        // Cancelling stops any further scheduled runs of task once the activity is gone.
		        if (timethread != null) {
		        	timethread.cancel();
		        	timethread = null;
		        }
		if (isRegisterBroadcast) {
			unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroy();
	}
	
	
	
	
	
	
	/**
	 * Simulated download that advances the notification progress once per second.
	 */
	class DownloadThread extends Thread {

		@Override
		public void run() {
			int progress2 = 0;
			// progress2 takes the values 0, 10, … 100, which is 11 steps, so about 11 seconds if
			// never paused. While isPause is set, progress2 does not advance but the loop still
			// sleeps 1 s per pass. stopDownloadNotify nulls downloadThread to end the loop early.
			while (progress2 <= 100 && downloadThread != null) {
				// 未暂停时推进进度
				if (!isPause) {
					progress = progress2;
					// 下载中
					if(!isCustom){
						mBuilder.setContentTitle("下载中");
						if(!indeterminate){
							setNotify(progress);
						}
					}else{
						showCustomProgressNotify("下载中");
					}
					progress2 += 10;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
			// 下载完成
			if (downloadThread != null) {
				if(!isCustom){
					mBuilder.setContentText("下载完成").setProgress(0, 0, false);
					mNotificationManager.notify(notifyId, mBuilder.build());
				}else{
					showCustomProgressNotify("下载完成");
				}
			}
		}
	}
	/**
	 * 显示进度通知
	 */
	public void showProgressNotify() {
		mBuilder.setContentTitle("等待下载")
				.setContentText("进度:")
				.setTicker("开始下载");
		// With indeterminate set, the bar shows only motion. Otherwise it shows progress out of a
		// maximum of 100.
		if(indeterminate){
			mBuilder.setProgress(0, 0, true);
		}else{
			mBuilder.setProgress(100, progress, false);
		}
		mNotificationManager.notify(notifyId, mBuilder.build());
	}
	/**
	 * 显示自定义通知
	 * 
	 */
	private void showCustomProgressNotify(String status) {
		RemoteViews mRemoteViews = new RemoteViews(getPackageName(),
				R.layout.view_custom_progress);
		mRemoteViews.setImageViewResource(R.id.custom_progress_icon,
				R.drawable.ic_launcher);
		mRemoteViews.setTextViewText(R.id.tv_custom_progress_title,"智能家居");
		mRemoteViews.setTextViewText(R.id.tv_custom_progress_status, status);
		// The bar is visible only while the download is running and below 100. At completion or
		// cancellation it is hidden.
		if(progress<100 && downloadThread != null){
		   mRemoteViews.setProgressBar(R.id.custom_progressbar, 100,progress, false);
		   mRemoteViews.setViewVisibility(R.id.custom_progressbar, View.VISIBLE);
		}else{
			mRemoteViews.setProgressBar(R.id.custom_progressbar,0,0,false);
			mRemoteViews.setViewVisibility(R.id.custom_progressbar, View.GONE);
		}
	
		mBuilder.setContent(mRemoteViews)
				.setContentIntent(getDefalutIntent(0))
				.setTicker("插座更新");
		Notification nitify = mBuilder.build();
		// Assigns the RemoteViews to contentView directly as well as through setContent.
		nitify.contentView = mRemoteViews;
		mNotificationManager.notify(notifyId, nitify);
	}
	/**
	 * 设置通知
	 * 
	 */
	public void setNotify(int progress) {
		// 将百分比传递进来就可以啦
		mBuilder.setProgress(100, progress, false);
		mNotificationManager.notify(notifyId, mBuilder.build());
	}

	/**
	 * 开始
	 */
	public void startDownloadNotify() {
		isPause = false;
		// A new thread is started only if none is alive. If one is alive, clearing isPause is
		// enough to resume it.
		if (downloadThread == null || !downloadThread.isAlive()) {
			downloadThread = new DownloadThread();
			downloadThread.start();
		}
	}

	/**
	 * 暂停
	 */
	public void pauseDownloadNotify() {
		isPause = true;
		if(!isCustom){
			mBuilder.setContentTitle("已暂停");
			setNotify(progress);
		}else{
			showCustomProgressNotify("已暂停");
		}
	}

	/**
	 * 停止
	 */
	public void stopDownloadNotify() {
		// interrupt wakes the thread from its sleep. Nulling the field then makes the loop
		// condition fail, which also skips the completion notice.
		if (downloadThread != null){
		    downloadThread.interrupt();
		}
		downloadThread = null;
		if(!isCustom){
		    mBuilder.setContentTitle("下载已取消").setProgress(0, 0, false);
		    mNotificationManager.notify(notifyId, mBuilder.build());
		}else{
			showCustomProgressNotify("下载已取消");
		}
	}
	/**
	 * 获取默认的pendingIntent
	 * 
	 * @return PendingIntent
	 */
	public PendingIntent getDefalutIntent(int flags) {
		// Uses request code 1 and an empty Intent, so tapping the notification targets no
		// particular screen.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 1,
				new Intent(), flags);
		return pendingIntent;
	}
	
	private void initService() {
		mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE); 
	}
	/**
	 * 取消通知
	 * 
	 * @param notifyId
	 */
	public void clearNotify(int notifyId) {
		mNotificationManager.cancel(notifyId);
	}

	/**
	 * 取消全部通知
	 */
	public void clearAllNotify() {
		mNotificationManager.cancelAll();
	}

	/**
	 * Both pipe actions feed the payload to updata(byte[]), and pipeData keeps the last payload
	 * received. Parse failures are swallowed so that one bad payload does not crash the receiver.
	 * BROADCAST_NUMBER is registered but handled with no action.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String mac = intent.getStringExtra("device-mac");
			if (action.equals(Constants.BROADCAST_RECVPIPE)) {
				String macString = intent.getStringExtra("device-mac");
				byte[] data = intent.getByteArrayExtra("data");
				try {
					updata(data, macString);
				} catch (Exception e) {
				}
				pipeData =  data;
			} else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
				byte[] data = intent.getByteArrayExtra("data");
				try {
					updata(data, mac);
				} catch (Exception e) {
				}
				pipeData = data;
			} else if (action.equals(Constants.BROADCAST_NUMBER)) {
			}
		}
	};

	byte[] pipeData;
	/**
	 * The hardware back key finishes the activity with the same slide animation as the on-screen
	 * back button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Maps the device type to a product id (769 to Constants.Zigbee_PRODUCTID, 1041 to
	 * Constants.Socket_PRODUCTID) and asks HttpAgent2.onVersion for that device's version info. On
	 * failure, the status and body are passed to HttpAgent2.Login. On success, the reply's integer
	 * "current" and "newest" fields decide which message is shown.
	 */
	protected void updata(Device devIce) {
		String product_id=null;
		if(devIce.getDevicetype()==769){product_id=Constants.Zigbee_PRODUCTID;}
		else if(devIce.getDevicetype()==1041){product_id=Constants.Socket_PRODUCTID;}
		HttpAgent2.getInstance().onVersion(product_id,""+devIce.getDeviceId(), new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				HttpAgent2.getInstance().Login(TestFirmwareVersionActivity.this,statusCode,responseString);
			}				
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					JSONObject json = new JSONObject(responseString);
					int current = json.getInt("current");
					int newest = json.getInt("newest");
					// The "new" version shown is derived locally as the device's current software
					// version plus 0.1, not taken from "newest". For example, "1.2" parses to
					// 1.2f, 1.2f + 0.1f is about 1.3000001, and format ".0" prints "1.3". Because
					// the pattern has no required integer digit, a value like 0.5 prints as ".5".
					if(newest>current){
						//更新
						String description = json.getString("description");
						hardwareVer.setText(description);	
						text_newsoftware.setText(getResources().getString(R.string.Newversionfound));
						TextView text_old = (TextView) findViewById(R.id.text_old);
						float cur=Stringtotype.stringToFloat(devIce.getSoftwareVer());
						float cnew=cur+(float) 0.1;
						DecimalFormat    df   = new DecimalFormat(".0");  
						String p=df.format(cnew);
						String weightp =df.format(cur); 
						text_old.setText(getResources().getString(R.string.Current_version)+weightp+"\n"
										+getResources().getString(R.string.Current_new_version)+p);
						softwareVer.setText("");
					}else{
						//无需更新
						hardwareVer.setText(getResources().getString(R.string.Current_version)+devIce.getSoftwareVer());
						softwareVer.setText("");
						text_newsoftware.setText(getResources().getString(R.string.Firmwareisthelatestversion));	
					}
					
				} catch (JSONException e1) {
				}
			}
		});
	}
	
	
	
	
	/**
	 * Holds 1041 for a socket or 769 for a Zigbee gateway. task and the button handlers use it to
	 * choose the transport.
	 */
	int Type;
	private void init() {
		  name=(TextView)findViewById(R.id.name_smar_two);
		 softwareVer=(TextView)findViewById(R.id.softwareVer);
		 hardwareVer=(TextView)findViewById(R.id.hardwareVer);
		 Layout_btn=(LinearLayout)findViewById(R.id.Layout_btn);
		 sign_cancle=(FButton)findViewById(R.id.sign_cancle);
		 sign_define=(FButton)findViewById(R.id.sign_define);
		 sign_define.setText(getResources().getString(R.string.update_now));
		 text_newsoftware=(TextView)findViewById(R.id.text_newsoftware);
		 rotateLoading=(RotateLoading)findViewById(R.id.rotateloading);
		 textView4=(TextView)findViewById(R.id.textView4);
		 up_text=(TextView)findViewById(R.id.up_text);
		 ok=(FButton)findViewById(R.id.OK_btn);
		 back=(ImageButton)findViewById(R.id.img_btn_back_test);
	     Bundle b=getIntent().getExtras();
	    // "more" selects the launch mode: 1 is a socket found through SocketControl, 2 is a device
	    // given by the "Type" and "Mac" extras, and 3 is a Zigbee gateway found through
	    // Zigbee_Activity.
	    int  more=b.getInt("more");
	    Mac=b.getString("Mac");
	    // In mode 1 the buttons are hidden. The timer's period is 1,000,000 ms (about 16.7
	    // minutes), so in practice task sends one query, 1 s after start.
	    if(more==1){
	    	Type=1041;
	    	device=DeviceManage.getInstance().getDevice(SocketControl.getmMac());
	        XlinkAgent.getInstance().initDevice(device.getXDevice());
			devicesend.sendData(Json.MibGet_basiclnfo(Json.mgetSN(),"999").getBytes(), null, device.getXDevice());
		    Layout_btn.setVisibility(View.GONE);
			timethread.schedule(task,1000, 1000000);
	    }else if (more==2){
	    	 Type=b.getInt("Type");
	    	 // For a socket, the HTTP version check runs and a basic-info query is sent at once.
	    	 // The query is then repeated every 10 s, and the buttons and spinner are shown.
	    	 if(Type==1041){
	    		 device=DeviceManage.getInstance().getDevice(b.getString("Mac"));
				 updata(device);
			    	XlinkAgent.getInstance().initDevice(device.getXDevice());
					devicesend.sendData(Json.MibGet_basiclnfo(Json.mgetSN(),"999").getBytes(), null, device.getXDevice());
					  timethread.schedule(task,1000, 10000);
					 Layout_btn.setVisibility(View.VISIBLE);
					 rotateLoading.start();	
					
					// Sends one more basic-info query straight away when the device reports itself
					// connected.
					if(device.isConnect()){
			        devicesend.sendData(Json.MibGet_basiclnfo(Json.mgetSN(),"999").getBytes(), null, device.getXDevice());
			        }
	    	 }else if (Type==769){ 
	    		 try{
				device=DeviceManage.getInstance().getDevice(b.getString("Mac"));
				updata(device);	    			 
	    		 }catch(Exception e){}
			    	String RGB=ZigbeeGW.MibGet_ZigbeeGW_Nameand_Include(Json.mgetSN(), "999");
			    	ZgwManage.getInstance().sendData(RGB, null,b.getString("Mac"));
					  timethread.schedule(task,1000, 10000);
					 Layout_btn.setVisibility(View.VISIBLE);
					 rotateLoading.start();
					 String Include = Json.MibGet_basiclnfo(Json.mgetSN(), "999");
					 ZgwManage.getInstance().sendData(Include, null, b.getString("Mac"));
	    	 }
			 // Decline sends SmartPlug_updata with 666 and closes the screen. Accept, below, sends
			 // it with 2, stops the spinner, opens Updeviceversion and closes this screen.
			 sign_cancle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Type==769) { 
							 String Include = Json.SmartPlug_updata(Json.mgetSN(), "999",
										666);
								ZgwManage.getInstance().sendData(Include, null, Mac);
						}else if (Type==1041) {
							devicesend.sendData(Json.SmartPlug_updata(Json.mgetSN(), "999",
									666).getBytes(), null,
									device.getXDevice());
						}
						finish();
					}
				});
				sign_define.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Type == 769) {
							String Include = Json.SmartPlug_updata(Json
									.mgetSN(), "999", 2);
							ZgwManage.getInstance().sendData(Include, null, Mac);
						} else if (Type == 1041) {

							devicesend.sendData(Json.SmartPlug_updata(Json.mgetSN(),"999",2).getBytes(), null,device.getXDevice());
						}
						rotateLoading.stop();
						startActivity(new Intent(TestFirmwareVersionActivity.this,Updeviceversion.class));
						finish();

							
						
					}
				});
				
				
				
	    }else if (more==3){
	    	Type=769;
			String ZigbeeLight_ONOFF = Json.MibGet_basiclnfo(
					Json.mgetSN(), "999");
			ZgwManage.getInstance().sendData(ZigbeeLight_ONOFF, null,
					Zigbee_Activity.getMac());
		    Layout_btn.setVisibility(View.GONE);
			timethread.schedule(task,1000, 1000000);
	    }
		}
	
	
	
	
	
	
	

	/**
	 * Shows the given version string in both labels and wires the accept and decline buttons like
	 * init does. It uses the type argument instead of the Type field to choose the transport.
	 */
	protected void Activeupdate(final int type, String mac,String softwarever) {
		  timethread.schedule(task,1000, 1000000);
		 Layout_btn.setVisibility(View.VISIBLE);
		 rotateLoading.start();
		 hardwareVer.setText(softwarever);	
		 softwareVer.setText(softwarever);	
		 text_newsoftware.setText(getResources().getString(R.string.Newversionfound));
		 up_text.setText(getResources().getString(R.string.Current_new_version));
		sign_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 769) { 
					 String Include = Json.SmartPlug_updata(Json.mgetSN(), "999",
								666);
					ZgwManage.getInstance().sendData(Include, null, Mac);
				}else if (type == 1041) {
					devicesend.sendData(Json.SmartPlug_updata(Json.mgetSN(), "999",
							666).getBytes(), null,
							device.getXDevice());
				}
				finish();
			}
		});
		sign_define.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 769) { 
					String Include = Json.SmartPlug_updata(Json.mgetSN(), "999",
							2);
					ZgwManage.getInstance().sendData(Include, null, Mac);
				}else if (type == 1041) {
					devicesend.sendData(Json.SmartPlug_updata(Json.mgetSN(), "999",
							2).getBytes(), null,
							device.getXDevice());
				}
				
				rotateLoading.stop();
				startActivity(new Intent(TestFirmwareVersionActivity.this,Updeviceversion.class));
				finish();
				
			
			}
		});
	}
	
	


	/**
	 * Decodes the payload as UTF-8 and reads the object at PL → "2.1.1.2.1". Its "softwareVer" is
	 * shown, and device is reloaded by the reply's MAC. The dialog closes only if parsing
	 * succeeds, so a JSONException leaves it showing.
	 */
	protected void updata(byte[] data, String mac){
		try {
			String res = new String(data, "UTF-8");
			try {
				// In mode 2 the version text comes from the HTTP check, so for that mode a pipe
				// reply only closes the waiting dialog.
				if (getIntent().getExtras().getInt("more") != 2) {
					JSONObject basiclnfo = new JSONObject(res).getJSONObject("PL").getJSONObject("2.1.1.2.1");
					hardwareVer.setText("");
					softwareVer.setText(basiclnfo.getString("softwareVer"));
					device = DeviceManage.getInstance().getDevice(mac);
					XlinkAgent.getInstance().initDevice(device.getXDevice());
				}
				stopProgressDialog();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
    // 定时向设备查询基本信息
    TimerTask task = new TimerTask() {
        // Runs on the Timer's own thread and re-sends the basic-info query through the transport
        // Type selects. Exceptions, such as a missing device, are swallowed so that the timer
        // keeps running.
        public void run() {
        	try {
				if (Type == 1041) {
					devicesend.sendData(Json.MibGet_basiclnfo(Json.mgetSN(), "999")
							.getBytes(), null, device.getXDevice());
				} else  if (Type == 769) {
					 String t = Json.MibGet_basiclnfo(Json.mgetSN(), "999");
                     ZgwManage.getInstance().sendData(t, null, Mac);
				}
			} catch (Exception e) {
			}
        }
	};
}
