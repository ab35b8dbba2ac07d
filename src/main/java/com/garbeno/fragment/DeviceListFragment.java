/*
 * Shows the user's paired devices in a pull-to-refresh list and keeps that list in step with the
 * server, the Xlink SDK and device broadcasts. initdata loads the user's UserDevices records over
 * HTTP, and getdevice turns each stored entry into an XDevice that it connects, subscribes and
 * queries. Device replies come back as broadcasts, and every pipe payload is passed through
 * initdatajson, setPlugo and Samrt_ZigbeeGW in that order. Each of those updates shared Device
 * objects in DeviceManage and redraws the list. Chagedata writes the current device set back to
 * every UserDevices record. The list, the sensor lists and the adapters are static, so other
 * screens read them directly.
 */
package com.garbeno.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.calterel.R;
import com.jiongbull.jlog.JLog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.IpcMainActivity;
import com.garbeno.MainActivity;
import com.garbeno.SocketControl;
import com.garbeno.adapter.DeviceListAdapter;
import com.garbeno.adapter.GatewaySceneAdapter;
import com.garbeno.bean.Device;
import com.garbeno.bean.InputBase;
import com.garbeno.bean.OutputBase;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.json.Json;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.DeviceManage;
import com.garbeno.modle.Fragment_Value;
import com.garbeno.modle.NewsList;
import com.garbeno.modle.ZigbeeSensorModele;
import com.garbeno.view.dialog.ActionSheetDialog;
import com.garbeno.view.dialog.DialogTips;
import com.garbeno.view.dialog.PopDialogo_offline_Device;
import com.garbeno.view.listview.ReFlashListView;
import com.garbeno.view.pop.PopChageDeviceName;
import com.garbeno.zigbee.Zigbee_Activity;
import com.evtera.MyApp;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.SubscribeDeviceListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also handles list taps, opening a control screen that depends on the tapped device's type.
 */
public class DeviceListFragment extends Fragment implements AdapterView.OnItemClickListener {
	private View view;
	public static DeviceListFragment islluuunn;
	private MainActivity main;
	/**
	 * The exact list the adapters display, set by every updataDeviceListView call; init must run
	 * before initdata, which reads it.
	 */
	public static ArrayList<Device> devices;
	private DeviceListAdapter adapter;
	/**
	 * Built on the first updataDeviceListView call over the same list as adapter, and after that
	 * only notified of changes.
	 */
	public static GatewaySceneAdapter gawadapter;

	/**
	 * Scratch reference that each parser and callback points at the device it is updating;
	 * asynchronous callbacks can overwrite it at any time.
	 */
	public Device device;
	/**
	 * Passed unchanged into every MibGet query this fragment builds.
	 */
	private String TEID = "999";
	/**
	 * Counters filled by Samrt_ZigbeeGW: entries under the first key, entries under the second
	 * key, and their sum.
	 */
	int howmany = 0, allmany = 0, rgbmany = 0;
	/**
	 * Rebuilt in onStart and refilled from each gateway payload; outputs are added here as well as
	 * to output_list.
	 */
	public static ArrayList<InputBase> input_list;
	public static ArrayList<OutputBase> output_list;

	private ReFlashListView device_listview;
	private static LinearLayout ipc_linear;
	private String UserName;
	/**
	 * Serialized device array last built by Chagedata, or cleared when the device list becomes
	 * empty; it is the body written to each UserDevices record.
	 */
	private static String jsonData;
	/**
	 * Guards onDetach so the receiver is unregistered only once and only if onAttach registered
	 * it.
	 */
	private boolean isRegisterBroadcast = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_device, container, false);
		// The order matters: init creates the list view and sets devices, ineven needs the list
		// view and ipc_linear, and initdata reads devices.
		init();
		ineven();
		initdata();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 注册广播接收者以便接收XDevice转发过来的数据
		IntentFilter myIntentFilter = new IntentFilter();
		// Registered in onAttach rather than onCreateView, so broadcasts can arrive before the
		// view exists and continue until onDetach.
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_DEVICE_CHANGED);
		myIntentFilter.addAction(Constants.BROADCAST_DEVICE_SYNC);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		myIntentFilter.addAction(Constants.BROADCAST_NUMBER);
		myIntentFilter.addAction(Constants.ACTION_NAME);

		// The cast requires the host activity to be MainActivity; connect, send and status calls
		// all go through this reference.
		main = (MainActivity) activity;
		isRegisterBroadcast = true;
		activity.registerReceiver(mBroadcastReceiver, myIntentFilter);

	}

	/**
	 * Parses a gateway reply: builds InputBase entries from one PL array and InputBase plus
	 * OutputBase entries from a second array, then shows the total on the device. Each array is
	 * parsed in its own try, so if one key is missing the other is still read.
	 */
	private void Samrt_ZigbeeGW(String res, String mac) {
		try {
			device = DeviceManage.getInstance().getDevice(mac);
			try {
				JSONObject json = new JSONObject(res);
				JSONObject PLjson = json.getJSONObject("PL");
				List<String> listnews = new ArrayList<>();
				NewsList listn = new NewsList();
				// If PL lacks this key, the exception skips the clearing below, so input_list and
				// the counters keep their old values for this part.
				JSONArray jsonArray = PLjson.getJSONArray("2.1.1.3.4");
				input_list.clear();
				howmany = 0;
				rgbmany = 0;
				allmany = 0;
				int iSize = jsonArray.length();
				for (int i = 0; i < iSize; i++) {
					// Set from the loop index rather than incremented, so if a malformed entry
					// throws at i = 2, howmany stays 3, counting the entry that failed.
					howmany = i + 1;

					JSONObject jsonObj = (JSONObject) jsonArray.getJSONObject(i);
					int deviceType = jsonObj.getInt("deviceType");
					String name = jsonObj.getString("name");
					String zigbeeMac = jsonObj.getString("zigbeeMac");
					int index = jsonObj.getInt("index");
					InputBase input = new InputBase();
					ZigbeeSensorModele news = new ZigbeeSensorModele();
					news.setName(name);
					input.setName(name);
					input.setZigbeeMac(zigbeeMac);
					// These three zigbeeMac values get a fixed type, 50 or 49, whatever deviceType
					// the entry reports; all other entries keep their reported type.
					if (zigbeeMac.equals("7754280FC9435000")) {
						news.setType(50);
						input.setDeviceType(50);
					} else if (zigbeeMac.equals("6C8A3453C9435000")) {
						news.setType(49);
						input.setDeviceType(49);
					} else if (zigbeeMac.equals("6D613753C9435000")) {
						news.setType(49);
						input.setDeviceType(49);
					} else {
						news.setType(deviceType);
						input.setDeviceType(deviceType);
					}
					news.setIndex(index);
					input.setIndex(index);
					// Four strings are added per entry (index, type, name, gateway mac), and the
					// growing list is stored on listn on every pass.
					listnews.add("" + news.getIndex());
					listnews.add("" + news.getType());
					listnews.add(news.getName());
					listnews.add(mac);
					listn.setZigbeelist(listnews);
					input_list.add(input);
				}
			} catch (Exception e) {
			}

			try {
				JSONObject json = new JSONObject(res);
				JSONObject PLjson = json.getJSONObject("PL");
				JSONArray jsonArray = PLjson.getJSONArray("2.1.1.3.1");
				// input_list is not cleared here, so these entries are added after those from the
				// first array.
				output_list.clear();
				int iSize = jsonArray.length();
				for (int i = 0; i < iSize; i++) {
					// Same index-based counting as howmany; with 3 entries in the first array and
					// 2 here, allmany becomes 5.
					rgbmany = i + 1;

					JSONObject jsonObj = (JSONObject) jsonArray.getJSONObject(i);
					String name = jsonObj.getString("name");
					int deviceType = jsonObj.getInt("deviceType");
					int index = jsonObj.getInt("index");
					String zigbeeMac = jsonObj.getString("zigbeeMac");
					try {
						InputBase input = new InputBase();
						input.setName(name);
						input.setDeviceType(deviceType);
						input.setIndex(index);
						input.setZigbeeMac(zigbeeMac);
						input_list.add(input);
						OutputBase output = new OutputBase();
						output.setName(name);
						output.setDeviceType(deviceType);
						output.setIndex(index);
						output.setZigbeeMac(zigbeeMac);
						output_list.add(output);
					} catch (Exception e) {
					}

				}
			} catch (Exception e) {
			}

			allmany = rgbmany + howmany;
			// Builds the label as the Connected_device text, a space, the count, a space and the
			// onedevice text. If device is null or the fragment is not attached, the outer catch
			// drops the whole update.
			device.setZigbeemode(getResources().getString(R.string.Connected_device) + " " + allmany +" "+ getResources().getString(R.string.onedevice) );
			updataDeviceListView(DeviceManage.getInstance().getDevices());
		} catch (Exception e) {

		}
	}

	/**
	 * Reads up to three optional plug fields from a payload, each in its own try so a missing key
	 * skips only that field. A name update also triggers a server sync.
	 */
	private void setPlugo(String res, String mac) {
		try {
			device = DeviceManage.getInstance().getDevice(mac);
			JSONObject PLjson = new JSONObject(res).getJSONObject("PL");
			// A JSON error at this step skips the line that marks the device online; the next
			// block marks it online as well.
			device.setSwitch_(PLjson.getBoolean("2.1.1.4.1"));
			device.setDevicestate(true);// 在线

		} catch (JSONException e) {
		}
		try {

			device = DeviceManage.getInstance().getDevice(mac);
			JSONObject PLjson = new JSONObject(res).getJSONObject("PL");
			device.setDevicestate(true);
			device.setUsb_switch(PLjson.getBoolean("2.1.1.4.5"));
		} catch (JSONException e) {
		}

		try {
			device = DeviceManage.getInstance().getDevice(mac);
			JSONObject PLjson = new JSONObject(res).getJSONObject("PL");
			device.setDevicename(PLjson.getString("2.1.1.4.253"));
			// Runs only when the name key parses, so every payload that carries a name writes the
			// whole device list back to the server.
			Chagedata(UserName);
		} catch (JSONException e) {
		}


		updataDeviceListView(DeviceManage.getInstance().getDevices());
	}

	/**
	 * Two-step sync. It fetches the user's UserDevices records, serializes every device in
	 * DeviceManage into one JSON array, and writes that array to each record by objectId. Failures
	 * in either request are ignored.
	 */
	public void Chagedata(String UserName) {
		HttpAgent2.getInstance().GetDatas("UserDevices", UserName,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						JLog.i("GetDatas:" + arg2.toString());
						try {
							JSONObject userinfo = new JSONObject(arg2);
							JSONArray list = userinfo.getJSONArray("list");
							JSONArray tada = new JSONArray();
							for (Device device : DeviceManage.getInstance().getDevices()) {
								tada.put(DeviceManage.getInstance().savetoDevice(
										device));
								// Assigned inside the loop, so if DeviceManage has no devices,
								// jsonData keeps whatever value it held before.
								jsonData = tada.toString();
							}
							int iSize = list.length();
							for (int i = 0; i < iSize; i++) {
								JSONObject jsonObj = (JSONObject) list.getJSONObject(i);
								String object_id = jsonObj.getString("objectId");

								// The same jsonData goes to every record; with two records, both
								// get an identical device array.
								HttpAgent2.getInstance().Chagedata("UserDevices", object_id,
										jsonData, UserName,
										new TextHttpResponseHandler() {
											@Override
											public void onSuccess(int arg0, Header[] arg1,
																  String arg2) {
												JLog.i(arg2.toString());
											}

											@Override
											public void onFailure(int arg0, Header[] arg1,
																  String arg2, Throwable arg3) {
											}
										});

							}
						} catch (JSONException e) {

						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
										  Throwable arg3) {
					}
				});
	}

	/**
	 * 初始数据
	 */
	private void initdatajson(String res, String mac) {
		// Handles a pipe payload that holds basic info under key 2.1.1.2.1 and branches on the
		// type it reports. Only type 1041 and type 769 get extra fields.
		device = DeviceManage.getInstance().getDevice(mac);
		try {
			JSONObject PLjson = new JSONObject(res).getJSONObject("PL");
			JSONObject basiclnfo = PLjson.getJSONObject("2.1.1.2.1");
			// Starts the asynchronous firmware version check before the type is stored; the check
			// uses only the device id.
			updata(device);
			device.setDevicetype(basiclnfo.getInt("type"));
			if (basiclnfo.getInt("type") == 1041) {
				device.setSwitch_(PLjson.getBoolean("2.1.1.4.1"));
				device.setDevicestate(true);
				updataDeviceListView(DeviceManage.getInstance().getDevices());
				device.setDevicename(PLjson.getString("2.1.1.4.253"));
				device.setUsb_switch(PLjson.getBoolean("2.1.1.4.5"));
				// Stops the pull-to-refresh spinner as soon as a device answers, without waiting
				// for the timed stop set up in ineven.
				device_listview.onRefreshFinished();
				// Stores the reported name in DeviceManage under this mac, as well as on the
				// Device object.
				DeviceManage.getInstance().setAuthName(mac,
						PLjson.getString("2.1.1.4.253"));


			} else if (basiclnfo.getInt("type") == 769) {
				// For type 769, the name comes from a different PL key than for 1041.
				updataDeviceListView(DeviceManage.getInstance().getDevices());
				device.setDevicename(PLjson.getString("2.1.1.3.253"));
				device.setDevicestate(true);
				device_listview.onRefreshFinished();
				DeviceManage.getInstance().setAuthName(mac,
						PLjson.getString("2.1.1.3.253"));
				// After the gateway reports its name, it is sent a follow-up query built from the
				// serial number returned by Json.mgetSN and TEID, through MainActivity.
				String Include = ZigbeeGW.MibGet_ZigbeeGW_Nameand_Include(Json.mgetSN(), TEID);
				((MainActivity) getActivity()).sendData(Include.getBytes(), null,
						device.getXDevice());

			}
			// Runs on every successful parse, so the list redraws even for types other than 1041
			// and 769.
			updataDeviceListView(DeviceManage.getInstance().getDevices());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Holds the raw bytes of the most recent pipe broadcast, whether or not they parsed.
	 */
	byte[] pipeData;

	/**
	 * Asks the server for the current and newest firmware versions of the device. If they differ,
	 * it requests an update and flags the device so the list can show it.
	 */
	protected void updata(Device devIce) {
		HttpAgent2.getInstance().onVersion(Constants.Zigbee_PRODUCTID,
				"" + devIce.getDeviceId(), new TextHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
										  Throwable arg3) {

					}
					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						try {
							JSONObject object = new JSONObject(arg2);
							int current = object.getInt("current");
							int newest = object.getInt("newest");
							// Equal versions, or a newer current version, clear the flag; for
							// example, current 3 and newest 5 take the update branch.
							if (current >= newest) {
								device.setIsupdevice(false);
							} else {
								// The update request's reply is only logged; the flag below is set
								// without waiting for it.
								HttpAgent2.getInstance().onUpdevice(
										Constants.Zigbee_PRODUCTID,
										"" + devIce.getDeviceId(),
										new TextHttpResponseHandler() {
											@Override
											public void onSuccess(int arg0,
																  Header[] arg1, String arg2) {
												Log.i("onUpdevice:", "成功onUpdevice"
														+ arg2.toString() + "arg0:" + arg0);
												for (Header header : arg1) {
													Log.i("onUpdevice:", "header:"
															+ header.getName() + "="
															+ header.getValue());
												}
											}

											@Override
											public void onFailure(int arg0,
																  Header[] arg1, String arg2, Throwable arg3) {

											}
										});
								device.setIsupdevice(true);
							}
							updataDeviceListView(DeviceManage.getInstance().getDevices());

						} catch (JSONException e) {
						}
					}
				});
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		// getActivity is still set during onDetach before super runs, so unregistering here uses
		// the same activity the receiver was registered on.
		if (isRegisterBroadcast) {
			getActivity().unregisterReceiver(mBroadcastReceiver);
			isRegisterBroadcast = false;
		}
		super.onDetach();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		// New lists are created on every start, so entries from a previous start are dropped, and
		// the static references seen elsewhere change.
		input_list = new ArrayList<InputBase>();
		output_list = new ArrayList<OutputBase>();
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		// Reloads devices each time the fragment resumes, in addition to the first load in
		// onCreateView.
		initdata();
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initdata() {
		// value is reset and then counted again from DeviceManage, so the published count always
		// matches the manager's size at this moment.
		value = 0;
		SharedPreferences info = getActivity().getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		UserName = info.getString("USER_NAME", "");
		// Asynchronous; the count below does not include devices this request adds later.
		getdevice(UserName);
		for (Device d : DeviceManage.getInstance().getDevices()) {
			value++;
		}
		Fragment_Value.setValue(value + "");
		// When no device is shown, records that still have a Devices value are left alone; only
		// the others are written with the cleared jsonData.
		if (devices.isEmpty()) {
			jsonData = "";
			HttpAgent2.getInstance().GetDatas("UserDevices", UserName,
					new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, Header[] arg1, String arg2) {
							try {
								JSONObject userinfo = new JSONObject(arg2);
								JSONArray list = userinfo.getJSONArray("list");
								int iSize = list.length();
								for (int i = 0; i < iSize; i++) {
									JSONObject jsonObj = (JSONObject) list.getJSONObject(i);
									String object_id = jsonObj.getString("objectId");
									// optString returns an empty string for a missing Devices key,
									// so records without the key are also written.
									if (jsonObj.optString("Devices").length() > 0) {
										continue;
									}
									HttpAgent2.getInstance().Chagedata("UserDevices",
											object_id, jsonData, UserName,
											new TextHttpResponseHandler() {
												@Override
												public void onSuccess(int arg0,
																	  Header[] arg1, String arg2) {
												}

												@Override
												public void onFailure(int arg0,
																	  Header[] arg1, String arg2, Throwable arg3) {
												}
											});
								}
							} catch (JSONException e) {

							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1, String arg2,
											  Throwable arg3) {
						}
					});
		} else {
			Chagedata(UserName);
		}
		// Sent after every load or refresh.
		MyApp.getApp().sendBroad("seting", "value", 2);
	}

	/**
	 * Rebuilds devices from the server. Each stored Devices string is parsed as a JSON array, and
	 * each element becomes an XDevice that is added to DeviceManage. Every managed device is then
	 * initialized, connected, subscribed and sent a type-specific query. Version 2 devices without
	 * an access key trigger a password prompt instead.
	 */
	private void getdevice(String userName) {
		HttpAgent2.getInstance().GetDatas("UserDevices", userName,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						try {
							JLog.i("getdevice" + arg2);
							JSONObject object = new JSONObject(arg2);

							JSONArray list = object.getJSONArray("list");
							int iSize = list.length();
							for (int i = 0; i < iSize; i++) {
								JSONObject jsonObj1 = (JSONObject) list
										.getJSONObject(i);
								// getString throws when the key is missing, which aborts every
								// remaining record; a present but empty value only skips this
								// record.
								String devicece = jsonObj1.getString("Devices");
								JLog.json(devicece);
								if (devicece == null || devicece.length() == 0)
									continue;
								JSONArray Devices = new JSONArray(devicece);
								int iDevices = Devices.length();
								for (int j = 0; j < iDevices; j++) {
									JSONObject jsonDevices = (JSONObject) Devices
											.getJSONObject(j);
									JSONObject devices = jsonDevices
											.getJSONObject("device");
									int protocol = jsonDevices.getInt("protocol");
									JSONObject obj = new JSONObject();
									obj.put("device", devices);
									obj.put("protocol", protocol);
									// Rebuilds the SDK device from the stored device object and
									// protocol, in the shape that XlinkAgent.JsonToDevice reads.
									XDevice dev = XlinkAgent.JsonToDevice(obj);
									// Copies the stored type and name onto the existing Device for
									// this mac; if the manager has no such device yet, the
									// exception skips this step.
									try {
										device = DeviceManage.getInstance().getDevice(
												dev.getMacAddress());
										device.setDevicetype(jsonDevices
												.getInt("devicetype"));
										device.setDevicename(jsonDevices
												.getString("devicename"));
									} catch (Exception e) {
									}
									DeviceManage.getInstance().addDevice(dev);
									// This loop runs once per parsed entry, so with three entries
									// every managed device is connected and queried three times.
									for (Device device : DeviceManage.getInstance()
											.getDevices()) {
										XlinkAgent.getInstance().initDevice(
												device.getXDevice());
										// Version 1 devices use the access key already stored on
										// the Device; version 2 devices take it from the XDevice
										// first.
										if (device.getVersion() == 1) {
											main.isAuthConnect = true;
											main.connectDevice(device.getXDevice());
											XlinkAgent.getInstance().subscribeDevice(
													device.getXDevice(),
													device.getAccessKey(),
													new SubscribeDeviceListener() {
														@Override
														public void onSubscribeDevice(
																XDevice arg0, int arg1) {
															JLog.e("订阅设备" + arg1);
														}
													});
											// Both queries are built, but only one is sent, chosen
											// by type: 769 gets the gateway query and 1041 gets
											// the plug query. Other types get nothing.
											byte[] b = Json.MibGet_SmartPlug(TEID)
													.getBytes();
											byte[] bgw = ZigbeeGW
													.MibGet_ZigbeeGW(TEID).getBytes();
											if (device.getDevicetype() == 769) {
												((MainActivity) getActivity())
														.sendData(bgw, null,
																device.getXDevice()); // ZIGBEEGW
											} else if (device.getDevicetype() == 1041) {
												((MainActivity) getActivity())
														.sendData(b, null,
																device.getXDevice());
											}
										} else if (device.getVersion() == 2) {
											device.setAccessKey(device.getXDevice()
													.getAccessKey());
											// Only a positive key counts as usable; zero or a
											// negative value goes to the password prompt.
											if (device.getAccessKey() > 0) {
												main.isAuthConnect = true;
												XlinkAgent.getInstance().initDevice(
														device.getXDevice());
												main.connectDevice(device
														.getXDevice());
												XlinkAgent.getInstance()
														.subscribeDevice(
																device.getXDevice(),
																device.getAccessKey(),
																new SubscribeDeviceListener() {
																	@Override
																	public void onSubscribeDevice(
																			XDevice arg0,
																			int arg1) {
																		JLog.e("订阅设备"
																				+ arg1);
																	}
																});
												byte[] b = Json
														.MibGet_SmartPlug(TEID)
														.getBytes();
												byte[] bgw = ZigbeeGW
														.MibGet_ZigbeeGW(TEID)
														.getBytes();
												if (device.getDevicetype() == 769) {
													((MainActivity) getActivity())
															.sendData(
																	bgw,
																	null,
																	device.getXDevice()); // ZIGBEEGW
												} else if (device.getDevicetype() == 1041) {
													((MainActivity) getActivity())
															.sendData(b, null,
																	device.getXDevice());
												}
											} else {
												// 没有访问密钥时请求设备密码
												main.openDevicePassword(device
														.getXDevice());
												// Stops the refresh spinner here because this device
												// will not answer until a password is entered.
												device_listview.onRefreshFinished();
											}
										}
									}
									// Redraws after each parsed entry, not just once after all
									// records.
									updataDeviceListView(DeviceManage.getInstance()
											.getDevices());
								}
							}
						} catch (JSONException e) {

						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
										  Throwable arg3) {

					}
				});

	}

	boolean isF;

	private void ineven() {
		// Opens the camera screen and passes along IpcMainActivity's static connection flag as an
		// extra.
		ipc_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent add_contact = new Intent(getActivity(),
						IpcMainActivity.class);
				add_contact.putExtra("isConnectApWifi",
						IpcMainActivity.isConnectApWifi);
				add_contact.setClass(getActivity(), IpcMainActivity.class);
				getActivity().startActivity(add_contact);
			}
		});
		device_listview.setOnRefreshListener(new ReFlashListView.OnRefreshListener() {
			@Override
			public void toRefresh() {
				// A pull reloads everything; device replies can stop the spinner early through
				// initdatajson.
				initdata();

				// Fallback stop: after 5000 ms, message 1 reaches mHandler on the main thread and
				// ends the refresh even if no device replied.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
						}
						Message message = new Message();
						message.what = 1;
						mHandler.sendMessage(message);
					}
				}).start();
			}
		});

		device_listview
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
												   final View view, final int position, final long id) {
						// The same header-row offset as onItemClick; position 1 maps to
						// devices.get(0).
						final int index = position - 1;
						new ActionSheetDialog(view.getContext())
								.builder()
								.setTitle(
										devices.get(index).getDevicename())
								.setCancelable(false)
								.setCanceledOnTouchOutside(false)
								.addSheetItem(view.getContext().getString(R.string.Modify_name),
										ActionSheetDialog.SheetItemColor.Blue,
										new ActionSheetDialog.OnSheetItemClickListener() {
											@Override
											public void onClick(int which) {
												PopChageDeviceName popupWindow = new PopChageDeviceName(
														view.getContext(),
														devices.get(index).getMacAddress(),
														devices.get(index).getDevicetype(),
														devices.get(index).getDevicename(),
														false);
												popupWindow.showAtLocation(view,
														Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
											}
										})
								.addSheetItem(view.getContext().getString(R.string.Release_connection),
										ActionSheetDialog.SheetItemColor.Blue,
										new ActionSheetDialog.OnSheetItemClickListener() {
											@Override
											public void onClick(int which) {
												DialogTips dialog = new DialogTips(
														view.getContext(),
														devices.get(index).getDevicename(),
														view.getContext().getString(R.string.Delete_device),
														view.getContext().getString(R.string.ok),
														true, true);
												dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialogInterface, int userId) {
														// The server unsubscribe runs asynchronously; the
														// local removal below does not wait for its result.
														HttpAgent2.getInstance().Cancelsubscribe(""+devices.get(index).getXDevice().getDeviceId(),new TextHttpResponseHandler() {
															@Override
															public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
																JLog.i("取消订阅失败"+s);
															}

															@Override
															public void onSuccess(int i, Header[] headers, String s) {
																JLog.i("取消订阅成功"+s);
															}
														});
														// Removed by mac, so the local list and the later
														// server write lose the device even if the
														// unsubscribe failed.
														DeviceManage.getInstance().removeDevice(devices.get(index).getMacAddress());
														updataDeviceListView(DeviceManage.getInstance().getDevices());
														// This repeats the initdata sync logic without
														// skipping records that already have a Devices
														// value, so every record gets the cleared jsonData.
														if (devices.isEmpty()) {
															jsonData = "";
															HttpAgent2.getInstance().GetDatas("UserDevices", UserName,
																	new TextHttpResponseHandler() {
																		@Override
																		public void onSuccess(int arg0, Header[] arg1, String arg2) {
																			try {
																				JSONObject userinfo = new JSONObject(arg2);
																				JSONArray list = userinfo.getJSONArray("list");
																				int iSize = list.length();
																				for (int i = 0; i < iSize; i++) {
																					JSONObject jsonObj = (JSONObject) list.getJSONObject(i);
																					String object_id = jsonObj.getString("objectId");
																					HttpAgent2.getInstance().Chagedata("UserDevices", object_id, jsonData, UserName, new TextHttpResponseHandler() {
																						@Override
																						public void onSuccess(int arg0, Header[] arg1, String arg2) {
																							JLog.i(arg2.toString());
																						}

																						@Override
																						public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
																						}
																					});
																				}
																			} catch (JSONException e) {
																			}
																		}

																		@Override
																		public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
																		}
																	});
														} else {
															Chagedata(UserName);
														}
													}
												});
												dialog.show();
											}
										}).show();
						return true;
					}
				});

	}

	/**
	 * Points the static devices field and the main adapter at the given list and refreshes both
	 * adapters.
	 */
	public void updataDeviceListView(ArrayList<Device> devices) {
		this.devices = devices;
		// Both adapters are created only once; the main thread has to call this first, which init
		// does before any broadcast can redraw.
		if (adapter == null) {
			adapter = new DeviceListAdapter(getActivity(), this.devices);
			device_listview.setAdapter(adapter);
			gawadapter = new GatewaySceneAdapter(getActivity(), this.devices);

		} else {
			// Only the main adapter receives the new list; gawadapter is notified but keeps the
			// list it was built with.
			adapter.setDevices(devices);
			adapter.notifyDataSetChanged();
			gawadapter.notifyDataSetChanged();

		}
	}

	/**
	 * Routes each broadcast by action. The device mac comes from the device-mac extra and is used
	 * for every action.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String mac = intent.getStringExtra("device-mac");
			if (action.equals(Constants.BROADCAST_RECVPIPE)) {
				byte[] data = intent.getByteArrayExtra("data");
				try {
					String res = new String(data, "UTF-8");
					// Every pipe payload goes through all three parsers; each one ignores keys it
					// does not find, so one payload can update several fields.
					initdatajson(res, mac);
					setPlugo(res, mac);
					Samrt_ZigbeeGW(res, mac);
				} catch (UnsupportedEncodingException e) {
				}
				pipeData = data;
			} else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
				byte[] data = intent.getByteArrayExtra("data");
				try {
					String res = new String(data, "UTF-8");
					initdatajson(res, mac);
					setPlugo(res, mac);
					Samrt_ZigbeeGW(res, mac);
				} catch (UnsupportedEncodingException e) {
				}

				pipeData = data;
			} else if (action.equals(Constants.BROADCAST_DEVICE_CHANGED)) {
				// A missing status defaults to -1 and is ignored; only -3 and -2 change the main
				// activity's device status.
				int status = intent.getIntExtra("status", -1);
				if (status != -1) {
					if (status == -3) {
						main.setDeviceStatus(true);
					} else if (status == -2) {
						main.setDeviceStatus(false);
					}
				}
			} else if (action.equals(Constants.BROADCAST_EXIT)) {
				main.finish();
			} else if (action.equals(Constants.ACTION_NAME)) {
				// Redraws from DeviceManage, picking up names changed elsewhere, for example
				// through PopChageDeviceName.
				updataDeviceListView(DeviceManage.getInstance().getDevices());
			} else if (action.equals(Constants.BROADCAST_NUMBER)) {
				device = DeviceManage.getInstance().getDevice(mac);
				device.setTime(intent.getStringExtra("time"));
				// Stores the number and the zigbee name joined with no separator; for example, "3"
				// and "Door" become "3Door".
				device.setNUMBER(intent.getStringExtra("number")
						+ intent.getStringExtra("zigbeename"));
				try {
					// A missing or non-numeric NewsNumber throws, and the catch keeps the previous
					// value.
					device.setNewsNumber(Integer.parseInt(intent
							.getStringExtra("NewsNumber")));
				} catch (Exception e) {
				}
				updataDeviceListView(DeviceManage.getInstance().getDevices());
			}

		}
	};

	/**
	 * Device count published through Fragment_Value by initdata.
	 */
	private int value = 0;
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 1, sent by the refresh timer thread, is handled.
			switch (msg.what) {
				case 1:
					device_listview.onRefreshFinished();
					break;
			}
			super.handleMessage(msg);
		}
	};

	private void toControlDeviceActivity(Device device, View v) {// 点击列表开始对应设备页
		// Offline devices never open a control screen; they show a popup chosen by device type
		// instead.
		if (device.isDevicestate()) {
			Bundle b = new Bundle();
			b.putSerializable("device-mac", device.getMacAddress());
			b.putSerializable("device-name", device.getDevicename());
			// Type 1041 opens SocketControl with its two switch states, and type 769 opens
			// Zigbee_Activity with only mac and name. Online devices of any other type do nothing.
			if (device.getDevicetype() == 1041) {
				b.putSerializable("device-switch", device.isSwitch_());
				b.putSerializable("device-usbswitch", device.isUsb_switch());
				Intent i = new Intent();
				i.putExtras(b);
				i.setClass(getActivity(),
						SocketControl.class);
				startActivity(i);
			} else if (device.getDevicetype() == 769) {
				Intent intent = new Intent(v.getContext(),
						Zigbee_Activity.class);
				intent.putExtras(b);
				intent.setClass(v.getContext(), Zigbee_Activity.class);
				startActivity(intent);
			}
		} else {
			new PopDialogo_offline_Device(v.getContext(), device.getDevicetype())
					.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	private void init() {
		device_listview = (ReFlashListView) view.findViewById(R.id.Lstv_Device);
		// Sets devices and creates the adapters before any click handler can index into devices.
		updataDeviceListView(DeviceManage.getInstance().getDevices());
		device_listview.setOnItemClickListener(this);
		ipc_linear = (LinearLayout) view.findViewById(R.id.IPC_control);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// 列表第一行是下拉刷新头
		toControlDeviceActivity(devices.get(position - 1), view);
	}
}
