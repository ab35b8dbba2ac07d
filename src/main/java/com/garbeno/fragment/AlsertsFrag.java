/*
 * Shows a pull-to-refresh list of alarm entries, built from locally stored message rows and from a
 * paged remote message service, and lets the user mark entries and delete them. Every source
 * funnels entries through addAlarm into one map keyed by alarm time; handler message 1 then
 * rebuilds the shared static listDev from that map, sorts it newest first, refreshes the adapter
 * and ends the spinner and the list's loading indicator. Broadcasts from the hosting MainActivity
 * switch delete mode and check marks on or off and start a batch delete that removes local rows
 * and map entries before calling the server. Pull-down posts message 2 to fetch up to 100 remote
 * messages, while pull-up pages the local store ten rows at a time.
 */
package com.garbeno.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calterel.R;
import com.jiongbull.jlog.JLog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.MainActivity;
import com.garbeno.adapter.Alsertsadapyer;
import com.garbeno.bean.Alarmbean;
import com.garbeno.bean.Device;
import com.garbeno.http.HttpAgent2;
import com.garbeno.http.XlinkUtils;
import com.garbeno.manage.DeviceManage;
import com.garbeno.modle.MessageModle;
import com.garbeno.util.Time;
import com.garbeno.util.Utils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.evtera.MyApp;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import medusa.theone.waterdroplistview.view.WaterDropListView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Acts as the list's refresh and load-more listener; isalsertsfrag is set to whichever instance
 * most recently created its view.
 */
public class AlsertsFrag extends Fragment implements WaterDropListView.IWaterDropListViewListener{
	private View view;
	/**
	 * Shared with the adapter, which keeps this exact list instance, so it must be refilled in
	 * place (getAlarm does this) rather than swapped for a new list.
	 */
	public static ArrayList<Alarmbean> listDev=new ArrayList<Alarmbean>();
	private WaterDropListView m_list;
	private Alsertsadapyer adapter;
	protected static final String TAG = "AlsertsFrag";
	/**
	 * Threshold for getalarm: it keeps requesting remote pages until the map holds at least this
	 * many entries, then raises it by 10.
	 */
	private int listsize=10;
	/**
	 * Cleared in onDestroy so a getalarm paging chain still in flight stops requesting further
	 * pages.
	 */
	private boolean isstart=true;
	public static AlsertsFrag isalsertsfrag;
	/**
	 * Page size and offset for the local query in getmalarm; onLoadMore advances Offset by 10 per
	 * pull.
	 */
	int Limit=10;
	int Offset=0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run before initEvent, which binds the adapter to m_list.
		view = inflater.inflate(R.layout.frag_alserts, container, false);
		initView();
		initEvent();
		// getmalarm only queues message 1, which is handled after this method returns, so the
		// dialog started on the next line is already showing when message 1 dismisses it.
		getmalarm(Limit,Offset);
		startProgressDialog(getResources().getString(R.string.loading));
		isalsertsfrag=this;
		return view;

	}

	/**
	 * Set in onAttach and checked in onDestroy so the receiver is only unregistered after it was
	 * registered.
	 */
	private boolean isRegisterBroadcast=false;
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// "MotionEvent" only scrolls the list back to the top.
			if (action.equals("MotionEvent")) {
				m_list.setSelection(0);
			} else if (action.equals("isdelete")) {
				// The cast requires the host activity to be MainActivity. Flags set on listDev
				// items persist through the message 1 rebuild because listDev holds the same
				// objects stored in the map.
				boolean isdelete = ((MainActivity) getActivity()).isdelete;
				ArrayList<Alarmbean> sbd = listDev;
				for (int i = 0; i < sbd.size(); i++) {
					sbd.get(i).setIsdelete(isdelete);
				}
				mHandler.sendEmptyMessage(1);
			} else if (action.equals("isckdelete")) {
				ArrayList<Alarmbean> sbd = listDev;
				boolean isckdelete = ((MainActivity) getActivity()).isckdelete;
				for (int i = 0; i < sbd.size(); i++) {
					sbd.get(i).setIsckdelete(isckdelete);
				}
				mHandler.sendEmptyMessage(1);
			} else if (action.equals("isdeleteok")) {
				// For each checked entry, deletes the local row by MessageID, drops the map entry
				// by alarm time and collects the ID; delete mode is cleared on every entry.
				startProgressDialog(getResources().getString(R.string.sending));
				JSONArray jsonArray = new JSONArray();
				ArrayList<Alarmbean> sbd = listDev;
				for (int i = 0; i < sbd.size(); i++) {
					JLog.i("第"+i+"个   ："+sbd.get(i).isckdelete() + sbd.size());
					sbd.get(i).setIsdelete(false);
					if (sbd.get(i).isckdelete()) {
						jsonArray.put(sbd.get(i).getMessageID());
						DataSupport.deleteAll(MessageModle.class, "MessageID = ?", sbd.get(i).getMessageID());
						removeAlarm(sbd.get(i).getAlarmTime());
						continue;
					}
				}
				// Sent even when nothing was checked, in which case the payload is an empty JSON
				// array.
				deleteMessage(jsonArray.toString());
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registered on the activity rather than the fragment, and paired with unregisterReceiver
		// in onDestroy.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("MotionEvent");
		myIntentFilter.addAction("isdelete");
		myIntentFilter.addAction("isckdelete");
		myIntentFilter.addAction("isdeleteok");
		isRegisterBroadcast=true;
		// 注册广播
		activity.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		isstart=false;
		if(isRegisterBroadcast){
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroy();
	}
	/**
	 * Holds one entry per alarm-time string; adding an alarm with a time already present replaces
	 * the earlier entry.
	 */
	HashMap<String,Alarmbean> map = new HashMap<String,Alarmbean>();
	int intalarm=10;

	/** 删除消息
	 */
	private void deleteMessage(String data) {
		// Both outcomes show the same tip, broadcast "isdeleteback" and post message 1, so the
		// list is rebuilt without the removed map entries either way; on failure the status and
		// body are also passed to HttpAgent2.Login.
		HttpAgent2.getInstance().DeleteMessages(data, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
                HttpAgent2.getInstance().Login(getActivity(),statusCode,responseString);
				XlinkUtils.shortTips(getResources().getString(R.string.gpio_success));
				MyApp.getApp().sendBroad("isdeleteback",0);
				mHandler.sendEmptyMessage(1);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				XlinkUtils.shortTips(getResources().getString(R.string.gpio_success));
				MyApp.getApp().sendBroad("isdeleteback",0);
				mHandler.sendEmptyMessage(1);
			}
		});
	}
	/**
	 * Chooses which indicator message 1 stops: true for load-more and false for pull-to-refresh.
	 * Message 2 sets it to false, while message 3 and onLoadMore set it to true.
	 */
	private boolean isloadmor=true;
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Rebuilds listDev in place from the map; HashMap order is arbitrary, so the sort
				// below is what gives the display order.
				listDev = getAlarm();
				// Orders newest first: an entry at 10:05:00 sorts ahead of one at 09:59:59. If
				// either time fails to parse, the pair compares as equal (0).
				Collections.sort(listDev, new Comparator<Alarmbean>() {
					@Override
					public int compare(Alarmbean lhs, Alarmbean rhs) {
						int i=0;
						try {
							Date date1 = Time.stringToDate(lhs.getAlarmTime(), "yyyy-MM-dd HH:mm:ss");
							Date date2 = Time.stringToDate(rhs.getAlarmTime(), "yyyy-MM-dd HH:mm:ss");
							if(date1.before(date2)){
								i=1;
							}else if(date1.after(date2)){
								i=-1;
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
						return i;
					}
				});
				adapter.notifyDataSetChanged();
				// The stop calls are wrapped so an exception from the list view cannot keep the
				// dialog below from being dismissed.
				if(isloadmor){
					try{
						m_list.stopLoadMore();
					}catch (Exception e){
					}
				}else{
					try{
						m_list.stopRefresh();
					}catch (Exception e){
					}
				}
				stopProgressDialog();
				break;
			case 2:
				isloadmor=false;
				try {
					// Requests offset 0 and length 100 for every managed device. Results are only
					// merged into the map, so a refresh adds or replaces entries but never drops
					// any.
					HttpAgent2.getInstance().GetMessages("0", "100", getdeviceid(),new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, Header[] arg1,
								String arg2) {
							Log.i("GetMessages","消息请求："+arg2);
							try {
								// Expects a top-level "list"; each item's "content" is itself a
								// JSON string holding "notification" (body_loc_key, body_loc_args,
								// title) and a sibling "zigbeeMac". Argument 0 is the alarm time,
								// which becomes the map key.
								JSONObject object = new JSONObject(arg2);
								JSONArray list = object.getJSONArray("list");
								int iSize = list.length();
								for (int i = 0; i < iSize; i++) {
									JSONObject jsonObj = list.getJSONObject(i);
									String content = jsonObj.getString("content");
									boolean is_read = jsonObj.getBoolean("is_read");
									int from = jsonObj.getInt("from");
									JSONObject contentobject = new JSONObject(content);
									// This inner catch skips only the one malformed item; a
									// JSONException in the outer fields aborts the rest of the
									// loop.
									try {
										JSONObject notification = contentobject.getJSONObject("notification");
										String loc_key = notification.getString("body_loc_key");
										JSONArray loc_args = notification.getJSONArray("body_loc_args");
										String timer = loc_args.getString(0);
										String name = notification.getString("title");
										String zigbeeMac = contentobject.getString("zigbeeMac");
										Alarmbean alarmbean = new Alarmbean();
										alarmbean.setZigbeeMac(zigbeeMac);
										alarmbean.setMessageID(jsonObj.getString("id"));
										alarmbean.setAlarmTime(timer);
										alarmbean.setZigbeename(name);
										alarmbean.setZigbeetype(Utils.Gettype(loc_key));
										// Type 21 entries get argument 1 appended as humidity and
										// argument 2 as temperature.
										if (Utils.Gettype(loc_key) == 21) {
											alarmbean.setAlarmType(Utils.Alarm(getActivity(),Utils.GetAlarm(loc_key), Utils.Gettype(loc_key))
													+ getString(R.string.Humidity)
													+ ":"
													+ loc_args.getString(1)
													+ "    "
													+ getString(R.string.Temperature)
													+ ":"
													+ loc_args.getString(2));
										} else {
											alarmbean.setAlarmType(Utils.Alarm(getActivity(),Utils.GetAlarm(loc_key), Utils.Gettype(loc_key)));
										}
										alarmbean.setIs_read(is_read);
										alarmbean.setDevicename(from + "");
										// Type 0 is never added, and type 21 is skipped when its
										// key is "TH_OK_21"; every other type is added.
										if (Utils.Gettype(loc_key) != 0) {
											if (Utils.Gettype(loc_key) == 21) {
												if(!loc_key.equals("TH_OK_21")){
													addAlarm(alarmbean);
												}
											}else{
												addAlarm(alarmbean);
											}
										}
									} catch (Exception e) {
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Posted even after a parse error, so the refresh indicator always
							// stops.
							mHandler.sendEmptyMessage(1);
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								String arg2, Throwable arg3) {
							Log.e(TAG, "arg" + arg2);
                            HttpAgent2.getInstance().Login(getActivity(),arg0,arg2);
							// Failure still posts message 1 so the refresh indicator and dialog
							// end.
							mHandler.sendEmptyMessage(1);
						}
					});
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			case 3:
				// Switches to load-more mode and starts the remote paging chain in getalarm.
				isloadmor=true;
				getalarm();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
    /**
     * Offset and length for the next remote page, shared by getalarm and getalarmall; each
     * successful page advances them.
     */
    int MAX_LIMIT=0;//要请求的数据的开始位置
    int MAX_LENGTH=500;//要请求的数据长度
	/**
	 * Loads one local page of rows whose "ids" column is "true", newest date first, and turns each
	 * row into an Alarmbean. It runs on the main thread from onCreateView and on a background
	 * thread from onLoadMore; the UI update always goes through message 1.
	 */
	private void getmalarm(int limit,int offset){
		List<MessageModle> dataAlarm = DataSupport.select("id","MessageID","Body_loc_key","date","name","Deviceid","Zigbeemac"
				,"Humidity","Temperatureor")
				.where("ids == ?","true").order("date desc").limit(limit).offset(offset).find(MessageModle.class);
				// An empty page adds nothing but still reaches the message 1 post below, which
				// stops the load-more indicator.
				if(dataAlarm!=null&&dataAlarm.size()!=0){
					for(int i=0;i<dataAlarm.size();i++){
						try{
							MessageModle alarm = dataAlarm.get(i);
							// This formatted string becomes the map key and is parsed again for
							// the future-time check further down.
							String timer = Time.dateToString(alarm.getDate(), "yyyy-MM-dd HH:mm:ss");
							String body_loc_key = alarm.getBody_loc_key();
							String names = alarm.getName();
							Alarmbean alarmbean = new Alarmbean();
							alarmbean.setZigbeeMac(alarm.getZigbeemac());
							alarmbean.setIsckdelete(false);
							alarmbean.setMessageID(alarm.getMessageID());
							alarmbean.setId(alarm.getId());
							alarmbean.setIsdelete(false);
							alarmbean.setAlarmTime(timer);
							alarmbean.setZigbeename(names);//名字
							alarmbean.setZigbeetype(Utils.Gettype(body_loc_key));//类型
							if (Utils.Gettype(body_loc_key) == 21) {
								alarmbean.setAlarmType(Utils.Alarm(getActivity(),Utils.GetAlarm(body_loc_key), Utils.Gettype(body_loc_key))
										+ getString(R.string.Humidity)
										+ ":"
										+ alarm.getHumidity()
										+ "    "
										+ getString(R.string.Temperature)
										+ ":" + alarm.getTemperatureor());
							} else {
								alarmbean.setAlarmType(Utils.Alarm(getActivity(),Utils.GetAlarm(body_loc_key), Utils.Gettype(body_loc_key)));
							}
							alarmbean.setIs_read(false);//是否读取
							alarmbean.setDevicename(alarm.getDeviceid() + "");//设备id
							if (Utils.Gettype(body_loc_key) != 0) {
								if (Utils.Gettype(body_loc_key) == 21) {
									if (!body_loc_key.equals("TH_OK_21")) {
										// Rows stamped later than the current time are left out; a
										// row is added only once its time is now or earlier.
										if (Time.dateToLong(new Date()) >= Time.stringToLong(timer, "yyyy-MM-dd HH:mm:ss")) {
											JLog.i("返回时间:" + timer);
											addAlarm(alarmbean);
										}
									}
								} else {
									if (Time.dateToLong(new Date()) >= Time.stringToLong(timer, "yyyy-MM-dd HH:mm:ss")) {
										JLog.i("返回时间:" + timer);
										addAlarm(alarmbean);
									}
								}
							}
						}catch (Exception e){}

					}
				}
		mHandler.sendEmptyMessage(1);
	}

	/** 获取所有消息
	 */
	private void getalarmall() {
		try {
			HttpAgent2.getInstance().GetMessages(MAX_LIMIT+"", MAX_LENGTH+"", getdeviceid(),new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1,
                                      String arg2) {
					Log.i("GetMessages","消息请求："+arg2);
					try {
						JSONObject object = new JSONObject(arg2);
						JSONArray list = object.getJSONArray("list");
						int count = object.getInt("count");
						// Worked example: the first request uses offset 0 and length 500 and
						// reports a count of 1200. The next request then uses offset 500 and
						// length 1200, the one after that offset 1700, and an empty page there
						// ends the chain. The length is capped at 10000.
						MAX_LIMIT+=MAX_LENGTH;
						if(count>10000){
							MAX_LENGTH=10000;
						}else{
							MAX_LENGTH=count;
						}
						int iSize = list.length();
						if(list==null||iSize==0){
							mHandler.sendEmptyMessage(1);
							XlinkUtils.shortTips(getResources().getString(R.string.pull_to_refresh_refreshing_success_label));
							return;
						}
						for (int i = 0; i < iSize; i++) {
							JSONObject jsonObj = list.getJSONObject(i);
							String content = jsonObj.getString("content");
							boolean is_read = jsonObj.getBoolean("is_read");
							String create_date = jsonObj.getString("create_date");
							int from = jsonObj.getInt("from");
							JSONObject contentobject = new JSONObject(content);
							try {
								JSONObject notification = contentobject.getJSONObject("notification");
								String loc_key = notification.getString("body_loc_key");
								JSONArray loc_args = notification.getJSONArray("body_loc_args");
								String timer = loc_args.getString(0);
								String name = notification.getString("title");
								String zigbeeMac = contentobject.getString("zigbeeMac");
								SharedPreferences  sharedPreferences= getActivity().getSharedPreferences("alarm",Activity.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPreferences.edit();
								// commit writes synchronously for each item, on the thread that
								// runs this callback.
								editor.putString(create_date+":"+from,"zigbeemac:"+zigbeeMac+"devicename:"+name+loc_key+"数据："+loc_args.toString());
								editor.commit();
							} catch (Exception e) {
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The next page is requested from inside the response callback, so the chain
					// continues until an empty page arrives or a request fails.
					getalarmall();
				}

				@Override
				public void onFailure(int arg0, Header[] arg1,
									  String arg2, Throwable arg3) {
					Log.e(TAG, "arg" + arg2);
					// A failed request ends the chain without posting message 1.
					HttpAgent2.getInstance().Login(getActivity(),arg0,arg2);
				}
			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	private void initEvent() {
		// The adapter is bound to the static listDev, which getAlarm later refills in place.
		adapter = new Alsertsadapyer(getActivity(), listDev);
		m_list.setAdapter(adapter);
		try{
			m_list.setWaterDropListViewListener(this);
			m_list.setPullLoadEnable(true);
		}catch (Exception e){}
		m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean isdelete = ((MainActivity) getActivity()).isdelete;
				if (isdelete) {
					// Positions are shifted by one, so row 1 maps to listDev index 0. Tapping only
					// toggles the check mark while delete mode is on.
					Alarmbean ar = listDev.get(position - 1);
					ar.setIsckdelete(!ar.isckdelete());
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void initView() {
		m_list = (WaterDropListView) view.findViewById(R.id.list_alarm);
	}
    
	/**
	 * Synchronized together with addAlarm and removeAlarm, because the map is written from network
	 * callbacks and from the load-more worker thread.
	 */
	public synchronized ArrayList<Alarmbean> getAlarm() {
		listDev.clear();//清空集合
		Iterator<Map.Entry<String, Alarmbean>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Alarmbean> entry = iter.next();
			listDev.add(entry.getValue());
		}
		return listDev;
	}
	
   //添加一个报警
	public synchronized void addAlarm (Alarmbean zigbee_alarm) {
		// Both branches perform the same put, so the net effect is to insert the alarm or replace
		// the one already stored under the same time.
		Alarmbean device = map.get(zigbee_alarm.getAlarmTime());
		if (device != null) {
			map.put(zigbee_alarm.getAlarmTime(), zigbee_alarm);
		}else{
			map.put(zigbee_alarm.getAlarmTime(), zigbee_alarm);
		}
	}
	
   //移除一个报警
	public synchronized void removeAlarm (String AlarmTime) {
		// Removing a time that is not present leaves the map unchanged.
		map.remove(AlarmTime);
	}
	
	/**
	 * Builds a JSON array of the device IDs known to DeviceManage; with no devices, the array is
	 * empty.
	 */
	private JSONArray getdeviceid() {
		JSONArray deviceid = new JSONArray();
		ArrayList<Device> device = DeviceManage.getInstance().getDevices();
		for (int i = 0; i < device.size(); i++) {
			deviceid.put(device.get(i).getDeviceId());
		}
		return deviceid;
	}

	/**
	 * Fetches remote pages into the map until it holds at least listsize entries. For example,
	 * with listsize 10 and a page that adds 4, the map holds 4, so the next page is requested;
	 * once the map reaches 10, message 1 is posted and listsize becomes 20.
	 */
	private void getalarm() {
		try {
			HttpAgent2.getInstance().GetMessages(MAX_LIMIT+"", MAX_LENGTH+"", getdeviceid(),new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1,
						String arg2) {
					// The offset advances before parsing, so a page that fails to parse is still
					// not requested again.
					MAX_LIMIT+=MAX_LENGTH;
					Log.i("GetMessages","消息请求："+arg2);
					try {
						JSONObject object = new JSONObject(arg2);
						JSONArray list = object.getJSONArray("list");
						int iSize = list.length();
						// An empty page ends the chain without raising listsize.
						if(list==null||iSize==0){
							mHandler.sendEmptyMessage(1);
							XlinkUtils.shortTips(getResources().getString(R.string.pull_to_refresh_refreshing_success_label));
							return;
						}
						for (int i = 0; i < iSize; i++) {
							JSONObject jsonObj = list.getJSONObject(i);
							String content = jsonObj.getString("content");
							boolean is_read = jsonObj.getBoolean("is_read");
							int from = jsonObj.getInt("from");
							JSONObject contentobject = new JSONObject(content);
							try {
								JSONObject notification = contentobject.getJSONObject("notification");
								String loc_key = notification.getString("body_loc_key");
								JSONArray loc_args = notification.getJSONArray("body_loc_args");
								String timer = loc_args.getString(0);
								String name = notification.getString("title");
								String zigbeeMac = contentobject.getString("zigbeeMac");
								Alarmbean alarmbean = new Alarmbean();
								alarmbean.setZigbeeMac(zigbeeMac);
								alarmbean.setAlarmTime(timer);
								alarmbean.setZigbeename(name);
								alarmbean.setZigbeetype(Utils.Gettype(loc_key));
								if (Utils.Gettype(loc_key) == 21) {
									alarmbean.setAlarmType(Utils.Alarm(getActivity(),Utils.GetAlarm(loc_key), Utils.Gettype(loc_key))
											+ getString(R.string.Humidity)
											+ ":"
											+ loc_args.getString(1)
											+ "    "
											+ getString(R.string.Temperature)
											+ ":"
											+ loc_args.getString(2));
								} else {
									alarmbean.setAlarmType(Utils.Alarm(getActivity(),Utils.GetAlarm(loc_key), Utils.Gettype(loc_key)));
								}
								alarmbean.setIs_read(is_read);
								alarmbean.setDevicename(from + "");
								if (Utils.Gettype(loc_key) != 0) {
									if (Utils.Gettype(loc_key) == 21) {
										if(!loc_key.equals("TH_OK_21")){
											addAlarm(alarmbean);
										}
									}else{
										addAlarm(alarmbean);
									}
								}
							} catch (Exception e) {
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (getAlarm().size() < listsize) {
						if (isstart) {
							getalarm();
						}
					} else {
						mHandler.sendEmptyMessage(1);
						listsize = listsize + 10;
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1,
						String arg2, Throwable arg3) {
					Log.e(TAG, "arg" + arg2);
					HttpAgent2.getInstance().Login(getActivity(),arg0,arg2);
				}
			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// In delete mode the refresh is ended at once. Otherwise a worker thread waits 500 ms and
		// posts message 2, so the network call starts on the main thread.
		boolean isdelete = ((MainActivity)getActivity()).isdelete;
		if(!isdelete){
			ExecutorService executorService = Executors.newSingleThreadExecutor();
			executorService.execute(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(500);
						mHandler.sendEmptyMessage(2);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}}});
		}else{
			m_list.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		boolean isdelete = ((MainActivity)getActivity()).isdelete;
		if(!isdelete){
			// In delete mode load-more is ended at once. Otherwise, after a 500 ms wait, getmalarm
			// runs on the worker thread with the offset advanced by 10, and its result reaches the
			// UI through message 1.
			ExecutorService executorService = Executors.newSingleThreadExecutor();
			executorService.execute(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(500);
						isloadmor=true;
						Offset+=10;
						getmalarm(Limit,Offset);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}}});
		}else {
			m_list.stopLoadMore();
		}
	}
	private CustomProgressDialog progressDialog = null;

	private void startProgressDialog(String string) {
		// The message is set only when a new dialog is created, so a second start before a stop
		// keeps the first text.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage(string);
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Setting this to null makes the next startProgressDialog create a new dialog with its
			// own message.
			progressDialog = null;
		}
	}
}
