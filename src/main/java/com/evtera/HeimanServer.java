/*
 * Runs as a long-lived Android service that collects smart-home state in the background. Gateway
 * payloads arriving by broadcast are parsed into a registry of child devices, turned into alarm
 * notifications, and checked against linkage rules kept in the "link" preferences; matching rules
 * command LAN plugs over TCP or gateways through ZgwManage. It also keeps a home/office travel
 * diary by comparing the current Wi-Fi SSID with saved network names, storing entries with LitePal
 * and showing them through a shared adapter. Static fields hold the context, phone MAC and plug
 * connections so the static rule methods can run without an instance.
 */
package com.evtera;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import com.calterel.Manifest;
import com.calterel.R;
import com.jiongbull.jlog.JLog;
import com.jwkj.thread.MainThread;
import com.p2p.core.P2PHandler;
import com.brirevel.network.Alarms;
import com.brirevel.network.DeviceList;
import com.brirevel.network.RemoteUser;
import com.brirevel.network.TCPSocketCallback_a;
import com.brirevel.network.TCPSocketConnect_a;
import com.brirevel.network.TDO;
import com.brirevel.network.TimeList;
import com.brirevel.network.WIFIAdmin;
import com.garbeno.AlarmActivity;
import com.garbeno.adapter.Moblie_travel_diaary_adapter;
import com.garbeno.bean.DateComparator_wifi_time;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.json.Json;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.ZgwManage;
import com.garbeno.modle.MoblieWifibase;
import com.garbeno.modle.Moblie_travel_diaary_base;
import com.garbeno.modle.Sersonmodle;
import com.garbeno.util.SharePreferenceUtil;
import com.garbeno.util.Stringtotype;
import com.garbeno.util.Time;
import com.garbeno.util.Utils;
import com.garbeno.zigbee.Zigbee_Controldiary;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 后台消息收集类
 * 
 */
public class HeimanServer extends Service   {
	/**
	 * Returned from onBind; bound clients call LoPongBinder.getService to reach this running
	 * instance.
	 */
	private IBinder binder = new LoPongBinder();
	private static boolean remind = false;
	/**
	 * Overwritten by Samrt_ZigbeeGW with the gateway looked up for the MAC of the latest payload.
	 */
	public static Device device;
	public Device devices;
	public static String str;
	private static Vibrator vibrator;

	/**
	 * Set in onCreate and read by the static methods actionlink and CreateInform, so those depend
	 * on onCreate having run first.
	 */
	private static Context context;
	/**
	 * Holds only the most recently created plug connection; plugConnects keeps every one of them
	 * by MAC.
	 */
	private static TCPSocketConnect_a connect;
	/**
	 * Keyed by the plug MAC as written in rule entries; sendPLLink looks connections up here. If a
	 * second rule names the same plug, its new connection replaces the earlier entry.
	 */
	private static ConcurrentHashMap<String, TCPSocketConnect_a> plugConnects = new ConcurrentHashMap<String, TCPSocketConnect_a>();
	/**
	 * Refilled in place by getDevices on every call, so any caller holding this list sees it
	 * change.
	 */
	public static ArrayList<Sersonmodle> listDev = new ArrayList<Sersonmodle>();
	/**
	 * Keyed by gateway MAC joined with the child index as text, for example "AABBCC" and index 3
	 * give "AABBCC3".
	 */
	private static ConcurrentHashMap<String, Sersonmodle> NewListMap = new ConcurrentHashMap<String, Sersonmodle>();
	/**
	 * Diary entries shown by m_adaper; filled from the database in onStartCommand and appended to
	 * by Wf_start.
	 */
	private ArrayList<Moblie_travel_diaary_base> apk_list;
	public static Moblie_travel_diaary_adapter m_adaper;
	/**
	 * Counts alarm events handled by this instance; sent as a string in each BROADCAST_NUMBER
	 * intent.
	 */
	private int  NewsNumber;
	/**
	 * Last parsed alarm state. It persists across devices and payloads, feeds actionlink, and
	 * picks the notification sound in CreateInform.
	 */
	private  int onoff = 0;
	private boolean batteryAlm = false;
	private String modle,nameeee;
	private static boolean istime = true;
	/**
	 * timee holds the latest alarm time in seconds; timerr holds the previous one and is used to
	 * drop a repeated event.
	 */
	long timee,timerr = 0;
	String Body_loc_key;
	/**
	 * Filled in initplug and placed into every plug command that TDO builds.
	 */
	private static String phonemac;
	/**
	 * Scratch copies of the device being examined; both Zigbee_modle_Alarm and RGBandPlug
	 * overwrite these and the string fields below on each loop step.
	 */
	int index,type;
	private String name, mac, tititi, typeeee, indexxxxx,zigbeemac;
	byte[] pipeData;
	private static WIFIAdmin wifiAdmin;
	 

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		// The application context stays valid for as long as the process runs, which the static
		// helpers need.
		context = getApplicationContext();
		
	}

	// 服务被启动时~
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Must be set before CreateInform reads the sound and vibration settings.
		mSharedUtil = MyApp.getApp().getSpUtil();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		myIntentFilter.addAction("actionlinks");
		// Lets onDestroy unregister the receiver only when this registration has taken place.
		isRegisterBroadcast = true;
		// Only a sender holding the app's own signature permission, that is the app itself, is heard.
		registerReceiver(mBroadcastReceiver, myIntentFilter, Manifest.permission.C2D_MESSAGE, null);
		// Rebuilds the diary from every stored MoblieWifibase row: state 0 is back home, 1 left
		// home, 2 back to office and 3 left office. Rows with any other state are skipped.
		apk_list = new ArrayList<Moblie_travel_diaary_base>();
		DateComparator_wifi_time comparator = new DateComparator_wifi_time();
		 SharedPreferences read   = getSharedPreferences("starlist", MODE_PRIVATE);
		  String accoun_name = read.getString("account_name", "");
		try {
			 MoblieWifibase wifibase = DataSupport.find(MoblieWifibase.class,1);
			List<MoblieWifibase> allNews = DataSupport.findAll(MoblieWifibase.class);
			// Each row has its own try block, so one unreadable row does not stop the rest from
			// loading.
			for(int i=0;i<allNews.size();i++){
				String str = allNews.get(i).getStr();
				try {
					 int hour = allNews.get(i).getHour();
					 int minute= allNews.get(i).getMinute();
					 int Ishomeoroffice = allNews.get(i).isIshomeoroffice();
					 if(Ishomeoroffice==0){
					    	// Display text is hour, colon and minute without zero padding, then
					    	// spaces and the label; 8 and 5 give "8:5" followed by the label.
					    	Moblie_travel_diaary_base wifi_time = new Moblie_travel_diaary_base(str, hour+":"+ minute +"                                       "+context.getString(R.string.backhome), true);	
							apk_list.add(wifi_time);
					    }else if(Ishomeoroffice==2){
					    	Moblie_travel_diaary_base wifi_time = new Moblie_travel_diaary_base(str, hour+":"+ minute +"                                       "+context.getString(R.string.backtooffice), false);	
							apk_list.add(wifi_time);
					    }else if(Ishomeoroffice==1){
					    	Moblie_travel_diaary_base wifi_time = new Moblie_travel_diaary_base(str, hour+":"+ minute +"                                       "+context.getString(R.string.Lefthome), false);	
							apk_list.add(wifi_time);
					    }else if(Ishomeoroffice==3){
					    	Moblie_travel_diaary_base wifi_time = new Moblie_travel_diaary_base(str, hour+":"+ minute +"                                       "+context.getString(R.string.Leftoffice), false);	
							apk_list.add(wifi_time);
					    }
				} catch (Exception e) {
					
				}
			}
			
		} catch (Exception e) {
		}
		
		// Sorted with DateComparator_wifi_time before the adapter is built on this list.
		Collections.sort(apk_list,comparator);
			// The adapter must exist before WF_thread's first tick, because handler message 2
			// calls notifyDataSetChanged on it.
			m_adaper = new Moblie_travel_diaary_adapter(HeimanServer.this, apk_list);
		    Wf_start();
		    WF_thread();
		    initplug();
		// If the process is killed, the system restarts the service and redelivers the last
		// intent, so this whole setup runs again.
		return START_REDELIVER_INTENT;
	}
	/**
	 * Opens a TCP connection to each plug named in the outputs of the stored linkage rules and
	 * sends each plug a switch-state query. Rule values come in two shapes: an object with
	 * linkoutput.Plugdevice, or a bare array of the same entries. Each connection is saved in
	 * plugConnects for sendPLLink to use later.
	 */
	private void initplug(){
		wifiAdmin = new WIFIAdmin(MyApp.getApp());
		wifiAdmin.Init2(); 
        phonemac = wifiAdmin.GetMacAddress();
        SharedPreferences sharedPreferences = context.getSharedPreferences("link", Context.MODE_PRIVATE);
        Map<String, ?> allContent = sharedPreferences.getAll();
        // Every preference value in "link" is one stored rule as a JSON string.
        for (String key : allContent.keySet()) {
            String vlaue = allContent.get(key).toString();
            try {
				JSONObject json=new JSONObject(vlaue);
				JSONObject linkoutput = json.getJSONObject("linkoutput");
				JSONArray Plugdevice = linkoutput.getJSONArray("Plugdevice");
				int pliSize = Plugdevice.length();
				for(int i=0;i<pliSize;i++){
			    String jsonObj = Plugdevice.getString(i);
			    // An entry reads "mac_index_type_load"; only the MAC part is used here.
			    String[] loc_keya = jsonObj.split("_");
			    String devicemacsd = loc_keya[0];
			    Device device = DeviceManage.getInstance().getDevice(devicemacsd);
			    // The plug's IP comes from the Alarms device cursor, looked up by the Utils.getMac
			    // form of the MAC.
			    Cursor localCursor = Alarms.getDevicesaaCursor(MyApp.getApp().getContentResolver(),Utils.getMac(devicemacsd));
			    DeviceList localDeviceList = new DeviceList(localCursor, 1, 1);
			    // A new connection per entry, run on its own thread. Port 9957 is the same for
			    // every plug.
			    connect = new TCPSocketConnect_a(new TCPCallback(), handler,MyApp.getApp());
			    connect.setAddress(localDeviceList.ip, 9957);
			    new Thread(connect).start();
			    TDO deviceCommandBuilder = new TDO();
			    byte[] arrayOfByte = deviceCommandBuilder.WriteQuerySwitchData(0,Utils.getMac(devicemacsd),phonemac);
				connect.write(arrayOfByte);
				plugConnects.put(devicemacsd, connect);
			}
			} catch (JSONException e) {
			// A value that is a bare JSON array fails the object parse above and is handled here
			// with the same steps for each entry.
			try {	
			JSONArray Plugdevice = new JSONArray(vlaue);
			int pliSize = Plugdevice.length();
			for(int i=0;i<pliSize;i++){
		    String jsonObj = Plugdevice.getString(i);
		    String[] loc_keya = jsonObj.split("_");
		    String devicemacsd = loc_keya[0];
		    Device device = DeviceManage.getInstance().getDevice(devicemacsd);
		    Cursor localCursor = Alarms.getDevicesaaCursor(MyApp.getApp().getContentResolver(),Utils.getMac(devicemacsd));
		    DeviceList localDeviceList = new DeviceList(localCursor, 1, 1);
		    connect = new TCPSocketConnect_a(new TCPCallback(), handler,MyApp.getApp());
		    connect.setAddress(localDeviceList.ip, 9957);
		    new Thread(connect).start();
		    TDO deviceCommandBuilder = new TDO();
		    byte[] arrayOfByte = deviceCommandBuilder.WriteQuerySwitchData(0,Utils.getMac(devicemacsd),phonemac);
			connect.write(arrayOfByte);
			plugConnects.put(devicemacsd, connect);
		}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			}
        }
	}

	private boolean isRegisterBroadcast = false;

	/**
	 * Synchronized because it clears and refills the shared listDev from NewListMap. Callers that
	 * call it inside a loop rebuild the list on each call.
	 */
	public synchronized ArrayList<Sersonmodle> getDevices() {
		listDev.clear();
		Iterator<Map.Entry<String, Sersonmodle>> iter = NewListMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Sersonmodle> entry = (Map.Entry<String, Sersonmodle>) iter.next();
			listDev.add(entry.getValue());
		}
		return listDev;
	}

	/**
	 * 添加设备到集合
	 *
	 * @param sersonmodle
	 */
	public void addDevice(Sersonmodle sersonmodle) {
		// Whatever this lookup returns, the child is stored under gateway MAC plus index, so a
		// later report for the same child replaces the earlier object.
		Sersonmodle device = NewListMap.get("" + sersonmodle.getIndex());
		if (device != null) {
			NewListMap.put(sersonmodle.getMac()+sersonmodle.getIndex(), sersonmodle);
		} else {
			NewListMap.put(sersonmodle.getMac()+sersonmodle.getIndex(), sersonmodle);
		}
	}

	/**
	 * Lets a bound client get this service object directly; this works only within the same
	 * process.
	 */
	public class LoPongBinder extends Binder {
		HeimanServer getService() {
			return HeimanServer.this;
		}
	}

	/**
	 * Handles three actions. Both pipe actions carry a byte payload from a gateway and are
	 * processed the same way. "actionlinks" carries plug rule outputs to run at once.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String mac = intent.getStringExtra("device-mac");
			if (action.equals(Constants.BROADCAST_RECVPIPE)) {
				byte[] data = (byte[]) intent.getByteArrayExtra("data");
				try {
					String res =new String(data, "UTF-8");
					// The registry update runs first, so the alarm and plug checks can see child
					// devices listed in the same payload. A failure in any step skips the steps
					// after it.
					Samrt_ZigbeeGW(res,mac);//智能网关信息
					Zigbee_modle_Alarm(res,mac);
					RGBandPlug(res,mac);
				} catch (Exception e) {
				}
				// Keeps the last raw payload, even when parsing failed.
				pipeData = data;
            }else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
            	byte[] data = (byte[]) intent.getByteArrayExtra("data");
				try {
					String res =new String(data, "UTF-8");
					Samrt_ZigbeeGW(res,mac);//智能网关信息
					Zigbee_modle_Alarm(res,mac);
					RGBandPlug(res,mac);
				} catch (Exception e) {
				}
				pipeData = data;
            	
            }else if(action.equals("actionlinks")){
        		String Link_Plugdevice= intent.getStringExtra("Link-Plugdevice");
        		try {
					JSONArray lina = new JSONArray(Link_Plugdevice);
					int pliSize = lina.length();
					for(int i=0;i<pliSize;i++){
				    String jsonObj = lina.getString(i);
				    String[] loc_keya = jsonObj.split("_");
				    String devicemacsd = loc_keya[0];
				    int devicindesd = Stringtotype.stringToInt(loc_keya[1]);
				    int devictypesd = Stringtotype.stringToInt(loc_keya[2]);
				    int loadvaluesd = Stringtotype.stringToInt(loc_keya[3]);
				    sendPLLink(devicemacsd,loadvaluesd);
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	}

		}
	};

	/**
	 * Opens AlarmActivity with the alarm details and also broadcasts BROADCAST_ALARM with the same
	 * fields, so screens already open can react.
	 */
	private static void ShowDialog(String name, int isState, int type, final String Timer, String GatewayMac, int index, Boolean isLowpower, String GatewayName, String zigbeeMac, long time) {
		Intent schooling = new Intent();
		// Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
		schooling.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		schooling.setClass(MyApp.getContext(), AlarmActivity.class);
		schooling.putExtra("alarm_name", name);
		schooling.putExtra("alarm_type", type);
		schooling.putExtra("isState", isState);
		schooling.putExtra("index", index);
		schooling.putExtra("GatewayMac", GatewayMac);
		schooling.putExtra("GatewayName", GatewayName);
		schooling.putExtra("Timer", Timer);
		schooling.putExtra("isSupportDelete", isLowpower);
		schooling.putExtra("zigbeeMac", zigbeeMac);
		schooling.putExtra("time",time);
		MyApp.getContext().startActivity(schooling);
		Intent intent = new Intent(Constants.BROADCAST_ALARM);
		intent.putExtra("alarm_name", name);
		intent.putExtra("alarm_type", type);
		intent.putExtra("isState", isState);
		intent.putExtra("index", index);
		intent.putExtra("GatewayMac", GatewayMac);
		intent.putExtra("GatewayName", GatewayName);
		intent.putExtra("Timer", Timer);
		intent.putExtra("isSupportDelete", isLowpower);
		intent.putExtra("zigbeeMac", zigbeeMac);
		schooling.putExtra("time",time);
		MyApp.getApp().sendBroadcast(intent);

		Log.i("HeimanServer", "zigbeeMac:" + zigbeeMac);
	}

	/**
	 * Checks each registered child of the sending gateway for sensor data in the payload's "PL"
	 * object. It raises low-battery notifications, broadcasts new alarm events with a counter,
	 * builds the alarm text, and runs linkage rules. Temperature and humidity readings, and for
	 * every other type the alarm state, are passed to actionlink.
	 */
	public void Zigbee_modle_Alarm(String payload,String Mac){
		try {
			JSONObject json = new JSONObject(payload);
			JSONObject PLjson = json.getJSONObject("PL");
		      for(int i=0;i<getDevices().size();i++){
           	   index = getDevices().get(i).getIndex();
           	   type =  getDevices().get(i).getType();
           	   name =  getDevices().get(i).getName();
           	   mac = getDevices().get(i).getMac();
           	   zigbeemac = getDevices().get(i).getZigbeemac();
           	 indexxxxx  = ""+index;
           	 typeeee =""+type;
           	 nameeee = ""+name;
           	try {
           	// Only children registered under the gateway that sent this payload are examined.
           	if(Mac.equals(mac)){

           		try {
                 // Temperature/humidity key for this child. Values are truncated to int, so "23.7"
                 // becomes 23. Only type 21 triggers rules from this reading.
                 JSONObject Indexs  = PLjson.getJSONObject("2.1.1.3.4.22."+indexxxxx);
                 final String temperature =Indexs.getString("temperature");
                 final String humidity =Indexs.getString("humidity");
                 int temperatures = (int) Stringtotype.stringToFloat(temperature);
                 int humiditys = (int) Stringtotype.stringToFloat(humidity);
                 if(Integer.parseInt(typeeee)==21){
                	 actionlink(Mac, Integer.parseInt(indexxxxx), Integer.parseInt(typeeee),temperatures ,humiditys);
                 }
                 
				} catch (Exception e) {
					
				}
           		
           		 
				try {
					// Sensor status key for this child. If it is missing, a JSONException skips
					// the battery, alarm and rule steps for this child.
					JSONObject Index  = PLjson.getJSONObject("2.1.1.3.4.20."+indexxxxx);
					MyApp.getApp().sendBroad(Constants.ACTION_NAME, 0);
					batteryAlm = Index.getBoolean("batteryAlm");
					// The notification ID is index plus 100, so child 5 uses ID 105 and each
					// sensor keeps its own low-battery notification. Types not listed get none.
					if(batteryAlm == true){
						switch (Integer.parseInt(typeeee)) {
						case 17:
						CreateInform(context.getString(R.string.Low_power_tips),nameeee+context.getString(R.string.Low_power_magnetometer),Integer.parseInt(indexxxxx)+100,nameeee, Integer.parseInt(indexxxxx),typeeee,Mac,zigbeemac,onoff,timee,"batteryAlm");	
							break;
						case 18:
							CreateInform(context.getString(R.string.Low_power_tips),nameeee+context.getString(R.string.Low_power_water_immersion),Integer.parseInt(indexxxxx)+100,nameeee, Integer.parseInt(indexxxxx),typeeee,Mac,zigbeemac,onoff,timee,"batteryAlm");	
							break;
						case 19:
							CreateInform(context.getString(R.string.Low_power_tips),nameeee+context.getString(R.string.Low_power_infrared_power),Integer.parseInt(indexxxxx)+100,nameeee, Integer.parseInt(indexxxxx),typeeee,Mac,zigbeemac,onoff,timee,"batteryAlm");	
							break;
						case 20:
							CreateInform(context.getString(R.string.Low_power_tips),nameeee+context.getString(R.string.Low_power_smoke),Integer.parseInt(indexxxxx)+100,nameeee, Integer.parseInt(indexxxxx),typeeee,Mac,zigbeemac,onoff,timee,"batteryAlm");
							break;
						case 22:
							CreateInform(context.getString(R.string.Low_power_tips),nameeee+context.getString(R.string.Low_power_Gas_sensing),Integer.parseInt(indexxxxx)+100,nameeee, Integer.parseInt(indexxxxx),typeeee,Mac,zigbeemac,onoff,timee,"batteryAlm");	
							break;
						case 24:
							CreateInform(context.getString(R.string.Low_power_tips),nameeee+context.getString(R.string.Low_power_co),Integer.parseInt(indexxxxx)+100,nameeee, Integer.parseInt(indexxxxx),typeeee,Mac,zigbeemac,onoff,timee,"batteryAlm");	
							break;
						case 49:
							CreateInform(context.getString(R.string.Low_power_tips),nameeee+context.getString(R.string.Low_power_sos),Integer.parseInt(indexxxxx)+100,nameeee, Integer.parseInt(indexxxxx),typeeee,Mac,zigbeemac,onoff,timee,"batteryAlm");	
							break;
						case 50:
							CreateInform(context.getString(R.string.Low_power_tips),nameeee+context.getString(R.string.Low_power_sos),Integer.parseInt(indexxxxx)+100,nameeee, Integer.parseInt(indexxxxx),typeeee,Mac,zigbeemac,onoff,timee,"batteryAlm");	
							break;
						default:
							break;
						}
					}
                     // With the loop bound of 1, only actAlm[0] is processed on each call.
                     JSONArray jsonArray= Index.getJSONArray("actAlm");
                     int actAlmsSize = jsonArray.length();
                     for(int a=0;a<1;a++){
                    	  JSONObject getActAlm  = jsonArray.getJSONObject(a);
                    	  String SC =getActAlm.getString("SC");
                    	  // "set" falls through to the rest of the loop body. "clear" only stores
                    	  // its description, and other SC values skip the entry.
                    	  switch (SC) {
						case "set":
							try {
							 if(getActAlm.getBoolean("onoff")){
								 onoff = 1;
							 }else{
								 onoff = 0;
							 }
							} catch (Exception e) {
								
							}
							break;
						case "clear":
							 modle = getActAlm.getString("descript");
							continue;
						default:
							continue;
						}
                    	 
                    	  // A numeric onoff such as 4 or 5 replaces the value set above. A boolean
                    	  // onoff makes getInt throw, so the boolean-derived 0 or 1 stays.
                    	  try {
							onoff = getActAlm.getInt("onoff");
						} catch (Exception e) {
							
						}
                        // The time arrives in seconds; it is formatted in the Asia/Shanghai zone
                        // and turned back into seconds through Time.stringToLong.
                        long time = getActAlm.getLong("time");
                        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
                        Date d= Time.longToDate(time*1000, "yyyy-MM-dd HH:mm:ss");
                        String tie = sdf.format(d);
                        time= Time.stringToLong(tie, "yyyy-MM-dd HH:mm:ss")/1000;
                        timee = time;
                        // 与上一条告警时间相同则不再提示
                        if(time==timerr){
                        	timerr=0;
                        	istime=false;
                        	continue;
                        }
                        timerr = time;
                        istime = true;
                        // 界面的时间
                        tititi = Zigbee_Controldiary.TimeStamp2Date(""+time,"HH:mm:ss");
                            NewsNumber = NewsNumber+1;
							// Tells listeners that a new alarm arrived, with its clock time, the
							// running count and the child's name.
							Intent intent = new Intent(Constants.BROADCAST_NUMBER);
							intent.putExtra("status", 0);
							intent.putExtra("time", tititi);
							intent.putExtra("NewsNumber", "" + NewsNumber);
							intent.putExtra("number", " ");
							intent.putExtra("zigbeename",nameeee+"  "+getResources().getString(R.string.Newalarm));
							intent.putExtra("device-mac", Mac);
							MyApp.getApp().sendBroadcast(intent);
                             
							// For example, type 17 with onoff 1 gives "ALRMING_17", and onoff 4
							// gives "TAMPER_ALARM_17".
							if(onoff==1){
								Body_loc_key ="ALRMING_" + Integer.parseInt(typeeee);
			                   }else if(onoff==4){
			               	Body_loc_key ="TAMPER_ALARM_" + Integer.parseInt(typeeee);
			                   }else if(onoff==5){
			               	Body_loc_key ="TAMPER_RESUME_" + Integer.parseInt(typeeee);
			                   }else{
			               	Body_loc_key ="ALRM_RESUME_" + Integer.parseInt(typeeee);
			                   }
                     
                          // Types 20, 24 and 49 tell apart only onoff 1. Type 22 treats 1 or 2 as
                          // an alarm. For unlisted types modle keeps its previous text.
                          switch (Integer.parseInt(typeeee)) {
				          case 17:
	  					          if(onoff==1){
									modle =  context.getString(R.string.Doors_or_windows_open);
	  					        }else if(onoff==5){
									modle =  context.getString(R.string.Tamper) +context.getString(R.string.Doors_or_windows_open);
	  					        }else if(onoff==4){
									modle =  context.getString(R.string.Tamper)+context.getString(R.string.Doors_or_windows_closed);
	  					        }else{
									modle =  context.getString(R.string.Doors_or_windows_closed);
	  					            }	
	  				            break;
				  case 18:
					   if(onoff==1){
							modle =  context.getString(R.string.Water_immersion);
							Log.d("modle", modle);
				        }else if(onoff==5){
							modle =  context.getString(R.string.Tamper)+context.getString(R.string.Water_immersion);
				        }else if(onoff==4){
							modle =   context.getString(R.string.Tamper)+context.getString(R.string.Water_level_recovery);
				        }else{
							modle =  context.getString(R.string.Water_level_recovery);
				        	Log.d("modle", modle);
				        }	
				      break;
				  case 19:
                      if(onoff==1){
						modle =  context.getString(R.string.Someone_passing_by);
		              }else if(onoff==5){
						modle =  context.getString(R.string.Tamper)+context.getString(R.string.Someone_passing_by);
		              }else if(onoff==4){
						modle =   context.getString(R.string.Tamper)+context.getString(R.string.No_one_passes);
		              }else{
						modle =  context.getString(R.string.No_one_passes);
		            }	
				      break;
				  case 20:
						  if(onoff==1){
							modle =  context.getString(R.string.Smoke);
					}else{
							modle =  context.getString(R.string.No_smoke);
				        }	
						  break;
				  case 22:
					  if(onoff==2||onoff==1){
							modle =  context.getString(R.string.Gas_sensing_alarm);
					}else{
							modle =  context.getString(R.string.Gas_sensing_normal);
				        }	
					  break;
				    case 24:
				    	  if(onoff==1){
							modle =  context.getString(R.string.co_alarm);
					}else{
							modle =  context.getString(R.string.co_normal);
			              }	
				    	 break;
				    case 49:
				    	  if(onoff==1){
								modle =  context.getString(R.string.Sos)+"  "+context.getString(R.string.Sos_alarm);
						}else{
								modle =  context.getString(R.string.Sos);
				              }	
				    	 break;
				    case 50:
				        JLog.i("onononofff:"+onoff);
						try {
							// Type 50 reads its state from key_value instead. Only 3 sets the SOS
							// text, and that value also goes to actionlink below.
							onoff = getActAlm.getInt("key_value");
							JLog.e("onononofff:"+onoff);
						} catch (Exception e) {
							
						}
						if(onoff==3){
							modle =  context.getString(R.string.Sos)+"  "+context.getString(R.string.Sos_alarm);
						}
						
				      break;
				    default:
				      
					break;
				    }
                       
                     }
                     // Type 21 already triggered rules from its temperature, so every other type
                     // runs rules here with onoff as the value and 0 as the second value.
                     if(Integer.parseInt(typeeee)!=21){
                    	 actionlink(Mac, Integer.parseInt(indexxxxx), Integer.parseInt(typeeee), onoff, 0);
                     }
                     // A missing setActAlmEn only throws into the catch; the rules above have
                     // already run by then.
                     JSONObject setActAlmEn = Index.getJSONObject("setActAlmEn");
                     setActAlmEn.getBoolean("enable");
                     
				} catch (Exception e) {
					
				}
				
		          }
           			 }catch (Exception e) {
                   	
                       }
           		  
 	   
		      }
			
		} catch (JSONException e) {
		}
           
     }

	//初始化智能网关的信息
	public void Samrt_ZigbeeGW(String payload, String mac){
		// Registers the sending gateway's children from the "2.1.1.3.4" array, each element giving
		// type, name, Zigbee MAC and index, all stored under the gateway's MAC.
		try {
			device = DeviceManage.getInstance().getDevice(mac);
			JSONObject json = new JSONObject(payload);
			JSONObject PLjson = json.getJSONObject("PL");
			JSONArray jsonArray = PLjson.getJSONArray("2.1.1.3.4");
	       // ---获取子设备数量
			int iSize = jsonArray.length();
			for(int i=0;i<iSize;i++){
			Sersonmodle sersonmodle = new Sersonmodle();
		    JSONObject jsonObj   = jsonArray.getJSONObject(i);
		    int deviceType = jsonObj.getInt("deviceType");
		    String name = jsonObj.getString("name");
		    String zigbeeMac = jsonObj.getString("zigbeeMac");
		    int index = jsonObj.getInt("index");
	        sersonmodle.setIndex(index);
			sersonmodle.setName(name);
			sersonmodle.setType(deviceType);
			sersonmodle.setMac(mac);
			sersonmodle.setZigbeemac(zigbeeMac);
			addDevice(sersonmodle);
		}
				
		} catch (Exception e) {
		}
		// A separate try block, so a payload carrying only the "2.1.1.3.1" array still registers
		// those children.
		try {
			JSONObject json = new JSONObject(payload);
			JSONObject PLjson = json.getJSONObject("PL");
			JSONArray jsonArray = PLjson.getJSONArray("2.1.1.3.1");
            int iSize = jsonArray.length();
            for(int i=0;i<iSize;i++){
            	Sersonmodle sersonmodle = new Sersonmodle();
            	JSONObject jsonObj   = jsonArray.getJSONObject(i);
			    String name = jsonObj.getString("name");
			    int deviceType = jsonObj.getInt("deviceType");
			    int index = jsonObj.getInt("index");
			    String zigbeeMac = jsonObj.getString("zigbeeMac");
			    sersonmodle.setIndex(index);
				sersonmodle.setName(name);
				sersonmodle.setType(deviceType);
				sersonmodle.setMac(mac);
				sersonmodle.setZigbeemac(zigbeeMac);
				addDevice(sersonmodle);
            }
		} catch (Exception e) {
			
		}
	}
	
	
	
	/**
	 * Reads the switch states of the sending gateway's children from the payload and runs linkage
	 * rules for each one. Relay states map to values 1 and 0; the second channel or USB state maps
	 * to 3 and 2, so rules can tell the two apart.
	 */
	private void RGBandPlug(String res,String Mac){
		try {
			JSONObject json = new JSONObject(res);
            JSONObject PLjson = json.getJSONObject("PL");
		      for(int i=0;i<getDevices().size();i++){
           	   index = getDevices().get(i).getIndex();
           	   type =  getDevices().get(i).getType();
           	   name =  getDevices().get(i).getName();
           	   mac = getDevices().get(i).getMac();
           	   zigbeemac = getDevices().get(i).getZigbeemac();
           	 indexxxxx  = ""+index;
           	 typeeee =""+type;
           	 nameeee = ""+name;
           	try {
           	if(Mac.equals(mac)){
           		try {
					// A value of 1 passes 1 to actionlink and 0 passes 0; any other number
					// triggers nothing.
					if(PLjson.getInt("2.1.1.3.1.30."+indexxxxx+".1")==1){
        				 actionlink(Mac, Integer.parseInt(indexxxxx), Integer.parseInt(typeeee),1 ,0);
        			}else if(PLjson.getInt("2.1.1.3.1.30."+indexxxxx+".1")==0){
        				 actionlink(Mac, Integer.parseInt(indexxxxx), Integer.parseInt(typeeee), 0,0);
        			}
				} catch (Exception e) {
				}
        		
        		try {
        			// The ".2" state is passed as 3 for 1 and 2 for 0.
        			if(PLjson.getInt("2.1.1.3.1.30."+indexxxxx+".2")==1){
        				actionlink(Mac, Integer.parseInt(indexxxxx), Integer.parseInt(typeeee),3 ,0);
        			}else if(PLjson.getInt("2.1.1.3.1.30."+indexxxxx+".2")==0){
        				actionlink(Mac, Integer.parseInt(indexxxxx), Integer.parseInt(typeeee), 2,0);
        			}
				} catch (Exception e) {
				}
          		
        		/**
        		 * 总插座开关的电源
        		 */
        		
        		     try {
        		    	 // The boolean power state of the whole socket maps to 1 or 0.
        		    	 Boolean isonoff = PLjson.getBoolean("2.1.1.3.1.8."+indexxxxx);
      					 if(isonoff){
      						actionlink(Mac, Integer.parseInt(indexxxxx), Integer.parseInt(typeeee),1 ,0);
      					}else{
      						actionlink(Mac, Integer.parseInt(indexxxxx), Integer.parseInt(typeeee), 0,0);
      					}
					} catch (JSONException e) {
					}
      					 
           		
           		        try {
           		        	// Object form: relayonoff gives 1 or 0, then usbonoff gives 3 or 2. A
           		        	// missing usbonoff still leaves the relay rule already run.
           		        	JSONObject plug = PLjson.getJSONObject("2.1.1.3.1.0."+indexxxxx);
		           			 Boolean relayonoff = plug.getBoolean("relayonoff");
		           			 if(relayonoff){
		           				actionlink(Mac, Integer.parseInt(indexxxxx), Integer.parseInt(typeeee),1 ,0);
		           			 }else{
		           				actionlink(Mac, Integer.parseInt(indexxxxx), Integer.parseInt(typeeee),0 ,0);
		           			 }
		           			 Boolean usbonoff = plug.getBoolean("usbonoff");
		           			 if(usbonoff){
		           				actionlink(Mac, Integer.parseInt(indexxxxx), Integer.parseInt(typeeee), 3,0);
		           			 }else{
		           				actionlink(Mac, Integer.parseInt(indexxxxx), Integer.parseInt(typeeee), 2,0);
		           			 }
		           			 
						} catch (Exception e) {
						}
					
				}
			 
           	}catch (Exception e) {
               }
		      }
       } catch (JSONException e) {
       }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering without a matching registration would throw, so the flag is checked first.
		if (isRegisterBroadcast) {
			unregisterReceiver(mBroadcastReceiver);
		}
		MainThread.getInstance(context).kill();
		// Disconnects P2P and broadcasts "DISCONNECT" on a separate thread, off the main thread.
		new Thread() {
			@Override
			public void run() {
				P2PHandler.getInstance().p2pDisconnect();
				Intent i = new Intent();
				i.setAction("DISCONNECT");
				context.sendBroadcast(i);
			};
		}.start();
	}
	
	/**
	 * Posts a notification that opens Zigbee_Controldiary for this child when tapped. The given ID
	 * is used both as the PendingIntent request code and as the notification ID, so each sensor
	 * has one slot that new alerts replace.
	 */
	public void CreateInform(String Alarm, String Alarm_Content, int ID, String Name, int Index,String Type, String MAC,String zigbeeMac,int onoff,long time,String Body_loc_key) {
		MyApp.getApp().sendBroad(Constants.ACTION_NAME, 0);
		Intent intent = new Intent(MyApp.getApp(), Zigbee_Controldiary.class);
		intent.putExtra("gateway-mac", MAC);
		intent.putExtra("device-type", Integer.parseInt(Type));
		intent.putExtra("device-name", Name);
		intent.putExtra("zigbeeMac", zigbeeMac);
		intent.putExtra("Date", time);
		intent.putExtra("Body_loc_key", Body_loc_key);
		Log.i("HeimanServer", "GatewayMac:" + MAC + "Name:" + Name + "Index:" + Index);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_UPDATE_CURRENT swaps in the new extras when a PendingIntent with the same request
		// code already exists.
		PendingIntent pendingIntent = PendingIntent.getActivity(MyApp.getApp(), ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification(R.drawable.ic_launcher, Alarm, System.currentTimeMillis());
		notification.setLatestEventInfo(MyApp.getApp(), Alarm, Alarm_Content, pendingIntent);
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.ledARGB = 0xFF00;
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// FLAG_INSISTENT repeats the sound until the notification is cancelled or opened.
		notification.flags |= Notification.FLAG_INSISTENT;
		boolean isAllowVoice = mSharedUtil.isAllowVoice();
		if (isAllowVoice) {
			// The sound is chosen by the onoff value passed in: one resource for 1 and another for
			// every other value.
			if (onoff == 1) {
				notification.sound = Uri.parse("android.resource://" + getPackageName() + "/2131034112");

			} else {
				notification.sound = Uri.parse("android.resource://" + getPackageName() + "/2131034113");

			}
		}
		boolean isAllowVibrate = mSharedUtil.isAllowVibrate();
		if (isAllowVibrate) {
			// The pattern is a 100 ms wait, 1 s of vibration, a 30 s pause, then 1 s more.
			notification.vibrate = new long[] { 100, 1000, 30 * 1000, 1000 };
		}
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager nManager = (NotificationManager) HeimanServer.context.getSystemService(NOTIFICATION_SERVICE);
		// Reusing an ID replaces the earlier notification with that ID instead of adding another.
		nManager.notify(ID, notification);

	}
	
	/**
	 * Assigned in onStartCommand from MyApp's shared-preference helper.
	 */
	SharePreferenceUtil mSharedUtil;
	/**
	 * The last SSID that matched a saved network. It starts null, so the first match in a run goes
	 * through the recording branch.
	 */
	private String wifiname=null;
	
	
	/**
	 * Adds diary entries when the phone joins a saved home or office Wi-Fi, or when it is on
	 * mobile data after last being at home or office. New rows are saved with LitePal and added to
	 * apk_list. The last stored row decides whether a change of state is new, and wifiname stops a
	 * repeat while the phone stays on the same network.
	 */
	@SuppressLint("SimpleDateFormat")
	private void Wf_start(){
		SharedPreferences  read   = getSharedPreferences("at_home_wifi",MODE_PRIVATE  );
		List<MoblieWifibase> list = new ArrayList<MoblieWifibase>();
		// The list is stored as {"Wifi_Name":[{"name":...}]}. An empty value fails to parse and
		// skips the whole home section.
		String value = read.getString("json", "");
		try {
			JSONObject json = new JSONObject(value);
			JSONArray jsonArray = json.getJSONArray("Wifi_Name");
			int iSize = jsonArray.length();
			for(int i=0;i<iSize;i++){
				JSONObject jsonObj   = jsonArray.getJSONObject(i);
				String name  = jsonObj.getString("name");
				WifiManager wifi = (WifiManager) MyApp.getApp().getSystemService(Context.WIFI_SERVICE);
				ConnectivityManager connect = (ConnectivityManager) MyApp.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
	            NetworkInfo info = connect.getActiveNetworkInfo();
				// Needs an active network, Wi-Fi turned on, and a current SSID equal to this saved
				// name.
				if (info != null && wifi.isWifiEnabled() && name.equals(getSSid())) {
						   // Still on the SSID that was recorded last time, so nothing new is
						   // written.
						   if(getSSid().equals(wifiname)){
							   wifiname = getSSid();
						   }else{
							   SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
							   Date curDate = new Date(System.currentTimeMillis());//获取当前时间
							   String str = formatter.format(curDate);
							    Calendar c = Calendar.getInstance();
							    int hour = c.get(Calendar.HOUR_OF_DAY);
							    int minute = c.get(Calendar.MINUTE);
							    Log.i("go_office",str);
							    Moblie_travel_diaary_base wifi_time = new Moblie_travel_diaary_base(str, hour+":"+ minute +"                                       "+getResources().getString(R.string.backhome), true);	
							    MoblieWifibase wifibase = new MoblieWifibase();
						        wifibase.setStr(str);
						        wifibase.setHour(hour);
						        wifibase.setMinute(minute);
						        wifibase.setIshomeoroffice(0);
						        list.add(wifibase);
							   wifiname = getSSid();
							     try {
							    	 
							    	 // A "back home" row is saved only when the last stored row
							    	 // shows another state.
							    	 MoblieWifibase wifinamee = DataSupport.findLast(MoblieWifibase.class);
							    	 if(wifinamee==null){
							    		// 证明为空
							    		 wifibase.save();
							    		 apk_list.add(wifi_time);
							    	 }
							    	 int Ishomeoroffice = wifinamee.isIshomeoroffice();
								   
								  if(str !=null &&str.length() >0  && Ishomeoroffice!=0){
								   wifibase.save();
								   apk_list.add(wifi_time);
							   }
								} catch (Exception e) {
								}
					   }
					
				}
				// Type 0 is ConnectivityManager.TYPE_MOBILE. This check sits inside the loop over
				// home names, so it runs once per saved name.
				if(info.getType()==0){
					try {
						
					MoblieWifibase wifinamee = DataSupport.findLast(MoblieWifibase.class);
					 int Ishomeoroffice = wifinamee.isIshomeoroffice();
					       if(wifinamee.getStr() !=null && wifinamee.getStr().length() >0){
					    	   // Last row back home (0) leads to a left-home row (1); last row
					    	   // back at office (2) leads to a left-office row (3).
					    	   if(Ishomeoroffice==0){
					    		   SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
								   Date curDate = new Date(System.currentTimeMillis());//获取当前时间
								   String str = formatter.format(curDate);
								    Calendar c = Calendar.getInstance();
								    int hour = c.get(Calendar.HOUR_OF_DAY);
								    int minute = c.get(Calendar.MINUTE);
								    Moblie_travel_diaary_base wifi_time = new Moblie_travel_diaary_base(str, hour+":"+ minute +"                                       "+getResources().getString(R.string.Lefthome), true);	
								    MoblieWifibase wifibase = new MoblieWifibase();
							        wifibase.setStr(str);
							        wifibase.setHour(hour);
							        wifibase.setMinute(minute);
							        wifibase.setIshomeoroffice(1);
							        list.add(wifibase);
							        if(Ishomeoroffice != 1){
							        	  wifibase.save();
							              apk_list.add(wifi_time);
							        }
							      
					    	   }else if(Ishomeoroffice==2){
					    		   SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
								   Date curDate = new Date(System.currentTimeMillis());//获取当前时间
								   String str = formatter.format(curDate);
								    Calendar c = Calendar.getInstance();
								    int hour = c.get(Calendar.HOUR_OF_DAY);
								    int minute = c.get(Calendar.MINUTE);
								    Moblie_travel_diaary_base wifi_time = new Moblie_travel_diaary_base(str, hour+":"+ minute +"                                       "+getResources().getString(R.string.Leftoffice), true);	
								    MoblieWifibase wifibase = new MoblieWifibase();
							        wifibase.setStr(str);
							        wifibase.setHour(hour);
							        wifibase.setMinute(minute);
							        wifibase.setIshomeoroffice(3);
							        list.add(wifibase);
							        if(Ishomeoroffice != 3){
							        	  wifibase.save();
							              apk_list.add(wifi_time);
							        }
					    		  
					    	   }
					       }
					       } catch (Exception e) {
						}
				   }
				}
			
		} catch (Exception e) {
		}
		
		
		// Same scheme for office networks, state 2. The only check is the SSID match, with no
		// Wi-Fi-enabled or active-network test.
		SharedPreferences  read_office   = getSharedPreferences("at_office_wifi",MODE_PRIVATE  );
		String office_value = read_office.getString("json", "");
		try {
			JSONObject json = new JSONObject(office_value);
			JSONArray jsonArray = json.getJSONArray("Wifi_Name");
			int iSize = jsonArray.length();
			for(int i=0;i<iSize;i++){
				JSONObject jsonObj   = jsonArray.getJSONObject(i);
				String name  = jsonObj.getString("name");
				if(name.equals(getSSid())){
					 if(getSSid().equals(wifiname)){
						 wifiname = getSSid();
					   }else{
						   SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
						   Date curDate = new Date(System.currentTimeMillis());//获取当前时间
						    // Writes the static str field, not a local, so the date string stays
						    // visible to other code.
						    str = formatter.format(curDate);
						    Calendar c = Calendar.getInstance();
						    int hour = c.get(Calendar.HOUR_OF_DAY);
						    int minute = c.get(Calendar.MINUTE);
						    Moblie_travel_diaary_base wifi_time = new Moblie_travel_diaary_base(str, hour+":"+ minute +"                                       "+getResources().getString(R.string.backtooffice), false);	
						    MoblieWifibase wifibase = new MoblieWifibase();
					        wifibase.setStr(str);
					        wifibase.setHour(hour);
					        wifibase.setMinute(minute); 
					        wifibase.setIshomeoroffice(2);
					        list.add(wifibase);
						    wifiname = getSSid();
						   try {
						    MoblieWifibase wifinamee = DataSupport.findLast(MoblieWifibase.class);
						   
						    if(wifinamee==null){
						    	wifibase.save();
							    apk_list.add(wifi_time);
						    }
						    int Ishomeoroffice = wifinamee.isIshomeoroffice();
						    String str = wifinamee.getStr();
							      // Saved only when the last stored row is not already "back at
							      // office".
							      if(str != null&&str.length()>0 && Ishomeoroffice != 2){
							    	  wifibase.save();
									  apk_list.add(wifi_time);
							      }
							    
				        	} catch (Exception e) {
						  }
			        }
			    
				}
			
			}
		} catch (Exception e) {
		}
	}

	
	   /**
	    * Re-checks the Wi-Fi state every 150000 ms, which is 2.5 minutes. The loop has no exit
	    * condition.
	    */
	   private void WF_thread() {
	        new Thread(new Runnable() {
	            @Override
	            public void run() {
	                while (true) {
	                	 
	                    try {
	                        Thread.sleep(150000);
	                    } catch (InterruptedException e) {
	                        e.printStackTrace();
	                    }
	                    // Wf_start is posted before message 2, and the handler's queue runs them
	                    // in order, so the adapter refresh comes after the new entries.
	                    handler.post(new Runnable() {
	                        @Override
	                        public void run() {
	                            Wf_start();
	                        }
	                    });
	                    Message message= new Message();
						message.what =2;
						handler.sendMessage(message);
	                }
	            }
	        }).start();
	    }

	 // 定义一个Handler方便在子线程中刷新UI
		public Handler handler = new Handler() {
			// This handler is created while the service is constructed on the main thread, so it
			// runs there. It is also passed to each plug connection; codes other than 2 are
			// ignored.
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 2:
					m_adaper.notifyDataSetChanged();
					break;

				default:
					break;
				}
			}
		};
		
		/**
		 * getSSID wraps names in quotes, so "\"Home\"" becomes "Home"; a name without quotes is
		 * returned as it is. Returns "" when there is no WifiManager.
		 */
		private String getSSid() {

			WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			 
			if (wm != null) {
				WifiInfo wi = wm.getConnectionInfo();
				if (wi != null) {
					String ssid = wi.getSSID();
					if (ssid.length() > 2 && ssid.charAt(0) == '"' && ssid.charAt(ssid.length() - 1) == '"') {
						return ssid.substring(1, ssid.length() - 1);
					}
					return ssid;
				}
			}
			return "";

		}
		/**
		 * The "Z" format gives the device's offset, such as "+0800", and characters 1 to 3 give
		 * "08". A "-0500" offset likewise gives "05".
		 */
		public static String timeZone() {
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("Z");
			String time = simpleDateFormat.format(calendar.getTime());
			String timeStr = time.substring(1, 3);
			return timeStr;

	 }
				/**
				 * 根据设备状态触发匹配的联动规则
				 */
		public static void actionlink(String mac,int indexs,int devicetypes,int values,int valuess){
					// Walks every stored rule. When a rule is enabled and its input names this
					// gateway MAC and child index, it compares the rule's trigger value with the
					// reported values. Condition 0 means equal to values, 1 and 2 mean at least
					// and at most values, 3 and 4 mean at least and at most valuess. When the
					// condition holds, every plug and gateway output in the rule is sent. Example:
					// trigger 30 with condition 1 fires for a reported 25, because 30 >= 25.
					JLog.i("地址："+mac+"索引："+indexs+"devicetypes:"+devicetypes+"valune:"+devicetypes+"valuess:"+valuess);
					 SharedPreferences sharedPreferences = context.getSharedPreferences("link", Context.MODE_PRIVATE);
				        Map<String, ?> allContent = sharedPreferences.getAll();
				        for (String key : allContent.keySet()) {
				            String vlaue = allContent.get(key).toString();
							try {
								JSONObject json=new JSONObject(vlaue);
								// A missing key in any rule throws and skips that rule only; the
								// rest are still checked.
								Boolean isenable = json.getBoolean("isenable");
								if(isenable){
							JSONObject linkinput = json.getJSONObject("linkinput");
							JLog.json(linkinput.toString());
							int linttype = linkinput.getInt("linttype");
							int condition = linkinput.getInt("condition");// 条件
							int value = linkinput.getInt("value");// 触发值
							int devicetype = linkinput.getInt("devicetype");// 设备类型
							int index = linkinput.getInt("index");// 设备索引
							String devicemac = linkinput.getString("devicemac");
							JSONObject linkoutput = json.getJSONObject("linkoutput");
							JSONArray Plugdevice = linkoutput.getJSONArray("Plugdevice");
							JSONArray GWdevice = linkoutput.getJSONArray("GWdevice");
	                         // The input's devicetype is read but not compared; matching uses only
	                         // the MAC and index.
	                         if(mac.equals(devicemac)&&indexs==index){
						    switch (condition) {
							case 0:					                                
									     if(value==values){
									    	 int pliSize = Plugdevice.length();
										      for(int j=0;j<pliSize;j++){
										         String jsonObj = Plugdevice.getString(j);
											     // Plug outputs read "mac_index_type_load"; only the
											     // MAC and load value are sent.
											     String[] loc_keya = jsonObj.split("_");
											     String devicemacsd = loc_keya[0];
											     int devicindesd = Stringtotype.stringToInt(loc_keya[1]);
											     int devictypesd = Stringtotype.stringToInt(loc_keya[2]);
											     int loadvaluesd = Stringtotype.stringToInt(loc_keya[3]);
											     sendPLLink(devicemacsd,loadvaluesd);
											 }
										      
										      int gwiSize = GWdevice.length();
										      for(int j=0;j<gwiSize;j++){
										         String jsonObj = GWdevice.getString(j);
											     // Gateway outputs use a different order,
											     // "mac_type_index_action".
											     String[] loc_keya = jsonObj.split("_");
											     String devicemacsd = loc_keya[0];
											     int devicetypesd = Stringtotype.stringToInt(loc_keya[1]);
											     int deviceindexsd = Stringtotype.stringToInt(loc_keya[2]);
											     int devicactionsd = Stringtotype.stringToInt(loc_keya[3]);
											     sendGWLink(devicemacsd,devicetypesd,deviceindexsd,devicactionsd);
											 }
									     }
								
								break;
							case 1:
								if(value>=values){
									 int pliSize = Plugdevice.length();
								      for(int j=0;j<pliSize;j++){
								         String jsonObj = Plugdevice.getString(j);
									     String[] loc_keya = jsonObj.split("_");
									     String devicemacsd = loc_keya[0];
									     int devicindesd = Stringtotype.stringToInt(loc_keya[1]);
									     int devictypesd = Stringtotype.stringToInt(loc_keya[2]);
									     int loadvaluesd = Stringtotype.stringToInt(loc_keya[3]);
									     sendPLLink(devicemacsd,loadvaluesd);
									 }
								      
								      int gwiSize = GWdevice.length();
								      for(int j=0;j<gwiSize;j++){
								         String jsonObj = GWdevice.getString(j);
									     String[] loc_keya = jsonObj.split("_");
									     String devicemacsd = loc_keya[0];
									     int devicetypesd = Stringtotype.stringToInt(loc_keya[1]);
									     int deviceindexsd = Stringtotype.stringToInt(loc_keya[2]);
									     int devicactionsd = Stringtotype.stringToInt(loc_keya[3]);
									     sendGWLink(devicemacsd,devicetypesd,deviceindexsd,devicactionsd);
									  }
								}
								break;
							case 2:
								if(value<=values){
									int pliSize = Plugdevice.length();
								      for(int j=0;j<pliSize;j++){
								         String jsonObj = Plugdevice.getString(j);
									     String[] loc_keya = jsonObj.split("_");
									     String devicemacsd = loc_keya[0];
									     int devicindesd = Stringtotype.stringToInt(loc_keya[1]);
									     int devictypesd = Stringtotype.stringToInt(loc_keya[2]);
									     int loadvaluesd = Stringtotype.stringToInt(loc_keya[3]);
									     sendPLLink(devicemacsd,loadvaluesd);
									}
									int gwiSize = GWdevice.length();
								      for(int j=0;j<gwiSize;j++){
								         String jsonObj = GWdevice.getString(j);
									     String[] loc_keya = jsonObj.split("_");
									     String devicemacsd = loc_keya[0];
									     int devicetypesd = Stringtotype.stringToInt(loc_keya[1]);
									     int deviceindexsd = Stringtotype.stringToInt(loc_keya[2]);
									     int devicactionsd = Stringtotype.stringToInt(loc_keya[3]);
									     sendGWLink(devicemacsd,devicetypesd,deviceindexsd,devicactionsd);
									  }
								}
								break;
							case 3:
								// Conditions 3 and 4 compare against the second reported value,
								// which is humidity for type 21 and 0 for the other calls here.
								if(value>=valuess){
									int pliSize = Plugdevice.length();
								      for(int j=0;j<pliSize;j++){
								         String jsonObj = Plugdevice.getString(j);
									     String[] loc_keya = jsonObj.split("_");
									     String devicemacsd = loc_keya[0];
									     int devicindesd = Stringtotype.stringToInt(loc_keya[1]);
									     int devictypesd = Stringtotype.stringToInt(loc_keya[2]);
									     int loadvaluesd = Stringtotype.stringToInt(loc_keya[3]);
									     sendPLLink(devicemacsd,loadvaluesd);
									}
									int gwiSize = GWdevice.length();
								      for(int j=0;j<gwiSize;j++){
								         String jsonObj = GWdevice.getString(j);
									     String[] loc_keya = jsonObj.split("_");
									     String devicemacsd = loc_keya[0];
									     int devicetypesd = Stringtotype.stringToInt(loc_keya[1]);
									     int deviceindexsd = Stringtotype.stringToInt(loc_keya[2]);
									     int devicactionsd = Stringtotype.stringToInt(loc_keya[3]);
									     sendGWLink(devicemacsd,devicetypesd,deviceindexsd,devicactionsd);
									}
								}
								
								break;
							case 4:
								if(value<=valuess){
									int pliSize = Plugdevice.length();
								      for(int j=0;j<pliSize;j++){
								         String jsonObj = Plugdevice.getString(j);
									     String[] loc_keya = jsonObj.split("_");
									     String devicemacsd = loc_keya[0];
									     int devicindesd = Stringtotype.stringToInt(loc_keya[1]);
									     int devictypesd = Stringtotype.stringToInt(loc_keya[2]);
									     int loadvaluesd = Stringtotype.stringToInt(loc_keya[3]);
									     sendPLLink(devicemacsd,loadvaluesd);
									}
									 int gwiSize = GWdevice.length();
								      for(int j=0;j<gwiSize;j++){
								         String jsonObj = GWdevice.getString(j);
									     String[] loc_keya = jsonObj.split("_");
									     String devicemacsd = loc_keya[0];
									     int devicetypesd = Stringtotype.stringToInt(loc_keya[1]);
									     int deviceindexsd = Stringtotype.stringToInt(loc_keya[2]);
									     int devicactionsd = Stringtotype.stringToInt(loc_keya[3]);
									     sendGWLink(devicemacsd,devicetypesd,deviceindexsd,devicactionsd);
									}
								}
								
								break;

							default:
								break;
							}
	                           
					   }
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
				        }
				}
		/**
		 * Sends a switch command to a plug for load 65280 or 65281, and ignores any other value.
		 * The command goes over the saved LAN connection when there is one, and also through
		 * MyApp.sendCMD built with a second argument of 1.
		 */
		private static void sendPLLink(String devicemacsd,int loadaction){
			 Device device = DeviceManage.getInstance().getDevice(devicemacsd);
			 TDO deviceCommandBuilder = new TDO();
			 TCPSocketConnect_a plugConnect = plugConnects.get(devicemacsd);
			 // 65280 builds SetGPIOData with 0 as the first argument, and 65281 with 1.
			 if(loadaction==65280){
				byte[] offCommand = deviceCommandBuilder.SetGPIOData(0, 0, Utils.getMac(devicemacsd), phonemac);
				if (plugConnect != null) {
					plugConnect.write(offCommand);
				}
				byte[] offCommands = deviceCommandBuilder.SetGPIOData(0, 1, Utils.getMac(devicemacsd), phonemac);
				MyApp.getApp().sendCMD(offCommands);
			 }else if(loadaction==65281){
				byte[] onCommand = deviceCommandBuilder.SetGPIOData(1, 0, Utils.getMac(devicemacsd), phonemac);
				if (plugConnect != null) {
					plugConnect.write(onCommand);
				}
				byte[] onCommands = deviceCommandBuilder.SetGPIOData(1, 1, Utils.getMac(devicemacsd), phonemac);
				MyApp.getApp().sendCMD(onCommands);
			 }
		}
	//智能网关的联动设计
	private static void sendGWLink(String devicemacsd,int devicetypesd,int deviceindexsd,int devicactionsd){
		// Builds a gateway command chosen by device type and action code, then sends it to the
		// gateway MAC through ZgwManage. Type 769 sets the defence mode, type 1 switches or dims a
		// light, types 68, 1041 and 67 set plug channels, and 17 and 19 toggle the sensor alarm
		// enable.
		String json = "";
		if(devicetypesd==769){
			 if(devicactionsd==65280){
				 json = ZigbeeGW.SetZigbeeGW_defence(0);
			}else if(devicactionsd==65281){
				json = ZigbeeGW.SetZigbeeGW_defence(1);
			}else if(devicactionsd==65282){
				json = ZigbeeGW.SetZigbeeGW_defence(2);
			 }
		}
		else if(devicetypesd==1){
			if(devicactionsd==65025){
				json = ZigbeeGW.MibGet_ZigbeeGW_RGB_onoff(Json.mgetSN(), "999", deviceindexsd, true);
			}else if(devicactionsd==65280){
				json = ZigbeeGW.MibGet_ZigbeeGW_RGB_onoff(Json.mgetSN(), "999", deviceindexsd, false);
			}else {
				// Integer math: action 32768 gives 32767/255 = 128, then 128*100 = 12800, then
				// 12800/255 = 50.
				int po = (devicactionsd-1)/255*100/255;
				json = ZigbeeGW.MibGet_ZigbeeGW_RGB_level(Json.mgetSN(), "999", deviceindexsd,po);
			}
			}	
		else if(devicetypesd==68){
				if(devicactionsd==65280){
					json = ZigbeeGW.SetZigbeeGW_Plug(deviceindexsd, (short)1, false);
				}else if(devicactionsd==65281){
					json = ZigbeeGW.SetZigbeeGW_Plug(deviceindexsd, (short)1, true);
				}
		    }
		else if(devicetypesd==1041||devicetypesd==67){
			if(devicactionsd==0){
				json = ZigbeeGW.SetZigbeeGW_Plug(deviceindexsd, false, false);
			}else if(devicactionsd==256){
				json = ZigbeeGW.SetZigbeeGW_Plug(deviceindexsd, false, true);
			}else if(devicactionsd==1){
				json = ZigbeeGW.SetZigbeeGW_Plug(deviceindexsd, true, false);
			}else if(devicactionsd==257){
				json = ZigbeeGW.SetZigbeeGW_Plug(deviceindexsd, true, true);
			}else if(devicactionsd==65280){
				json = ZigbeeGW.SetZigbeeGW_Plug(deviceindexsd, (short)1, false);
			}else if(devicactionsd==65281){
				json = ZigbeeGW.SetZigbeeGW_Plug(deviceindexsd, (short)1, true);
			}else if(devicactionsd==255){
				json = ZigbeeGW.SetZigbeeGW_Plug(deviceindexsd, (short)2, false);
			}else if(devicactionsd==511){
				json = ZigbeeGW.SetZigbeeGW_Plug(deviceindexsd, (short)2, true);
			}
		}
		 else if(devicetypesd==17||devicetypesd==19){
			 if(devicactionsd==65280){
					json = ZigbeeGW.MibGet_ZigbeeGW_Sensor_SetActAlmEn(Json.mgetSN(), "999",deviceindexsd,false,0,0,0,0,255);
				}else if(devicactionsd==65281){
					json = ZigbeeGW.MibGet_ZigbeeGW_Sensor_SetActAlmEn(Json.mgetSN(), "999",deviceindexsd,true,0,0,0,0,255);
				}
       }
     // If no branch matched, an empty string is still passed to sendData.
     ZgwManage.getInstance().sendData(json, null, devicemacsd);
	}
	
	
//---------------- 局域网通信用 --------------------	

	private class TCPCallback implements TCPSocketCallback_a {

		/**
		 * All three callbacks are empty, so connection events and replies from plugs are not acted
		 * on here.
		 */
		@Override
		public void tcp_connected() {
		}

		@Override
		public void tcp_receive(byte[] bytes, boolean b, ArrayList<RemoteUser> arrayList, ArrayList<TimeList> arrayList1) {
		}

		@Override
		public void tcp_disconnect() {
		}

	}
	
	
	
}
