/*
 * Drives a sign-in screen. It restores the last saved account and password into two text fields,
 * checks them when the login button is pressed, and sends them through HttpAgent2.doLogin. The
 * success callback stores the returned tokens, starts a device download through getdevice and
 * moves to MainActivity. The failure callback maps the server error into the shared RC field, and
 * LoginThread then reads RC on a worker thread and posts a what code to handler, which shows a
 * toast or, on success, fetches profile data and saves the credentials. LoginTask and RegisterTask
 * are separate AsyncTasks that log in or register through NetManager.
 */
package com.garbeno;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calterel.R;
import com.jwkj.data.SharedPreferencesManager;
import com.jwkj.entity.Account;
import com.jwkj.global.AccountPersist;
import com.loopj.android.http.TextHttpResponseHandler;
import com.p2p.core.network.LoginResult;
import com.p2p.core.network.NetManager;
import com.p2p.core.network.RegisterResult;
import com.garbeno.bean.Device;
import com.garbeno.bean.Userbean;
import com.garbeno.global.NpcCommon;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.http.XlinkUtils;
import com.garbeno.manage.DeviceManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.SharedPreferencesUtil;
import com.garbeno.util.T;
import com.garbeno.util.Utils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.edittex.ClearEditText;
import com.garbeno.view.lineview.LinearLayoutView;
import com.evtera.CloseActivityClass;
import com.evtera.MyApp;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements KeyBordStateListener so the root layout can report soft keyboard changes to
 * stateChange.
 */
public class LoginActivity extends Activity implements LinearLayoutView.KeyBordStateListener {
	/**
	 * 账号
	 */
	private ClearEditText ET_ID;
	/**
	 * 密码
	 */
	private ClearEditText ET_PWD;
	private final String TAG = "LoginActivity";
	/**
	 * 登入
	 */
	private Button wsStart;
	private TextView forgetbtn;
	private TextView outbtn;
	/**
	 * 自定义ProgressDialog
	 */
	private CustomProgressDialog progressDialog = null;
	private int appid;
	private String authKey;
	private SharedPreferences sp;
	/**
	 * Token and refresh are filled from the login response and handed to HttpAgent2.init.
	 */
	private String Token;
	private String refresh;
	/**
	 * Static, so they keep the last values set in ineven or by the login click; the click listener
	 * refreshes them from the fields on every attempt.
	 */
	private static String ClientName;
	private static String Password;
	private Toast mToast;
	/**
	 * Result code shared between the HTTP callbacks, which set it, and LoginThread, which reads it
	 * and resets it to 0 after posting a message.
	 */
	private int RC;
	private int Success = 200;// 200：访问成功
	private int Formaterror = 400;// 400：语法不正确
	private int Passworderror = 403;// 403：访问资源禁止
	private int NOUID = 404;// 404：未找到
	private int Internaldataerror = 500;// 500：服务器内部错误
	/**
	 * Static flag for the double-press exit; it is true only during the 2000 ms window after the
	 * first back press.
	 */
	private static Boolean isExit = false;
	/**
	 * Set in onCreate and cleared in openDeviceListActivity, so the jump to MainActivity happens
	 * at most once per instance.
	 */
	private boolean isRun;
	private LinearLayoutView resizeLayout;
	/** Logo布局 */
	private RelativeLayout logoLayout;

	/**
	 * Built during field initialization on the main thread, so handleMessage runs on the UI thread
	 * even though LoginThread posts from a worker thread. What code 0 means success; 1 and 2 show
	 * the validation failure toast; 3 shows the account or password error toast.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Two independent profile requests fill the Userbean statics, then the credentials are
			// saved. Both requests are asynchronous, so the save happens before either response
			// arrives.
			case 0:
				SharedPreferences preference = getSharedPreferences("userInfo",
						Context.MODE_PRIVATE);
				preference.getString("USER_NAME", "");
				HttpAgent2.getInstance().onGetuser(new TextHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						Log.i("LoginActivity", arg2.toString());
						try {
							JSONObject json = new JSONObject(arg2.toString());
							Userbean.setUserName(json.getString("id"));
							Userbean.setNickName(json.getString("nickname"));
							// Optional fields are read in their own try blocks, so a missing
							// phone, email or avatar does not stop the rest; only a missing avatar
							// is replaced with an empty string. A missing id or nickname ends
							// parsing at the outer catch.
							try {
								Userbean.setCellPhone(json.getString("phone"));
							} catch (Exception e) {
							}
							try {
								Userbean.setEmail(json.getString("email"));
							} catch (Exception e) {
							}
							try {
								Userbean.setIamgeURL(json.getString("avatar"));
							} catch (Exception e) {
								Userbean.setIamgeURL("");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
				HttpAgent2.getInstance().GetProperty(new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Log.i("onGetuser:", responseString.toString());
						try {
							JSONObject json = new JSONObject(responseString
									.toString());
							Userbean.setBirthday(json.getString("Birthday"));
							Userbean.setGender(json.getString("Gender"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
				// commit writes synchronously, under the same keys that ineven reads back on the
				// next launch.
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("USER_NAME", ClientName);
				editor.putString("PASSWORD", Password);
				editor.commit();
				Log.i(TAG, "ClientName:" + ClientName);
				break;
			case 1:
				stopProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.Validation_failure, Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				stopProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.Validation_failure, Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:
				stopProgressDialog();
				Toast.makeText(getApplicationContext(),
						R.string.Account_or_password_error,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Static reference to the latest instance, used by LoginTask, RegisterTask and the getdevice
	 * callbacks after this activity may have finished.
	 */
	public static Context mContext;
	/**
	 * Set by getLocation only when a cached fix exists; otherwise they keep 0.0.
	 */
	double latitude;
	double longitude;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// isRun must be true before any login response arrives, or openDeviceListActivity will not
		// navigate.
		isRun = true;
		mContext = this;
		sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		setContentView(R.layout.activity_login);// 自定义布局界面
		CloseActivityClass.activityList.add(this);
		// init must run before ineven, which reads the views that init looks up.
		init();
		ineven();
		// 状态栏透明
		if (Build.VERSION.SDK_INT >= 19) {
			// FLAG_TRANSLUCENT_STATUS exists from API level 19, hence the version check; the tint
			// manager below then colors the status bar area.
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.bg);
	}

	/**
	 * Sets or clears only the translucent status bit, leaving the other window flags as they were,
	 * then reapplies the params.
	 */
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
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Prefills both fields from the userInfo preferences and wires the three buttons. The empty
	 * check runs on the untrimmed text, so a field holding only spaces passes it and is sent as an
	 * empty string after trim.
	 */
	private void ineven() {
		ET_ID.setText(sp.getString("USER_NAME", ""));
		ET_PWD.setText(sp.getString("PASSWORD", ""));
		ClientName = ET_ID.getText().toString().trim();
		Password = ET_PWD.getText().toString().trim();
		wsStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(ET_ID.getText())) {
					ET_ID.setShakeAnimation();
					showToast(getResources()
							.getString(R.string.Account_can_not_be_empty));
				} else if (TextUtils.isEmpty(ET_PWD.getText())) {
					ET_PWD.setShakeAnimation();
					showToast(getResources()
							.getString(R.string.Password_can_not_be_empty));
				} else {
					ClientName = ET_ID.getText().toString().trim();
					Password = ET_PWD.getText().toString().trim();
					// The dialog is shown inside a try, so a failure to display it does not stop
					// the request.
					try {
						startProgressDialog();
					} catch (Exception e) {
					}
					HttpAgent2.getInstance().doLogin(ClientName, Password,
							new TextHttpResponseHandler() {

								@Override
								public void onFailure(int arg0, Header[] arg1,
										String arg2, Throwable arg3) {
									Log.e(TAG, "arg0" + arg0);
									try {
										// A status of 0 is turned into Formaterror without reading
										// the body.
										if (arg0 == 0) {
											RC = Formaterror;
											Thread loginThread = new Thread(
													new LoginThread());
											loginThread.start();
										} else {
											// Otherwise the body's error.code is mapped: 4001007
											// to Passworderror, 4001008 to NOUID, any other code
											// to Formaterror, with 4001061 also showing the server
											// msg text. An empty body leaves RC unchanged before
											// LoginThread runs.
											if (arg2 != null && !arg2.equals("")) {
												JSONObject json = new JSONObject(
														arg2).getJSONObject("error");
												int code = json
														.getInt("code");
												if (code == 4001007) {
													RC = Passworderror;
												} else if (code == 4001008) {
													RC = NOUID;
												} else if (code == 4001061) {
													String msg = json
															.getString("msg");
													XlinkUtils.shortTips(msg);
													RC = Formaterror;
													Thread loginThread = new Thread(
															new LoginThread());
													loginThread.start();
												} else {
													RC = Formaterror;
												}
											}
											Thread loginThread = new Thread(
													new LoginThread());
											loginThread.start();
										}
									} catch (JSONException e) {
										// A body that is not JSON or has no error.code also ends
										// as Formaterror.
										e.printStackTrace();
										RC = Formaterror;
										new Thread(new LoginThread()).start();
									}

								}

								@Override
								public void onSuccess(int arg0, Header[] arg1,
										String arg2) {
									Log.i(TAG, "arg2:" + arg2.toString());
									// All four fields must be present. A missing one throws before
									// HttpAgent2.init, and the catch only logs, so no message is
									// posted and no navigation happens.
									try {
										JSONObject json = new JSONObject(arg2
												.toString());
										appid = json.getInt("user_id");
										authKey = json.getString("authorize");
										Token = json.getString("access_token");
										refresh = json
												.getString("refresh_token");
										// The tokens reach HttpAgent2 before getdevice issues the
										// next request through it.
										HttpAgent2.init(Token, appid, refresh);
										RC = Success;
										Thread loginThread = new Thread(
												new LoginThread());
										loginThread.start();
										// appId and authKey are kept through SharedPreferencesUtil
										// here and are also passed to MyApp in
										// openDeviceListActivity.
										SharedPreferencesUtil
												.keepShared("appId", appid);
										SharedPreferencesUtil.keepShared(
												"authKey", authKey);
										// getdevice only queues its request, so
										// openDeviceListActivity finishes this activity before the
										// device list arrives; that callback then relies on the
										// static mContext.
										getdevice(ClientName);
										openDeviceListActivity();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

							});

				}
			}
		});

		// Opens RegisterActivity without finishing, so the login screen stays on the back stack.
		outbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivity(intent);
			}

		});
		forgetbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						ForgetPwd.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Reuses one Toast, so repeated validation failures replace the text instead of queueing new
	 * toasts.
	 */
	protected void showToast(String msg) {
		if (mToast == null)
			mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		else
			mToast.setText(msg);
		mToast.show();
	}

	/**
	 * Besides finding the views, it calls getLocation, whose string result is discarded; only the
	 * latitude and longitude fields keep the fix.
	 */
	private void init() {
		getLocation(this);
		wsStart = (Button) findViewById(R.id.btn_login_two);
		forgetbtn = (TextView) findViewById(R.id.forget_pwm_two);
		outbtn = (TextView) findViewById(R.id.new_user_registration);
		ET_ID = (ClearEditText) findViewById(R.id.ET_ID_two);
		ET_PWD = (ClearEditText) findViewById(R.id.ET_PWD_two);
		resizeLayout = (LinearLayoutView) findViewById(R.id.login_root_layout);
		logoLayout = (RelativeLayout) findViewById(R.id.login_layout_logo);
		// 设置键盘监听
		resizeLayout.setKeyBordStateListener(this);
		getLocation(this);
	}

	public String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * 获取经纬度
	 * 
	 * @param context
	 * @return "纬度,经度"，无位置时为null
	 */
	public String getLocation(Context context) {
		// Picks the best enabled coarse, no-cost provider and returns its last cached fix without
		// requesting updates. For example, a fix at 31.2, 121.5 gives "31.2,121.5"; no enabled
		// provider or no cached fix gives null and leaves the fields unchanged.
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria(); // 条件对象
		criteria.setCostAllowed(false); // 不允许产生资费
		criteria.setAccuracy(Criteria.ACCURACY_COARSE); // 设置查询精度
		String providerName = lm.getBestProvider(criteria, true);// 获取最佳位置提供者
		if (providerName != null) {
			Location location = lm.getLastKnownLocation(providerName); // 获取最后已知位置
			if (location != null) {
				latitude = location.getLatitude(); // 获取纬度信息
				longitude = location.getLongitude(); // 获取经度信息
				return latitude + "," + longitude;
			}
		}
		return null;
	}

	/**
	 * 界面跳转
	 */
	private void openDeviceListActivity() {
		// isRun is cleared before startActivity, so a second call does nothing.
		if (isRun) {
			// The local XlinkAgent is started only when it is not already connected locally.
			if (XlinkAgent.getInstance().isConnectedLocal() == false) {
				XlinkAgent.getInstance().start();
			}
			if (XlinkAgent.getInstance().isConnectedOuterNet() == false) {
			}
			// appid and authKey must already hold the login response values at this point.
			MyApp.getApp().setAppid(appid);
			MyApp.getApp().setAuth(authKey);
			isRun = false;
			// The flag is set before MainActivity starts, so it is in place when that activity
			// reads it.
			MainActivity.isAuthConnctDevice = true;
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			this.finish();
		}
	}

	/**
	 * Fetches the UserDevices data for the user name. Each list entry carries a Devices field that
	 * is itself a JSON array stored as a string, so it is parsed a second time. Each element's
	 * device object and protocol are rewrapped as {device, protocol} for XlinkAgent.JsonToDevice,
	 * and the resulting XDevice is added to DeviceManage.
	 */
	public void getdevice(String UserName) {
		HttpAgent2.getInstance().GetDatas("UserDevices",
				UserName, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						JSONObject object;
						Log.i(TAG, "GetDatas123:" + arg2
								.toString());
						try {
							object = new JSONObject(arg2.toString());
							JSONArray list = object.getJSONArray("list");
							int iSize = list.length();
							for (int i = 0; i < iSize; i++) {
								JSONObject jsonObj = (JSONObject) list.getJSONObject(i);
								String devicece = jsonObj.getString("Devices");
								Log.i(TAG, "devicece:" + devicece);
								// Entries with an empty Devices string are skipped; a missing
								// Devices key throws JSONException and ends the whole loop.
								if (devicece == null || devicece.length()==0) {
									continue;
								}
								JSONArray Devices = new JSONArray(devicece);
								int iDevices = Devices.length();
								for (int j = 0; j < iDevices; j++) {
									JSONObject jsonDevices = (JSONObject) Devices.getJSONObject(j);									
									JSONObject devices = jsonDevices.getJSONObject("device");
									int protocol = jsonDevices.getInt("protocol");
									JSONObject obj = new JSONObject();
									obj.put("device", devices);
									obj.put("protocol", protocol);
									XDevice dev = XlinkAgent.JsonToDevice(obj);
									// A failure for one device is swallowed, so the remaining
									// devices are still added.
									try {
										Device device = new Device(dev);
										device.setDevicetype(jsonDevices.getInt("devicetype"));
										device.setDevicename(jsonDevices.getString("devicename"));
										DeviceManage.getInstance().addDevice(
												dev);
									} catch (Exception e) {
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The success toast follows the catch, so it shows even when parsing
						// failed.
						T.showShort(mContext,
								R.string.Landing_success);
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						Utils.showHttpConstant(LoginActivity.mContext, arg0, arg2);

					}

				});
	}

	/**
	 * Runs on its own thread, reads the shared RC, resets it to 0 and posts exactly one message.
	 * Success gives 0, NOUID and Passworderror both give 3, and values that match no branch above
	 * the last give 2.
	 */
	class LoginThread implements Runnable {

		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			if (RC == Success) {
				msg.what = 0;
				RC = 0;
				handler.sendMessage(msg);
			} else if (RC == Formaterror && RC == Internaldataerror) {
				Log.i(TAG, "不成功1");
				msg.what = 1;
				RC = 0;
				handler.sendMessage(msg);
			} else if (RC == NOUID) {
				Log.i(TAG, "不成功2");
				msg.what = 3;
				RC = 0;
				handler.sendMessage(msg);
			} else if (RC == Passworderror) {
				Log.i(TAG, "不成功3");
				msg.what = 3;
				RC = 0;
				handler.sendMessage(msg);
			} else {
				Log.i(TAG, "不成功4");
				msg.what = 2;
				RC = 0;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Creates the dialog once and reuses it; stopProgressDialog nulls the field, so the next login
	 * builds a fresh one.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(getResources().getString(
					R.string.Landing_in));
		}
		progressDialog.show();
	}

	/**
	 * 消除自定义ProgressDialog
	 */
	private void stopProgressDialog() {
		// Any exception from dismiss is swallowed, and the field is nulled only when dismiss
		// returns normally.
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key triggers the two-press exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;

	}

	/**
	 * The first press sets isExit and schedules a Timer to clear it after 2000 ms; a second press
	 * inside that window finishes the activity and ends the process. For example, presses at 0 ms
	 * and 1500 ms exit, while presses at 0 ms and 2500 ms only show the toast twice.
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		if (isExit == false) {
			isExit = true;
			Toast.makeText(this, R.string.And_then_press_an_exit_procedure, Toast.LENGTH_SHORT).show();
			tExit = new Timer();// 使用Timer
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			finish();// 调用finish方法退出程序
			System.exit(0);// 调用退出虚拟机
		}
	}

	/**
	 * Shows the logo when the keyboard goes down (0) and hides it when the keyboard comes up (1);
	 * any other state is ignored.
	 */
	@Override
	public void stateChange(int state) {
		switch (state) {
		case 0:// 软键盘向下，Logo布局显示
			logoLayout.setVisibility(View.VISIBLE);
			break;
		case 1:// 软键盘向上，Logo布局隐藏
			logoLayout.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Logs in through NetManager on a background thread and handles the result on the main thread.
	 * Code 0 saves the credentials and builds the active Account, 2 starts a RegisterTask with the
	 * same user name and password, 998 retries, 23 broadcasts SESSION_ID_ERROR, and other codes
	 * show a failure toast.
	 */
	class LoginTask extends AsyncTask<Object, Object, Object> {

		String username;
		String password;

		public LoginTask(String username, String password) {

			this.username = username;
			this.password = password;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return NetManager.getInstance(LoginActivity.mContext).login(
					username, password);
		}

		@Override
		protected void onPostExecute(Object object) {
			// error_code must parse as an integer, or onPostExecute throws NumberFormatException.
			LoginResult result = NetManager.createLoginResult((JSONObject) object);
			switch (Integer.parseInt(result.error_code)) {
			case 0:
				SharedPreferencesManager.getInstance().putData(LoginActivity.mContext, "gwell",
						"recentName_email", username);
				SharedPreferencesManager.getInstance().putData(LoginActivity.mContext, "gwell",
						"recentPass_email", password);
				SharedPreferencesManager.getInstance().putRecentLoginType(LoginActivity.mContext,
						1);
				// rCode1 and rCode2 are parsed as long and turned back into strings, so "007"
				// becomes "7"; a non-numeric value throws.
				String codeStr1 = String.valueOf(Long
						.parseLong(result.rCode1));
				String codeStr2 = String.valueOf(Long
						.parseLong(result.rCode2));
				Account account = AccountPersist.getInstance()
						.getActiveAccountInfo(LoginActivity.mContext);
				// An existing active account is updated in place; a new Account is created only
				// when none is stored.
				if (account == null) {
					account = new Account();
				}
				account.three_number = result.contactId;
				account.phone = result.phone;
				account.email = result.email;
				account.sessionId = result.sessionId;
				account.rCode1 = codeStr1;
				account.rCode2 = codeStr2;
				account.countryCode = result.countryCode;
				AccountPersist.getInstance().setActiveAccount(
						LoginActivity.mContext, account);
				// Read back from AccountPersist after saving, so it matches the stored contactId.
				NpcCommon.mThreeNum = AccountPersist.getInstance()
						.getActiveAccountInfo(LoginActivity.mContext).three_number;
				stopProgressDialog();
				break;
			case 2:
				T.showShort(LoginActivity.mContext, R.string.account_no_exist);
				// VersionFlag "1", the user name as Email, an empty country code, phone and verify
				// code, the password twice, and IgnoreSafeWarning "1".
				new RegisterTask("1", username, "", "", password,
						password, "", "1").execute();
				Log.e(TAG, "正在注册" + username);
				break;
			case 3:
				T.showShort(LoginActivity.mContext, R.string.password_error);
				new LoginTask(username, Password)
						.execute();
				break;
			case 998:
				// Each 998 reply starts a new, identical task; no retry count is kept.
				new LoginTask(username, password).execute();
				break;
			case 23:
				Intent i = new Intent();
				i.setAction(Constants.Action.SESSION_ID_ERROR);
				MyApp.getApp().sendBroadcast(i);
				break;
			default:
				T.showShort(LoginActivity.mContext, R.string.loginfail);
				break;
			}
		}
	}

	/**
	 * Registers through NetManager. On code 0 it broadcasts REPLACE_EMAIL_LOGIN carrying Email and
	 * Pwd, then finishes the enclosing LoginActivity. All arguments are kept in fields so that
	 * code 998 can rebuild an identical task.
	 */
	class RegisterTask extends AsyncTask<Object, Object, Object> {
		String VersionFlag;
		String Email;
		String CountryCode;
		String PhoneNO;
		String Pwd;
		String RePwd;
		String VerifyCode;
		String IgnoreSafeWarning;

		public RegisterTask(String VersionFlag, String Email,
				String CountryCode, String PhoneNO, String Pwd, String RePwd,
				String verifyCode, String IgnoreSafeWarning) {
			super();
			this.VersionFlag = VersionFlag;
			this.Email = Email;
			this.CountryCode = CountryCode;
			this.PhoneNO = PhoneNO;
			this.Pwd = Pwd;
			this.RePwd = RePwd;
			this.VerifyCode = verifyCode;
			this.IgnoreSafeWarning = IgnoreSafeWarning;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return NetManager.getInstance(LoginActivity.mContext).register(
					VersionFlag, Email, CountryCode, PhoneNO, Pwd, RePwd,
					VerifyCode, IgnoreSafeWarning);
		}

		@Override
		protected void onPostExecute(Object object) {
			RegisterResult result = NetManager
					.createRegisterResult((JSONObject) object);
			switch (Integer.parseInt(result.error_code)) {
			case 0:
				Intent i = new Intent();
				i.setAction(Constants.Action.REPLACE_EMAIL_LOGIN);
				i.putExtra("username", Email);
				i.putExtra("password", Pwd);
				mContext.sendBroadcast(i);
				LoginActivity.this.finish();
				break;
			case 23:
				Intent relogin = new Intent();
				relogin.setAction(Constants.Action.SESSION_ID_ERROR);
				MyApp.getApp().sendBroadcast(relogin);
				break;
			case 998:
				new RegisterTask(VersionFlag, Email, CountryCode, PhoneNO, Pwd,
						RePwd, VerifyCode, IgnoreSafeWarning).execute();
				break;
			case 4:
				T.showShort(LoginActivity.mContext, R.string.email_format_error);
				break;
			case 7:
				T.showShort(LoginActivity.mContext, R.string.email_used);
				break;
			case 10:
				break;
			default:
				T.showShort(LoginActivity.mContext, R.string.operator_error);
			}
		}

	}
}
