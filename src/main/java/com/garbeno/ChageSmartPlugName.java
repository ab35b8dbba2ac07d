/*
 * Lets the user rename one device, identified by the MAC and type passed in the launching Intent.
 * onCreate stores the name, MAC and type extras, looks up the device, binds the views and
 * listeners, applies the theme, then sends a query. Types 1041 and 769 each have their own
 * channel: 1041 sends pipe data through XlinkAgent and reports through pipeListener, and 769 sends
 * a message through ZgwManage. The confirm button sends the new name over the same channel and
 * closes the page. The back control and the back key close it with a slide transition.
 */
package com.garbeno;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterel.R;
import com.garbeno.bean.Device;
import com.garbeno.json.Json;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.Devicesetmanage;
import com.garbeno.manage.ZgwManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.edittex.ClearEditText;
import com.evtera.CloseActivityClass;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.SendPipeListener;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

//修改设备名称的页面
public class ChageSmartPlugName extends SwipeBackActivity {

	private Button btn_define;	//确定按钮
	/**
	 * Name, MAC and Type are static, so every instance of this page shares them and sees the
	 * values from whichever instance ran onCreate last; Type is 0 when the extra is missing
	 * because getInt defaults to 0, and 0 matches neither the 1041 nor the 769 branch.
	 */
	private static String Name;
	private static String MAC;
	private ClearEditText plug_name;	//新名称
	private static int Type = 0;
	private ImageButton back;	//返回按钮
	private TextView change_plug_name;	//修改的设备名称
	public Device device;
	public Devicesetmanage devicesend;
	protected static final String TAG = "PopChageDeviceName";
	private RelativeLayout theme_table;
	private RelativeLayout set_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chang_smartplug);
		CloseActivityClass.activityList.add(this);
		devicesend = new Devicesetmanage();
		Intent intent = getIntent();
		Name = intent.getStringExtra("device-name");
		MAC = intent.getStringExtra("device-mac");
		Type = intent.getExtras().getInt("device-type");
		device = DeviceManage.getInstance().getDevice(MAC);
		XlinkAgent.getInstance().initDevice(device.getXDevice());
		// init must run before ineven, because ineven attaches listeners to btn_define and back,
		// and those stay null until init finds them.
		init();
		ineven();
		initTheme();
		// 查询Change
		if (Type == 1041) {
			XlinkAgent.getInstance().sendPipeData(device.getXDevice(),
					Json.MibGet_SmartPlug("999").getBytes(), pipeListener);
		} else if (Type == 769) {
			String GWName = ZigbeeGW.MibGet_ZigbeeGW("999");
			ZgwManage.getInstance().sendData(GWName, null, MAC);
		}
	}

	private void initTheme() {
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(ChageSmartPlugName.this);
		theme_table.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));
		set_layout.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(currentTheme)));
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so older versions skip it and only get
		// the tint manager setup.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils
				.changeTheme(currentTheme));
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}
	
	private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit and leaves the other window flags alone;
        // the change takes effect only when the params go back through setAttributes.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
	// 添加控件监听事件
	private void ineven() {
		// 实现点击确定，返回到智能开关详情页面
		btn_define.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 如果及时点击确定，文本框为空，则报错，显示动画
				if (TextUtils.isEmpty(plug_name.getText())) {
					plug_name.setShakeAnimation();
				} else {
					// 正常输入，返回修改后的设备名称名称
					String name = plug_name.getText().toString();
					Log.i(TAG, "btn1");
					if (Type == 1041)
					{
						XlinkAgent.getInstance().sendPipeData(
								device.getXDevice(),
								Json.Chage_SmartPlug_Name(Json.mgetSN(), "999", name).getBytes(),
								pipeListener);//发送管道数据
						Log.i(TAG, Json.Chage_SmartPlug_Name(Json.mgetSN(), "999", name));
					}
					else if (Type == 769)
					{
						String GWName = ZigbeeGW.Chage_ZigbeeGW_Name(
														Json.mgetSN(), "999", name);
						ZgwManage.getInstance().sendData(GWName, null, MAC);
					}
					// finish runs for every non-empty name, even when Type matches neither branch,
					// and it does not wait for pipeListener, so a send result can arrive after the
					// page has closed.
					finish();
				}
			}
		});
		back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					back.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					finish();
					back.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});
	}

	private void init() {
		btn_define = (Button) findViewById(R.id.btn_ok_chage_smartplug);
		plug_name = (ClearEditText) findViewById(R.id.plug_name);
		back = (ImageButton) findViewById(R.id.img_btn_back_chage_smartplug);
		change_plug_name = (TextView) findViewById(R.id.change_plug_name);
		Log.i(TAG, MAC + "mac");
		// 显示的修改的设备名称
		change_plug_name.setText(Name);

	}

	// 发送管道数据的结果
	private SendPipeListener pipeListener = new SendPipeListener() {

		@Override
		public void onSendLocalPipeData(XDevice device, int result, int msgId) {

			// The result is only logged: 0 is success, -100 a timeout, 5 a device this account has
			// not subscribed to, and 10 an offline device; any other code goes to the default log
			// line, and nothing is shown to the user.
			switch (result) {
			// 发送数据结果-成功
			case 0:
				Log.i(TAG, "发送数据,msgId:" + msgId + "成功");
				break;
			// 发送数据结果-超时
			case -100:
				Log.i(TAG, "发送数据,msgId:" + msgId + "超时");
				break;
			// 发送数据结果-未订阅此设备
			case 5:
				Log.e(TAG,"控制设备失败,当前帐号未订阅此设备，请重新订阅");
				break;
			// 发送数据结果-离线
			case 10:
				Log.e(TAG,"设备不在线"); 
				break;
			default:
				Log.e(TAG,"控制设备其他错误码:" + result); 
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the page closes with the same slide transition
		// as the back control; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
