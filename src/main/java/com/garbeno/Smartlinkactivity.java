/*
 * Runs a Wi-Fi provisioning screen: it shows the phone's current network name, takes a password,
 * and one button starts or stops a SmartLinkManipulator session that sends those credentials to a
 * nearby device. While a session runs, six expanding, fading wave images play, started one after
 * another through delayed Handler messages. The boolean isconncting is shared by the button, the
 * library callbacks and onDestroy, and tells them whether a session is active. When a device
 * answers, the network name and password are saved to preferences and the screen hands the device
 * MAC to Scanningdevice and closes. A timeout, a second button press or leaving the screen resets
 * the UI and the flag.
 */
package com.garbeno;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.smartlinklib.ModuleInfo;
import com.example.smartlinklib.SmartLinkManipulator;
import com.calterel.R;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.btn.FButton;
import com.garbeno.view.edittex.HidablePasswordEditText;
import com.evtera.CloseActivityClass;

import java.net.SocketException;
import java.net.UnknownHostException;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class Smartlinkactivity extends SwipeBackActivity {

	/**
	 * Delay in milliseconds between the start of one wave and the next, so wave2 starts at 600 ms
	 * and wave6 at 3000 ms.
	 */
	private final static int ANIMATIONEACHOFFSET = 600;
	protected static final String TAG = null;
	private TextView ssid;
	private AnimationSet aniSet;
	private ImageView wave1, wave2, wave3, wave4, wave5, wave6;
	private HidablePasswordEditText pswd_smartlink;
	private AnimationSet aniSet2;
	private AnimationSet aniSet3;
	private AnimationSet aniSet4;
	private AnimationSet aniSet5;
	private AnimationSet aniSet6;
	private SharedPreferences sp;
	private CheckBox showPwd;
	private SmartLinkManipulator sm;
	/**
	 * True from the first button press until a stop, a timeout, onConnectOk or onDestroy. It
	 * decides whether the next press starts or stops a session.
	 */
	private boolean isconncting = false;
	private ImageView btn;
	private FButton m_startBtn;
	private ImageButton Img_back;
	private RelativeLayout theme_table, set_layout;
	private ImageView device;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smartlink);
		CloseActivityClass.activityList.add(this);
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Each wave view gets its own AnimationSet instance, so the six can run out of step with
		// one another.
		aniSet = getNewAnimationSet();
		aniSet2 = getNewAnimationSet();
		aniSet3 = getNewAnimationSet();
		aniSet4 = getNewAnimationSet();
		aniSet5 = getNewAnimationSet();
		aniSet6 = getNewAnimationSet();

		m_startBtn = (FButton) findViewById(R.id.btn_peizhi);
		ssid = (TextView) findViewById(R.id.ssid);
		ssid.setText(getSSid());
		pswd_smartlink = (HidablePasswordEditText) findViewById(R.id.pwd_smartlink);
		// Refills the password only when the saved network name matches the network the phone is
		// on now. Both values are written in onConnect after a device is found.
		if (sp.getString("WIFI_NAME", "").equals(getSSid())) {
			pswd_smartlink.setText(sp.getString("WIFI_PWM", ""));
		}
		showPwd = (CheckBox) findViewById(R.id.showPwd);
		Img_back = (ImageButton) findViewById(R.id.img_btn_back_two);
		device = (ImageView) findViewById(R.id.device);

		// 设备图片显示
		if (Nextactivity.getType() == 0x0411) {
			device.setImageResource(R.drawable.plugsw);// 插座
		} else if (Nextactivity.getType() == 0x0301) {
			device.setImageResource(R.drawable.gwsw);// 网关

		}

		// 获取动画View
		wave1 = (ImageView) findViewById(R.id.wave1);
		wave2 = (ImageView) findViewById(R.id.wave2);
		wave3 = (ImageView) findViewById(R.id.wave3);
		wave4 = (ImageView) findViewById(R.id.wave4);
		wave5 = (ImageView) findViewById(R.id.wave5);
		wave6 = (ImageView) findViewById(R.id.wave6);



		// Returning false leaves the touch for the view's other handlers. Only ACTION_UP closes
		// the screen, so pressing alone just swaps the icon.
		Img_back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Img_back.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					Img_back.setImageResource(R.drawable.top_back1);
					finish();
				}
				return false;
			}
		});
		// 控制密码是否可见
		showPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					pswd_smartlink
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				} else {
					pswd_smartlink
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}
			}
		});

		// 点击开始配置按钮
		m_startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same button toggles the session. The first press starts sending, and a press
				// while isconncting is true stops it and restores the UI through message 2.
				if (!isconncting) {
					isconncting = true;
					sm = SmartLinkManipulator.getInstence();
					// 在屏幕中显示动画小球
					vosobility();
					// 显示动画
					showWaveAnimation();
					
					String ss = getSSid();
					String pwd = pswd_smartlink.getText().toString().trim();
					// Message 1 switches the button label to the stop text through the handler,
					// not directly.
					hand.sendEmptyMessage(1);
					// 禁止文本框弹出输入法
					pswd_smartlink.setInputType(InputType.TYPE_NULL);
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					// setConnection must come before Startconnection. If it throws, the exception
					// is only printed and Startconnection still runs.
					try {
						sm.setConnection(ss, pwd, Smartlinkactivity.this);
					} catch (SocketException e) {
						e.printStackTrace();
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
					sm.Startconnection(callback);
				} else {
					// Turns normal text input back on after TYPE_NULL was set at start, so the
					// keyboard can edit the password again.
					pswd_smartlink.setInputType(InputType.TYPE_CLASS_TEXT);
					sm.StopConnection();
					hand.sendEmptyMessage(2);
					isconncting = false;
				}
			}
		});
		// 更新主題
		initTheme();
		
	}

	/**
	 * 更新主題
	 */
	private void initTheme() {
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		theme_table
				.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		set_layout
		.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		m_startBtn.setShadowEnabled(false);
		m_startBtn.setButtonColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		// The translucent status flag exists from KitKat on, so older versions keep an opaque
		// status bar. The tint manager is still set up with the theme colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));
		// 允许从左侧滑动关闭本界面
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}

	/**
	 * Sets or clears only the translucent-status bit in the window flags and then reapplies the
	 * attributes, so other flags are left unchanged.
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
	// 处理界面控件的显示
	Handler hand = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 546:
				wave2.startAnimation(aniSet2);
				break;
			case 819:
				wave3.startAnimation(aniSet3);
				break;
			case 1092:
				wave4.startAnimation(aniSet4);
				break;
			case 1365:
				wave5.startAnimation(aniSet5);
				break;
			case 1638:
				wave6.startAnimation(aniSet6);
				break;
			case 1:
				m_startBtn.setText(getResources().getString(R.string.StopConfigurating));
				break;
			case 2:
				cancalWaveAnimation();
				Log.i(TAG, "停止");
				m_startBtn.setText(getResources().getString(R.string.StartConfigurating));
				vosobilityGONE();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * The library may call these methods off the UI thread, so each one posts its work through
	 * hand to touch views on the thread that created it.
	 */
	SmartLinkManipulator.ConnectCallBack callback = new SmartLinkManipulator.ConnectCallBack() {

		@Override
		public void onConnectTimeOut() {

			// On timeout, the UI goes back to the idle state and the flag is cleared, so the next
			// button press starts a new session.
			hand.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(Smartlinkactivity.this,
							getResources().getString(R.string.Configurationfailed),
							Toast.LENGTH_SHORT).show();
					
					m_startBtn.setText(getResources().getString(R.string.StartConfigurating));
					pswd_smartlink.setInputType(InputType.TYPE_CLASS_TEXT);
					cancalWaveAnimation();
					vosobilityGONE();
					isconncting = false;
				}
			});
		}

		@Override
		public void onConnect(final ModuleInfo mi) {
			
			// Logs the module IP before posting, on whatever thread the library used to call back.
			Log.e("NEWMdule", mi.getModuleIP());
			hand.post(new Runnable() {
				private String Smartlink_activity;

				@Override
				public void run() {

					Log.d(Smartlink_activity, "发现设备  " + mi.getMid() + "mac"+mi.getMac()+ "IP" + mi.getModuleIP());
					String ss = getSSid();
					String ps = pswd_smartlink.getText().toString().trim();
					// Stores the network name and password that just succeeded, so onCreate can
					// prefill the password the next time the same network is active.
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("WIFI_NAME", ss);
					editor.putString("WIFI_PWM", ps);
					editor.commit();
					Log.e(TAG, "WIFI_NAME:"+ss);
					Bundle b = new Bundle();
					// Scanningdevice receives the MAC under the key "device-mac". This screen then
					// finishes, so Back does not return to it.
					b.putSerializable("device-mac", mi.getMac()); //向设备添加界面传设备MAC
					Intent intent = new Intent(Smartlinkactivity.this,Scanningdevice.class);
					intent.putExtras(b);
					startActivity(intent);
					Smartlinkactivity.this.finish();
				}
			});
		}

		@Override
		public void onConnectOk() {
			// Clears the flag so the next button press starts a session again instead of stopping
			// one.
			hand.post(new Runnable() {

				@Override
				public void run() {
					m_startBtn.setText("开始链接");
					isconncting = false;
				}
			});
		}
	};

	/**
	 * 获取当前手机使用的wifi的SSID
	 */
	private String getSSid() {
		// Returns an empty string when the Wi-Fi service or connection info is missing. In that
		// case onCreate shows a blank name and the stored name cannot match unless it is empty
		// too.
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (wm != null) {
			WifiInfo wi = wm.getConnectionInfo();
			if (wi != null) {
				String ssid = wi.getSSID();
				// Strips the double quotes Android puts around readable names, so "Home" with
				// quotes becomes Home. A value of length 2 or less is returned as is.
				if (ssid.length() > 2 && ssid.charAt(0) == '"'
						&& ssid.charAt(ssid.length() - 1) == '"') {
					return ssid.substring(1, ssid.length() - 1);
				}
				return ssid;
			}
		}
		return "";
	}

	/**
	 * Background task that counts progress from 0 to 100 with a 300 ms sleep per step, about 30
	 * seconds in all. Its progress and pre-execute callbacks do nothing.
	 */
	static class DownLoadSigTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... args) {
			for (int progress = 0; progress <= 100; progress++) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
				publishProgress(progress);// 会走上面的方法
			}
			return null;

		}

	}

	/**
	 * Builds one wave cycle: scale from 1.0 to 2.3 about the centre and fade from alpha 1.0 to
	 * 0.1, repeating without end. The set's 1800 ms duration applies to both child animations.
	 */
	private AnimationSet getNewAnimationSet() {
		AnimationSet as = new AnimationSet(true);
		ScaleAnimation sa = new ScaleAnimation(1.0f, 2.3f, 1.0f, 2.3f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		sa.setDuration(1800);
		sa.setRepeatCount(Animation.INFINITE);
		AlphaAnimation aniAlp = new AlphaAnimation(1.0f, 0.1f);
		aniAlp.setRepeatCount(Animation.INFINITE);
		as.setDuration(1800);
		as.addAnimation(sa);
		as.addAnimation(aniAlp);
		return as;
	}
	/**
	 * 显示动画
	 */
	private void showWaveAnimation() {
		// wave1 starts at once, and each later wave is started by a delayed message 600 ms after
		// the one before it.
		wave1.startAnimation(aniSet);
		hand.sendEmptyMessageDelayed(0x222, ANIMATIONEACHOFFSET);
		hand.sendEmptyMessageDelayed(0x333, ANIMATIONEACHOFFSET * 2);
		hand.sendEmptyMessageDelayed(0x444, ANIMATIONEACHOFFSET * 3);
		hand.sendEmptyMessageDelayed(0x555, ANIMATIONEACHOFFSET * 4);
		hand.sendEmptyMessageDelayed(0x666, ANIMATIONEACHOFFSET * 5);
	}

	/**
	 * 显示动画小球
	 */
	private void vosobility() {
		wave1.setVisibility(View.VISIBLE);
		wave2.setVisibility(View.VISIBLE);
		wave3.setVisibility(View.VISIBLE);
		wave4.setVisibility(View.VISIBLE);
		wave5.setVisibility(View.VISIBLE);
		wave6.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏动画小球
	 */
	private void vosobilityGONE() {
		wave1.setVisibility(View.GONE);
		wave2.setVisibility(View.GONE);
		wave3.setVisibility(View.GONE);
		wave4.setVisibility(View.GONE);
		wave5.setVisibility(View.GONE);
		wave6.setVisibility(View.GONE);
	}

	/**
	 * 取消动画
	 */
	private void cancalWaveAnimation() {
		// Stops the running animations. The views stay visible until vosobilityGONE hides them.
		wave1.clearAnimation();
		wave2.clearAnimation();
		wave3.clearAnimation();
		wave4.clearAnimation();
		wave5.clearAnimation();
		wave6.clearAnimation();
	}

	@Override
	protected void onDestroy() {
		// Ends an active session so the library stops sending after the screen is gone.
		if (isconncting && sm != null) {
			sm.StopConnection();
			isconncting = false;
		}
		// Drops pending wave and label messages and posted callbacks, so none of them run against
		// a destroyed activity.
		hand.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with a slide-out.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The slide animation is applied after finish() here, while the back-button touch
			// handler sets it before finish(). Returning true consumes the key.
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
} // end class
