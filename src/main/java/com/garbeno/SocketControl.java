/*
 * Drives the control screen for one smart plug through the XlinkAgent SDK. The screen reads the
 * device MAC, name and two switch flags from the launching intent and finds the matching Device in
 * DeviceManage. It then registers a receiver for pipe and device-state broadcasts, and shows two
 * fragment pages with indicator dots. On every resume it sends two query commands through
 * sendData, which only transmits while the static isOnline flag is set and otherwise starts
 * connectDevice. Connection, send and access-key callbacks all report back through
 * setDeviceStatus. Most state is static, so each new instance overwrites it and other classes can
 * read it after this screen closes.
 */
package com.garbeno;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calterel.R;
import com.garbeno.bean.Device;
import com.garbeno.fragment.SowerSupplyFragment;
import com.garbeno.fragment.USBSowerSupplyFragment;
import com.garbeno.http.Constants;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.Json;
import com.garbeno.manage.DeviceManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.SharedPreferencesUtil;
import com.evtera.CloseActivityClass;
import com.evtera.MyApp;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ConnectDeviceListener;
import io.xlink.wifi.sdk.listener.SendPipeListener;
import io.xlink.wifi.sdk.listener.SetDeviceAccessKeyListener;
import io.xlink.wifi.sdk.listener.SubscribeDeviceListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class SocketControl extends SwipeBackActivity implements
		View.OnClickListener {
	protected static final String TAG = "Socket_Control";

	/**
	 * Set in ieven from DeviceManage by the intent's MAC. The receiver, sendData, connectDevice
	 * and the key callbacks all dereference it, so ieven must run before any of them.
	 */
	public static Device device;

	private ImageButton img_btn_back_control, img_btn_more;
	private ImageView img_indicator, img_indicator2;
	/**
	 * Static copies of the intent's "device-switch" and "device-usbswitch" extras, read through
	 * the static getters at the bottom of the class.
	 */
	private static boolean Switch, UsbSwitch;
	private static String mMac;
	private TextView pule_name;
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private List<Fragment> mFragments;
	private Toast mToast;
	/**
	 * Assigned only after init and ieven return, so during those calls it still holds the previous
	 * instance or null.
	 */
	public  static SocketControl instance=null;
     private static String Pulgname;
	public static String getPulgname() {
		return Pulgname;
	}

	public static void setPulgname(String pulgname) {
		Pulgname = pulgname;
	}

	private FragmentDeviceAuthorizeListener listener;

	public void setDevicePasswordlistener(
			FragmentDeviceAuthorizeListener authorizeListener) {
		this.listener = authorizeListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before init looks up views. init must run before ieven,
		// because ieven sets text and touch listeners on views that init finds.
		setContentView(R.layout.socket_control);
		CloseActivityClass.activityList.add(this);
		init();
		ieven();
		 instance = SocketControl.this;
		// 透明状态栏

		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);

		// 打开沉浸模式.
		tintManager.setStatusBarTintEnabled(true);
		// 设置颜色.
		tintManager.setStatusBarTintResource(R.color.plugtable_bg);
		// 设置从左边缘滑动返回
		setEdgeFromLeft();
		// 是否覆盖写退出动画
		setOverrideExitAniamtion(false);
	}

	/**
	 * Sets or clears only the translucent-status bit and leaves the other window flags intact. The
	 * change takes effect only once the params are written back with setAttributes.
	 */
	@SuppressLint("NewApi")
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if the receiver was never registered, so the flag that ieven
		// sets just before registerReceiver guards this call.
		if (isRegisterBroadcast) {
			unregisterReceiver(mBroadcastReceiver);
			Log.i(TAG, "mBroadcastReceiver++++++++++++++++++++onDestroy");
		}
		Log.e(TAG, "onDestroy");
	}

	/**
	 * True only when the device already has an initialised XDevice and a stored password.
	 * openDevicePassword and connection failure code 102 clear it.
	 */
	boolean isAuthConnect = false;

	@Override
	protected void onResume() {
		super.onResume();

		// Reconnects only already-authorised devices. For a new device the access-key request from
		// openDevicePassword is still pending.
		if (!isOnline() && isAuthConnect) {
			connectDevice();
		}
		// Both queries go through sendData. While offline it sends nothing, returns false and only
		// starts a connection, so these requests are dropped rather than queued. Replies arrive as
		// BROADCAST_RECVPIPE intents for the receiver.
		String s = Json.MibGet_SmartPlug("999");
		byte[] b = s.getBytes();
		sendData(b, null);
		
	
		String pvd = Json.MibGet_SmartPlug_PVC();
		byte[] pvds = pvd.getBytes();
		sendData(pvds, null);
		
		MyApp.getApp().setCurrentActivity(SocketControl.this);
		// The receiver checks this flag after it has already stored the payload in pipeData.
		isRun = true;
		
	}

	private boolean isRun;

	@Override
	protected void onPause() {
		super.onPause();
	}

	private boolean isRegisterBroadcast = false;

	/**
	 * Reads the launch extras, resolves the Device, registers the broadcast receiver and decides
	 * between reconnecting and setting a first access key. initDevice hands the XDevice to the
	 * agent before any connect or send call uses it.
	 */
	private void ieven() {
		Bundle b = getIntent().getExtras();

		device = DeviceManage.getInstance().getDevice(
				b.getString("device-mac"));
		XlinkAgent.getInstance().initDevice(device.getXDevice());
		if (b != null) {

			setSwitch(b.getBoolean("device-switch"));
			setUsbSwitch(b.getBoolean("device-usbswitch"));

		}
		// Stored statically so code without a reference to this activity can read the current MAC
		// and plug name.
		setmMac(b.getString("device-mac"));
		 setPulgname(b.getString("device-name"));
		pule_name.setText(b.getString("device-name"));
		// The receiver handles these four actions and drops any intent whose "device-mac" differs
		// from the current device.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_DEVICE_CHANGED);
		myIntentFilter.addAction(Constants.BROADCAST_DEVICE_SYNC);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		isRegisterBroadcast = true;
		registerReceiver(mBroadcastReceiver, myIntentFilter);

		// 判断是否是第一次认证连接设备
		if (device.getXDevice().isInit() && !TextUtils.isEmpty(device.getPassword())) {
			Log.i(TAG, "已验证，密码");

			isAuthConnect = true;
		} else {
			Log.i(TAG, "未验证，密码");
			openDevicePassword();
		}
		// Shows the pressed image on touch down, and on touch up finishes with a slide-out
		// animation. Returning false lets normal touch handling continue.
		img_btn_back_control.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					img_btn_back_control.setImageResource(R.drawable.back_p);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					finish();
					img_btn_back_control.setImageResource(R.drawable.back);

				}

				return false;
			}
		});
		// On touch up, restores the normal image and opens MoreGrayActivity.
		img_btn_more.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					img_btn_more.setImageResource(R.drawable.more_p);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					img_btn_more.setImageResource(R.drawable.more);

					Intent intper = new Intent();
					intper.setClass(v.getContext(), MoreGrayActivity.class);
					v.getContext().startActivity(intper);

				}

				return false;
			}
		});

	}

	/**
	 * Clearing isAuthConnect stops onResume from reconnecting while the access key is being set.
	 */
	private void openDevicePassword() {
		isAuthConnect = false;
		setDevicePassword(8888);
	}

	/**
	 * Finds the views and fills the pager with two pages in fixed order. Index 0 is
	 * SowerSupplyFragment and index 1 is USBSowerSupplyFragment, and setTab relies on this order.
	 */
	private void init() {
		img_btn_back_control = (ImageButton) findViewById(R.id.img_btn_back_control);
		img_btn_more = (ImageButton) findViewById(R.id.img_btn_more);

		pule_name = (TextView) findViewById(R.id.pule_name);
		img_indicator = (ImageView) findViewById(R.id.img_indicator);
		img_indicator2 = (ImageView) findViewById(R.id.img_indicator2);
		mViewPager = (ViewPager) findViewById(R.id.socketviewpager);
		mFragments = new ArrayList<Fragment>();
		Fragment mTab01 = new SowerSupplyFragment();
		Fragment mTab02 = new USBSowerSupplyFragment();

		mFragments.add(mTab01);
		mFragments.add(mTab02);
		// getItem returns the fragment instances created above instead of building new ones.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int arg0) {
				return mFragments.get(arg0);
			}
		};
		mViewPager.setAdapter(mAdapter);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// The current item equals the selected page index at this point, so the indicator
				// follows the visible page.
				int currentItem = mViewPager.getCurrentItem();
				setTab(currentItem);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Page 0 highlights the first indicator and page 1 the second. Any other index leaves both
	 * images as they are.
	 */
	private void setTab(int i) {
		switch (i) {
		case 0:
			img_indicator.setImageResource(R.drawable.device_shop_image_indicator_focus);
			img_indicator2
					.setImageResource(R.drawable.device_shop_image_indicator_unfocus);
			break;
		case 1:
			img_indicator
					.setImageResource(R.drawable.device_shop_image_indicator_unfocus);
			img_indicator2
					.setImageResource(R.drawable.device_shop_image_indicator_focus);
			break;

		default:
			break;
		}

	}

	/**
	 * Callback type stored through setDevicePasswordlistener.
	 */
	public interface FragmentDeviceAuthorizeListener {
		public void onSetLocalDeviceAuthorizeCode(Device _device, int code);
	}

	/**
	 * Reuses one Toast, so a new message replaces the visible text instead of queueing another
	 * toast.
	 */
	private void showToast(String msg) {
		if (mToast == null) {
			mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}

	/**
	 * what 0 means a LAN connection (a probe is sent) and 1 a cloud connection (the device is also
	 * added to DeviceManage); both mark the device online. 102 is an authorisation failure and
	 * restarts the access-key flow. Every other code marks it offline.
	 */
	private ConnectDeviceListener connectDeviceListener = new ConnectDeviceListener() {

		@Override
		public void onConnectDevice(XDevice xDevice, int what) {
			switch (what) {
			case 0:
				setDeviceStatus(true);
				DeviceManage.getInstance().updateDevice(xDevice);
				String msg = "正在局域网控制设备(" + xDevice.getMacAddress() + ")";
				Log.e(TAG, msg);
				// 发送探测包
				XlinkAgent.getInstance().sendProbe(xDevice);
				break;
			case 1:
				setDeviceStatus(true);
				DeviceManage.getInstance().updateDevice(xDevice);
				String msg1 = "正在通过云端控制设备(" + xDevice.getMacAddress() + ")";
				DeviceManage.getInstance().addDevice(xDevice);
				Log.e(TAG, msg1);
				break;
			case 200:
				setDeviceStatus(false);
				break;
			case 110:
				setDeviceStatus(false);
				Log.e(TAG, "设备不在线");
				break;
			case 104:
				setDeviceStatus(false);
				break;
			case 102:
				setDeviceStatus(false);
				openDevicePassword();
				Log.e(TAG, "Device:" + xDevice.getMacAddress()
						+ "设备认证失败");
				break;
			case 111:
				setDeviceStatus(false);
				break;
			default:
				setDeviceStatus(false);
				break;
			}
		}
	};

	private ProgressDialog dialog;
	/**
	 * Delivery results for sendPipeData, matched by messageId. Code 0 marks the device online. A
	 * timeout (-100) only logs and leaves the status unchanged. Code 5 marks it offline and
	 * reconnects; every other code just marks it offline.
	 */
	private SendPipeListener pipeListener = new SendPipeListener() {

		@Override
		public void onSendLocalPipeData(XDevice xDevice, int code, int messageId) {
			switch (code) {
			case 0:
				if (isOnline() == false) {
					/**
					 * 只有设备在线可发送命令
					 */
					setDeviceStatus(true);
				}
				Log.i(TAG, "发送数据,msgId:" + messageId + "成功");
				break;
			case 10:// 设备不在线
				Log.e(TAG, "设备不在线");
				setDeviceStatus(false);
				break;
			case -100:// 接口超时回调
				Log.i(TAG, "发送数据,msgId:" + messageId + "超时");
				break;
			case 5:
				setDeviceStatus(false);
				connectDevice();
				break;
			default:
				Log.e(TAG, "控制设备其他错误码:" + code);
				setDeviceStatus(false);
				break;
			}
		}
	};
	/**
	 * Ignores intents with no MAC or with another device's MAC. Pipe and sync payloads are stored
	 * in pipeData. DEVICE_CHANGED status -1, which is also the default when the extra is missing,
	 * only logs. -3 marks the device online and -2 offline.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context,
				Intent intent) {
			String action = intent.getAction();
			String mac = intent.getStringExtra("device-mac");
			if (mac == null) {
				return;
			}
			if (!mac.equals(device.getMacAddress())) {
				return;
			}
			if (action.equals(Constants.BROADCAST_RECVPIPE)) {
				// 接收到其他指令
				byte[] data = intent.getByteArrayExtra("data");
				Log.i(TAG, "收到数据：" + XlinkUtils.getHexBinString(data));

				pipeData = data;
				if (!isRun) {
					return;
				}
			} else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
				// 接收到APP设备端命令
				byte[] data = intent.getByteArrayExtra("data");
				try {

					String res = new String(data, "UTF-8");
					Log.i(TAG, "收到SYNC数据：" + res);
				} catch (UnsupportedEncodingException e) {
					Log.i(TAG, "发送数据失败");
				}
				Log.i(TAG, "收到SYNC数据：" + XlinkUtils.getHexBinString(data));
				pipeData = data;
			} else if (action.equals(Constants.BROADCAST_DEVICE_CHANGED)) {
				// 设备正在重连或者连接成功或者失败
				int status = intent.getIntExtra("status", -1);
				if (status == -1) {
					Log.i(TAG, "正在重连设备...");

				} else if (status == -3) {
					// dialog is created only by showConnectedDialog, so the empty catch absorbs
					// the exception dismiss throws when it is still null.
					try {
						setDeviceStatus(true);
						Log.i(TAG, "连接设备成功");
						dialog.dismiss();
					} catch (Exception e) {
					}

				} else if (status == -2) {
					setDeviceStatus(false);
					if (dialog != null) {
						dialog.dismiss();
					}
					Log.i(TAG, "连接设备失败");
				}
			} else if (action.equals(Constants.BROADCAST_DEVICE_SYNC)) {
				// 接收到其他连接设备命令
			} else if (action.equals(Constants.BROADCAST_EXIT)) {
				finish();
			}

		};
	};

	/**
	 * The latest payload received for this device; each pipe or sync broadcast overwrites it.
	 */
	byte[] pipeData;

	/**
	 * Returns true only when the agent accepted the data. A non-negative ret is the message id
	 * whose delivery result later reaches pipeListener. A negative ret marks the device offline;
	 * -6 also re-registers the XDevice. When offline, nothing is sent and only connectDevice is
	 * started.
	 */
	public boolean sendData(byte[] data, String pvdCode) {

		boolean isSuccess = false;
		if (!isOnline()) {
			connectDevice();
			return isSuccess;
		}
		int ret = XlinkAgent.getInstance().sendPipeData(device.getXDevice(),
				data, pipeListener);
		if (ret < 0) {
			setDeviceStatus(false);

			switch (ret) {
			case -4:
				Log.e(TAG, "发送数据失败，手机未连接服务器");
				break;
			case -6:
				Log.e(TAG, "未找到设备");
				XlinkAgent.getInstance().initDevice(device.getXDevice());
				break;
			case -10:
				Log.e(TAG, "当前网络不可用,发送数据失败");
				break;
			default:
				Log.e(TAG, "发送数据失败，错误码：" + ret);
				break;
			}
		} else {
			if (pvdCode != null) {
				try {
					String res = new String(data, "UTF-8");
					Log.e(TAG, res);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Log.e(TAG, "发送数据,msgId:" + ret + " data:(" + pvdCode
						+ ")" + XlinkUtils.getHexBinString(data));
			} else {
				try {
					String res = new String(data, "UTF-8");
					Log.e(TAG, res);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Log.e(TAG, "发送数据,msgId:" + ret + " data:"
						+ XlinkUtils.getHexBinString(data));
			}

			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 连接设备
	 */
	private void connectDevice() {
		// Does nothing while already online. Connects with the stored access key. On -4, when the
		// network is up, the agent restarts and logs in again using the appId and authKey saved in
		// SharedPreferences. On -6 the XDevice is re-registered.
		if (!isOnline()) {

			int ret = XlinkAgent.getInstance().connectDevice(
					this.device.getXDevice(), this.device.getAccessKey(),
					connectDeviceListener);
			if (ret < 0) {
				setDeviceStatus(false);
				switch (ret) {
				case -4:
					if(XlinkUtils.isConnected()){
					int appid = SharedPreferencesUtil
							.queryIntValue("appId");
					String authKey = SharedPreferencesUtil.queryValue(
							"authKey", "");
					XlinkAgent.getInstance().start();
					XlinkAgent.getInstance().login(appid, authKey);
					}
					break;
				case -6:
					XlinkAgent.getInstance().initDevice(device.getXDevice());
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Handles the back key itself: it finishes with the same slide animation as the back button
	 * and returns true so the default handling does not run.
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
	 * The spinner can be cancelled with back but not by an outside touch. setDeviceStatus and the
	 * receiver dismiss it.
	 */
	private void showConnectedDialog() {
		dialog = ProgressDialog.show(this, "连接设备", "正在连接设备...", true, true);
		dialog.setCanceledOnTouchOutside(false);
	}

	private Dialog progressDialog;

	public static String getmMac() {
		return mMac;
	}

	public static void setmMac(String mMac) {
		SocketControl.mMac = mMac;
	}

	/**
	 * Asks the agent to set the access key and returns its message id. Result 0 stores the key.
	 * Result 5 subscribes to the device with the same key and stores it on success. Any other
	 * result goes to fail.
	 */
	private int setDevicePassword(final int password) {

		int msgId = XlinkAgent.getInstance().setDeviceAccessKey(
				device.getXDevice(), password,
				new SetDeviceAccessKeyListener() {

					@Override
					public void onSetLocalDeviceAccessKey(XDevice xDevice,
							int what, int msgId) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						switch (what) {
						case 0:
							SUCCEED(xDevice, password);

							break;
						case 5:
							XlinkAgent.getInstance().subscribeDevice(xDevice,
									password, new SubscribeDeviceListener() {
										@Override
										public void onSubscribeDevice(
												XDevice xDevice, int what) {
											switch (what) {
											case 0:
												SUCCEED(xDevice, password);
												break;

											default:
												fail(what);
												break;
											}
										}
									});
							break;

						default:
							fail(what);
							break;

						}
						Log.e(TAG, "设置默认密码:" + what);
					}
				});
		return msgId;
	}

	/**
	 * Writes the returned XDevice and key into the shared Device and saves it through
	 * DeviceManage.
	 */
	private void SUCCEED(XDevice xDevice, int password) {
		device.setxDevice(xDevice);
		device.setAccessKey(password);
		DeviceManage.getInstance().addDevice(device);
	}

	/**
	 * Maps 2 and 10 to message text and anything else to the raw code. The prefix depends on
	 * whether the XDevice is already initialised.
	 */
	private void fail(int what) {
		String msg;
		switch (what) {
		case 2:
			msg = "密码错误";
			break;
		case 10:
			msg = "设备不在线";
			break;
		default:
			msg = "错误码：" + what;
		}
		if (device.getXDevice().isInit()) {
			String s = "设备认证失败," + msg;
		} else {
			String s = "设置初始密码失败,：" + msg;
		}
	}

	public static boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		SocketControl.isOnline = isOnline;
	}

	/**
	 * Dismisses any showing connection spinner first, so it closes on either outcome, then updates
	 * the shared flag.
	 */
	private void setDeviceStatus(boolean _isOnline) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		setOnline(_isOnline);
		if (isOnline()) {
			if (device.getXDevice().isLAN()) {
			}
		}
	}

	/**
	 * Static and shared by all instances; it starts false, so the first sendData call starts a
	 * connection instead of sending.
	 */
	private static boolean isOnline;

	public static boolean isSwitch() {
		return Switch;
	}

	public static void setSwitch(boolean sw) {
		SocketControl.Switch = sw;
	}

	public static boolean isUsbSwitch() {
		return UsbSwitch;
	}

	public static void setUsbSwitch(boolean usbSwitch) {
		SocketControl.UsbSwitch = usbSwitch;
	}

}
