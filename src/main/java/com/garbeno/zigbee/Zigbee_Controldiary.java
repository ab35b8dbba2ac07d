/*
 * Shows a newest-first history of events for one Zigbee sensor, or, when the device type is 99,
 * the gateway's arm, home-arm and disarm events. Entries come from the local LitePal message table
 * in pages of ten, and pull-to-refresh merges in messages from the server. listDev is the list
 * handed to the adapter. GetAlarm, onCreate and the refresh worker thread all add to it, and most
 * changes are followed by message 1 to mHandler, which re-sorts the list by timer string and
 * notifies the adapter. onCreate calls init, then inteven, then GetAlarm, because the query needs
 * the views, the list, type and zigbeemac to exist first.
 */
package com.garbeno.zigbee;

import android.annotation.TargetApi;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterel.R;
import com.jiongbull.jlog.JLog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.MainActivity;
import com.garbeno.adapter.Zigbee_Alarm_adapter;
import com.garbeno.bean.Device;
import com.garbeno.http.HttpAgent2;
import com.garbeno.manage.DeviceManage;
import com.garbeno.modle.MessageModle;
import com.garbeno.modle.Zigbee_Alarm_modle;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Time;
import com.garbeno.util.Utils;
import com.evtera.CloseActivityClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import medusa.theone.waterdroplistview.view.WaterDropListView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class Zigbee_Controldiary extends SwipeBackActivity implements WaterDropListView.IWaterDropListViewListener
{
	private RelativeLayout theme_table,set_layout;
	private ImageButton imgback, imgok;
	private TextView textname, batteryPercent, sensonmac;
	private String zigbeemac;
	private LinearLayout Empty;
	/**
	 * Static, so it is shared by every instance of this screen; inteven sets it from the
	 * "gateway-mac" extra.
	 */
	private static String GW_Mac;
	/**
	 * Looked up from DeviceManage by GW_Mac; only its device id is used, in the type 99 query.
	 */
	private Device device;
	private WaterDropListView m_listview;
	private Zigbee_Alarm_adapter m_adaper;
	protected static final String TAG = "Zigbee_Alarm";
	private boolean isstart = true;
	/**
	 * Device type from the "device-type" extra. 99 selects the arm/disarm query and filter; any
	 * other value is compared with Utils.Gettype of each message's loc key.
	 */
	private int type = 0;
	/**
	 * Entries shown by the list, kept newest first by the comparator in handler case 1.
	 */
	public ArrayList<Zigbee_Alarm_modle> listDev;
	private int listsize = 1;
	/**
	 * Page size and row offset for the local query; onLoadMore adds 10, so the second load reads
	 * rows 10 to 19.
	 */
	int Limit = 10, Offset = 0;
	/**
	 * A separate MainActivity instance, used here only to write its isRefreshMessage flag.
	 */
	MainActivity mainactivity = new MainActivity();
	/**
	 * Tells handler case 1 which indicator to stop: true stops load-more and false stops refresh.
	 * onLoadMore and onRefresh set it.
	 */
	private boolean isloadmor = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zigbeegw_alarm);
		CloseActivityClass.activityList.add(this);
		init();
		inteven();
		initTheme();
		// The first local page is loaded before the notification extras are examined, so
		// listDev.get(0) below can hold the newest stored entry.
		GetAlarm(Limit, Offset);
		try
		{
			Intent intent = getIntent();
			// The "Date" extra holds seconds since the epoch; 0 means no notification time was
			// passed, and then nothing is inserted.
			long Times = intent.getLongExtra("Date", 0);
			if (Times != 0)
			{
				String Body_loc_key = intent.getStringExtra("Body_loc_key");
				if (type != 99 || type != 1 || type != 67)
				{
					// Seconds are turned into milliseconds and formatted as yyyy-MM-dd HH:mm:ss,
					// the same form as the timer strings of list entries, so the two can be
					// compared.
					String timer = Time.dateToString(
							Time.longToDate(Times * 1000, "yyyy-MM-dd HH:mm:ss"),
							"yyyy-MM-dd HH:mm:ss");
					JLog.i("listDev.get(0).getTimer():"
							+ listDev.get(0).getTimer() + "Itent:"+timer+"Body_loc_key" + Body_loc_key);
					// When the newest loaded entry already has this time, the notified event is
					// skipped. An empty list makes get(0) throw, and the catch below adds the
					// entry instead.
					if (listDev.get(0).getTimer().equals(timer) == false)
					{
						Zigbee_Alarm_modle zigbee_alarm_modle = new Zigbee_Alarm_modle(
								TimeStamp2Date(Times + "", "yyyyMMdd"), "");
						zigbee_alarm_modle.setZigbeeMac(zigbeemac);
						zigbee_alarm_modle.setTime(Times + "");
						zigbee_alarm_modle.setTimer(timer);
						zigbee_alarm_modle.setName(intent.getStringExtra("device-name"));
						zigbee_alarm_modle.setLoc_key(Body_loc_key);
						if (type != 99)
						{
							// Inserted at the front, then re-sorted, so its final place depends
							// only on its time.
							listDev.add(0, zigbee_alarm_modle);
							Collections.sort(listDev,
									new Comparator<Zigbee_Alarm_modle>()
									{
										@Override
										public int compare(Zigbee_Alarm_modle lhs, Zigbee_Alarm_modle rhs)
										{
											// Returns 1 when lhs is earlier, so later times come
											// first. If either timer fails to parse, the flag
											// stays 0 and the pair counts as equal.
											int flag = 0;
											try
											{
												Date a = Time.stringToDate(
														lhs.getTimer(),
														"yyyy-MM-dd HH:mm:ss");
												Date b = Time.stringToDate(
														rhs.getTimer(),
														"yyyy-MM-dd HH:mm:ss");
												if (a.before(b))
												{
													flag = 1;
												} else if (a.after(b))
												{
													flag = -1;
												}
											} catch (ParseException e)
											{
												e.printStackTrace();
											}
											return flag;
										}
									});
						}
					}
				}
			}
			// Lets the handler re-sort, notify the adapter and stop the indicator on the main
			// thread.
			mHandler.sendEmptyMessage(1);
		} catch (Exception e)
		{
			JLog.e("错误" + e);
			try
			{
				// Reached mainly when listDev is empty. It rebuilds the entry from the intent
				// without checking whether Date is 0, appends it and sorts, but posts no message
				// 1.
				Intent intent = getIntent();
				long Times = intent.getLongExtra("Date", 0);
				String Body_loc_key = intent.getStringExtra("Body_loc_key");
				String timer = Time.dateToString(Time.longToDate(Times * 1000, "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");
				JLog.i("listDev.get(0).getTimer():" + Times + "Body_loc_key" + Body_loc_key);
				Zigbee_Alarm_modle zigbee_alarm_modle = new Zigbee_Alarm_modle(
						TimeStamp2Date(Times + "", "yyyyMMdd"), "");
				zigbee_alarm_modle.setZigbeeMac(zigbeemac);
				zigbee_alarm_modle.setTime(Times + "");
				zigbee_alarm_modle.setTimer(timer);
				zigbee_alarm_modle.setName(intent.getStringExtra("device-name"));
				zigbee_alarm_modle.setLoc_key(Body_loc_key);
				if (type != 99)
				{
					listDev.add(zigbee_alarm_modle);
					Collections.sort(listDev,
							new Comparator<Zigbee_Alarm_modle>()
							{
								@Override
								public int compare(Zigbee_Alarm_modle lhs, Zigbee_Alarm_modle rhs)
								{
									int flag = 0;
									try
									{
										Date a = Time.stringToDate(
												lhs.getTimer(),
												"yyyy-MM-dd HH:mm:ss");
										Date b = Time.stringToDate(
												rhs.getTimer(),
												"yyyy-MM-dd HH:mm:ss");
										if (a.before(b))
										{
											flag = 1;
										} else if (a.after(b))
										{
											flag = -1;
										}
									} catch (ParseException e)
									{
										e.printStackTrace();
									}
									return flag;
								}
							});
				}
			} catch (ParseException e1)
			{
				e1.printStackTrace();
			}
		}

	}

	/**
	 * Reads one page of stored messages, newest date first, turns each row into a list entry and
	 * finishes by posting message 1.
	 */
	private void GetAlarm(int Limit, int Offset)
	{
		List<MessageModle> getDate;
		if (type == 99)
		{
			// Gateway mode: the rows for the gateway's device id whose loc key is one of the three
			// arm/disarm keys.
			getDate = DataSupport
					.select("Body_loc_key", "Humidity", "date", "name")
					.where("Deviceid == ? and ( Body_loc_key == ? or Body_loc_key == ? or Body_loc_key == ? )",
							device.getDeviceId() + "", "ARM_0", "HOME_ARM_0",
							"DISARM_0").order("date desc").limit(Limit)
					.offset(Offset).find(MessageModle.class);
		} else
		{
			// Sensor mode: the rows for this sensor's mac, leaving out the two listed names.
			getDate = DataSupport
					.select("Body_loc_key", "date", "name")
					.where("Zigbeemac == ? and name != ? and name != ? ",
							zigbeemac, "electricity_1042", "onoff__1042")
					.order("date desc").limit(Limit).offset(Offset)
					.find(MessageModle.class);
		}
		// An empty page adds nothing, but the post at the end still stops the load-more indicator.
		if (getDate == null || getDate.size() == 0)
		{

		} else
		{
			int size = getDate.size();
			for (int i = 0; i < size; i++)
			{
				MessageModle messageModle = getDate.get(i);
				Date date1 = messageModle.getDate();
				// Milliseconds are cut to seconds because TimeStamp2Date multiplies by 1000 again.
				long time = Time.dateToLong(date1) / 1000;
				String timer = Time.dateToString(date1, "yyyy-MM-dd HH:mm:ss");
				JLog.i("listDev.get(0).getTimer():" + timer);
				Zigbee_Alarm_modle zigbee_alarm_modle = new Zigbee_Alarm_modle(
						TimeStamp2Date(time + "", "yyyyMMdd"), "");
				zigbee_alarm_modle.setZigbeeMac(zigbeemac);
				zigbee_alarm_modle.setTime(time + "");
				zigbee_alarm_modle.setTimer(timer);
				zigbee_alarm_modle.setName(messageModle.getName());
				zigbee_alarm_modle.setLoc_key(messageModle.getBody_loc_key());
				try
				{
					// The first row whose time equals the first list entry ends the whole page, so
					// later rows of that page are not added. An empty list throws here, and that
					// is ignored.
					if (listDev.get(0).getTimer().equals(timer) == true)
					{
						mHandler.sendEmptyMessage(1);
						return;
					}
				} catch (Exception e)
				{
				}
				try
				{
					// Rows are kept when their Gettype equals type; in gateway mode, rows with
					// Gettype 0 are kept as well.
					if (Utils.Gettype(messageModle.getBody_loc_key()) == type)
					{
						listDev.add(zigbee_alarm_modle);
					} else if (type == 99
							&& Utils.Gettype(messageModle.getBody_loc_key()) == 0)
					{

						listDev.add(zigbee_alarm_modle);

					}
				} catch (Exception e)
				{
				}
			}
		}
		mHandler.sendEmptyMessage(1);
	}

	/**
	 * Colours the header, the settings bar and the status bar with the current theme. A
	 * translucent status bar is only requested on KitKat and later.
	 */
	private void initTheme()
	{
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		theme_table.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));
		set_layout.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
		{
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils
				.changeTheme(currentTheme));
		// Enables swipe-back from the left edge.
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}

	@Override
	protected void onDestroy()
	{
		Log.e("test", "Zigbee_Controldiary====onDestroy");
		isstart = false;
		super.onDestroy();
	}

	/**
	 * Sets or clears only the translucent-status bit and keeps the other window flags.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on)
	{
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on)
		{
			winParams.flags |= bits;
		} else
		{
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Copies intent extras into the fields and views, so it must run after init has found the
	 * views.
	 */
	private void inteven()
	{
		Intent intent = getIntent();
		GW_Mac = intent.getStringExtra("gateway-mac");
		textname.setText(intent.getStringExtra("device-name"));
		type = intent.getIntExtra("device-type", 0);
		imgok.setVisibility(View.GONE);
		Empty.setVisibility(View.GONE);
		if (type != 99)
		{
			// Battery text is shown for non-gateway types other than 22, 1, 67 and 1042; those
			// four get a blank.
			if (type != 22 && type != 1 && type != 67 && type != 1042)
			{
				batteryPercent.setText(getResources().getString(
						R.string.remainning_battery)
						+ intent.getExtras().getInt("batteryPercent") + " %");
			} else
			{
				batteryPercent.setText(" ");
			}
			// The Empty layout is visible for every non-gateway type and hidden for type 99.
			Empty.setVisibility(View.VISIBLE);
		} else
		{
			Empty.setVisibility(View.GONE);
		}
		sensonmac.setText(getResources().getString(R.string.mac_address)
				+ intent.getStringExtra("zigbeeMac"));

		JLog.i("GW_Mac:" + GW_Mac);
		zigbeemac = intent.getStringExtra("zigbeeMac");
		device = DeviceManage.getInstance().getDevice(GW_Mac);
		imgback.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Down shows the pressed image and up closes the screen with a slide. Returning
				// false leaves the event to the button's own handling.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					imgback.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					finish();
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					imgback.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});

	}

	/**
	 * Finds the views, creates listDev and connects the adapter and pull listener; GetAlarm and
	 * the handler rely on these being set.
	 */
	private void init()
	{
		imgback = (ImageButton) findViewById(R.id.zigbee_back);
		imgok = (ImageButton) findViewById(R.id.zigbee_ok);
		textname = (TextView) findViewById(R.id.zigbee_title);
		batteryPercent = (TextView) findViewById(R.id.batteryPercent);
		sensonmac = (TextView) findViewById(R.id.sensonmac);
		m_listview = (WaterDropListView) findViewById(R.id.list_alarm);
		Empty = (LinearLayout) findViewById(R.id.Empty);
		listDev = new ArrayList<Zigbee_Alarm_modle>();
		Collections.sort(listDev,
				new Comparator<Zigbee_Alarm_modle>()
				{
					@Override
					public int compare(Zigbee_Alarm_modle lhs, Zigbee_Alarm_modle rhs)
					{
						int flag = 0;
						try
						{
							Date a = Time.stringToDate(lhs.getTimer(),
									"yyyy-MM-dd HH:mm:ss");
							Date b = Time.stringToDate(rhs.getTimer(),
									"yyyy-MM-dd HH:mm:ss");
							if (a.before(b))
							{
								flag = 1;
							} else if (a.after(b))
							{
								flag = -1;
							}
						} catch (ParseException e)
						{
							e.printStackTrace();
						}
						return flag;
					}
				});
		m_adaper = new Zigbee_Alarm_adapter(Zigbee_Controldiary.this, listDev);
		m_listview.setAdapter(m_adaper);
		m_listview.setWaterDropListViewListener(this);
		// With pull-load enabled, scrolling to the end calls onLoadMore.
		m_listview.setPullLoadEnable(true);

	}

	/**
	 * Parses a string of seconds, multiplies it by 1000 and formats it in the default time zone;
	 * for example "90" becomes 90000 ms. Non-numeric input throws NumberFormatException.
	 */
	public static String TimeStamp2Date(String timestampString, String formats)
	{
		Long timestamp = Long.parseLong(timestampString) * 1000;
		String date = new SimpleDateFormat(formats).format(new java.util.Date(
				timestamp));
		return date;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// Back closes the screen with the same slide as the back button and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created in a field initializer on the main thread, so the worker thread in RefreshMessage
	 * reaches the UI through it.
	 */
	public Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				case 1 :
					// The same newest-first comparator as in onCreate, applied after each batch of
					// additions.
					Collections.sort(listDev,
							new Comparator<Zigbee_Alarm_modle>()
							{
								@Override
								public int compare(Zigbee_Alarm_modle lhs, Zigbee_Alarm_modle rhs)
								{
									int flag = 0;
									try
									{
										Date a = Time.stringToDate(
												lhs.getTimer(),
												"yyyy-MM-dd HH:mm:ss");
										Date b = Time.stringToDate(
												rhs.getTimer(),
												"yyyy-MM-dd HH:mm:ss");
										if (a.before(b))
										{
											flag = 1;
										} else if (a.after(b))
										{
											flag = -1;
										}
									} catch (ParseException e)
									{
										e.printStackTrace();
									}
									return flag;
								}
							});
					m_adaper.notifyDataSetChanged();
					if (isloadmor)
					{
						try
						{
							// A missing or idle indicator throws here, and that is ignored.
							m_listview.stopLoadMore();
						} catch (Exception e)
						{
						}
					} else
					{
						try
						{
							m_listview.stopRefresh();
						} catch (Exception e)
						{
						}
					}
					break;
				case 2 :
					// Asks for the next server page with the same marker; MAX_LIMIT has already
					// moved past the last page.
					String Create_dates = msg.getData().getString("Create_date");
					RefreshMessage(Create_dates);
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Server offset and page size for the refresh. Each success adds the page size to the offset,
	 * so requests go 0, 100, 200 and so on.
	 */
	int MAX_LIMIT = 0;
	int MAX_Refresh = 100;
	/**
	 * Collects parsed messages across pages until one of the stop cases saves them; onRefresh
	 * clears it.
	 */
	private final List<MessageModle> refreshModles = new ArrayList<MessageModle>();

	@Override
	public void onRefresh()
	{
		// Makes handler case 1 stop the refresh indicator instead of load-more.
		isloadmor = false;
		mainactivity.isRefreshMessage = false;
		MAX_Refresh = 100;
		MAX_LIMIT = 0;
		refreshModles.clear();
		// The newest stored create_date is the marker. Paging stops when a server message with the
		// same create_date is reached.
		String create_date = DataSupport.select("create_date", "date").max(
				MessageModle.class, "create_date", String.class);
		// With no stored messages, a fixed fallback marker is used.
		if (create_date == null || create_date.equals(""))
		{
			create_date = "2014-10-09T08:15:40.843Z";
		}
		RefreshMessage(create_date);
	}

	private void RefreshMessage(final String Create_date)
	{
		try
		{
			// Arguments are offset, page size, this device's id and the marker.
			HttpAgent2.getInstance().GetMessagesID(MAX_LIMIT + "",
					MAX_Refresh + "", Utils.getdeviceid(), Create_date,
					new TextHttpResponseHandler()
					{

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable)
						{
							// Failures go to HttpAgent2.Login with the status code and body;
							// paging stops there.
							HttpAgent2.getInstance().Login(
									Zigbee_Controldiary.this, statusCode,
									responseString);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString)
						{
							try
							{
								JSONObject jsonObject = new JSONObject(
										responseString);
								final JSONArray list = jsonObject
										.getJSONArray("list");
								// The offset is advanced before the length is checked, so the next
								// request follows on from this page.
								MAX_LIMIT += MAX_Refresh;
								MAX_Refresh = 100;
								final int iSize = list.length();
								// An empty page ends paging: everything collected is saved and the
								// indicator is stopped.
								if (list == null || iSize == 0)
								{
									mainactivity.isRefreshMessage = true;
									DataSupport.saveAll(refreshModles);
									mHandler.sendEmptyMessage(1);
								} else
								{
									final List<MessageModle> messageModles = refreshModles;
									// Parsing runs off the main thread; it ends by posting either
									// message 1 or message 2.
									Thread t = new Thread(new Runnable()
									{
										// Stops at the already stored message or at an entry already shown;
										// otherwise asks for the next page.
										@Override
										public void run()
										{
											for (int i = 0; i < iSize; i++)
											{
												try
												{
													JSONObject jsonObj = list
															.getJSONObject(i);
													String content = jsonObj
															.getString("content");
													String from = jsonObj
															.getString("from");
													String id = jsonObj
															.getString("id");
													String create_date = jsonObj
															.getString("create_date");
													// content is itself a JSON string and is parsed a
													// second time.
													JSONObject contentobject = new JSONObject(
															content);
													try
													{
														JSONObject notification = contentobject
																.getJSONObject("notification");
														String loc_key = notification
																.getString("body_loc_key");
														JSONArray loc_args = notification
																.getJSONArray("body_loc_args");
														String timer = loc_args
																.getString(0);
														String name = notification
																.getString("title");
														String zigbeeMac = contentobject
																.getString("zigbeeMac");
														MessageModle messageModle = new MessageModle();
														// Element 0 of body_loc_args is the event time in
														// yyyy-MM-dd HH:mm:ss form.
														messageModle.setDate(Time.stringToDate(timer, "yyyy-MM-dd HH:mm:ss"));
														messageModle.setName(name);
														messageModle.setBody_loc_key(loc_key);
														messageModle.setZigbeemac(zigbeeMac);
														messageModle.setDeviceid(from);
														messageModle.setMessageID(id);
														messageModle.setCreate_date(create_date);
														messageModle.setYear(Time.dateToString(messageModle.getDate(), "yyyy"));
														messageModle.setMonth(Time.dateToString(messageModle.getDate(), "MM"));
														messageModle.setDay(Time.dateToString(messageModle.getDate(), "dd"));
														messageModle.setHH(Time.dateToString(messageModle.getDate(), "HH"));
														messageModle.setMm(Time.dateToString(messageModle.getDate(), "mm"));
														messageModle.setSs(Time.dateToString(messageModle.getDate(), "ss"));
														// For Gettype 21, humidity and temperature are read
														// from args 1 and 2; other messages store "0" for
														// both.
														if (Utils.Gettype(loc_key) == 21)
														{
															String Humidity = loc_args
																	.getString(1);
															String temperatureor = loc_args
																	.getString(2);
															messageModle.setHumidity(Humidity);
															messageModle.setTemperatureor(temperatureor);
														} else
														{
															messageModle.setHumidity("0");
															messageModle.setTemperatureor("0");
														}
														// Messages are only collected until the marker
														// message is reached. They are saved to the database
														// when the marker or an entry already shown is found,
														// or an empty page ends paging.
														if (!Create_date
																.equals(create_date))
														{
															// The message is not the marker, so it is collected
															// and may be added to the list.
															mainactivity.isRefreshMessage = false;
															messageModles.add(messageModle);
															long time = Time.dateToLong(messageModle.getDate()) / 1000;
															String timers = Time.dateToString(messageModle.getDate(), "yyyy-MM-dd HH:mm:ss");
															Zigbee_Alarm_modle zigbee_alarm_modle = new Zigbee_Alarm_modle(
																	TimeStamp2Date(
																			time
																					+ "",
																			"yyyyMMdd"),
																	"");
															zigbee_alarm_modle
																	.setZigbeeMac(zigbeemac);
															zigbee_alarm_modle
																	.setTime(time
																			+ "");
															zigbee_alarm_modle
																	.setTimer(timers);
															zigbee_alarm_modle
																	.setName(messageModle
																			.getName());
															zigbee_alarm_modle.setLoc_key(messageModle.getBody_loc_key());
															try
															{
																// If the first list entry already has this time, the
																// page stops here, and the messages collected so far,
																// this one included, are stored as at the marker.
																if (listDev.get(
																		0)
																		.getTimer()
																		.equals(timers) == true)
																{
																	mainactivity.isRefreshMessage = true;
																	DataSupport.saveAll(messageModles);
																	mHandler.sendEmptyMessage(1);
																	return;
																}
															} catch (Exception e)
															{
															}
															try
															{
																// A message is shown when its type matches and,
																// outside gateway mode, when it comes from this
																// sensor's mac.
																if (Utils.Gettype(messageModle.getBody_loc_key()) == type && (type == 99 || zigbeeMac.equals(zigbeemac)))
																{

																	listDev.add(zigbee_alarm_modle);
																} else if (
																		type ==
																				99 &&
																				Utils.Gettype(
																						messageModle.getBody_loc_key()) ==
																				0
																                 )
																{

																	listDev.add(zigbee_alarm_modle);

																}
															} catch (Exception e)
															{
															}
														} else
														{
															// The marker was reached: the collected messages are
															// saved and paging ends.
															mainactivity.isRefreshMessage = true;
															DataSupport
																	.saveAll(messageModles);
															mHandler.sendEmptyMessage(1);
															return;
														}
													} catch (Exception e)
													{
													}
												} catch (JSONException e)
												{
													e.printStackTrace();
												}
											}
											// The page ran out without a stop case, so message 2
											// asks the handler to fetch the next page. Entries
											// that lack a field are skipped by the inner catch.
											Message message = new Message();
											Bundle bundle = new Bundle();
											bundle.putString("Create_date",
													Create_date);
											message.setData(bundle);
											message.what = 2;
											mHandler.sendMessage(message);
										}
									});
									t.start();

								}

							} catch (JSONException e)
							{
								e.printStackTrace();
							}

						}

					});
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadMore()
	{
		// Makes handler case 1 stop the load-more indicator.
		isloadmor = true;
		// Moves the local read window ten rows further, e.g. from 0 to 10.
		Offset = Offset + 10;
		GetAlarm(Limit, Offset);

	}

}
