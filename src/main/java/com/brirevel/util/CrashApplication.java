/*
 * Holds app-wide network state as a singleton. It keeps a primary server, a gateway and a standby
 * gateway, each a TCPSocketConnect_b with its own callbacks, and fails over between them in that
 * order. Replies are reassembled into frames and handed to the thread that built this object for
 * dispatch, while a heartbeat keeps the session alive. The connect and timeout flags, isLogin and
 * threadMap are shared by the callbacks, the worker threads and the handlers. Callers set all
 * three addresses before setNetWorking(true) starts the login flow. A separate connection
 * downloads an APK into a file, shows progress, watches for stalls and installs the finished file.
 */
package com.brirevel.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;

import com.calterel.R;
import com.brirevel.network.RemoteUser;
import com.brirevel.network.TCPSocketCallback_a;
import com.brirevel.network.TCPSocketConnect_b;
import com.brirevel.network.TDO;
import com.brirevel.network.TimeList;
import com.garbeno.util.CrashHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.litepal.LitePalApplication;

/**
 * 全局变量
 * 
 * 连接网络服务器
 */
public class CrashApplication extends LitePalApplication {
	
	// 设置单例模式
		private static CrashApplication instance = null;

		/**
		 * Returns the object stored in onCreate, so this is null before the application has been
		 * created.
		 */
		public static CrashApplication getInstance() {
			return instance;
		}
		/**
		 * Expected total APK size in bytes; TCPDown divides the file length by it for progress and
		 * compares against it for completion, so it must be set before the download starts.
		 */
		private int TCPdownBagSize;
		public int getTCPdownBagSize() {
			return TCPdownBagSize;
		}

		public void setTCPdownBagSize(int tCPdownBagSize) {
			TCPdownBagSize = tCPdownBagSize;
		}
		/**
		 * Only stored here and returned by getApkDownTime; nothing else in this class reads it.
		 */
		private String time;
		/**
		 * 设置apk下载时间
		 */
		public void setApkDownTime(String time)
		{
			this.time = time;
		}
		
		public String getApkDownTime()
		{
			return time;
		}
		/**
		 * Held for callers only; no code here shows or dismisses it.
		 */
		private AlertDialog ProgressDialog;
		public void setProgressAlertDialog(AlertDialog alertdialog)
		{
			 ProgressDialog = alertdialog;
		}
		public  AlertDialog  getProgressAlertDialog()
		{
			return  ProgressDialog;
		}

		/**
		 * Cleared once the download connection is up, and set again when the retry dialog appears
		 * or the download completes.
		 */
		private boolean isOnlydown = true;
		public void setOnlydown(boolean down)
		{
			isOnlydown = down;	
		}
		public boolean getOnlydown()
		{
			return  isOnlydown;
		}
		/**
		 * Set to true on every received APK packet.
		 */
		private boolean isClickdown = true;
		public void setClickdown(boolean click)
		{
			isClickdown = click;	
		}
		public boolean getClickdown()
		{
			return  isClickdown;
		}
// ****************************************************************************************//	

	@Override
	public void onCreate() {//程序创建的时候执行
		// The superclass is initialized before the crash handler and the notification fields are
		// set up.
		super.onCreate();
		 
		// The crash handler is registered first, so failures later in setup are caught by it.
		CrashHandler catchHandler = CrashHandler.getInstance();
		catchHandler.init(getApplicationContext());
		
		// Both references point at this object; the inner classes reach shared settings through
		// app.
		app = this;
		instance = this;
		// One Notification object is reused for every progress update, and it is posted under the
		// id chosen when the download connection opens.
		mNotification = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		notification1 = new Notification();
		notification1.icon = android.R.drawable.stat_notify_chat;
		// The ticker text is read from a resource id through getString.
		String title = getResources().getString(R.dimen.line_height);
		long whenPin = System.currentTimeMillis();
		notification1.icon = android.R.drawable.stat_notify_chat;
		notification1.tickerText = title;
		notification1.when = whenPin;
	}
	private CrashApplication app;
	

	
	// 所写的变量
	private String seviceIp;//服务器地址
	private int sevicePort;//服务器端口
	
	
	private String gatewayIp;//网关服务器地址
	private int gatewayPort;//网关服务器端口
	
	
	private String standbyGatewayIp;//备用网关服务器地址
	private int standbyGatewayPort;//备用网关服务器端口
	
	
	private byte[] loginCMD;//登录指令
	private byte[] heartCMD;//心跳指令
	/**
	 * Heartbeat interval in seconds; sendHeart multiplies it by 1000, so 2 gives a 2000 ms sleep
	 * between beats.
	 */
	private double delay = 2;//心跳包发送间隔（单位:秒）
	/**
	 * sendLoginCMD waits timeout + 100 ms between login attempts, which is 4100 ms with the
	 * default.
	 */
	private long timeout = 4000;//指令超时时间(单位:毫秒)
	private TCPSeviceCallback tcpSeviceCallback;//TCP回调
	/**
	 * Set to true by any data arriving on a server link, and cleared on address change, on network
	 * loss, or when all three links are down.
	 */
	private boolean isLogin = false;//是否登录成功
	private long sessionId;//会话id
	private boolean isNetWorking = false;//网络状态
	/**
	 * Used as the context for the retry dialog and passed to BufferNew, so it must be set before
	 * either is reached.
	 */
	private Activity activity;//当前页面
	/**
	 * Receives complete frames whose first byte is 0 or 1; handler1 calls it on the handler's
	 * thread.
	 */
	public static interface TCPSeviceCallback{
		public void TCPSevice_receive (byte[] buffer) throws Exception ;//TCP返回数据
	}
	/**
	 * Connection-result callbacks: TimeoutCallback.tcp_success sets the link flag and starts the
	 * login sender, and tcp_timeout drives the fallback chain.
	 */
	public interface TCPSocketCallback_b{
		public void tcp_success();
		public void tcp_timeout();
	}
	/**
	 * The first call always builds a connection, because seviceIp starts as null; later calls
	 * rebuild it only when the address changes. Only the address is set here, and the thread is
	 * started by loginSevice. The ip argument must be non-null because equals is called on it.
	 */
	public void setSeviceIpAndPort(String ip ,int port){
		
		Log.w("ico_MyApplication_setSeviceIpAndPort", "seviceIp:"+seviceIp+"\n"+"sevicePort:"+sevicePort);
		Log.w("ico_MyApplication_setSeviceIpAndPort", "_seviceIp:"+ip+"\n"+"_sevicePort:"+port);
		
		if(!ip.equals(seviceIp)||sevicePort!=port){
			seviceConn = new TCPSocketConnect_b(new TCPCallback(SEVICE_TYPE), new TimeoutCallback(SEVICE_TYPE), new Handler(),getApplicationContext());	
            loginSeviceByIpAndPort(ip,port,seviceConn);
		}
		// The first assignment stores the address without touching any connection; only a later
		// change clears the login and drops any connected link.
		if(seviceIp==null||sevicePort==0){
			seviceIp = ip;
			sevicePort = port;
		}else{
			if(!seviceIp.equals(ip)||sevicePort!=port){
				Log.e("ico_MyApplication_setSeviceIpAndPort", "通信服务器ip或端口更改！");
			    seviceIp = ip;
			    sevicePort = port;
			    
			    Log.i("ico_MyApplication_sendCMD", "SEVICE_CONN:"+SEVICE_CONN+",GATEWAY_CONN:"+GATEWAY_CONN+",STANDYGATEWAY_CONN:"+STANDYGATEWAY_CONN);
			    isLogin = false;
			    if(SEVICE_CONN)
			    seviceConn.disconnect();//断开连接
			    if(GATEWAY_CONN)
			    gatewaySeviceConn.disconnect();//断开连接
			    if(STANDYGATEWAY_CONN)
			    standbyGatewaySeviceConn.disconnect();//断开连接
			}	
		}
	}
	/**
	 * The connection object is replaced only when the address differs, but the stored address is
	 * always overwritten.
	 */
	public void setGatewayIpAndPort(String ip ,int port){
		if(!ip.equals(gatewayIp)||gatewayPort!=port){
			gatewaySeviceConn = new TCPSocketConnect_b(new TCPCallback(GATWAY_TYPE)	, new TimeoutCallback(GATWAY_TYPE), new Handler(),getApplicationContext());
			loginSeviceByIpAndPort(ip,port,gatewaySeviceConn);	
		}
		gatewayIp = ip;
		gatewayPort = port;
	}
	public void setStandbyGatewayIpAndPort(String ip ,int port){
		if(!ip.equals(standbyGatewayIp)||standbyGatewayPort!=port){
			standbyGatewaySeviceConn = new TCPSocketConnect_b(new TCPCallback(STANDYGATWAY_TYPE), new TimeoutCallback(STANDYGATWAY_TYPE), new Handler(),getApplicationContext());
			loginSeviceByIpAndPort(ip,port,standbyGatewaySeviceConn);
		}
		standbyGatewayIp = ip;
		standbyGatewayPort = port;
	}
	/**
	 * The parameters are kept in the dialogShow fields so that timeouts, disconnects and the retry
	 * dialog can restart the same download. Each call creates a fresh connection and thread, then
	 * queues the request command.
	 */
	public void startDownloadNewApk(String ip ,int port,byte[] cmd,long apkan){
		this.apktime = apkan;
		dialogShowIP = ip;
		dialogShowPort = port;
		dialogShowCMD = cmd;
		_cmd = cmd;
		Log.i("MyAPPlication", "初始化apktcp");
		apkdownloadConnect = new TCPSocketConnect_b(new ApkDownloadTCPCallback(ip,port,cmd), new ApkDownloadTimeoutCallback(ip,port,cmd), null,getApplicationContext());	
		apkdownloadConnect.setAddress(ip, port);
		downloadThread = new Thread(apkdownloadConnect);
		downloadThread.start();
		apkdownloadConnect.write(cmd);// 向服务器发送apk下载指令

	}
	/**
	 * Keeps the TimeThread loop running; set on connect and cleared on disconnect or on
	 * completion.
	 */
	private boolean apkdowntimeflag;
	/**
	 * apk下载网络超时重新执行下载操作
	 */
	private class ApkDownloadTimeoutCallback implements TCPSocketCallback_b {
		String ip;
		int port;
		byte[] cmd;
		
		public ApkDownloadTimeoutCallback(String ip,int port,byte cmd[]){
			this.ip = ip;
			this.port = port;
			this.cmd = cmd;
			
		}
		/**
		 * Drops the partial file and starts the whole download again with the remembered
		 * parameters.
		 */
		@Override
		public void tcp_timeout() {
			Log.e("Myapplication", "newAPK连接超时,重新执行下载操作！");
			if(apkfile != null){
				apkfile.delete();
			}
			startDownloadNewApk(dialogShowIP,dialogShowPort,dialogShowCMD,apktime);
			if (downloadThread != null) {
				downloadThread.interrupted();
				downloadThread = null;
			}

		}

		@Override
		public void tcp_success() {
		}
		
	}
	private class ApkDownloadTCPCallback implements TCPSocketCallback_a {
		String ip;
		int port;
		byte[] cmd;
		
		public ApkDownloadTCPCallback(String ip,int port,byte cmd[]){
			this.ip = ip;
			this.port = port;
			this.cmd = cmd;
			
		}
		/**
		 * Builds a new file name from the current time for each connection, in the form
		 * year_month_monthDay_hour_minute_second; android.text.format.Time counts months from 0,
		 * so January appears as 0.
		 */
		@Override
		public void tcp_connected() {
			app.setOnlydown(false);
			apkdowntimeflag = true;
			Log.e("MYapplication_tcp_connected!!!!", "apk下载!!!!!!!!!");
			// The current time in milliseconds is cast to int, and the truncated value becomes the
			// notification id for this download.
			id = (int) System.currentTimeMillis();
		    Time t; 
		    t=new Time("GMT+8"); //设置时间区域为GMT+8
		    t.setToNow(); // 取得系统时间。
		    tcpDownApkTime = t.year+"_"+t.month+"_"+t.monthDay+"_"+t.hour+"_"+t.minute+"_"+t.second;
		    TCPFileURL = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/beltera" + "/beltera"+tcpDownApkTime+".apk";	
			timethread = new TimeThread();
			timethread.start();
		}
		
		/**
		 * Records the arrival time for the stall watchdog before writing the chunk; any exception
		 * from TCPDown is only logged.
		 */
		@Override
		public void tcp_receive(byte[] buffer, boolean isLeft,ArrayList<RemoteUser> globalUserList, ArrayList<TimeList> globalTimeList) {
			//buffer:获取到的apk数据包
			Log.i("MYapplication - apk接受数据", "apk数据接受!");
            tcpreceivetime = System.currentTimeMillis();
    		app.setClickdown(true);
			try {
				TCPDown(buffer);
			} catch (Exception e) {
				Log.i("ico_MyApplication_ApkDownloadTCPCallback", "apk接受异常！");
			}
		}
		
		/**
		 * Cancels the notification, deletes the partial file, stops the watchdog flag and restarts
		 * the download from scratch.
		 */
		@Override
		public void tcp_disconnect() {
			Log.i("MYapplication", "apk下载断开连接");
			try {
				mNotification.cancelAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(apkfile != null){
				apkfile.delete();
			}
			apkdowntimeflag = false;
			  if(timethread != null){
					    TimeThread.interrupted();
	                    timethread = null;
	                    }
			if (downloadThread != null) {
				downloadThread.interrupted();
				downloadThread = null;
			}
			startDownloadNewApk(dialogShowIP,dialogShowPort,dialogShowCMD,apktime);
		}
		
	}
	/**
	 * 30秒未收到apk数据时通知服务器并提示重新下载
	 */
	class TimeThread extends Thread implements Runnable{
		/**
		 * Polls every 5 seconds. A stall means the file exists, is not yet the expected size, and
		 * no packet has arrived for more than 30000 ms.
		 */
		@Override
		public void run(){
			while(apkdowntimeflag){
				if(apkfile!=null&&apkfile.length()!=app.getTCPdownBagSize()&&System.currentTimeMillis()-tcpreceivetime>30000){
					TDO tdo = new TDO();
                  	// Status code 3 tells the server the download stalled, along with the current
                  	// file length.
                  	apkdownloadConnect.write(tdo.sedTCPUP(apkfile.length(), 3));
                  	Log.e("Myapplication_timethread!!!!!!", "超过30秒未收到数据!!!!!!!");
                  	apkfile.delete();
              		mNotification.cancelAll();
					// The dialog needs a Looper on this thread. Looper.loop does not return until
					// the looper quits, so after one stall this thread stops polling.
					Looper.prepare();
					
                  	dialogShow();
					Looper.loop();
				}
                try {
					sleep(5000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	private TimeThread timethread;
	private Long tcpreceivetime;
	private String tcpDownApkTime;
	private String TCPFileURL;
	private Thread downloadThread;
	private long apktime;
	private String dialogShowIP;
	private int dialogShowPort;
	private int id;
	private byte _cmd[];
	/**
	 * Time of the last dialogShow call, used to throttle the retry dialog.
	 */
	private long resettime = 0;
	/**
	 * 提示重新下载apk，10秒内只弹出一次
	 */
	private void dialogShow(){
		if(System.currentTimeMillis()-resettime>=10000L){
			app.setOnlydown(true);
			// The positive button restarts the download with the stored parameters; the negative
			// button only closes the dialog.
			AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.dimen.bt_listen_between)
					.setMessage(R.dimen.liuliang_total_width)
					.setPositiveButton(R.dimen.bt_next_height, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							app.setOnlydown(false);
							startDownloadNewApk(dialogShowIP,dialogShowPort,dialogShowCMD,apktime);
						}
					}).setNegativeButton(R.dimen.bt_next_width, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			dialog.getWindow().clearFlags(131072);//FLAG_ALT_FOCUSABLE_IM
			dialog.show();
		}
		resettime = System.currentTimeMillis();
	}
	/**
	 * Called once per received packet, it reopens the file in append mode for each chunk. The path
	 * stays fixed for the life of one connection because TCPFileURL is set in tcp_connected.
	 */
	private void TCPDown(byte data[]){

			apkfile = new File(TCPFileURL);
		if (!apkfile.getParentFile().exists()) {
		    apkfile.getParentFile().mkdirs();
		}
		if (!apkfile.exists()) {
		    try {
				apkfile.createNewFile();
			} catch (IOException e) {

				e.printStackTrace();

			}
		}
		int len = 0;
		try {
			FileOutputStream out = new FileOutputStream(apkfile, true);
				len = data.length;// 本次接收apk文件长度
				if(len>=-1)
				{
				out.write(data, 0, len);
				out.flush();} 
	        out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			   // Progress is length / expected size × 100, truncated; 1,500,000 of 3,000,000 bytes
			   // gives 50. Values above 100 are shown as 100.
			   int downProcess = (int) (1.0*apkfile.length()/app.getTCPdownBagSize()*100);
			   if (downProcess <= 100) {  
				   notification1.setLatestEventInfo(this, getResources().getString(R.dimen.liuliang_total_height), new StringBuilder(String.valueOf(getResources().getString(R.dimen.liuliang_mintotal_height))).append((int) (1.0*apkfile.length()/app.getTCPdownBagSize()*100)).append("%").toString(), geUpdateIntent());  	   
	                } else {
	                	notification1.setLatestEventInfo(this, getResources().getString(R.dimen.liuliang_total_height), new StringBuilder(String.valueOf(getResources().getString(R.dimen.liuliang_mintotal_height))).append(100).append("%").toString(), geUpdateIntent());  
	                }  
			    mNotification.notify(id, notification1);
			    System.out.println("-----------------");
				//apk文件下载结束，向服务器回传结果并安装
				if(len>0&&len <= 3072&&apkfile.length()==app.getTCPdownBagSize()){
                    app.setOnlydown(true);
					TDO tdo = new TDO();
					// Status code 2 reports success with the final length; the 800 ms pause runs
					// on the callback thread before the notification is cleared.
					apkdownloadConnect.write(tdo.sedTCPUP(apkfile.length(), 2));
					
					delay(800);
					
					mNotification.cancelAll();
					Log.e("ic0_MyApplication_TCPDown", "apk下载结束！");
				if(timethread != null){
			    TimeThread.interrupted();
                timethread = null;
                }
            apkdowntimeflag = false;
					installApk(apkfile);    //自动安装下载完毕的apk
				}
				
				// An oversize file disconnects the link, and tcp_disconnect then deletes the file
				// and restarts the download.
				if(apkfile.length()>app.getTCPdownBagSize())//文件大于应下载的大小则断开连接
				{
					apkdownloadConnect.disconnect();
				}

		}
    /**
     * Built once and reused for every progress update; it wraps an empty Intent.
     */
    private PendingIntent contentIntent = null;
	private PendingIntent geUpdateIntent()
	{
		if (contentIntent == null)
		{
			Intent intent = new Intent();
			contentIntent = PendingIntent.getActivity(this, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return contentIntent;
	}
   private File apkfile;

   /**
    * Opens the package installer through ACTION_VIEW with the APK MIME type. NEW_TASK is needed
    * because the activity is started from the application context.
    */
   private void installApk(File file){  
    	  
        Intent intent = new Intent();  
        //执行动作  
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        intent.setAction(Intent.ACTION_VIEW);  
        //执行的数据类型  
        String type = "application/vnd.android.package-archive";  
        intent.setDataAndType(Uri.fromFile(file), type);  
        getInstance().startActivity(intent);  

    }
	private TCPSocketConnect_b apkdownloadConnect;
	private NotificationManager mNotification;
	private Notification notification1;
	private TCPSocketConnect_b seviceConn;//通信服务器连接
	private TCPSocketConnect_b gatewaySeviceConn;//网关服务器连接
	private TCPSocketConnect_b standbyGatewaySeviceConn;//备用网关服务器连接
	/**
	 * Created in the constructor; messages 0, 1 and 2 mean login failed on the primary, the
	 * gateway and the standby link.
	 */
	Handler handler;//处理服务器登录失败
	/**
	 * Receives complete frames from getObjectByBytes under what = 0.
	 */
	private Handler handler1;
	/**
	 * Set by tcp_success and cleared by disconnects, timeouts and closeThread. sendCMD uses the
	 * first true flag, in the order primary, gateway, standby.
	 */
	private boolean SEVICE_CONN = false;
	private boolean GATEWAY_CONN = false;
	private boolean STANDYGATEWAY_CONN = false;
	/**
	 * Bytes of an incomplete frame carried over to the next getObjectByBytes call.
	 */
	private byte[] left = {};
	private final int SEVICE_TYPE = 0;
	private final int GATWAY_TYPE = 1;
	private final int STANDYGATWAY_TYPE = 2;
	/**
	 * At most one thread per link key. An existing entry stops loginSevice, the timeouts and the
	 * handler from starting another, until closeThread removes it.
	 */
	private HashMap<String, Thread> threadMap = new HashMap<String, Thread>();
	private final String SEVICE = "SEVICE";
	private final String GATEWAYSEVICE = "GATEWAYSEVICE";
	/**
	 * setNetWorking passes these values as literal strings, so a rename must change both places.
	 */
	private final String STANDBYGATEWAYSEVICE = "STANDYGATEWAYSEVICE";
	
	/**
	 * 启动服务器登录
	 */
	private void startLoginSevice(){
	    
	    if(seviceIp==null||"".equals(seviceIp)){
	    	Log.e("ico_MyApplication_startLoginSevice", "seviceIp为空");
	    }
	    if(gatewayIp==null||"".equals(gatewayIp)){
	    	Log.e("ico_MyApplication_startLoginSevice", "gatewayIp为空");
	    }
	    if(standbyGatewayIp==null||"".equals(standbyGatewayIp)){
	    	Log.e("ico_MyApplication_startLoginSevice", "standbyGatewayIp为空");
	    }
	    if((seviceIp!=null&&!"".equals(seviceIp))||(gatewayIp!=null&&!"".equals(gatewayIp))||(standbyGatewayIp!=null&&!"".equals(standbyGatewayIp))){	
			loginSevice();
		}else{
			isNetWorking = false;
		}
	}
	/**
	 * Acts only while online and not logged in. It prefers the primary link, and goes to the
	 * gateway only when the primary address is empty. The standby link is started only from
	 * timeouts or the failure handler.
	 */
	private  void loginSevice(){
			Log.i("ico_MyApplication_loginSevice","开始连接流程！");
       	 if(isNetWorking&&!isLogin){
       		if((seviceIp!=null&&!"".equals(seviceIp))){
             	if(threadMap.get(SEVICE)==null){
     				Log.i("ico_MyApplication_loginSevice", "1.正在与通信服务器连接！");
     				threadMap.put(SEVICE, new Thread(seviceConn));
     				threadMap.get(SEVICE).start();
     			}
       	 	}else{
       	 		//通信服务器ip为空直接使用网关服务器登录
       	 		Log.i("ico_MyApplication_loginSevice", "1.1通信服务器ip为空，正在连接网关服务器！");
         		if(!SEVICE_CONN&&gatewayIp!=null&&!"".equals(gatewayIp)&&!(threadMap.get(GATEWAYSEVICE)!=null)){
         			threadMap.put(GATEWAYSEVICE, new Thread(gatewaySeviceConn));
             		threadMap.get(GATEWAYSEVICE).start();
         		}
       	 	}
       }
	}
	/**
	 * Despite its name, this only assigns the address; the thread is started later by loginSevice
	 * or a fallback.
	 */
	private void loginSeviceByIpAndPort(String ip ,int port,TCPSocketConnect_b conn){
		Log.i("ico_MyApplication_loginSeviceByIpAndPort", "现在连接的ip为："+ip+",端口为："+port);
		 if (ip != null && port != 0) {
        	startConnect(ip, port, conn);
        }
	}
	/**
	 * 发送登录指令
	 */
	private void sendLoginCMD(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				int num =0;
				while(!isLogin){
					if(num>0){
						delay(timeout+100);//等待超时后再检查登录状态
						if(isLogin){
							return;
						}
					}
					if(num>1){
						if(!isLogin){
							if(SEVICE_CONN){
								closeThread(SEVICE);
								handler.sendEmptyMessage(0);
							}else if(GATEWAY_CONN){
								closeThread(GATEWAYSEVICE);
								handler.sendEmptyMessage(1);
							}else if(STANDYGATEWAY_CONN){
								closeThread(STANDBYGATEWAYSEVICE);
								handler.sendEmptyMessage(2);
							}	
						}
						break;
					}
					num++;
					if(loginCMD==null){
						Log.e("ico_MyApplication_sendLoginCMD", "登录指令为空！");
						break;
					}else{
						Log.i("ico_MyApplication_sendLoginCMD", "发送登录指令！");
						sendCMD(loginCMD);
					}
				}
			}
		}).start();	
	}
	/**
	 * Stops a second heartbeat thread from starting while one is still running.
	 */
	private Boolean heartSending = false;
	/**
	 * 发送心跳包
	 */
	public void sendHeart(){
		if(heartSending){
			Log.e("MyApplication", "心跳正在发送！");
		}else{
			heartSending = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					Log.e("MyApplication", "心跳开始！");
					while(isLogin){
						if(heartCMD==null){
							Log.e("MyApplication", "心跳为空！");
							delay(300);
						}else{
							sendCMD(heartCMD);
							delay((long)(delay*1000));
						}
					}
					heartSending = false;
					Log.e("MyApplication", "发送心跳包停止！");
				}
			}).start();
		}
	}
	/**
	 * 启动连接
	 * @param ip -服务器ip
	 * @param port -服务器端口
	 */
	private void startConnect(String ip,int port,TCPSocketConnect_b conn){
		if (ip == null || port == 0) {
		     Log.e("ico_MyApplication_startConnect", "ip或port未设置！");
       }else{
    	    conn.setAddress(ip, port);
       }
	}
	/**
	 * 延迟
	 * @param _delay -毫秒
	 */
	private void delay(long _delay){
		Log.e("ico_MyApplication_delay", "延迟"+_delay+"毫秒");
		try {
			Thread.sleep(_delay);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	private byte[] dialogShowCMD;
	/**
	 * 发送指令
	 * @param buffer -指令内容是byte数组
	 */
	public void sendCMD(byte[] buffer){
		 if(buffer==null){
			Log.e("ico_MyApplication_sendCMD", "所发送的指令为空！");
		}else{
			Log.i("ico_MyApplication_sendCMD", "SEVICE_CONN:"+SEVICE_CONN+",GATEWAY_CONN:"+GATEWAY_CONN+",STANDYGATEWAY_CONN:"+STANDYGATEWAY_CONN);
			if(SEVICE_CONN){
				Log.i("ico_MyApplication_sendCMD", "向seviceConn发送指令！length-"+buffer.length);
				seviceConn.write(buffer);
		    }
			
		    else if(GATEWAY_CONN){
				Log.i("ico_MyApplication_sendCMD", "向gatewaySeviceConn发送指令！length-"+buffer.length);
				gatewaySeviceConn.write(buffer);
			}
		    else if(STANDYGATEWAY_CONN){
		    	Log.i("ico_MyApplication_sendCMD", "向standbyGatewaySeviceConn发送指令！length-"+buffer.length);
		    	standbyGatewaySeviceConn.write(buffer);
			}else{
				Log.e("ico_MyApplication_sendCMD", "与服务器连接失败，没有发送该指令！");
			}	
			
		}
	}
	/**
	 * 关闭指定连接的线程
	 * @param key
	 */
	public void closeThread(String key){
		Log.e("ico_MyApplication_closeThread", "进入closeThread");
	  if(SEVICE.equals(key)){
		SEVICE_CONN = false;
	  }else if(GATEWAYSEVICE.equals(key)){
		GATEWAY_CONN = false;
	  }else if(STANDBYGATEWAYSEVICE.equals(key)){
		STANDYGATEWAY_CONN = false;
	  }
	  try {
		  Thread t = threadMap.get(key);
			if(t!=null){
			     Thread.sleep(20);//稍等片刻后中断线程
			     t.interrupt();
			}
			threadMap.remove(key);
	} catch (InterruptedException e) {
		e.printStackTrace();
	}	
	}
	/**
	 * 设置sessionId
	 * @param sessionIdString
	 */
	public void setSessionId(String sessionIdString){
		sessionId = Long.parseLong(sessionIdString);
	}
	public byte[] getLoginCMD() {
		return loginCMD;
	}
	public void setLoginCMD(byte[] loginCMD) {
		this.loginCMD = loginCMD;
	}
	public byte[] getHeartCMD() {
		return heartCMD;
	}
	public void setHeartCMD(byte[] heartCMD) {
		this.heartCMD = heartCMD;
	}
	public double getDelay() {
		return delay;
	}
	public void setDelay(double delay) {
		this.delay = delay;
	}
	public long getTimeout() {
		return timeout;
	}
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}
	public TCPSeviceCallback getTcpSeviceCallback() {
		return tcpSeviceCallback;
	}
	public void setTcpSeviceCallback(TCPSeviceCallback tcpSeviceCallback) {
		this.tcpSeviceCallback = tcpSeviceCallback;
	}
	public boolean isLogin() {
		return isLogin;
	}
	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
	public long getSessionId() {
		return sessionId;
	}
	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}
	public boolean isNetWorking() {
		return isNetWorking;
	}
	public Activity getActivity() {
		return activity;
	}
	/**
	 * The argument must be non-null, because the log line dereferences it.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
		Log.i("ico_MyApplication_setActivity", this.activity.getClass().getSimpleName());
	}
	/**
	 * Acts only on a change of state. Going online starts login. Going offline calls getconnect on
	 * all three connections, so all three addresses must have been set before the first
	 * disconnect.
	 */
	public void setNetWorking(boolean isConnect) {
		if(this.isNetWorking!=isConnect){
			if(!this.isNetWorking&&isConnect){
				Log.i("ico_MyApplication_setNetWorking", "连接");
				this.isNetWorking = isConnect;
				startLoginSevice();
			}else if(this.isNetWorking&&!isConnect){
				Log.i("ico_MyApplication_setNetWorking", "断网！");
				this.isNetWorking = isConnect;
				if(seviceConn.getconnect()){
					seviceConn.disconnect();
					closeThread("SEVICE");
				}
				if(gatewaySeviceConn.getconnect()){
					gatewaySeviceConn.disconnect();
					closeThread("GATEWAYSEVICE");
				}
				if(standbyGatewaySeviceConn.getconnect()){
					standbyGatewaySeviceConn.disconnect();
					closeThread("STANDYGATEWAYSEVICE");
				}
				isLogin = false;
			}	
		}	
	}

	/**
	 * One instance per link; type chooses which connection flag the events update.
	 */
	private class TCPCallback implements TCPSocketCallback_a{
		private int type = -1; 
		public TCPCallback(){

		}
		public TCPCallback(int type){
			this.type = type;
		}
		@Override
		public void tcp_connected() {
        }
		
		@Override
		public void tcp_disconnect() {
			switch (type) {
			case SEVICE_TYPE:
				Log.i("ico_MyApplication_TCPCallback_tcp_disconnect", "通信服务器连接断开");
				SEVICE_CONN = false;
				break;
			case GATWAY_TYPE:
				Log.i("ico_MyApplication_TCPCallback_tcp_disconnect", "网关服务器连接断开");
				GATEWAY_CONN = false;
				break;
			case STANDYGATWAY_TYPE:
				Log.i("ico_MyApplication_TCPCallback_tcp_disconnect", "备用网关服务器连接断开");
				STANDYGATEWAY_CONN = false;
				break;
			default:
				break;
			}
			if(!SEVICE_CONN&&!GATEWAY_CONN&&!STANDYGATEWAY_CONN){
				Log.i("ico_MyApplication_TCPCallback_tcp_disconnect", "断开连接，并正在发起断线重连及登录！");
				closeThread(SEVICE);
				closeThread(GATEWAYSEVICE);
				closeThread(STANDBYGATEWAYSEVICE);
				isLogin = false;
				delay(1000);
				loginSevice();
			}
		}
		@Override
		public void tcp_receive(byte[] buffer,boolean flag,ArrayList<RemoteUser> globalUserList, ArrayList<TimeList> globalTimeList) {
			Log.e("ico_MyApplication_TCPCallback_tcp_receive", "服务器返回数据！");
			isLogin = true;
			if(buffer.length>0){
				getObjectByBytes(buffer);
			}
		}
	}
	/**
	 * 返回的指令解析
	 * @param buffer
	 */
	public void getObjectByBytes(byte buffer[]) {
		Log.i("ico_MyApplication_getObjectByBytes", "进入getObjectByBytes,buffer长度："+buffer.length+",left长度："+left.length);	
		// Leftover bytes from the previous call are placed in front of the new data.
		if(left!=null&&left.length>0){
			byte[] _buffer = new byte[left.length+buffer.length];
			int i,j;
			for (i = 0; i < left.length; i++) {
				_buffer[i] = left[i];
			}
			for(j=0;j<buffer.length;j++){
				_buffer[i+j] = buffer[j];
			}
			buffer = _buffer;
		}
		int length = buffer.length;
		// Fewer than 38 bytes cannot hold the length field, so everything is kept for the next
		// call.
		if(buffer.length<38){
			left = buffer;
			return;
		}
		//校验指令标识
		if(!(buffer[20]==108&&buffer[21]==92&&buffer[22]==92&&buffer[23]==108&&buffer[24]==92&&buffer[25]==108&&buffer[26]==92&&buffer[27]==108)){
			left = new byte[0];
			return;
		}
		int cmdLen;
		cmdLen = (buffer[36]&0xff)+(buffer[37]&0xff)*256;
		Log.i("ico_MyApplication_getObjectByBytes", "cmdLen:"+cmdLen);
		if(buffer.length<44){
            left = buffer;
            return;
		}
		// A frame longer than the bytes received so far waits in left until the rest arrives.
		if(cmdLen>length){//报文长度小于指令长度
			left = buffer;
            return;
		}
		int i;
	    byte[] firstBuffer = new byte[cmdLen];
	    for (i = 0; i < firstBuffer.length; i++) {
				firstBuffer[i] = buffer[i];
		}
	    int j;
	    Bundle bundle = new Bundle();
		bundle.putByteArray("buffer", firstBuffer);
		Message msg = new Message();
		msg.setData(bundle);// 将绑定数据的bundle放入到msg中
		msg.what = 0;
		// The copied frame goes to handler1; if that handler is missing, the frame is dropped
		// silently.
		if(handler1!=null)
		handler1.sendMessage(msg);//handler发送消息
		Log.i("ico_MyApplication_getObjectByBytes", "向handler1发buffer,buffer长度："+firstBuffer.length);
		
		// The bytes after this frame become the new left, and a recursive call with an empty array
		// parses them as the next frame.
		left = new byte[buffer.length-cmdLen];
		if(left.length>0){
		    for (j = 0; j < left.length; j++) {
		    	left[j] = buffer[cmdLen+j];
			}
		    byte b[] = {};
		    getObjectByBytes(b);
		}
	}
	
	/**
	 * The no-argument constructor leaves type at 0, which is the primary link.
	 */
	private class TimeoutCallback implements TCPSocketCallback_b{
		
		private int type;
		public TimeoutCallback(){
			
		}
		public TimeoutCallback(int type){
			this.type = type;
		}
		@Override
		public void tcp_success() {
			switch (type) {
			case SEVICE_TYPE:
				Log.i("ico_MyApplication_TCPCallbacktcp_success", "通信服务器连接成功");
				SEVICE_CONN = true;
				break;
			case GATWAY_TYPE:
				Log.i("ico_MyApplication_TCPCallbacktcp_success", "网关服务器连接成功");
				GATEWAY_CONN = true;
				break;
			case STANDYGATWAY_TYPE:
				Log.i("ico_MyApplication_TCPCallbacktcp_success", "备用网关服务器连接成功");
				STANDYGATEWAY_CONN = true;
				break;
			default:
				break;
			}
			if(type!=-1){
				sendLoginCMD();
			}
		}
		@Override
		public void tcp_timeout() {
			switch (type) {
			case SEVICE_TYPE:
				SEVICE_CONN = false;
				Log.i("ico_MyApplication_TimeoutCallback_tcp_timeout", "通信服务器连接超时");
				closeThread(SEVICE);
				if(!SEVICE_CONN){
						if(gatewayIp!=null&&!"".equals(gatewayIp)&&!(threadMap.get(GATEWAYSEVICE)!=null)){
							Log.i("ico_MyApplication_TimeoutCallback_tcp_timeout", "2.通信服务器连接失败，正在与网关服务器连接！");
					        threadMap.put(GATEWAYSEVICE, new Thread(gatewaySeviceConn));
						    threadMap.get(GATEWAYSEVICE).start();	
					    }
				}
				break;
			case GATWAY_TYPE:
				GATEWAY_CONN = false;
				Log.i("ico_MyApplication_TimeoutCallback_tcp_timeout", "网关服务器连接超时");
				closeThread(GATEWAYSEVICE);
				if((!SEVICE_CONN)&&(!GATEWAY_CONN)){
					Log.i("ico_MyApplication_TimeoutCallback_tcp_timeout", "3.通信服务器和网关服务器连接失败，正在连接备用网关服务器！");
						if(standbyGatewayIp!=null&&!"".equals(standbyGatewayIp)&&!(threadMap.get(STANDBYGATEWAYSEVICE)!=null)){
							threadMap.put(STANDBYGATEWAYSEVICE, new Thread(standbyGatewaySeviceConn));
							threadMap.get(STANDBYGATEWAYSEVICE).start();
						}
					}
				break;
			case STANDYGATWAY_TYPE:
				STANDYGATEWAY_CONN = false;
				Log.i("ico_MyApplication_TCPCallback_tcp_connected", "备用网关服务器连接超时");
				closeThread(STANDBYGATEWAYSEVICE);
				loginSevice();
				break;
			default:
				break;
		    }
		}
	}
	/**
	 * The Handlers are created without a Looper argument, so they run on the thread that
	 * constructs the application.
	 */
	public CrashApplication(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
						Log.i("ico_MyApplication_handler", "通信服务器登录失败，正在连接网关服务器！");
					    if(!SEVICE_CONN){
							if(gatewayIp!=null&&!"".equals(gatewayIp)&&!(threadMap.get(GATEWAYSEVICE)!=null)){
								threadMap.put(GATEWAYSEVICE, new Thread(gatewaySeviceConn));
						        threadMap.get(GATEWAYSEVICE).start();
						    }
					   }
				    break;
				case 1:
						Log.i("ico_MyApplication_handler", "网关服务器登录失败，正在连接备用网关服务器！");
					    if(standbyGatewayIp!=null&&!"".equals(standbyGatewayIp)&&!(threadMap.get(STANDBYGATEWAYSEVICE)!=null)){
							threadMap.put(STANDBYGATEWAYSEVICE, new Thread(standbyGatewaySeviceConn));
				            threadMap.get(STANDBYGATEWAYSEVICE).start();
					    }
				    	break;
				case 2:
						Log.i("ico_MyApplication_handler", "备用网关服务器登录失败！");
				        loginSevice();
					break;
				default:
					break;
				}
			 }
		};
		// Frames starting with 2 go to BufferNew with the current activity; frames starting with 0
		// or 1 go to tcpSeviceCallback; others are ignored. Both paths require tcpSeviceCallback
		// to be set.
		handler1 = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					byte[] buffer = msg.getData().getByteArray("buffer");
					if (tcpSeviceCallback != null) {
						try {
							if(buffer[0] == 2){
								BufferNew b = new BufferNew(activity);
								b.getObjectByBytes(buffer);
							}else if(buffer[0] == 0|| buffer[0] == 1 ){
								tcpSeviceCallback.TCPSevice_receive(buffer);//向调用者发送回调
							}
						} catch (Exception e) {
							Log.e("ico_MyApplication_TCPCallback_tcp_receive", "解析数据异常！");
							 e.printStackTrace();
						}		
					}
					else{
						Log.e("ico_MyApplication_handler1", "tcpSeviceCallback未设置,如需处理返回数据，请设置！");
					}
					break;
				default:
					break;
				}
			}
		};
	}
}
