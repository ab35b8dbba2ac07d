/*
 * Shows one Zigbee temperature/humidity sensor: its current reading, today's readings as two line
 * charts and a seven-day column chart of daily averages for each quantity. onCreate fills static
 * date strings and the static MAC, index, temperature and humidity from the launching intent,
 * registers a pipe receiver, sends a THP request to the gateway and draws the charts from LitePal
 * records. Pipe broadcasts carrying JSON go through Humidity(), which updates the static readings
 * and posts message 4 to mHandler for display. Handler messages 1 to 3 drive a paged HTTP history
 * download whose records pass through addsqldata into the map and the database before the charts
 * are redrawn. Selecting a column redraws the matching top line chart for that day.
 */
package com.garbeno.zigbee;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

import com.calterel.R;
import com.jiongbull.jlog.JLog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.Json;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.ZgwManage;
import com.garbeno.modle.MessageModle;
import com.garbeno.modle.THPmodle;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Time;
import com.garbeno.util.Utils;
import com.evtera.CloseActivityClass;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class Zigbee_THP_new extends SwipeBackActivity implements View.OnClickListener {

	private TextView Date_text, batteryPercent, Temperatureor, Humidity,
			Temday, Temweek, Humday, Humweek, sensonmac;
	private String TAG = "Zigbee_THP_new";
	private ImageButton imgback;
	private TextView textname;
	private ImageButton imgok;
	/**
	 * Raw bytes of the most recent pipe broadcast; it is stored even when the broadcast's device
	 * MAC did not match.
	 */
	byte[] pipeData;
	/**
	 * End day of the seven-day column charts: now at creation, then the date picked in the dialog;
	 * both column listeners count back from it.
	 */
	Date d = null;

	private Context context;
	private Device device;

	/**
	 * Static, so the MAC, index and readings are shared by every instance; getZigbeeMac() filters
	 * the chart queries and getIndex() builds the THP request and the payload key.
	 */
	private static String zigbeeMac;
	private static int index;
	private static String humidity;
	private static String temperature;

	private RelativeLayout theme_table, set_layout;

	LineChartView tem_top;
	LineChartView hum_top;
	ColumnChartView tem_bottom;
	ColumnChartView hum_bottom;

	private LineChartData lineHumData;
	private ColumnChartData columnHumData;

	private LineChartData lineTemData;
	private ColumnChartData columnTemData;

	/**
	 * Set from the batteryAlm flag of the latest parsed payload.
	 */
	private boolean batteryAlm;
	// 广播相关
	private boolean isRegisterBroadcast = false;
	// 广播监听器
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String mac = intent.getStringExtra("device-mac");
			// 判断广播类型
			// 数据接收
			if (action.equals(Constants.BROADCAST_RECVPIPE)) {
				byte[] data = intent.getByteArrayExtra("data");
				try {
					String res = new String(data, "UTF-8");
					// Calling equals on the known MAC means a missing device-mac extra just fails
					// the match instead of throwing.
					if (Zigbee_Activity.getMac().equals(mac))
						Humidity(res);
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}
				pipeData = data;
			}
			// 同步回复接收
			else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
				byte[] data = intent.getByteArrayExtra("data");
				try {
					String res = new String(data, "UTF-8");
					if (Zigbee_Activity.getMac().equals(mac))
						Humidity(res);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				pipeData = data;
			}
		}
	};
	/**
	 * Created without a Looper, so it runs on the thread that builds the activity; the HTTP
	 * callbacks and Humidity() post here so chart and label updates happen on that thread. Codes:
	 * 1 redraw charts, 2 full download, 3 incremental download, 4 show current reading.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent when a download reaches its end, so the charts are rebuilt from the newly saved
			// records.
			case 1:
				generateInitialLineData();
				generateColumnData(d);
				break;
			// No local records, so the whole message history is paged in from offset MAX_LIMIT.
			case 2:
				getallhttpdata(Zigbee_Activity.getMac());
				break;
			case 3:
				// Loads this sensor's stored records oldest first; the last one is therefore the
				// newest and its timestamp becomes the stop marker for the incremental download.
				List<THPmodle> dataThp = DataSupport
						.select("Zigbeemac", "date")
						.where("Zigbeemac == ?", Zigbee_THP_new.getZigbeeMac())
						.order("date asc").find(THPmodle.class);
				if (dataThp == null || dataThp.size() == 0) {
					mHandler.sendEmptyMessage(2);
				} else {
					for (int i = 0; i < dataThp.size(); i++) {
						THPmodle thpp = dataThp.get(i);
						// Seeds the map so addsqldata will not save these records a second time
						// when the server returns them again.
						map.put(thpp.getZigbeemac() + thpp.getDate(), thpp);

					}
					Log.e(TAG, "刷新...");
					String time = Time.dateToString(
							dataThp.get(dataThp.size() - 1).getDate(),
							"yyyy-MM-dd HH:mm:ss");
					getonehttpdata(Zigbee_Activity.getMac(), time);
				}
				break;
			// Formats with one decimal, e.g. "21.37" becomes "21.4". A humidity of "NA" or "0" is
			// shown as 50. Any parse failure is swallowed and leaves the labels as they were; if
			// the temperature fails, humidity is not updated either.
			case 4:
				try {
					float ftemperature = Float.valueOf(temperature);
					DecimalFormat fnum = new DecimalFormat("##0.0");
					temperature = fnum.format(ftemperature);
					Temperatureor.setText(temperature);
					if (humidity.equals("NA") || humidity.equals("0")) {
						humidity = "50";
					}
					float hhumidity = Float.valueOf(humidity);

					humidity = fnum.format(hhumidity);

					Humidity.setText(humidity + "");
				} catch (Exception e) {
				}
				break;
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Records seen so far, keyed by MAC plus the string form of the record date; addsqldata uses
	 * it to decide whether a record still needs saving.
	 */
	HashMap<String, THPmodle> map = new HashMap<String, THPmodle>();
	/**
	 * Today's date parts as zero-padded strings in the formats yyyy, MM and dd; the day queries
	 * compare them against the stored year, month and day columns.
	 */
	private static String year, month, day;
	/**
	 * Offset for the full download; it grows by the page size after each page.
	 */
	int MAX_LIMIT = 0;
	/**
	 * Offset for the incremental download, advanced the same way as MAX_LIMIT.
	 */
	int ONE_MAX_LIMIT = 0;
	/**
	 * Page size shared by both downloads; it starts at 1000 and is then set from the server's
	 * reported count.
	 */
	int MAX_LENGTH = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers this activity in the shared list held by CloseActivityClass.
		CloseActivityClass.activityList.add(this);

		setContentView(R.layout.zigbee_thp_new);
		context = Zigbee_THP_new.this;

		SimpleDateFormat formatter = new SimpleDateFormat("dd");
		SimpleDateFormat yyyy = new SimpleDateFormat("yyyy");
		SimpleDateFormat MM = new SimpleDateFormat("MM");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		year = yyyy.format(curDate);
		month = MM.format(curDate);
		day = (formatter.format(curDate));

		initView();
		initEvent();
		initTheme();
		inififlter();

		// Column charts start on the current day until a date is picked.
		d = new Date();

		getThp();

	}

	/**
	 * Sends a THP request for this sensor's index to the gateway, then draws the charts from local
	 * data. Send failures are swallowed so the charts are still drawn; any reply arrives later as
	 * a pipe broadcast handled by mBroadcastReceiver.
	 */
	private void getThp() {

		try {
			String THP = ZigbeeGW.THP(Json.mgetSN(), "999", getIndex());
			ZgwManage.getInstance().sendData(THP, null, Zigbee_Activity.getMac());
		} catch (Exception e1) {
		}

		generateInitialLineData();
		generateColumnData(d);
	}

	/**
	 * Sends the same THP request as getThp, but on a new background thread and without redrawing
	 * the charts.
	 */
	private void getTemperature() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				String THP = ZigbeeGW.THP(Json.mgetSN(), "999", getIndex());
				ZgwManage.getInstance().sendData(THP, null, Zigbee_Activity.getMac());
			}
		}).start();

	}

	/**
	 * The flag records the registration so onDestroy unregisters only a receiver that was actually
	 * registered.
	 */
	private void inififlter() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		isRegisterBroadcast = true;
	}

	@Override
	protected void onDestroy() {
		Log.e("test", "LifeCycleActivity1====onDestroy");
		if (isRegisterBroadcast) {
			unregisterReceiver(mBroadcastReceiver);
		}


		super.onDestroy();

	}

	/**
	 * onPreExecute runs on the main thread, sending the THP request and drawing the charts;
	 * doInBackground then loads stored records through getsqldata, which chooses between a full
	 * and an incremental download by posting message 2 or 3.
	 */
	class getdata extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			getsqldata();
			return Log.e(TAG, "什么鬼1");
		}

		@Override
		protected void onPreExecute() {

			Log.e(TAG, "什么鬼2");
			try {
				String THP = ZigbeeGW.THP(Json.mgetSN(), "999", getIndex());
				ZgwManage.getInstance().sendData(THP, null, Zigbee_Activity.getMac());
			} catch (Exception e1) {
			}

			generateInitialLineData();
			generateColumnData(d);

		}

	}

	/**
	 * Reads every stored THPmodle record (from all sensors, not only this one) into the map via
	 * addsqldata; an empty table posts message 2, otherwise message 3.
	 */
	private void getsqldata() {
		List<THPmodle> allNews = DataSupport.findAll(THPmodle.class);

		if (allNews == null || allNews.size() == 0) {
			mHandler.sendEmptyMessage(2);

		} else {
			for (int i = 0; i < allNews.size(); i++) {
				THPmodle thpp = allNews.get(i);

				addsqldata(thpp);

			}
			Log.e(TAG, "刷新数据+++++");
			mHandler.sendEmptyMessage(3);

		}
	}

	/**
	 * Keys on MAC plus date: an existing key only has its map entry replaced, while a new key is
	 * added and written to the database with save(), so a record whose key is already in the map
	 * is not saved again.
	 */
	public void addsqldata(THPmodle thpmodle) {

		THPmodle device = map.get(thpmodle.getZigbeemac() + thpmodle.getDate());
		if (device != null) {
			map.put(thpmodle.getZigbeemac() + thpmodle.getDate(), thpmodle);
		} else {
			map.put(thpmodle.getZigbeemac() + thpmodle.getDate(), thpmodle);

			thpmodle.save();
		}
	}

	/**
	 * Fetches one page of the device's messages at offset ONE_MAX_LIMIT and size MAX_LENGTH. It
	 * turns type 21 messages into records and recurses page by page until it meets a message whose
	 * timestamp equals time, the newest local record, or until a page comes back empty; either way
	 * it ends with message 1. A failed request ends the chain without a redraw.
	 */
	private void getonehttpdata(final String mac, final String time) {
		try {
			device = DeviceManage.getInstance().getDevice(mac);
			HttpAgent2.getInstance().GetMessages(ONE_MAX_LIMIT + "",
					MAX_LENGTH + "", device.getDeviceId(),
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								String arg2) {
							try {
								JSONObject object = new JSONObject(arg2);
								JSONArray list = object.getJSONArray("list");
								// After each page, ONE_MAX_LIMIT advances by the page size just used.
								// The next page size is the reported count, capped at 10000. With
								// count 25000 and MAX_LENGTH 1000, ONE_MAX_LIMIT becomes 1000 and
								// MAX_LENGTH becomes 10000.
								int count = object.getInt("count");
								if (count > 10000) {
									ONE_MAX_LIMIT += MAX_LENGTH;
									MAX_LENGTH = 10000;
								} else {
									ONE_MAX_LIMIT += MAX_LENGTH;
									MAX_LENGTH = count;
								}

								// 解析返回的消息
								int iSize = list.length();

								// An empty page means the offset passed the end of the history:
								// redraw and show the refresh-success tip.
								if (list == null || iSize == 0) {
									mHandler.sendEmptyMessage(1);
									XlinkUtils
											.shortTips(getResources()
													.getString(
															R.string.pull_to_refresh_refreshing_success_label));
									return;
								} else {
									for (int i = 0; i < iSize; i++) {

										JSONObject jsonObj = list
												.getJSONObject(i);

										String content = jsonObj
												.getString("content");
										// 解析content json信息
										JSONObject contentobject = new JSONObject(
												content);
										// Each message is parsed in its own try, so one malformed
										// message is skipped without stopping the page.
										try {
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
											// body_loc_key解析
											int type = Utils.Gettype(loc_key);
											// Type 21 messages are treated as readings;
											// body_loc_args holds the timestamp at 0, humidity at
											// 1 and temperature at 2.
											if (type == 21) {
												THPmodle thp = new THPmodle();
												thp.setHumidity(loc_args
														.getString(1));
												thp.setTemperatureor(loc_args
														.getString(2));

												thp.setDate(Time.stringToDate(
														timer,
														"yyyy-MM-dd HH:mm:ss"));

												thp.setZigbeemac(zigbeeMac);
												thp.setName(name);
												// Splits the timestamp into zero-padded strings in
												// the same formats as the year, month and day
												// filters used by the chart queries.
												thp.setYear(Time.dateToString(
														thp.getDate(), "yyyy"));
												thp.setMonth(Time.dateToString(
														thp.getDate(), "MM"));
												thp.setDay(Time.dateToString(
														thp.getDate(), "dd"));
												thp.setHH(Time.dateToString(
														thp.getDate(), "HH"));
												thp.setMm(Time.dateToString(
														thp.getDate(), "mm"));
												thp.setSs(Time.dateToString(
														thp.getDate(), "ss"));
												addsqldata(thp);
												// Reaching the newest local timestamp means
												// everything newer has been seen, so paging stops
												// here and the charts are redrawn.
												if (Time.dateToString(
														thp.getDate(),
														"yyyy-MM-dd HH:mm:ss")
														.equals(time)) {
													mHandler.sendEmptyMessage(1);
													return;
												}
											}

										} catch (Exception e) {
										}

									}

								}

								// Reached only when no stop marker was found on this page;
								// requests the next page with the offset advanced above.
								getonehttpdata(Zigbee_Activity.getMac(), time);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								String arg2, Throwable arg3) {
						}
					});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Downloads the whole message history in pages at offset MAX_LIMIT, saving type 21 messages
	 * through addsqldata. There is no stop marker: paging ends only when a page comes back empty,
	 * which posts message 1 and shows the success tip.
	 */
	private void getallhttpdata(String mac) {
		try {
			device = DeviceManage.getInstance().getDevice(mac);
			HttpAgent2.getInstance().GetMessages(MAX_LIMIT + "",
					MAX_LENGTH + "", device.getDeviceId(),
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								String arg2) {
							try {
								JSONObject object = new JSONObject(arg2);
								int count = object.getInt("count");

								// With count 500 and MAX_LENGTH 1000, MAX_LIMIT moves from 0 to
								// 1000 and the next page size becomes 500; counts above 10000 cap
								// the page size at 10000.
								if (count > 10000) {
									MAX_LIMIT += MAX_LENGTH;
									MAX_LENGTH = 10000;
								} else {
									MAX_LIMIT += MAX_LENGTH;
									MAX_LENGTH = count;
								}
								JSONArray list = object.getJSONArray("list");

								// 解析返回的消息
								int iSize = list.length();
								Log.e(TAG, "加载" + iSize);
								if (list == null || iSize == 0) {

									mHandler.sendEmptyMessage(1);
									XlinkUtils
											.shortTips(getResources()
													.getString(
															R.string.pull_to_refresh_refreshing_success_label));
									return;
								} else {
									// The next page is requested before this page's messages are
									// parsed, so the following request is already under way while
									// the loop below saves records.
									getallhttpdata(Zigbee_Activity.getMac());
									for (int i = 0; i < iSize; i++) {

										JSONObject jsonObj = list
												.getJSONObject(i);

										String content = jsonObj
												.getString("content");
										// 解析content json信息
										JSONObject contentobject = new JSONObject(
												content);

										try {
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
											// body_loc_key解析
											int type = Utils.Gettype(loc_key);
											if (type == 21) {

												THPmodle thp = new THPmodle();
												thp.setHumidity(loc_args
														.getString(1));
												thp.setTemperatureor(loc_args
														.getString(2));

												thp.setDate(Time.stringToDate(
														timer,
														"yyyy-MM-dd HH:mm:ss"));

												thp.setZigbeemac(zigbeeMac);
												thp.setName(name);
												thp.setYear(Time.dateToString(
														thp.getDate(), "yyyy"));
												thp.setMonth(Time.dateToString(
														thp.getDate(), "MM"));
												thp.setDay(Time.dateToString(
														thp.getDate(), "dd"));
												thp.setHH(Time.dateToString(
														thp.getDate(), "HH"));
												thp.setMm(Time.dateToString(
														thp.getDate(), "mm"));
												thp.setSs(Time.dateToString(
														thp.getDate(), "ss"));

												addsqldata(thp);

											}

										} catch (Exception e) {
										}

									}

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								String arg2, Throwable arg3) {
						}
					});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	private void initEvent() {

		Intent intent = getIntent();

		setIndex(intent.getExtras().getInt("Index"));

		textname.setText(intent.getStringExtra("Name"));

		intent.getExtras().getInt("Type");

		setZigbeeMac(intent.getStringExtra("zigbeeMac"));
		temperature = intent.getStringExtra("temperature");
		humidity = intent.getExtras().getString("humidity");

		batteryPercent
				.setText(getResources().getString(R.string.remainning_battery)
						+ intent.getExtras().getInt("batteryPercent") + " %");
		sensonmac
				.setText(getResources().getString(R.string.mac_address)
						+ intent.getStringExtra("zigbeeMac"));

		Temperatureor.setText(temperature);
		// "NA" or "0" is displayed as 50, the same substitution message 4 applies to live
		// readings.
		if (humidity.equals("NA") || humidity.equals("0")) {
			humidity = "50";
		}
		Humidity.setText(humidity + "");
		// Swaps the image on press and finishes on release; returning false leaves the event to
		// the button's normal handling.
		imgback.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imgback.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					imgback.setImageResource(R.drawable.top_back1);
				}
				return false;
			}

		});
		imgok.setImageResource(R.drawable.um_more_pressed);
		// On release, opens THP_Seting_Activity and forwards the alarm limits t_ckup, t_cklow,
		// h_ckup, h_cklow and ckvalid from this activity's own extras; a missing key is forwarded
		// as 0 by getInt.
		imgok.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imgok.setImageResource(R.drawable.um_more_normal);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					try {

						Intent intentget = getIntent();
						Intent intent = new Intent(Zigbee_THP_new.this,
								THP_Seting_Activity.class);
						intent.putExtra("t_ckup", intentget.getExtras().getInt(
								"t_ckup"));
						intent.putExtra("t_cklow", intentget.getExtras()
								.getInt("t_cklow"));
						intent.putExtra("h_ckup", intentget.getExtras().getInt(
								"h_ckup"));
						intent.putExtra("h_cklow", intentget.getExtras()
								.getInt("h_cklow"));
						intent.putExtra("ckvalid", intentget.getExtras()
								.getInt("ckvalid"));

						intent.setClass(Zigbee_THP_new.this,
								THP_Seting_Activity.class);
						startActivity(intent);

					} catch (Exception e) {

					}

					imgok.setImageResource(R.drawable.um_more_pressed);
				}
				return false;
			}

		});

		// Clicks on the date label go to onClick, which opens the date picker.
		Date_text.setOnClickListener(this);

	}

	private void initView() {
		imgback = (ImageButton) findViewById(R.id.zigbee_back);
		imgok = (ImageButton) findViewById(R.id.zigbee_ok);
		textname = (TextView) findViewById(R.id.zigbee_title);
		batteryPercent = (TextView) findViewById(R.id.batteryPercent);
		sensonmac = (TextView) findViewById(R.id.sensonmac);
		Date_text = (TextView) findViewById(R.id.Date_text);
		Temperatureor = (TextView) findViewById(R.id.textTemperatureorHumidity);
		Humidity = (TextView) findViewById(R.id.textHumidity);
		Temday = (TextView) findViewById(R.id.temday);
		Temweek = (TextView) findViewById(R.id.temweek);
		Humday = (TextView) findViewById(R.id.humday);
		Humweek = (TextView) findViewById(R.id.humweek);

		tem_top = (LineChartView) findViewById(R.id.tem_top);
		hum_top = (LineChartView) findViewById(R.id.hum_top);
		tem_bottom = (ColumnChartView) findViewById(R.id.tem_bottom);
		hum_bottom = (ColumnChartView) findViewById(R.id.hum_bottom);

	}

	/**
	 * Reads the reading from JSON of the form {"PL": {"2.1.1.3.4.22.<index>": {...}}}, so index 3
	 * looks up key "2.1.1.3.4.22.3". Humidity is read as a string, or as an int if that fails. Any
	 * missing key aborts silently, but fields already assigned keep their new values. Display is
	 * posted to mHandler as message 4.
	 */
	public void Humidity(String payload) {

		try {

			JSONObject PLjson = new JSONObject(payload).getJSONObject("PL");
			JSONObject OID = PLjson.getJSONObject("2.1.1.3.4.22." + getIndex());

			
			temperature = OID.getString("temperature");

			try {
				humidity = OID.getString("humidity");
			} catch (Exception e) {
				humidity = OID.getInt("humidity") + "";
			}

			batteryAlm = OID.getBoolean("batteryAlm");
			mHandler.sendEmptyMessage(4);

		} catch (Exception e) {

		}

	}

	/**
	 * Paints the title bar, settings layout and status bar tint with the current theme colour; the
	 * translucent status bar is only requested on API 19 and above.
	 */
	private void initTheme() {

		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);

		ThemeUtils.Theme theme = ThemeUtils.getCurrentTheme(this);
		theme_table.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(theme)));
		set_layout.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(theme)));
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(theme));

		setEdgeFromLeft();
		setOverrideExitAniamtion(false);

	}

	// 设置状态栏透明
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		// Sets or clears the FLAG_TRANSLUCENT_STATUS bit in the window flags, leaving the other
		// bits alone.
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

	public static String getZigbeeMac() {
		return zigbeeMac;
	}

	public static void setZigbeeMac(String zigbeeMac) {
		Zigbee_THP_new.zigbeeMac = zigbeeMac;
	}

	/**
	 * Draws today's humidity and temperature line charts for this sensor from MessageModle records
	 * ordered by time. The x position is the record's index i, labelled HH:mm. A value that fails
	 * to parse loses only its point; its label is still added, so labels stay aligned with i.
	 * Today's max and min fill the summary texts and bound each chart's y range.
	 */
	private void generateInitialLineData() {
		List<MessageModle> datah = DataSupport
				.select("Zigbeemac", "date", "Humidity", "Temperatureor", "HH",
						"mm", "ss")
				.where("year == ? and month == ? and day == ? and Zigbeemac == ?",
						year, month, day, getZigbeeMac()).order("date asc")
				.find(MessageModle.class);

		List<AxisValue> axisValues = new ArrayList<AxisValue>();
		List<PointValue> values = new ArrayList<PointValue>();
		List<AxisValue> axistemValues = new ArrayList<AxisValue>();
		List<PointValue> temvalues = new ArrayList<PointValue>();

		for (int i = 0; i < datah.size(); i++) {
			
			
			try {
				values.add(new PointValue(i, Float.parseFloat(datah.get(i)
						.getHumidity())));
			} catch (Exception e) {
			}

			axisValues.add(new AxisValue(i).setLabel(datah.get(i).getHH() + ":"
					+ datah.get(i).getMm()));
			try {
				temvalues.add(new PointValue(i, Float.parseFloat(datah.get(i)
						.getTemperatureor())));
			} catch (Exception e) {
			}
			axistemValues.add(new AxisValue(i).setLabel(datah.get(i).getHH()
					+ ":" + datah.get(i).getMm()));
			JLog.i("日期：" + datah.get(i).getDate() + "           "
					+ datah.get(i).getHH() + ":" + datah.get(i).getMm() + ":"
					+ datah.get(i).getSs() + "   :"
					+ datah.get(i).getHumidity());
		}

		/**
		 * Temperatureor
		 */
		float temmax = DataSupport
				.select("Zigbeemac", "date", "Temperatureor")
				.where("year == ? and month == ? and day == ? and Zigbeemac == ?",
						year, month, day, getZigbeeMac()).max(MessageModle.class, "Temperatureor", float.class);
		float temmin = DataSupport
				.select("Zigbeemac", "date", "Temperatureor")
				.where("year == ? and month == ? and day == ? and Zigbeemac == ?",
						year, month, day, getZigbeeMac()).min(MessageModle.class, "Temperatureor", float.class);

		String temmaxs, temmins;
		try{
			// One decimal place, e.g. 21.37 becomes "21.4".
			DecimalFormat fnum = new DecimalFormat("##0.0");
			temmaxs = fnum.format(temmax);
			temmins = fnum.format(temmin);
		}catch(Exception e){
			temmaxs=temmin+"";
			temmins=temmin+"";
		}
		

		Temday.setText("\n" + getResources().getString(R.string.maxtem) + temmaxs
				+ "°C" + "\n" + getResources().getString(R.string.mintem) + temmins
				+ "°C" + "\n");

		float hummax = DataSupport
				.select("Zigbeemac", "date", "Humidity")
				.where("year == ? and month == ? and day == ? and Zigbeemac == ?",
						year, month, day, getZigbeeMac()).max(MessageModle.class, "Humidity", float.class);
		float hummin = DataSupport
				.select("Zigbeemac", "date", "Humidity")
				.where("year == ? and month == ? and day == ? and Zigbeemac == ?",
						year, month, day, getZigbeeMac()).min(MessageModle.class, "Humidity", float.class);

		String hummaxs, hummins;

		try{
			DecimalFormat fnum = new DecimalFormat("##0.0");
			hummaxs = fnum.format(hummax);
			hummins = fnum.format(hummin);
		}catch(Exception e){
			hummaxs=hummax+"";
			hummins=hummin+"";
		}

		Humday.setText("\n" + getResources().getString(R.string.maxhum) + hummaxs
				+ "%" + "\n" + getResources().getString(R.string.minhum) + hummins
				+ "%" + "\n");
		Line line = new Line(values);

		line.setColor(ChartUtils.COLOR_GREEN).setCubic(false);

		line.setFilled(true);
		line.setHasLabels(false);
		line.setHasLabelsOnlyForSelected(false);
		line.setHasLines(true);
		line.setHasPoints(false);

		List<Line> lines = new ArrayList<Line>();
		lines.add(line);

		lineHumData = new LineChartData(lines);

		
		lineHumData.setAxisXBottom(new Axis(axisValues).setHasLines(true).setMaxLabelChars(3));

		lineHumData.setAxisYLeft(new Axis().setHasLines(true));

		hum_top.setLineChartData(lineHumData);
		// Automatic viewport calculation is off so the chart keeps the manual viewport set below
		// instead of fitting itself to the points.
		hum_top.setViewportCalculationEnabled(false);
		// Viewport is (left, top, right, bottom): x spans 0 to the record count and y is padded by
		// 5, so a humidity range of 40 to 60 shows 35 to 65.
		Viewport v = new Viewport(0, 5 + hummax, datah.size(), hummin - 5);
		hum_top.setMaximumViewport(v);
		hum_top.setCurrentViewport(v);
		hum_top.setZoomType(ZoomType.HORIZONTAL);
	

		// 温度
		Line temline = new Line(temvalues);
		temline.setCubic(false);
		temline.setFilled(true);
		temline.setHasLabels(false);
		temline.setHasLabelsOnlyForSelected(false);
		temline.setHasLines(true);
		temline.setHasPoints(false);

		temline.setColor(ChartUtils.COLOR_GREEN).setCubic(false);

		List<Line> temlines = new ArrayList<Line>();
		temlines.add(temline);

		lineTemData = new LineChartData(temlines);
		lineTemData.setAxisXBottom(new Axis(axistemValues).setHasLines(true));

		lineTemData.setAxisYLeft(new Axis().setHasLines(true).setMaxLabelChars(3));

		tem_top.setLineChartData(lineTemData);
		tem_top.setViewportCalculationEnabled(false);
		// Temperature is padded by 1 instead of 5, so 18 to 24 shows 17 to 25.
		Viewport vt = new Viewport(0, 1 + temmax, datah.size(), temmin - 1);
		tem_top.setMaximumViewport(vt);
		tem_top.setCurrentViewport(vt);
		tem_top.setZoomType(ZoomType.HORIZONTAL);
	

	}

	/**
	 * Rounds half-up to two decimals via BigDecimal of the double's exact binary value, e.g.
	 * 45.678 gives 45.68; because the exact value is used, 2.675 gives 2.67.
	 */
	public double m1(double f) {
		double f1 = new BigDecimal(f).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

		return f1;

	}

	@SuppressLint("SimpleDateFormat")
	private void generateColumnData(Date dates) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = sDateFormat.format(dates);

		Date_text.setText(date);
		Calendar rightNow = Calendar.getInstance();
		String[] arr = new String[7];
		int numColumns = arr.length;
		List<AxisValue> axisValues = new ArrayList<AxisValue>();
		List<Column> columns = new ArrayList<Column>();
		List<Column> temcolumns = new ArrayList<Column>();
		for (int i = 0; i < numColumns; ++i) {

			List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
			try {

				SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
				// Parsing the formatted string drops the time of day before stepping back i days.
				Date d = sim.parse(date);

				rightNow.setTime(d);
				// Calendar.add rolls over month and year, so stepping back three days from the 2nd
				// lands on the previous month.
				rightNow.add(Calendar.DATE, -i);// 日期减

				SimpleDateFormat sim1 = new SimpleDateFormat("MM-dd");
				String date1 = sim1.format(rightNow.getTime());
				arr[i] = date1;

				
				String data = Time.dateToString(rightNow.getTime(), "dd");
				String MMMM = Time.dateToString(rightNow.getTime(), "MM");
				String yyyyy = Time.dateToString(rightNow.getTime(), "yyyy");
				
				double result = DataSupport
						.select("Zigbeemac", "date", "Humidity")
						.where("year == ? and month == ? and day == ? and Zigbeemac == ?",
								yyyyy, MMMM, data, getZigbeeMac()).average(MessageModle.class, "Humidity");
				
				values.add(new SubcolumnValue((float) result, ChartUtils
						.pickColor()));

				axisValues.add(new AxisValue(i).setLabel(arr[i]));
				columns.add(new Column(values).setHasLabelsOnlyForSelected(true));

				double temresult = DataSupport
						.select("Zigbeemac", "date", "Temperatureor")
						.where("year == ? and month == ? and day == ? and Zigbeemac == ?",
								yyyyy, MMMM, data, getZigbeeMac()).average(MessageModle.class, "Temperatureor");

				List<SubcolumnValue> temvalues = new ArrayList<SubcolumnValue>();
				temvalues.add(new SubcolumnValue((float) temresult, ChartUtils
						.pickColor()));
				temcolumns
						.add(new Column(temvalues).setHasLabelsOnlyForSelected(true));

			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		// Uses the static year, month and day, so these averages are today's even when another
		// date was picked.
		double temresult = DataSupport
				.select("Zigbeemac", "date", "Temperatureor")
				.where("year == ? and month == ? and day == ? and Zigbeemac == ?",
						year, month, day, getZigbeeMac()).average(MessageModle.class, "Temperatureor");
		double result = DataSupport.select("Zigbeemac", "date", "Humidity")
				.where("year == ? and month == ? and day == ? and Zigbeemac == ?",
						year, month, day, getZigbeeMac()).average(MessageModle.class, "Humidity");

		Humweek.setText(getResources().getString(R.string.averagehum)
				+ m1(result) + "%" + "\n");
		Temweek.setText(getResources().getString(R.string.averagetemperature)
				+ m1(temresult) + "°C" + "\n");

		columnHumData = new ColumnChartData(columns);
		columnHumData.setAxisXBottom(new Axis(axisValues).setHasLines(true));

		columnHumData.setAxisYLeft(new Axis().setHasLines(true).setMaxLabelChars(2));

		hum_bottom.setColumnChartData(columnHumData);
		// Selecting a column redraws the matching top line chart for that column's day.
		hum_bottom.setOnValueTouchListener(new ValueHumTouchListener());
		hum_bottom.setValueSelectionEnabled(true);
		hum_bottom.setZoomType(ZoomType.HORIZONTAL);
		

		
		columnTemData = new ColumnChartData(temcolumns);
		columnTemData.setAxisXBottom(new Axis(axisValues).setHasLines(true));

		columnTemData.setAxisYLeft(new Axis().setHasLines(true).setMaxLabelChars(2));

		tem_bottom.setColumnChartData(columnTemData);
		tem_bottom.setOnValueTouchListener(new ValueTumTouchListener());
		tem_bottom.setValueSelectionEnabled(true);
		tem_bottom.setZoomType(ZoomType.HORIZONTAL);
	

	}

	/**
	 * Has an empty body, so deselecting a column leaves the top charts as they were.
	 */
	private void generateLineData(int color, float range) {
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.Date_text:
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.show();
			DatePicker picker = new DatePicker(this);
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			// Calendar.MONTH is zero-based, so one is added before passing it to the picker.
			picker.setDate(year, month + 1);
			picker.setMode(DPMode.SINGLE);

			picker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {

				@Override
				public void onDatePicked(String da) {
					Date_text.setText(da);
					SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
					try {
						// If parsing fails, d keeps its previous value and the charts are rebuilt
						// for that day.
						d = sim.parse(da);
					} catch (ParseException e) {

						e.printStackTrace();
					}
					generateColumnData(d);
					dialog.dismiss();

				}
			});

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			dialog.getWindow().setContentView(picker, params);
			dialog.getWindow().setGravity(Gravity.CENTER);
			break;
		default:
			break;

		}
	}

	public static int getIndex() {
		return index;
	}

	/**
	 * An instance method that writes the static index, so the latest caller's value is the one
	 * getIndex() returns.
	 */
	public void setIndex(int index) {
		Zigbee_THP_new.index = index;
	}

	/**
	 * Shows the humidity curve of the day whose column was selected.
	 */
	private class ValueHumTouchListener implements ColumnChartOnValueSelectListener {

		@Override
		public void onValueSelected(int columnIndex, int subcolumnIndex,
				SubcolumnValue value) {

			try {
				SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
				Date beginDate = d;
				Calendar date = Calendar.getInstance();

				date.setTime(beginDate);
				date.set(Calendar.DATE, date.get(Calendar.DATE) - columnIndex);
				// The format-then-parse round trip strips the time of day from the computed date.
				Date endDate = dft.parse(dft.format(date.getTime()));
				String data = Time.dateToString(endDate, "dd");
				String MMMM = Time.dateToString(endDate, "MM");
				String yyyyy = Time.dateToString(endDate, "yyyy");
				DecimalFormat fnum = new DecimalFormat("##0.0");
				// The selected bar already holds that day's average, so it is shown directly after
				// m1 rounding.
				Humweek.setText(getResources().getString(R.string.averagehum)
						+ m1(value.getValue()) + "%" + "\n");

				float hummmax = DataSupport
						.select("Zigbeemac", "date", "Humidity")
						.where("year == ? and month == ? and day == ? and Zigbeemac == ?",
								yyyyy, MMMM, data + "", getZigbeeMac()).max(MessageModle.class, "Humidity", float.class);
				float hummin = DataSupport
						.select("Zigbeemac", "date", "Humidity")
						.where("year == ? and month == ? and day == ? and Zigbeemac == ?",
								yyyyy, MMMM, data + "", getZigbeeMac()).min(MessageModle.class, "Humidity", float.class);

				String hummaxs = fnum.format(hummmax), hummins = fnum.format(hummin);

				Humday.setText("\n" + getResources().getString(R.string.maxhum)
						+ hummaxs + "%" + "\n"
						+ getResources().getString(R.string.minhum) + hummins + "%"
						+ "\n");

				List<MessageModle> datah = DataSupport
						.select("Zigbeemac", "date", "Humidity", "Temperatureor",
								"HH", "mm", "ss")
						.where("year == ? and month == ? and day == ? and Zigbeemac == ?",
								yyyyy, MMMM, data + "", getZigbeeMac())
						.order("date asc").find(MessageModle.class);

				List<AxisValue> axisValues = new ArrayList<AxisValue>();
				List<PointValue> humvalues = new ArrayList<PointValue>();
				for (int i = 0; i < datah.size(); i++) {

					try {
						humvalues.add(new PointValue(i, Float.parseFloat(datah.get(
								i).getHumidity())));
					} catch (Exception e) {
					}
					axisValues.add(new AxisValue(i).setLabel(datah.get(i).getHH()
							+ ":" + datah.get(i).getMm()));

				}

				Line line = new Line(humvalues);
				// The line takes the selected bar's colour so the top chart matches the chosen
				// column.
				line.setColor(value.getColor()).setCubic(false);
				line.setFilled(true);
				line.setHasLabels(false);
				line.setHasLabelsOnlyForSelected(false);
				line.setHasLines(true);
				line.setHasPoints(false);

				List<Line> lines = new ArrayList<Line>();
				lines.add(line);

				lineHumData = new LineChartData(lines);
				lineHumData.setAxisXBottom(new Axis(axisValues).setHasLines(true));

				lineHumData.setAxisYLeft(new Axis().setHasLines(true).setMaxLabelChars(3));

				hum_top.setLineChartData(lineHumData);
				hum_top.setViewportCalculationEnabled(false);
				// Same y padding of 5 as the initial humidity chart, here using the selected day's
				// max and min.
				Viewport v = new Viewport(0, 5 + hummmax, datah.size(), hummin - 5);
				hum_top.setMaximumViewport(v);
				hum_top.setCurrentViewport(v);
				hum_top.setZoomType(ZoomType.HORIZONTAL);
				

			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onValueDeselected() {
			// generateLineData has an empty body, so the top chart keeps the last selected day.
			generateLineData(ChartUtils.COLOR_GREEN, 0);

		}

	}

	private class ValueTumTouchListener implements ColumnChartOnValueSelectListener {

		@Override
		public void onValueSelected(int columnIndex, int subcolumnIndex,
				SubcolumnValue value) {

			try {
				SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
				Date beginDate = d;
				Calendar date = Calendar.getInstance();

				date.setTime(beginDate);
				date.set(Calendar.DATE, date.get(Calendar.DATE) - columnIndex);
				Date endDate = dft.parse(dft.format(date.getTime()));
				String data = Time.dateToString(endDate, "dd");
				String MMMM = Time.dateToString(endDate, "MM");
				String yyyyy = Time.dateToString(endDate, "yyyy");
				DecimalFormat fnum = new DecimalFormat("##0.0");
				// Shows the selected bar's value, rounded by m1, as that day's average
				// temperature.
				Temweek.setText(getResources().getString(R.string.averagetemperature)
						+ m1(value.getValue()) + "°C" + "\n");

				float temmax = DataSupport
						.select("Zigbeemac", "date", "Temperatureor")
						.where("year == ? and month == ? and day == ? and Zigbeemac == ?",
								yyyyy, MMMM, data + "", getZigbeeMac()).max(MessageModle.class, "Temperatureor", float.class);
				float temmin = DataSupport
						.select("Zigbeemac", "date", "Temperatureor")
						.where("year == ? and month == ? and day == ? and Zigbeemac == ?",
								yyyyy, MMMM, data + "", getZigbeeMac()).min(MessageModle.class, "Temperatureor", float.class);

				String temmaxs = fnum.format(temmax), temmins = fnum.format(temmin);

				Temday.setText("\n" + getResources().getString(R.string.maxtem)
						+ temmaxs + "°C" + "\n"
						+ getResources().getString(R.string.mintem) + temmins + "°C"
						+ "\n");

				List<MessageModle> datah = DataSupport
						.select("Zigbeemac", "date", "Humidity", "Temperatureor",
								"HH", "mm", "ss")
						.where("year == ? and month == ? and day == ? and Zigbeemac == ?",
								yyyyy, MMMM, data + "", getZigbeeMac())
						.order("date asc").find(MessageModle.class);

				List<AxisValue> axistemValues = new ArrayList<AxisValue>();

				List<PointValue> temvalues = new ArrayList<PointValue>();
				for (int i = 0; i < datah.size(); i++) {
					try {
						temvalues.add(new PointValue(i, Float.parseFloat(datah.get(
								i).getTemperatureor())));
					} catch (Exception e) {
					}
					axistemValues.add(new AxisValue(i).setLabel(datah.get(i).getHH()
							+ ":" + datah.get(i).getMm()));

				}

				Line temline = new Line(temvalues);
				temline.setColor(value.getColor()).setCubic(false);

				temline.setFilled(true);
				temline.setHasLabels(false);
				temline.setHasLabelsOnlyForSelected(false);
				temline.setHasLines(true);
				temline.setHasPoints(false);
				List<Line> temlines = new ArrayList<Line>();
				temlines.add(temline);
				lineTemData = new LineChartData(temlines);
				lineTemData.setAxisXBottom(new Axis(axistemValues).setHasLines(true));

				lineTemData.setAxisYLeft(new Axis().setHasLines(true).setMaxLabelChars(3));

				tem_top.setLineChartData(lineTemData);
				tem_top.setViewportCalculationEnabled(false);
				// A temperature range of 18 to 24 gives a viewport from 17 to 25.
				Viewport vt = new Viewport(0, 1 + temmax, datah.size(), temmin - 1);
				tem_top.setMaximumViewport(vt);
				tem_top.setCurrentViewport(vt);
				tem_top.setZoomType(ZoomType.HORIZONTAL);

			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onValueDeselected() {
			// Like the humidity listener, this calls the empty generateLineData, so the
			// temperature chart is left unchanged.
			generateLineData(ChartUtils.COLOR_GREEN, 0);
		
		}

	}

}
