/*
 * Builds a scene or a device linkage for one gateway. On start, init reads the intent, clears the
 * shared registries if the gateway changed, replays cached payloads through initData, registers
 * the pipe receiver and asks the gateway for its device list on a worker thread. Each matching
 * reply goes to Samrt_modle, which fills ExcutionManage (task devices) and ChoiceManage (condition
 * devices) and then posts message 1 to mHandler. mHandler pre-fills the task list of an existing
 * scene from intent extras. onActivityResult records the condition and tasks that child screens
 * return and re-encodes the tasks into Loid, GWdevice and Plugdevice. The save dialog reads those
 * arrays and either sends a scene command through the pipe or stores a linkage string in shared
 * preferences.
 */
package com.garbeno.adalink;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener;
import com.bigkoo.pickerview.TimePickerView.Type;
import com.calterel.R;
import com.jiongbull.jlog.JLog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.SetTimerActivity;
import com.garbeno.adapter.Executedevice;
import com.garbeno.bean.Device;
import com.garbeno.bean.FrdBean;
import com.garbeno.bean.addExecutedevice;
import com.garbeno.fragment.FrdFragment;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.Json;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.ChoiceManage;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.ExcutionManage;
import com.garbeno.manage.ZgwManage;
import com.garbeno.modle.ZigbeeModle;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.SharedPreferencesLink;
import com.garbeno.util.Stringtotype;
import com.garbeno.util.T;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.ThemeUtils.Theme;
import com.garbeno.util.Time;
import com.garbeno.util.Utils;
import com.garbeno.view.btn.FButton;
import com.garbeno.view.dialog.CustomMultiChoiceDialog;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.edittex.ClearEditText;
import com.garbeno.view.togglebutton.ToggleButton;
import com.garbeno.view.togglebutton.ToggleButton.OnToggleChanged;
import com.evtera.CloseActivityClass;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.SendPipeListener;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose fields hold the scene being edited between child-screen results; Loid, GWdevice
 * and Plugdevice are rebuilt whenever the task list changes and are read only when saving.
 */
public class New_intelligent_scene extends SwipeBackActivity implements
		OnClickListener {
	/**
	 * Set in onCreate to the most recently created instance of this screen, so it stays reachable
	 * statically after that activity finishes.
	 */
	public static New_intelligent_scene instance = null;
	private static final String TAG = "New_intelligent_scene";
	private RelativeLayout Condition_add;
	private RelativeLayout Task_add;
	private RelativeLayout Task,countTime;
	private RelativeLayout Condition;
	private RelativeLayout Settimer;
	private ImageView img_Condition;
	private TextView Condition_text;
	private TextView Period,Timers,Time_delay,textcountTime;
	private ListView Task_list;
	private Executedevice executedevice;
	private ToggleButton TimerEnable,TimerdelayEnable;
	private FButton btn_keep;
	private RelativeLayout theme_table, set_layout;
	private CustomMultiChoiceDialog.Builder multiChoiceDialogBuilder;
	private SharedPreferences sp;
	/**
	 * Gateway task entries encoded as "index.action", e.g. index 3 with action 1 gives "3.1";
	 * passed to ZigbeeGW.SetScene when a timer scene is saved.
	 */
	private JSONArray Loid;
	/**
	 * Gateway task entries encoded as gatewayMac_type_index_action; sent with linkages through
	 * ZigbeeGW.setLinkage.
	 */
	private JSONArray GWdevice;
	/**
	 * Entries for tasks of type 2048 (0x800, the type addadaplug registers), encoded as
	 * mac_type_index_action; they are kept out of Loid and stored separately when saving.
	 */
	private JSONArray Plugdevice;
	/**
	 * Scene id from the "scene-sceneID" extra; 0 means a new scene, and the save dialog then picks
	 * a free id from 1 to 6 for this gateway.
	 */
	private int SencenID = 1;
	/**
	 * TimerEnabler mirrors the timer toggle as 1 or 0; TimeType is 1 when wk equals 128 and 2
	 * otherwise.
	 */
	private int TimerEnabler = 0, TimeType = 0;
	/**
	 * Scene start time, taken from the intent or from the SetTimerActivity result; both are 255
	 * when the intent marks the timer as not set.
	 */
	private int Hour = 0, Minute = 0;
	private LayoutInflater inflater = null;
	/**
	 * linttype 3 means no start condition chosen yet, 1 a timer scene, 0 a device-triggered
	 * linkage. delaytime holds seconds when set by the picker. condition is 1 to 4 for temperature
	 * or humidity thresholds and 0 otherwise; value is the threshold or the state number of the
	 * trigger.
	 */
	private int delaytime=0,linttype = 3, linkid = 0, condition = 0,value = 0,devicetypes = 0,index = 0;
	private boolean isenable = true;
	private String devicename = "",Mac;
	private boolean isRegisterBroadcast = false;
	/**
	 * Static so the static MibGet_ZigbeeGW can read the last chosen timer text, week mask and
	 * condition choice.
	 */
	private static String time;
	private static int choice,wk;
	/**
	 * Raw bytes of the last pipe payload received, kept whether or not it matched this gateway.
	 */
	byte[] pipeData;
	private LinearLayout timelinear;
	/**
	 * Replaced with a new empty list on each addadaplug call.
	 */
	public static ArrayList<Device> devices ;
	private CustomProgressDialog progressDialog = null;
	/**
	 * MAC of the gateway being edited, set from the "device-mac" extra in init; the receiver,
	 * preference keys and encoded task strings all use it.
	 */
	public String getMac() {
		return Mac;
	}
	public  void setMac(String mac) {
		Mac = mac;
	}
	/**
	 * Both pipe actions are handled the same way: the payload is decoded as UTF-8 and parsed only
	 * when its "device-mac" extra equals this screen's gateway MAC.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String mac = intent.getStringExtra("device-mac");
			if (action.equals(Constants.BROADCAST_RECVPIPE)) {
				byte[] data = intent.getByteArrayExtra("data");
				try {
					String res = new String(data, "UTF-8");

					// Payloads from other gateways are skipped here, so they never reach the
					// registries.
					if (getMac().equals(mac)) {

						Samrt_modle(res, mac);
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				pipeData = data;
			} else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
				byte[] data = intent.getByteArrayExtra("data");
				try {
					String res = new String(data, "UTF-8");
					if (getMac().equals(mac)) {
						Samrt_modle(res, mac);
					}


				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				pipeData = data;
			}
		}
	};
	private Context context;
	/**
	 * Message 1 comes from Samrt_modle after each payload is parsed: it dismisses the progress
	 * dialog and, for an existing scene, rebuilds the task list from intent extras. linttype 0
	 * reads "Link-GWdevice" and "Link-Plugdevice"; 1 or 3 reads "scene-Load" plus
	 * "Link-Plugdevice". Every failure is swallowed, leaving the list partly filled.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				stopProgressDialog();
				
				try {
					
					Intent intent=getIntent();
					
		        	  // A new scene (id 0) has no stored tasks to restore, so the list stays as
		        	  // the user builds it.
		        	  if (SencenID==0) {
		        		  
					  } else if (linttype==0) {
							String Link_GWdevice=intent.getStringExtra("Link-GWdevice");
							JSONArray GWjsonArray = new JSONArray(Link_GWdevice);
							int GWpliSize = GWjsonArray.length();
							
							for (int i = 0; i < GWpliSize; i++) {
								String jsonObj = GWjsonArray.getString(i);
								// Each entry is mac_type_index_action; "<mac>_1_3_1" splits into
								// type 1, index 3, action 1. Fewer than four parts throws, and the
								// outer catch ends the rebuild.
								String loc_keya[] = jsonObj.split("_");
								String s=loc_keya[0];
							  	 	int devicetypesd=Stringtotype.stringToInt(loc_keya[1]);
									int deviceindexsd=Stringtotype.stringToInt(loc_keya[2]);
									int actionsd=Stringtotype.stringToInt(loc_keya[3]);
									ArrayList<ZigbeeModle> arraylist= ExcutionManage.getInstance().getDevices();
									   System.out.println("index arraylist:"+arraylist.size());
								for(int j=0;j<arraylist.size();j++){
									 // Registry devices of type 2048 are skipped. A device matches
									 // when its index equals the entry index, and index 1 matches
									 // every remaining device, so one entry is added per matching
									 // registry device.
									 if (arraylist.get(j).getDeviceType() !=2048&&(deviceindexsd==arraylist.get(j).getIndex() || deviceindexsd==1)) {
										  // Index 1 is stored as the gateway itself: type 769
										  // (0x301, the type init shows with the gateway icon),
										  // index 1, MAC and name from the device's GW_Mac through
										  // DeviceManage.
										  if (deviceindexsd!=1) {
												addExecutedevice addexecutedevice=new addExecutedevice();
												addexecutedevice.setDevicemac(arraylist.get(j).getZigbeeMac());
												addexecutedevice.setDevicename(arraylist.get(j).getName());
												addexecutedevice.setDevicetype(arraylist.get(j).getDeviceType());
												addexecutedevice.setDeviceindex(arraylist.get(j).getIndex());
												// The stored task name is the label
												// Utils.getSceneactivon gives for the device type
												// and action number; the encoding loop below turns
												// it back into a number.
												addexecutedevice.setDevicetaskname(Utils.getSceneactivon(context, arraylist.get(j).getDeviceType(), actionsd));
												ExcutionManage.getInstance().addExecutedevice(addexecutedevice);
											  }else {
												  addExecutedevice addexecutedevice=new addExecutedevice();
													addexecutedevice.setDevicemac(arraylist.get(j).getGW_Mac());
													Device device=  DeviceManage.getInstance().getDevice(arraylist.get(j).getGW_Mac());
													addexecutedevice.setDevicename(device.getDevicename());
													addexecutedevice.setDevicetype(769);
													addexecutedevice.setDeviceindex(1);
													addexecutedevice.setDevicetaskname(Utils.getSceneactivon(context, 769, actionsd));
													ExcutionManage.getInstance().addExecutedevice(addexecutedevice);
											  }
										  }
								
								}
						
							}
							 // Plug tasks are listed as given; the display name comes from
							 // DeviceManage by MAC, so a MAC unknown there throws and ends this
							 // block.
							 String Link_Plugdevice=intent.getStringExtra("Link-Plugdevice");
						
							JSONArray jsonArray = new JSONArray(Link_Plugdevice);
							int pliSize = jsonArray.length();
						try {
							for (int i = 0; i < pliSize; i++) {
								String jsonObj = jsonArray.getString(i);
								String loc_keya[] = jsonObj.split("_");
								String devicemacsd=loc_keya[0];
							  	int devicetypesd=Stringtotype.stringToInt(loc_keya[1]);
								int deviceindexsd=Stringtotype.stringToInt(loc_keya[2]);
								int actionsd=Stringtotype.stringToInt(loc_keya[3]);
								Device device= DeviceManage.getInstance().getDevice(devicemacsd);
								addExecutedevice addexecutedevice=new addExecutedevice();
								addexecutedevice.setDevicemac(devicemacsd);
								addexecutedevice.setDevicename(device.getDevicename());
								addexecutedevice.setDevicetype(devicetypesd);
								addexecutedevice.setDeviceindex(devicetypesd);
								addexecutedevice.setDevicetaskname(Utils.getSceneactivon(context, devicetypesd, actionsd));
								ExcutionManage.getInstance().addExecutedevice(addexecutedevice);
							}
							
							// Shows the rebuilt list with a fresh adapter over ExcutionManage's
							// task list.
							Task.setVisibility(View.VISIBLE);
							 executedevice = new Executedevice(New_intelligent_scene.this, ExcutionManage.getInstance().getaddExecutedevice());
							 Task_list.setAdapter(executedevice);
							 mHandler.sendEmptyMessage(2);
							// Re-encodes every current task into the three arrays, as
							// onActivityResult does, so saving works even if the user never
							// reopens the task picker.
							Loid =new JSONArray();
						 	GWdevice =new JSONArray();
							Plugdevice =new JSONArray();
							ArrayList<addExecutedevice> arraylist = ExcutionManage.getInstance().getaddExecutedevice();
							for (int i = 0; i < arraylist.size(); i++) {
								int devicetask = arraylist.get(i).getDevicetask();
									int DeviceIndex = arraylist.get(i).getDeviceindex();
									int DeviceType = arraylist.get(i).getDevicetype();
									String DeviceName = arraylist.get(i).getDevicename();
									String DeviceMac = arraylist.get(i).getDevicemac();
									int  loadindex=arraylist.get(i).getDeviceindex();
									String loadaction=arraylist.get(i).getDevicetaskname();
									// Converts the stored label back to an action number; this is
									// a round trip through the text that Utils.getSceneactivon
									// produced.
									int action = Utils.Sceneactivon(context,loadaction);
									if (arraylist.get(i).getDevicetype() != 2048) {
										System.out.println(arraylist.get(i).getDevicename());
										// For example, loadindex 3 with action 1 on gateway M adds
										// "3.1" to Loid and "M_<type>_3_1" to GWdevice.
										Loid.put(loadindex+"."+ action);
										GWdevice.put(getMac()+"_"+DeviceType+"_"+loadindex+"_"+action);
									}else {
										Plugdevice.put(DeviceMac+"_"+DeviceType+"_"+loadindex+"_"+action);
									}
								
						
							}
						} catch (Exception e) {
						}
								
					  } else if(linttype==1||linttype==3){
						   // "scene-Load" holds Loid strings from an earlier save; "3.1" splits at
						   // the first dot into index 3 and activion 1. A string without a dot
						   // makes substring throw.
						   String load=intent.getStringExtra("scene-Load");
								try {
									  JSONArray jsonArray = new JSONArray(load);
									     int iSize = jsonArray.length();
									      for (int i =0; i < iSize; i++) {
											  String lodtext = jsonArray.getString(i);
											  System.out.println("lodtext:"+lodtext);
											  String indexstring=lodtext.substring(0, lodtext.indexOf("."));
											  System.out.println("index:"+indexstring);
											  String activionstring=lodtext.substring(lodtext.indexOf(".")+1, lodtext.length());
											 System.out.println("activion:"+activionstring);
											  int index = Integer.parseInt(indexstring);
											  int activion = Integer.parseInt(activionstring);
											  System.out.println("index:"+index+"activion:"+activion);
											  ArrayList<ZigbeeModle> arraylist= ExcutionManage.getInstance().getDevices();
											  System.out.println("index arraylist:"+arraylist.size());
											for(int j=0;j<arraylist.size();j++){
											 // Same index matching as the linkage branch: index 1
											 // adds the gateway entry once per matching non-2048
											 // device.
											 if (arraylist.get(j).getDeviceType() !=2048&&(index==arraylist.get(j).getIndex() || index==1)) {
												      JLog.i("index:"+index);
												         if (index!=1) {
												    	 addExecutedevice addexecutedevice=new addExecutedevice();
									                      addexecutedevice.setDevicemac(arraylist.get(j).getZigbeeMac());
														addexecutedevice.setDevicename(arraylist.get(j).getName());
														addexecutedevice.setDevicetype(arraylist.get(j).getDeviceType());
														addexecutedevice.setDeviceindex(arraylist.get(j).getIndex());
														addexecutedevice.setDevicetaskname(Utils.getSceneactivon(context, arraylist.get(j).getDeviceType(), activion));
														ExcutionManage.getInstance().addExecutedevice(addexecutedevice);
													}else {
													    addExecutedevice addexecutedevice=new addExecutedevice();
									                     addexecutedevice.setDevicemac(arraylist.get(j).getGW_Mac());
														addexecutedevice.setDevicename(DeviceManage.getInstance().getDevice(arraylist.get(j).getGW_Mac()).getDevicename());
														addexecutedevice.setDevicetype(769);
														addexecutedevice.setDeviceindex(1);
														addexecutedevice.setDevicetaskname(Utils.getSceneactivon(context, 769, activion));
														ExcutionManage.getInstance().addExecutedevice(addexecutedevice);
													}
											  }
										
										}
									}
									
									 // Plug tasks for a timer scene come from the same
									 // "Link-Plugdevice" extra as for linkages.
									 String Link_Plugdevice=intent.getStringExtra("Link-Plugdevice");
									
										JSONArray LinkjsonArray = new JSONArray(Link_Plugdevice);
										int pliSize = LinkjsonArray.length();
											for (int i = 0; i < pliSize; i++) {
												String jsonObj = LinkjsonArray.getString(i);
												String loc_keya[] = jsonObj.split("_");
												String devicemacsd=loc_keya[0];
											  	int devicetypesd=Stringtotype.stringToInt(loc_keya[1]);
											  	int  deviceindexsd=Stringtotype.stringToInt(loc_keya[2]);
												int actionsd=Stringtotype.stringToInt(loc_keya[3]);
												Device device= DeviceManage.getInstance().getDevice(devicemacsd);
												addExecutedevice addexecutedevice=new addExecutedevice();
												addexecutedevice.setDevicemac(devicemacsd);
												addexecutedevice.setDevicename(device.getDevicename());
												addexecutedevice.setDevicetype(devicetypesd);
												addexecutedevice.setDeviceindex(devicetypesd);
												addexecutedevice.setDevicetaskname(Utils.getSceneactivon(context, devicetypesd, actionsd));
												ExcutionManage.getInstance().addExecutedevice(addexecutedevice);
											}
										Task.setVisibility(View.VISIBLE);
											 executedevice = new Executedevice(New_intelligent_scene.this, ExcutionManage.getInstance().getaddExecutedevice());
											 Task_list.setAdapter(executedevice);
											 mHandler.sendEmptyMessage(2);
												Loid =new JSONArray();
												 GWdevice =new JSONArray();
												 Plugdevice =new JSONArray();
												ArrayList<addExecutedevice> arraylist = ExcutionManage.getInstance().getaddExecutedevice();
												for (int i = 0; i < arraylist.size(); i++) {
													int devicetask = arraylist.get(i).getDevicetask();
														int DeviceIndex = arraylist.get(i).getDeviceindex();
														int DeviceType = arraylist.get(i).getDevicetype();
														String DeviceName = arraylist.get(i).getDevicename();
														String DeviceMac = arraylist.get(i).getDevicemac();
														int  loadindex=arraylist.get(i).getDeviceindex();
														String loadaction=arraylist.get(i).getDevicetaskname();
														int action = Utils.Sceneactivon(context,loadaction);
														if (arraylist.get(i).getDevicetype() != 2048) {
															System.out.println(arraylist.get(i).getDevicename());
															
															Loid.put(loadindex+"."+ action);
															GWdevice.put(getMac()+"_"+DeviceType+"_"+loadindex+"_"+action);
														}else {
															
									                     Plugdevice.put(DeviceMac+"_"+DeviceType+"_"+loadindex+"_"+action);
								                        }
												}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
					
					}
				} catch (Exception e) {
				}

				break;

			}
			// Any other message, including the 2 posted above, passes straight to the base
			// handler.
			super.handleMessage(msg);
		}
	};

	/**
	 * Order matters: sp and context must exist before init, which reads "oldmac" and resolves
	 * labels; ineven and initTheme use views that init looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intelligent_scene);
		// Registers this activity in the shared list that CloseActivityClass keeps.
		CloseActivityClass.activityList.add(New_intelligent_scene.this);
		// This file only holds "oldmac", the gateway MAC used on the previous visit.
		sp = getSharedPreferences("SceneZigbeemac", Context.MODE_PRIVATE);
		context = this;
		instance = this;
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		init();
		ineven();
		initTheme();
	}

	/**
	 * Applies the current theme colour to the header, the settings bar, the save button and the
	 * status bar tint. Translucency is requested only on API 19 and above, where
	 * FLAG_TRANSLUCENT_STATUS exists.
	 */
	@SuppressLint("NewApi")
	private void initTheme() {
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);
		Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		theme_table.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));
		set_layout.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));
		btn_keep.setButtonColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));
		
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}
	/**
	 * 设置状态栏透明
	 * 
	 * @param on
	 */
	@SuppressLint("NewApi")
	private void setTranslucentStatus(boolean on) {
		// Sets or clears only the translucent-status bit in the window flags, leaving the other
		// flags as they are.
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

	private ImageButton imgback;

	/**
	 * Wires listeners that need no intent data; it must run after init has found the views.
	 */
	private void ineven() {
		imgback.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pressing swaps in the pressed icon; releasing closes the screen with a slide
				// animation and restores the icon.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imgback.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					imgback.setImageResource(R.drawable.top_back1);
				}
				// Returning false leaves the event unconsumed, so other handling of the button
				// still runs.
				return false;
			}
		});
		// Only TimerEnabler changes here; the time itself comes from SetTimerActivity.
		TimerEnable.setOnToggleChanged(new OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (on) {
					TimerEnabler = 1;
				} else {
					TimerEnabler = 0;
				}
			}
		});
		// The delay toggle records nothing: the delay sent is whatever delaytime holds, even if
		// the toggle is switched off.
		TimerdelayEnable.setOnToggleChanged(new OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
			}
		});
	}

	/**
	 * Unregisters only after init has registered the receiver; unregistering an unregistered
	 * receiver throws IllegalArgumentException.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isRegisterBroadcast) {
			unregisterReceiver(mBroadcastReceiver);
		}
	}

	/**
	 * Reads every value in the preferences file named after the gateway MAC and feeds it to
	 * Samrt_modle as if it were a pipe payload, so stored device lists fill the registries before
	 * any reply. Each value also posts message 1.
	 */
	private void initData() {
	
		SharedPreferences splist = getSharedPreferences(
				getMac(),
				Context.MODE_PRIVATE);
				Map<String, ?> allContent = splist.getAll();
				for (String key : allContent.keySet()) {
					
					String vavle=allContent.get(key).toString();
					Samrt_modle(vavle,getMac());
						
				} 
				}
	
	/**
	 * Parses a gateway payload whose "PL" object holds arrays under "2.1.1.3.4" and "2.1.1.3.1".
	 * It registers plug devices first, then condition devices through setCodition, then task
	 * devices in ExcutionManage, each with its option labels in the order listed. The two arrays
	 * are parsed in separate try blocks, so a missing first array does not stop the second.
	 * Message 1 is posted even when parsing fails, which keeps the progress dialog from staying
	 * up.
	 */
	public void Samrt_modle(String payload,String GW_mac){
		addadaplug();
		setCodition(payload,GW_mac);
		try {
			JSONObject json = new JSONObject(payload);
			JSONObject PLjson = json.getJSONObject("PL");
			// Entries need deviceType, name, index and zigbeeMac; a missing key throws and drops
			// the rest of the array.
			JSONArray jsonArray = PLjson.getJSONArray("2.1.1.3.4");
			int iSize = jsonArray.length();
			for (int i = 0; i < iSize; i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				int deviceType =  jsonObj.getInt("deviceType");
				String name = jsonObj.getString("name");
				int index = jsonObj.getInt("index");
				String zigbeeMac = jsonObj.getString("zigbeeMac");
				// Types 0x11 and 0x13 become tasks with two labels, Arming and DeviceDisarm.
				if (deviceType ==0x11 || deviceType ==0x13) {
					ArrayList<String> strings = new ArrayList<String>();
					ZigbeeModle zigbeemodle =new ZigbeeModle();
					zigbeemodle.setName(name);
					zigbeemodle.setDeviceType(deviceType);
					zigbeemodle.setDevice_state(getResources().getString(R.string.noset));
					zigbeemodle.setGW_Mac(GW_mac);
					zigbeemodle.setIndex(index);
					zigbeemodle.setZigbeeMac(zigbeeMac);
					ExcutionManage.getInstance().addDevice(zigbeemodle);
					// Labels are stored under the device's zigbeeMac through addresult; their
					// order is the order the task picker receives.
					strings.add(getResources().getString(R.string.Arming));

					strings.add(getResources().getString(R.string.DeviceDisarm));
					ExcutionManage.getInstance().addresult(strings,zigbeeMac);
				}
			}
		} catch (Exception e) {
		}
			try {
				JSONObject json = new JSONObject(payload);
				JSONObject PLjson = json.getJSONObject("PL");
				JSONArray jsonArray = PLjson.getJSONArray("2.1.1.3.1");
				int iSize = jsonArray.length();
				for (int i = 0; i < iSize; i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);

					String name = jsonObj.getString("name");
					int deviceType =  jsonObj.getInt("deviceType");
					int index = jsonObj.getInt("index");
					String zigbeeMac = jsonObj.getString("zigbeeMac");
					// Type 0x43 gets eight labels combining power and USB states; 0x44 gets power
					// off/on; type 01 gets on, off and brightness.
					if (deviceType ==0x43) {
						  ArrayList<String> strings = new ArrayList<String>();
						  ZigbeeModle zigbeemodle =new ZigbeeModle();
						  zigbeemodle.setName(name);
						  zigbeemodle.setDeviceType(deviceType);
						  zigbeemodle.setDevice_state(getResources().getString(R.string.noset));
						  zigbeemodle.setZigbeeMac(zigbeeMac);
						  zigbeemodle.setGW_Mac(GW_mac);
						  zigbeemodle.setIndex(index);
					      ExcutionManage.getInstance().addDevice(zigbeemodle);
					      strings.add(getResources().getString(R.string.poweroff));
					      strings.add(getResources().getString(R.string.poweron));
					      strings.add(getResources().getString(R.string.usboff));
					      strings.add(getResources().getString(R.string.usbon));
					      strings.add(getResources().getString(R.string.PNUN));
					      strings.add(getResources().getString(R.string.PNUF));
					      strings.add(getResources().getString(R.string.PFUN));
					      strings.add(getResources().getString(R.string.PFUF));
					      ExcutionManage.getInstance().addresult(strings,zigbeeMac);
					        Log.e(TAG, "这是添加一个ZIGBEE插座");
					  }else if(deviceType ==0x44){
						  ArrayList<String> strings = new ArrayList<String>();
						  ZigbeeModle zigbeemodle =new ZigbeeModle();
						  zigbeemodle.setName(name);
						  zigbeemodle.setDeviceType(deviceType);
						  zigbeemodle.setDevice_state(getResources().getString(R.string.noset));
						  zigbeemodle.setZigbeeMac(zigbeeMac);
						  zigbeemodle.setGW_Mac(GW_mac);
						  zigbeemodle.setIndex(index);
					      ExcutionManage.getInstance().addDevice(zigbeemodle);
					      strings.add(getResources().getString(R.string.poweroff));
					      strings.add(getResources().getString(R.string.poweron));
					      ExcutionManage.getInstance().addresult(strings,zigbeeMac);
					  }else if(deviceType ==01){
						  ArrayList<String> strings = new ArrayList<String>();
						  ZigbeeModle zigbeemodle =new ZigbeeModle();
						  zigbeemodle.setName(name);
						  zigbeemodle.setDeviceType(deviceType);
						  zigbeemodle.setDevice_state(getResources().getString(R.string.noset));
						  zigbeemodle.setZigbeeMac(zigbeeMac);
						  zigbeemodle.setGW_Mac(GW_mac);
						  zigbeemodle.setIndex(index);
					      ExcutionManage.getInstance().addDevice(zigbeemodle);
					      strings.add(getResources().getString(R.string.Lights_have_been_turned_on));
					      strings.add(getResources().getString(R.string.Lights_have_been_turned_off));
					      strings.add(getResources().getString(R.string.Lantern_brightness));
					      ExcutionManage.getInstance().addresult(strings,zigbeeMac);
					      Log.e(TAG, "这是添加一个ZIGBEE灯");
					  }
		
	        }
	} catch (Exception e) {
		
	}
				// Posted for every payload, so for an existing scene the handler's restore runs
				// again after each reply.
				mHandler.sendEmptyMessage(1);
	
	} 
	
	
	/**
	 * Registers every DeviceManage device of type 0x800 as a task device, using its own MAC as
	 * both zigbee and gateway MAC, with index 0x800 and the labels power off and power on.
	 */
	private void addadaplug() {
		devices = new ArrayList<Device>();
			for (Device device : DeviceManage.getInstance().getDevices()) {
					if (device.getDevicetype()==0x800) {
						  ArrayList<String> strings = new ArrayList<String>();
						  ZigbeeModle zigbeemodle =new ZigbeeModle();
						  zigbeemodle.setName(device.getName());
						  zigbeemodle.setDeviceType(0x800);
						  zigbeemodle.setDevice_state(getResources().getString(R.string.noset));
						  zigbeemodle.setZigbeeMac(device.getMacAddress());
						  zigbeemodle.setGW_Mac(device.getMacAddress());
						  zigbeemodle.setIndex(0x800);
					      ExcutionManage.getInstance().addDevice(zigbeemodle);
					      strings.add(getResources().getString(R.string.poweroff));
					      strings.add(getResources().getString(R.string.poweron));
					      ExcutionManage.getInstance().addresult(strings,device.getMacAddress());
					  }
			}
	    }
	
	/**
	 * Mirrors Samrt_modle for the condition picker: the same payload fills ChoiceManage with
	 * devices whose state is a single space. In the first array, types 0x11, 0x13 and 18 get
	 * two-state labels. An entry with a "THP" object also gets its four thresholds, ckvalid and
	 * onoff copied, and four temperature and humidity labels appended.
	 */
	private void setCodition(String payload,String GW_mac){
		try {
			
			JSONObject json = new JSONObject(payload);
			JSONObject PLjson = json.getJSONObject("PL");
			JSONArray jsonArray = PLjson.getJSONArray("2.1.1.3.4");
			int iSize = jsonArray.length();
			for (int i = 0; i < iSize; i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				 int deviceType =  jsonObj.getInt("deviceType");
				String name = jsonObj.getString("name");
				
				 int index = jsonObj.getInt("index");
				String zigbeeMac = jsonObj.getString("zigbeeMac");
				ArrayList<String> strings = new ArrayList<String>();
				ZigbeeModle zigbeemodle =new ZigbeeModle();
				zigbeemodle.setName(name);
				zigbeemodle.setDeviceType(deviceType);
				zigbeemodle.setDevice_state(" ");
				zigbeemodle.setGW_Mac(GW_mac);
				zigbeemodle.setIndex(index);
				// The model is built for every entry, but it reaches ChoiceManage only through one
				// of the type branches or the THP block.
				zigbeemodle.setZigbeeMac(zigbeeMac);
				
			     if(deviceType ==0x11){
					  ChoiceManage.getInstance().addDevice(zigbeemodle);
					      strings.add(getResources().getString(R.string.Doors_or_windows_open));
					      strings.add(getResources().getString(R.string.Doors_or_windows_closed));
					      ChoiceManage.getInstance().addresult(strings,zigbeeMac);
					  }else if(deviceType ==0x13){
						  ChoiceManage.getInstance().addDevice(zigbeemodle);
						      strings.add(getResources().getString(R.string.Someone_passing_by));
						      strings.add(getResources().getString(R.string.No_one_passes));
						      ChoiceManage.getInstance().addresult(strings,zigbeeMac);
					  }else if(deviceType==18){
						  ChoiceManage.getInstance().addDevice(zigbeemodle);
						      strings.add(getResources().getString(R.string.Water_immersion));
						      strings.add(getResources().getString(R.string.Water_level_recovery));
						      ChoiceManage.getInstance().addresult(strings,zigbeeMac);
					  }
			     // The inner try makes a missing THP object skip only this entry's threshold step,
			     // not the rest of the array.
			     try {
			    	 
					JSONObject THP = jsonObj.getJSONObject("THP");
					 String temperature = THP.getString("temperature");
					 String humidity = THP.getString("humidity");
					 int t_ckup = THP.getInt("t_ckup");
					 int t_cklow = THP.getInt("t_cklow");
					 int h_ckup = THP.getInt("h_ckup");
					 int h_cklow = THP.getInt("h_cklow");
					 int ckvalid = THP.getInt("ckvalid");
					 int onoff = THP.getInt("onoff");
					 zigbeemodle.setT_up(t_ckup);
					 zigbeemodle.setT_low(t_cklow);
					 zigbeemodle.setH_up(h_ckup);
					 zigbeemodle.setH_low(h_cklow);
					 zigbeemodle.setCkvalid(ckvalid);
					 zigbeemodle.setOnoff(onoff);
					 ChoiceManage.getInstance().addDevice(zigbeemodle);
				      strings.add(getResources().getString(R.string.tempup));
				      strings.add(getResources().getString(R.string.tempdown));
				      strings.add(getResources().getString(R.string.humup));
				      strings.add(getResources().getString(R.string.humdown));
				      ChoiceManage.getInstance().addresult(strings,zigbeeMac);
			     } catch (Exception e) {
				}
				
			}
		} catch (JSONException e) {
			
		}
		
		// The second array gives condition labels for types 0x43, 0x44 and 01. Unlike the task
		// lists, the 0x43 list stops at four labels and the light list has no brightness option.
		try {
			JSONObject json = new JSONObject(payload);
			JSONObject PLjson = json.getJSONObject("PL");
			JSONArray jsonArray = PLjson.getJSONArray("2.1.1.3.1");
			int iSize = jsonArray.length();
			for (int i = 0; i < iSize; i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				String name = jsonObj.getString("name");
				int deviceType =  jsonObj.getInt("deviceType");
				int index = jsonObj.getInt("index");
				String zigbeeMac = jsonObj.getString("zigbeeMac");
				if (deviceType ==0x43) {
					  ArrayList<String> strings = new ArrayList<String>();
					  ZigbeeModle zigbeemodle =new ZigbeeModle();
					  zigbeemodle.setName(name);
					  zigbeemodle.setDeviceType(deviceType);
					  zigbeemodle.setDevice_state(" ");
					  zigbeemodle.setZigbeeMac(zigbeeMac);
					  zigbeemodle.setGW_Mac(GW_mac);
					  zigbeemodle.setIndex(index);
				      ChoiceManage.getInstance().addDevice(zigbeemodle);
				      strings.add(getResources().getString(R.string.poweroff));
				      strings.add(getResources().getString(R.string.poweron));
				      strings.add(getResources().getString(R.string.usboff));
				      strings.add(getResources().getString(R.string.usbon));
				      ChoiceManage.getInstance().addresult(strings,zigbeeMac);
				        Log.e(TAG, "这是添加一个ZIGBEE插座");
				  }else if(deviceType ==0x44){
					  ArrayList<String> strings = new ArrayList<String>();
					  ZigbeeModle zigbeemodle =new ZigbeeModle();
					  zigbeemodle.setName(name);
					  zigbeemodle.setDeviceType(deviceType);
					  zigbeemodle.setDevice_state(" ");
					  zigbeemodle.setZigbeeMac(zigbeeMac);
					  zigbeemodle.setGW_Mac(GW_mac);
					  zigbeemodle.setIndex(index);
				      ChoiceManage.getInstance().addDevice(zigbeemodle);
				      strings.add(getResources().getString(R.string.poweroff));
				      strings.add(getResources().getString(R.string.poweron));
				      ChoiceManage.getInstance().addresult(strings,zigbeeMac);
				  }else if(deviceType ==01){
					  ArrayList<String> strings = new ArrayList<String>();
					  ZigbeeModle zigbeemodle =new ZigbeeModle();
					  zigbeemodle.setName(name);
					  zigbeemodle.setDeviceType(deviceType);
					  zigbeemodle.setDevice_state(" ");
					  zigbeemodle.setZigbeeMac(zigbeeMac);
					  zigbeemodle.setGW_Mac(GW_mac);
					  zigbeemodle.setIndex(index);
				      ChoiceManage.getInstance().addDevice(zigbeemodle);
				      strings.add(getResources().getString(R.string.Lights_have_been_turned_on));
				      strings.add(getResources().getString(R.string.Lights_have_been_turned_off));
				      ChoiceManage.getInstance().addresult(strings,zigbeeMac);
				      Log.e(TAG, "这是添加一个ZIGBEE灯");
				  }
	
        }
} catch (Exception e) {

}
	
	}
	
	/**
	 * Builds the device-list request from Json.mgetSN() and "999" and sends it through ZgwManage
	 * to this gateway on a new thread, off the main thread. The reply arrives later as a broadcast
	 * handled by mBroadcastReceiver.
	 */
	private void upDateList() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String Include = ZigbeeGW.MibGet_ZigbeeGW_Nameand_Include(Json.mgetSN(),
						"999");
				ZgwManage.getInstance().sendData(Include, null,getMac());
			}
		}).start();
	}


	/**
	 * Finds the views, restores the condition and timer display from the intent, then registers
	 * the receiver and sends the device-list request while a progress dialog waits for message 1.
	 */
	@SuppressLint("SimpleDateFormat")
	private void init() {
		// Drops tasks picked on a previous visit before anything is shown.
		ExcutionManage.getInstance().addMap=new ConcurrentHashMap<>();
		
		imgback = (ImageButton) findViewById(R.id.back);
		Condition_add = (RelativeLayout) findViewById(R.id.Condition_add);
		Task_add = (RelativeLayout) findViewById(R.id.Task_add);
		Condition = (RelativeLayout) findViewById(R.id.Condition);
		Task = (RelativeLayout) findViewById(R.id.Task);
		Settimer=(RelativeLayout)findViewById(R.id.set_scenetimer);
		countTime=(RelativeLayout)findViewById(R.id.set_delay);		
		TimerEnable = (ToggleButton) findViewById(R.id.Timer_Enable_Scene);
		TimerdelayEnable = (ToggleButton) findViewById(R.id.Timer_delay_Enable_Scene);
		Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		TimerEnable.setOnColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));
		TimerdelayEnable.setOnColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));		
		img_Condition = (ImageView) findViewById(R.id.img_Condition);
		Condition_text = (TextView) findViewById(R.id.Condition_text);
		Period = (TextView) findViewById(R.id.Period_scene);
		Timers = (TextView) findViewById(R.id.Timer_scene);
		textcountTime = (TextView) findViewById(R.id.textcountTime);
		Time_delay= (TextView) findViewById(R.id.Time_delay);
		Task_list = (ListView) findViewById(R.id.Task_list);
		timelinear=(LinearLayout)findViewById(R.id.timer_linear);		
		img_Condition.setImageResource(R.drawable.condition_click_icon);
		Condition_text
				.setText(getResources().getString(R.string.Click_Start));
		Condition_add.setOnClickListener(this);
		Condition.setOnClickListener(this);
		Task_add.setOnClickListener(this);	
		Settimer.setOnClickListener(this);
		countTime.setOnClickListener(this);
		btn_keep = (FButton) findViewById(R.id.btn_keep);
		btn_keep.setOnClickListener(this);
		Intent intent = getIntent();
		SencenID=intent.getIntExtra("scene-sceneID", 0);
		setMac(intent.getStringExtra("device-mac"));
		// When the stored MAC differs from this gateway's, the three ExcutionManage maps are
		// replaced with empty ones, so devices from the previous gateway are not offered here.
		String oldmac=sp.getString("oldmac", "");
		if ((oldmac!=null||oldmac.length()>0)&&!oldmac.equals(getMac())) {
			ExcutionManage.getInstance().deviceMap=new ConcurrentHashMap<>();
			ExcutionManage.getInstance().resultMap=new ConcurrentHashMap<>();
			ExcutionManage.getInstance().addMap=new ConcurrentHashMap<>();
		}
		// Records this gateway as the last one used; commit writes synchronously before initData
		// runs.
		Editor edit=sp.edit();
		edit.putString("oldmac", getMac());
		edit.commit();
        // Runs after the reset above, so the cached payloads fill the fresh maps.
        initData();
		String title=intent.getStringExtra("device-name");
		TextView hd_title = (TextView) findViewById(R.id.hd_title);
		hd_title.setText(title);
		try {
			// The default 3 means no start condition is set, which blocks Task_add until one is
			// chosen.
			linttype = intent.getIntExtra("Link-Linttype", 3);
			if (linttype == 0) {
				// An existing linkage reuses the "scene-sceneID" extra as its id; 0 leaves the id
				// to be picked from 7 to 12 at save time.
				linkid= intent.getIntExtra("scene-sceneID", 0);
				if (linkid!=0) {
					 condition = intent.getIntExtra("Link-condition", 0);
					 value = intent.getIntExtra("Link-value", 0);
					 devicetypes = intent.getIntExtra("Link-devicetypes", 0);
					index = intent.getIntExtra("Link-index", 0);
					isenable = intent.getBooleanExtra("Link-isenable", true);
					devicename =intent.getStringExtra("Link-devicename");
					timelinear.setVisibility(View.GONE);
					Condition.setVisibility(View.VISIBLE);
					JLog.i("values"+value);
					// The condition text joins the device name with the label for its state. For
					// example, type 0x411 or 67 with value 3 shows the USB-on label and value 0
					// power off. Type 21 is chosen by condition 1 to 4 rather than by value.
					if (devicetypes == 0x411||devicetypes == 67) {
						img_Condition.setImageResource(R.drawable.plugin);
						if (value==3) {
							Condition_text.setText(devicename+"  "+context.getResources().getString(R.string.usbon));
						}else  if (value==2) {
							Condition_text.setText(devicename+"  "+context.getResources().getString(R.string.usboff));
						} else if (value == 1) {
							Condition_text.setText(devicename+"  "+context.getResources().getString(R.string.poweron));
						} else if (value == 0) {
							Condition_text.setText(devicename+"  "+context.getResources().getString(R.string.poweroff));
						}
					}else  if (devicetypes == 0x301) {
						img_Condition.setImageResource(R.drawable.gateway);
						if (value==2) {
							Condition_text.setText(devicename+"  "+context.getResources().getString(R.string.At_home));
						}else  if (value==1) {
							Condition_text.setText(devicename+"  "+context.getResources().getString(R.string.Out_alert));
						} else if (value == 0) {
							Condition_text.setText(devicename+"  "+context.getResources().getString(R.string.DeviceDisarm));
						}
				
					}else  if (devicetypes == 1) {
						img_Condition.setImageResource(R.drawable.rgbb);
						if (value == 1) {
							Condition_text.setText(devicename+"  "+context.getResources().getString(R.string.Lights_have_been_turned_on));
						} else if (value == 0) {
							Condition_text.setText(devicename+"  "+context.getResources().getString(R.string.Lights_have_been_turned_off));
						}
					}else  if (devicetypes == 17) {
						img_Condition.setImageResource(R.drawable.doors);
						if (value == 1) {
							Condition_text.setText(devicename+"  "+context.getResources().getString(R.string.Doors_or_windows_open));
						} else if (value == 0) {
							Condition_text.setText(devicename+"  "+context.getResources().getString(R.string.Doors_or_windows_closed));
						}
					}else  if (devicetypes == 19) {
						img_Condition.setImageResource(R.drawable.pir);
						if (value == 1) {
							Condition_text.setText(devicename+"  "+context.getResources().getString(R.string.No_one_passes));
						} else if (value == 0) {
							Condition_text.setText(devicename+"  "+context.getResources().getString(R.string.Someone_passing_by));
						}
					}else  if (devicetypes == 21) {
						img_Condition.setImageResource(R.drawable.thpss);
						if (condition == 4) {
							Condition_text.setText(devicename+"  "+context.getResources().getString(R.string.humdown));
						} else if (condition == 3) {
							Condition_text.setText(devicename+"  "+context.getResources().getString(R.string.humup));
						} else if (condition == 2) {
							Condition_text.setText(devicename+"  "+context.getResources().getString(R.string.tempdown));
						} else if (condition == 1) {
							Condition_text.setText(devicename+"  "+context.getResources().getString(R.string.tempup));
						}
					}else  if (devicetypes == 18) {
						img_Condition.setImageResource(R.drawable.waters);
						if (value == 1) {
							Condition_text.setText(devicename+"  "+context.getResources().getString(R.string.Water_immersion));
						} else if (value == 0) {
							Condition_text.setText(devicename+"  "+context.getResources().getString(R.string.Water_level_recovery));
						}
					}
				}	
			}else if (linttype==1) {
					timelinear.setVisibility(View.VISIBLE);
					Condition.setVisibility(View.VISIBLE);
					Condition_text
							.setText(getResources().getString(R.string.Click_Start));
					img_Condition.setImageResource(R.drawable.condition_click_icon);
					// Restores a timer scene: toggle state, hour, minute and week mask from the
					// intent, with the period text from Utils.getwk.
					TimerEnabler = intent.getIntExtra("scene-TimeEnable", 0);
					if(TimerEnabler==0){
						TimerEnable.setToggleOff();
					}else{
						TimerEnable.setToggleOn();
					}
					int hous=intent.getIntExtra("scene-Hour", 0);
					int min=intent.getIntExtra("scene-Min",0);
					int wks=intent.getIntExtra("scene-Wk", 0);
					wk=wks;
					Hour=hous;
					Minute=min;
					 Period.setText(getResources().getString(R.string.open_period)+":   "+Utils.getwk(context, wks));
					 // Hour and minute both 255 mark an unset timer. Otherwise they are shown
					 // unpadded, so 7 and 5 display as "7:5".
					 if(hous==255&&min==255){
						 Timers.setText(getResources().getString(R.string.NotSetting));
					 }else {
						 Timers.setText(getResources().getString(R.string.on_time)+":   "+hous+":"+min);
					 }
					// 延时
					 delaytime=intent.getIntExtra("scene-countTime", 0);
					 if(delaytime==0){	
					    	TimerdelayEnable.setToggleOff();
					    	Time_delay.setText(getResources().getString(R.string.NotSetting));
					 }else{
					    	TimerdelayEnable.setToggleOn();
					    	if(delaytime>60){
					    	  Time_delay.setText(getResources().getString(R.string.at)+Time.hous(delaytime)+getResources().getString(R.string.Hour)+Time.cal(delaytime)+getResources().getString(R.string.Minute)+getResources().getString(R.string.delayation));
					    	}else{
					    		  Time_delay.setText(getResources().getString(R.string.at)+Time.hous(delaytime)+getResources().getString(R.string.Minute)+getResources().getString(R.string.delayation));
					    	}
					    	
					 }
			
				}
		
		} catch (Exception e) {
		}
		// Registered after initData has already parsed the cached payloads; isRegisterBroadcast
		// lets onDestroy unregister exactly once.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		isRegisterBroadcast = true;
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		// The dialog is dismissed by the first message 1, from either a cached payload or the
		// gateway reply.
		startProgressDialog();
		upDateList();
	
	}


	/**
	 * Branches on the result code that the child screen sets, not on the request code. Code 0
	 * carries timer data, 1 a task-list completion flag, and 2 a chosen start condition. Missing
	 * or mistyped extras are swallowed, leaving the screen unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 0:
			try {
				// choice 1 resets the condition display; choice 2 takes the chosen Date, week mask
				// and period text from the timer screen.
				choice = (Integer) data.getExtras().get("data");
				Log.i(TAG, "choice:" + choice);
				switch (choice) {
				case 1:
					Condition.setVisibility(View.VISIBLE);
					img_Condition
							.setImageResource(R.drawable.condition_click_icon);
					Condition_text
							.setText(getResources().getString(R.string.Click_Start));
					break;
				case 2:

					Condition.setVisibility(View.VISIBLE);
					Date Timer = (Date) data.getExtras().get("Timer");
					 Hour=Time.getHour(Timer);
					 Minute=Time.getMinute(Timer);
					time = Time.getTime(Timer);
					wk = (Integer) data.getExtras().get("wk");
					String everyperiod = (String) data.getExtras().get("everyperiod");

					// A week mask of 128 gives TimeType 1 and any other mask 2; choosing a time
					// also switches the timer on.
					if (wk== 128) {
						TimeType = 1;
					} else {
						TimeType = 2;
					}
					Log.i(TAG, "everyperiod:" + everyperiod + "Timer:"
							+ Time.getTime(Timer) + "wk" + wk);
					 Period.setText(getResources().getString(R.string.open_period)+":  "+ everyperiod);
					 Timers.setText(getResources().getString(R.string.on_time)+":  "+Time.getTime(Timer));
					TimerEnable.setToggleOn();
					TimerEnabler = 1;
					break;

				}
			} catch (Exception e) {

			}

			break;
		case 1:
			try {
				String everyperiod = (String) data.getExtras().get("complete");
				// "yes" keeps the tasks the picker added. Any other value clears addMap and
				// listaddExe first, so the list is shown empty. An absent extra throws before
				// either happens.
				if (everyperiod.equals("yes")) {
							Task.setVisibility(View.VISIBLE);
							executedevice = new Executedevice(this, ExcutionManage.getInstance().getaddExecutedevice());
							Task_list.setAdapter(executedevice);
					} else {
						ExcutionManage.getInstance().addMap.clear();
						ExcutionManage.getInstance().listaddExe.clear();
						Task.setVisibility(View.VISIBLE);
						executedevice = new Executedevice(this, ExcutionManage.getInstance().getaddExecutedevice());
						Task_list.setAdapter(executedevice);
					}
				// Re-encodes all tasks. For example, a task with index 3, type 1 and action 1 on
				// gateway M gives "3.1" in Loid and "M_1_3_1" in GWdevice, while a type 2048 task
				// with MAC P and index i gives "P_2048_i_<action>" in Plugdevice only.
				Loid =new JSONArray();
			 	GWdevice =new JSONArray();
				Plugdevice =new JSONArray();
				ArrayList<addExecutedevice> arraylist = ExcutionManage.getInstance().getaddExecutedevice();
				for (int i = 0; i < arraylist.size(); i++) {
					System.out.println(arraylist.get(i).getDevicename());
					int Devicetask = arraylist.get(i).getDevicetask();
						int DeviceIndex = arraylist.get(i).getDeviceindex();
						int DeviceType = arraylist.get(i).getDevicetype();
						String DeviceName = arraylist.get(i).getDevicename();
						String DeviceMac = arraylist.get(i).getDevicemac();
						int  loadindex=arraylist.get(i).getDeviceindex();
						String loadaction=arraylist.get(i).getDevicetaskname();
						int action = Utils.Sceneactivon(context,loadaction);
						if (arraylist.get(i).getDevicetype() != 2048) {
							Loid.put(loadindex+"."+ action);
							GWdevice.put(getMac()+"_"+DeviceType+"_"+loadindex+"_"+action);
							Log.e(TAG, "ExcutionManageDeviceIndex:"+DeviceIndex+"Devicetask:"+Devicetask);
						}else {
	                     Plugdevice.put(DeviceMac+"_"+DeviceType+"_"+loadindex+"_"+action);
                        }
					
			
				}
				Log.e(TAG, "ExcutionManage"+Loid.toString());
			} catch (Exception e) {

			}
			break;
		case 2:
			try {
				
				// data 1 switches to a timer scene and shows the time settings. data 0 switches to
				// a device linkage: it records the trigger device name, type and index, hides the
				// time settings and picks the icon by type.
				int datas = (Integer) data.getExtras().get("data");
				if (datas == 1) {
					linttype = 1;
					timelinear.setVisibility(View.VISIBLE);
					Condition.setVisibility(View.VISIBLE);
					Condition_text
							.setText(getResources().getString(R.string.Click_Start));
					img_Condition.setImageResource(R.drawable.condition_click_icon);
				} else if (datas == 0) {
					linttype = 0;
					  String zigbeeMac = (String) data.getExtras().get("zigbeeMac");
					  devicename = (String) data.getExtras().get("devicename");
					 String childString = (String) data.getExtras().get("childString");
					  int  devicetype = (Integer) data.getExtras().get("devicetype");
					  int  deviceindex = (Integer) data.getExtras().get("deviceindex");
					
					timelinear.setVisibility(View.GONE);
					Condition.setVisibility(View.VISIBLE);
					Condition_text
							.setText(devicename+"  "+  childString);
					
					 devicetypes=devicetype;
					 index=deviceindex;
					if (devicetype == 0x411||devicetype == 67) {
						img_Condition.setImageResource(R.drawable.plugin);
					}else  if (devicetype == 0x301) {
						img_Condition.setImageResource(R.drawable.gateway);
					}else  if (devicetype == 1) {
						img_Condition.setImageResource(R.drawable.rgbb);
					}else  if (devicetype == 17) {
						img_Condition.setImageResource(R.drawable.doors);
					}else  if (devicetype == 19) {
						img_Condition.setImageResource(R.drawable.pir);
					}else  if (devicetype == 21) {
						img_Condition.setImageResource(R.drawable.thpss);
					}else  if (devicetype == 18) {
						img_Condition.setImageResource(R.drawable.waters);
					}
					// For type 21 the label picks the comparison: the temperature-up label gives
					// condition 1 with value from the device's T_up, down gives 2 with T_low, and
					// the humidity labels give 3 and 4 with H_up and H_low. A label matching none
					// leaves both unchanged.
					if (devicetype == 21) {
						ZigbeeModle dev = ChoiceManage.getInstance().getDevice(zigbeeMac);
						if (childString.equals(context.getResources().getString(R.string.tempup))) {
							condition=1;
							 value=dev.getT_up();
						}else if (childString.equals(context.getResources().getString(R.string.tempdown))) {
							 condition=2;
							value=dev.getT_low();
						}
						else if (childString.equals(context.getResources().getString(R.string.humup))) {
							 condition=3;
							value=dev.getH_up();
						}else if (childString.equals(context.getResources().getString(R.string.humdown))) {
							condition=4;
							value=dev.getH_low();
						}
						
					}else {
						// Other device types carry no threshold; value is the state number
						// Utils.Linkactivon returns for the chosen label.
						condition=0;
						 value = Utils.Linkactivon(context, childString);
						JLog.i(childString+value);
					}
					
				}
			} catch (Exception e) {

			}
			break;

		default:
			break;
		}
	}


	public void alert(Context context, String message) {
		// Duration 1 is the value of Toast.LENGTH_LONG.
		Toast.makeText(context, message, 1).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly and reports the key as handled, skipping the base class
		// handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onClick(View v) {
		// The save button opens the naming dialog; the condition area and its add button both open
		// Conditional_choice with request code 2 and pass the last choice as text.
		switch (v.getId()) {
		case R.id.btn_keep:
			showCustomMessage();
			break;
		case R.id.Condition_add: {
			Intent in = new Intent();
			in.setClass(New_intelligent_scene.this, Conditional_choice.class);
			in.putExtra("choice", choice + "");
			startActivityForResult(in, 2);

			break;
		}
		case R.id.Condition: {
			Intent intt = new Intent();
			intt.setClass(New_intelligent_scene.this, Conditional_choice.class);
			intt.putExtra("choice", choice + "");
			startActivityForResult(intt, 2);

			break;
		}
		case R.id.Task_add:
		// Tasks can be added only after a start condition is chosen (linttype not 3). The gateway
		// name and MAC come from DeviceManage, so a gateway missing there throws.
		if (linttype!=3) {
			Device device = DeviceManage.getInstance().getDevice(getMac());
			Bundle b = new Bundle();
			b.putSerializable("device-name", device.getDevicename());
			b.putSerializable("device-mac", device.getMacAddress());
			Intent intent = new Intent();
			intent.putExtras(b);
			intent.setClass(this, Execution_condition.class);
			startActivityForResult(intent, 1);
		}else {
			T.showToast(New_intelligent_scene.this, getResources().getString(R.string.Start_conditions)+"  "+getResources().getString(R.string.noset));
		}
			break;
        case R.id.set_delay:
        	getcountTime();
		    break;
        case R.id.set_scenetimer:  
		    // The timer screen gets the hour and minute from the launching intent, not later edits
		    // made on this screen.
		    Intent intents = getIntent();
		    Bundle bs = new Bundle();
		  int hous=intents.getIntExtra("scene-Hour", 0);
		  int min=intents.getIntExtra("scene-Min",0);
	               bs.putSerializable("scene-Hour",hous);
	               bs.putSerializable("scene-Min", min);
		    Intent intper = new Intent();
		    intper.putExtras(bs);
			intper.setClass(New_intelligent_scene.this, SetTimerActivity.class);
			startActivityForResult(intper, 0);

			break;		
		}
	}
	 /**
	  * Created anew on each delay tap; only the latest picker is referenced.
	  */
	 TimePickerView pvTime;
	 @SuppressLint("SimpleDateFormat")
	 private void getcountTime(){
		    pvTime = new TimePickerView(this, Type.HOURS_MINS);
			  try {
				pvTime.setTime(Time.stringToDate(Time.hous(delaytime)+":"+Time.cal(delaytime), "HH:mm"));
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			pvTime.setCyclic(true);
			pvTime.setCancelable(true);
			// 时间选择后回调
			pvTime.setOnTimeSelectListener(new OnTimeSelectListener() {
				@Override
				public void onTimeSelect(Date date) {
			    	if(!Time.dateToString(date, "HH").equals("00")){
			    		Time_delay.setText(getResources().getString(R.string.at)+Time.dateToString(date, "HH")+getResources().getString(R.string.Hour)+Time.dateToString(date, "mm")+getResources().getString(R.string.Minute)+getResources().getString(R.string.delayation));
			    		delaytime=Integer.parseInt(Time.dateToString(date, "HH"))*3600+Integer.parseInt(Time.dateToString(date, "mm"))*60;
			    	}else{
			    		Time_delay.setText(getResources().getString(R.string.at)+Time.dateToString(date, "mm")+getResources().getString(R.string.Minute)+getResources().getString(R.string.delayation));
			    		delaytime=Integer.parseInt(Time.dateToString(date, "HH"))*3600+Integer.parseInt(Time.dateToString(date, "mm"))*60;
			    	}
			    	TimerdelayEnable.setToggleOn();
				}
			});
		    pvTime.show();
		      }
    
   
	/**
	 * Asks for a name, prefilled from the "device-name" extra, and saves on confirm. A timer scene
	 * (linttype 1) is sent to the gateway at once; any other condition type is stored as a linkage
	 * string under this gateway's MAC plus its id.
	 */
	@SuppressLint("SimpleDateFormat")
	private void showCustomMessage() {
		final Dialog lDialog = new Dialog(this, R.style.CustomProgressDialog);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.rename_pop);
		final ClearEditText Rename = (ClearEditText) lDialog.findViewById(R.id.rename);
		Intent intent = getIntent();
		String title=intent.getStringExtra("device-name");
		Rename.setText(title);
		Rename.setHint(getResources().getString(R.string.please_scene_name));
		TextView textView = (TextView) lDialog.findViewById(R.id.textView1);
		textView.setText(getResources().getString(R.string.scene_name));
		Button bt_cancle = (Button) lDialog.findViewById(R.id.sign_cancle);
		bt_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lDialog.dismiss();
			}
		});
		Button bt_define = (Button) lDialog.findViewById(R.id.sign_define);
		bt_define.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty name shakes the field and keeps the dialog open.
				if (TextUtils.isEmpty(Rename.getText())) {
					Rename.setShakeAnimation();
					T.showToast(New_intelligent_scene.this, getResources().getString(R.string.scenenam));
				} else {
					String Name = Rename.getText().toString();
					   if(linttype==1) {
						   // Loid stays null until tasks have been encoded, by the handler restore
						   // or a task result, so a scene without that step shows ADDDEVICE
						   // instead.
						   if (Loid!=null) {
								boolean a=false,b=false,c=false,d=false,e=false,f=false;
								int aa=0,bb=0,cc=0,dd=0,ee=0,ff=0;
								// Marks which scene ids 1 to 6 already exist on this gateway,
								// based on the devices FrdFragment lists for it.
								ArrayList<FrdBean> listDev = FrdFragment.getDevices();
					        	for (int i=0;i<listDev.size();i++) {
					        		if (getMac().equals(listDev.get(i).getGW_mac())) {
										switch (listDev.get(i).getSceneId()) {
										case 1:
											a=true;
											aa=1;
											break;
										case 2:
											b=true;
											bb=2;
											break;
										case 3:
											c=true;
											cc=3;
											break;
										case 4:
											d=true;
											dd=4;
											break;
										case 5:
											e=true;
											ee=5;
											break;
										case 6:
											f=true;
											ff=6;
											break;
										default:
											break;
										}
									
									}
								}
								// For a new scene, all six ids taken shows GWONE and closes.
								// Otherwise an id is chosen. With 1, 2 and 4 taken, none of the
								// five-id checks match; the nested checks find aa=1, bb=2, cc=0
								// and give 3. With only 6 taken, aa is 0 and the result is 1.
								if (SencenID==0) {
									if (a&&b&&c&&d&&e&&f) {
										T.showToast(context, context.getResources().getString(R.string.GWONE));
										finish();
										return;
									}
									if(a&&b&&c&&d&&e){
										SencenID=6;
									}else if(a&&b&&c&&d&&f){
										SencenID=5;
									}else if(a&&b&&c&&e&&f){
										SencenID=4;	 
									}else if (a&&b&&e&&c&&d&&f) {
										SencenID=3;
									}else if (a&&e&&c&&d&&f) {
										SencenID=2;
									}else if (e&&b&&c&&d&&f) {
										SencenID=1;
									}else {
										if (1==aa) {
											if (2==bb) {
												if (3==cc) {
													if (4==dd) {
														if (5==ee) {
															if (6==ff) {
																
															}else {
																SencenID=6;
															}
														}else {
															SencenID=5;
														}
													}else {
														SencenID=4;
													}
												}else {
													SencenID=3;
												}
											}else {
												SencenID=2;
											}
										}else {
											SencenID=1;
										}
										
									}
								     
								  }
					        	// The current month and day are sent as numbers with the scene.
					        	SimpleDateFormat mm = new SimpleDateFormat("MM");
					        	String month = mm.format(new Date());
					        	SimpleDateFormat ddd = new SimpleDateFormat("dd");
					        	String day = ddd.format(new Date());
					        	Calendar sc = Calendar.getInstance();
					        	int hour = sc.get(Calendar.HOUR_OF_DAY);
					        	int minute = sc.get(Calendar.MINUTE);
					        	// The comparison of now against the chosen time only writes to the
					        	// log; it changes none of the values sent.
					        	if (wk==128) {
									TimeType=1;
									 try {
										    Date previous_time = Time.stringToDate(hour+":"+minute, "HH:mm");
											Date current_time = Time.stringToDate(Hour+":"+Minute, "HH:mm");
											if(Time.comparedate(previous_time, current_time)==1){						
												JLog.i("-----------------编译1");
											}else if(Time.comparedate(previous_time, current_time)==2){
												JLog.i("-----------------编译2");
												
											}else {
												JLog.e("-----------------编译3");
											}
									} catch (Exception e1) {
									}
								}else{
									TimeType=2;
								}
					        	// The command carries the id, name, timer flag, TimeType, week
					        	// mask, date, start time, delay and Loid. Plug tasks are not part
					        	// of it.
					        	String Scene = ZigbeeGW.SetScene(SencenID,Name,TimerEnabler,TimeType,wk,Stringtotype.stringToInt(month),Stringtotype.stringToInt(day),Hour,Minute,delaytime,Loid);
					        	  Log.i(TAG, "字符串:"+Scene);
					              Device devices =  DeviceManage.getInstance().getDevice(getMac());
				        	 	// getBytes() uses the platform default charset; the bytes go to
				        	 	// the gateway's XDevice found through DeviceManage.
				        	 	byte[] bs=Scene.getBytes();
								XlinkAgent.getInstance().sendPipeData(devices.getXDevice(), bs, new SendPipeListener() {
				        	 	
				      				@Override
				      				public void onSendLocalPipeData(XDevice device, int code, int messageId) {
				      					// On code 0 the plug entries are saved under gatewayMac +
				      					// scene id, since the gateway command does not carry them.
				      					// -100 reports a timeout and 10 an offline device; other
				      					// codes show nothing.
				      					switch (code) {	
				      					case 0:
				      						XlinkUtils.shortTips(getResources().getString(R.string.gpio_success));
				      						SharedPreferencesLink.keepShared(context, getMac()+SencenID, Plugdevice.toString());
						        			
				     					     break;
				     					case -100:
				     						XlinkUtils.shortTips(getResources().getString(R.string.SendTimeout));
				     						break;
				     					case 10:
				     						XlinkUtils.shortTips(getResources().getString(R.string.Deviceoffline));
				     						break;

				      					}
				      											
				      				}

				      			});
								// The dialog and the screen close right after the send is queued,
								// without waiting for the callback above.
								lDialog.dismiss();
								finish();
								} else {
									T.showToast(context, getResources().getString(R.string.ADDDEVICE));
				}
					}else{
					// The linkage path runs for any linttype except 1, and needs at least one
					// encoded task array.
					if (Plugdevice!=null||GWdevice!=null) {
						// A new linkage takes an id from 7 to 12 with the same rules as scenes.
						// For example, with 7 and 8 taken, the nested checks give 9; with all six
						// taken it shows GWONE and closes.
						if (linkid==0) {
							boolean a=false,b=false,c=false,d=false,e=false,f=false;
							int aa=0,bb=0,cc=0,dd=0,ee=0,ff=0;
                               
								ArrayList<FrdBean> listDev = FrdFragment.getDevices();
					        	for (int i=0;i<listDev.size();i++) {
					        		if (getMac().equals(listDev.get(i).getGW_mac())) {
										switch (listDev.get(i).getSceneId()) {
										case 7:
											a=true;
											aa=7;
											break;
										case 8:
											b=true;
										    bb=8;
											break;
										case 9:
											c=true;
											cc=9;
											break;
										case 10:
											d=true;
											dd=10;
											break;
										case 11:
											e=true;
											ee=11;
											break;
										case 12:
											f=true;
											ff=12;
											break;
										default:
											break;
										}

							        	}
								}
								if(a&&b&&c&&d&&e&&f){
									T.showToast(context, context.getResources().getString(R.string.GWONE));
									finish();
									return;
								}
								if(a&&b&&c&&d&&e){
									linkid=12;
								}else if(a&&b&&c&&d&&f){
									linkid=11;
								}else if(a&&b&&c&&e&&f){
									linkid=10;	 
								}else if (a&&b&&e&&c&&d&&f) {
									linkid=9;
								}else if (a&&e&&c&&d&&f) {
									linkid=8;
								}else if (e&&b&&c&&d&&f) {
									linkid=7;
								}else {
									if (7==aa) {
										if (8==bb) {
											if (9==cc) {
												if (10==dd) {
													if (11==ee) {
														if (12==ff) {
															
														}else {
															linkid=12;
														}
													}else {
														linkid=11;
													}
												}else {
													linkid=10;
												}
											}else {
												linkid=9;
											}
										}else {
											linkid=8;
										}
									}else {
										linkid=7;
									}
									
								}
							
						 }
						// The linkage string combines the name, enable flag, id, type, condition
						// and value, the trigger device and both task arrays. It is only logged
						// and stored in preferences under gatewayMac + linkid here, not sent
						// through the pipe.
						String Linkage = ZigbeeGW.setLinkage(Name,isenable,linkid,linttype,condition,value,getMac(),devicetypes,devicename,index,Plugdevice,GWdevice);	    					 
							JLog.json(Linkage);
							SharedPreferencesLink.keepShared(context, getMac() + linkid,Linkage);
							finish();
					} else {
						T.showToast(context, getResources().getString(R.string.ADDDEVICE));
					}
					}
				}

			}
		});
		lDialog.show();

	}
	/**
	 * The dialog is created lazily; stopProgressDialog nulls it, so the next start builds a fresh
	 * one.
	 */
	private void startProgressDialog(){
		if (progressDialog == null){
			
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.waite_for_linke));
		}
		
		progressDialog.show();
		
	}
	
	private void stopProgressDialog(){
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	 
	/**
	 * Builds a JSON scene from the static time, wk and choice and every task in ExcutionManage,
	 * e.g.
	 * {"SceneName":..,"Sceneid":1,"Scene":{"Start":{"Event":choice,"Timer":{"timer":time,"wk":wk}},"Imdement":[{..}]}}.
	 * Sceneid is fixed at 1, and a JSON error returns null.
	 */
	public static String MibGet_ZigbeeGW(String Name) {
		String s = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("SceneName", Name);
			obj.put("Sceneid", 1);
			JSONObject Scene = new JSONObject();
			JSONObject start = new JSONObject();
			JSONObject timer = new JSONObject();
			JSONArray Imdement = new JSONArray();
			timer.put("timer", time);
			timer.put("wk", wk);
			start.put("Event", choice);
			start.put("Timer", timer);

			Scene.put("Start", start);
			ArrayList<addExecutedevice> arraylist = ExcutionManage.getInstance().getaddExecutedevice();
			for (int i = 0; i < arraylist.size(); i++) {
				JSONObject Imdementjob = new JSONObject();
				System.out.println(arraylist.get(i).getDevicename());
				int Devicetask = arraylist.get(i).getDevicetask();
					int DeviceIndex = arraylist.get(i).getDeviceindex();
					int DeviceType = arraylist.get(i).getDevicetype();
					String DeviceName = arraylist.get(i).getDevicename();
					String DeviceMac = arraylist.get(i).getDevicemac();
					Imdementjob.put("Devicetask", Devicetask);
					Imdementjob.put("DeviceIndex", DeviceIndex);
					Imdementjob.put("DeviceType", DeviceType);
					Imdementjob.put("DeviceName", DeviceName);
					Imdementjob.put("DeviceMac", DeviceMac);
					Imdement.put(Imdementjob);
				
			
			}
			Scene.put("Imdement", Imdement);
			obj.put("Scene", Scene);
			s = obj.toString();
			Log.i(TAG, "Scene:" + s);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Posts the value under Constants.SMARTSCENE through HttpAgent2; both callbacks are empty, so
	 * the outcome is not reported.
	 */
	private static void SetProperty(String value) {
		HttpAgent2.getInstance().SetProperty(Constants.SMARTSCENE, value,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String responseString) {

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {

					}
				});

	}

}
