/*
 * Pressing the start button toggles between startConfig and stopConfig, with isconncting as the
 * shared flag. startConfig opens a UDPSocketConnect on its own thread, starts SendThread, and
 * schedules a timeout message. SendThread repeats the two broadcasts until sendflag is cleared or
 * the thread is interrupted. Replies come back through udp_receive, which posts the plug's MAC to
 * hand so the rest runs on the UI thread: the search is stopped, the Wi-Fi name and password are
 * saved for next time, and the screen closes. The timeout and onPause also run stopConfig, which
 * does nothing once no search is running.
 */
package com.beltera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevel.network.GetLocalMac;
import com.brirevel.network.TDO;
import com.brirevel.network.UDPSocketCallback;
import com.brirevel.network.UDPSocketConnect;
import com.brirevel.network.WIFIAdmin;
import com.calterel.R;
import com.garbeno.http.XlinkUtils;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.btn.FButton;
import com.evtera.CloseActivityClass;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 添加计量插座（类型 2048）。
 * 开始后每 3 秒在 UDP 9957 上广播 TDO.connect（把 Wi-Fi 名称与密码发给等待配网的插座），并与
 * MainActivity 一样广播 SetFindSwitch；新插座的应答由 UDPSocketFactory 解析并经 Alarms 存入设备表，
 * 随后本界面提示添加成功并关闭，设备列表（AddressFragment）从 Alarms 读出它。
 */
public class SmartplugActivity extends SwipeBackActivity implements UDPSocketCallback {
	/* 找不到新插座时停止的时间 */
	private static final int FIND_TIMEOUT = 60 * 1000;
	/**
	 * Message codes for hand. stopConfig removes any pending MSG_TIMEOUT, so a timeout never fires
	 * after the search has been stopped.
	 */
	private static final int MSG_FOUND = 1;
	private static final int MSG_TIMEOUT = 2;
	private TextView ssid;
	private EditText pswd;
	private FButton m_startBtn;
	private ImageButton Img_back;
	private ProgressBar progress;
	private RelativeLayout theme_table, set_layout;
	private SharedPreferences sp;
	private UDPSocketConnect udp;
	private Thread sersend;
	/**
	 * SendThread reads this on its own thread, hence volatile; clearing it ends the send loop at
	 * the next check.
	 */
	private volatile boolean sendflag = false;
	/**
	 * Written and read only on the UI thread: the click handler, hand and onPause.
	 */
	private boolean isconncting = false;
	private WIFIAdmin wifiAdmin;
	/**
	 * The phone's MAC, put into both payloads; SendThread may replace it with the WIFIAdmin
	 * address.
	 */
	private String phonemac;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smartplug_activity);
		CloseActivityClass.activityList.add(this);
		// sp and wifiAdmin must exist before initView, which reads the saved network and the
		// current SSID. initTheme must come after initView because it styles m_startBtn.
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		InitWifiSet();
		initView();
		initEvent();
		initTheme();
	}

	private void initTheme() {
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		m_startBtn.setShadowEnabled(false);
		m_startBtn.setButtonColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		// FLAG_TRANSLUCENT_STATUS exists from KitKat on, so the flag is set only on those
		// versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currentTheme));
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}

	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Only the translucent bit changes; every other window flag is kept as it was.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	// 初始化手机网络设置，与 MainActivity 相同
	private void InitWifiSet() {
		wifiAdmin = new WIFIAdmin(this);
		wifiAdmin.Init2();
		phonemac = GetLocalMac.getLocalMacAddressFromIp(this);
	}

	private void initView() {
		ssid = (TextView) findViewById(R.id.smartplug_ssid);
		pswd = (EditText) findViewById(R.id.smartplug_pwd);
		m_startBtn = (FButton) findViewById(R.id.smartplug_start);
		Img_back = (ImageButton) findViewById(R.id.smartplug_back);
		progress = (ProgressBar) findViewById(R.id.smartplug_progress);
		String name = wifiAdmin.GetSSID();
		// GetSSID may return null; showing an empty text instead keeps the equals comparison below
		// from failing.
		ssid.setText(name == null ? "" : name);
		// The saved password is filled in only when the saved network name equals the current
		// SSID, e.g. saved WIFI_NAME "Home" and current SSID "Home". On any other network the
		// field stays empty.
		if (sp.getString("WIFI_NAME", "").equals(ssid.getText().toString())) {
			pswd.setText(sp.getString("WIFI_PWM", ""));
		}
	}

	private void initEvent() {
		Img_back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Img_back.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					Img_back.setImageResource(R.drawable.top_back1);
					finish();
				}
				// Returning false leaves the touch to the view's normal handling.
				return false;
			}
		});
		m_startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same button starts and stops the search; startConfig and stopConfig switch
				// its label.
				if (!isconncting) {
					startConfig();
				} else {
					stopConfig();
				}
			}
		});
	}

	/**
	 * 配网并开始在局域网中找插座
	 */
	private void startConfig() {
		isconncting = true;
		m_startBtn.setText(getResources().getString(R.string.StopConfigurating));
		progress.setVisibility(View.VISIBLE);
		udp = new UDPSocketConnect(this);
		// The discovery.host system property can override the destination; without it the packets
		// go to the limited broadcast address on port 9957.
		udp.setSendAddress(System.getProperty("discovery.host", "255.255.255.255"), 9957);
		udp.setUDPSocketCallback(this);
		new Thread(udp).start();// 开启socket接收线程
		sendflag = true;
		sersend = new SendThread();
		sersend.start();
		// If no new plug replies within FIND_TIMEOUT (60 s), MSG_TIMEOUT stops the search and
		// shows a failure message.
		hand.sendEmptyMessageDelayed(MSG_TIMEOUT, FIND_TIMEOUT);
	}

	private void stopConfig() {
		// This guard makes repeated calls harmless, e.g. onPause after a found plug has already
		// stopped the search.
		if (!isconncting) {
			return;
		}
		isconncting = false;
		hand.removeMessages(MSG_TIMEOUT);
		sendflag = false;
		if (sersend != null) {
			// interrupt wakes SendThread from its sleep, so it returns at once instead of after up
			// to 3 s.
			sersend.interrupt();
			sersend = null;
		}
		if (udp != null) {
			// startConfig builds a new udp every time, so the old one is stopped and dropped here.
			udp.stop();
			udp = null;
		}
		m_startBtn.setText(getResources().getString(R.string.StartConfigurating));
		progress.setVisibility(View.GONE);
	}

	// 通过广播形式 扫描局域网下的插座，与 MainActivity.sendBroadcast 相同
	class SendThread extends Thread {
		@Override
		public void run() {
			TDO tod = new TDO();
			// If there is no MAC, the WIFIAdmin address is used in lower case; if that is null
			// too, the fixed zero address is used.
			if (phonemac == null || "00:00:00:00:00:00".equals(phonemac)) {
				if (wifiAdmin.GetMacAddress() != null) {
					phonemac = wifiAdmin.GetMacAddress().toLowerCase();
				} else {
					phonemac = "00:00:00:00:00:00";
				}
			}
			byte[] sss = tod.SetFindSwitch(phonemac);
			// Both payloads are built once, from the fields as they are now, so edits made while
			// sending take effect only after a restart. The password is trimmed; the SSID is not.
			byte[] config = tod.connect(ssid.getText().toString(), pswd.getText().toString().trim(), phonemac, "", "", "", "");
			// The local copy keeps the loop on this run's socket after stopConfig sets udp to
			// null.
			UDPSocketConnect socket = udp;
			while (sendflag) {
				// Each round sends the configuration first, then the find request.
				socket.send(config);
				socket.send(sss);
				try {
					Thread.sleep(3000);//3秒钟发送广播
				} catch (InterruptedException e1) {
					// An interrupt from stopConfig ends the thread.
					return;
				}
			}
		}
	}

	/**
	 * UDPSocketFactory 已把新插座（类型 0）存入 Alarms，newdevice 为 true
	 */
	@Override
	public void udp_receive(String mac, String info, boolean newdevice, short type, String mark, String mark1) {
		// Known devices and other types are ignored. The MAC travels to hand as msg.obj.
		if (newdevice && type == 0) {
			hand.obtainMessage(MSG_FOUND, mac).sendToTarget();
		}
	}

	@SuppressLint("HandlerLeak")
	Handler hand = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FOUND:
				// A reply can arrive after the search was stopped or already handled; in that case
				// it is dropped.
				if (!isconncting) {
					break;
				}
				stopConfig();
				// The network is saved only on success, so initView fills in the password next
				// time on this same network.
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("WIFI_NAME", ssid.getText().toString());
				editor.putString("WIFI_PWM", pswd.getText().toString().trim());
				editor.commit();
				XlinkUtils.shortTips(getResources().getString(R.string.add_success));
				finish();
				break;
			case MSG_TIMEOUT:
				// stopConfig runs before the toast so that the button reads start again.
				stopConfig();
				Toast.makeText(SmartplugActivity.this, getResources().getString(R.string.Configurationfailed),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 离开界面时放开 UDP 9957，MainActivity 回到前台时要用它
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Stopping here also removes the pending timeout, so no timeout message reaches a paused
		// or finished screen.
		stopConfig();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the screen with the same slide animation as the back image.
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
