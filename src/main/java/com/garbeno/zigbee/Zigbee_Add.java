/*
 * Opens a gateway join window for a Zigbee sub-device and waits up to one minute for the device to
 * join. onCreate sends the permit-join request to the gateway given by Zigbee_Activity.getMac(),
 * starts a 60 s countdown and a progress loop, and registers a receiver for pipe replies. Each
 * reply from that gateway goes to Add_zigbee, and a success code closes the screen. The countdown,
 * the back key and the cancel button also close it, and each of these four exits sends the
 * cancel-permit-join request. onDestroy stops the timer, the progress loop and the receiver.
 */
package com.garbeno.zigbee;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterel.R;
import com.garbeno.http.Constants;
import com.garbeno.json.Json;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.ZgwManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.T;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.btn.FButton;
import com.garbeno.view.loading.HorizontalProgressBarWithNumber;
import com.evtera.CloseActivityClass;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class Zigbee_Add extends Activity {
	private TimeCount time;
	private TextView time_text;
	private HorizontalProgressBarWithNumber mProgressBar;
	private static final int MSG_PROGRESS_UPDATE = 0x110;
	/**
	 * Target id passed to both the permit-join and the cancel requests; nothing here changes it
	 * after it is set.
	 */
	private String TEID="999";
	private LinearLayout Layout_btn;
    private ImageView finger;
	private Button sign_cancle,sign_define;
	private TextView texteok;
	private FButton cancel;
	private AnimationDrawable animationDrawable;
	/**
	 * Last raw payload from either pipe broadcast, stored whether or not its MAC matched the
	 * current gateway.
	 */
	byte pipeData[];
	
	/**
	 * Set just before registerReceiver, so onDestroy unregisters only a receiver that was actually
	 * registered.
	 */
	private boolean isRegisterBroadcast = false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_zigbee);
		CloseActivityClass.activityList.add(this);
		mProgressBar = (HorizontalProgressBarWithNumber) findViewById(R.id.id_ProgressBar);
		finger=(ImageView) findViewById(R.id.gateway_add_subdevice);
		Layout_btn=(LinearLayout) findViewById(R.id.Layout_btn);
		sign_cancle=(Button) findViewById(R.id.sign_cancle);
		sign_define=(Button) findViewById(R.id.sign_define);
		texteok=(TextView) findViewById(R.id.texteok);
		// Defaults to 0 when the extra is absent, which falls to the default branch and keeps the
		// layout's own image.
		int devicetype=getIntent().getIntExtra("device-type", 0);
		// Picks the animated image for the device type. Types 1, 67 and 68 also replace the prompt
		// text, and types 49 and 50 share one image.
		switch (devicetype) {
		case 1:
			finger.setImageResource(R.drawable.flash_rgb);
			texteok.setText(getResources().getString(R.string.RGB_ADD));
			break;
		case 17:
			   finger.setImageResource(R.drawable.flash_ds);
			break;
		case 18:
			   finger.setImageResource(R.drawable.flash_wl);
			break;
		case 19:
			   finger.setImageResource(R.drawable.flash_ms);
			break;
		case 20:
			   finger.setImageResource(R.drawable.flash_sa);
			break;
		case 21:
			   finger.setImageResource(R.drawable.flash_ht);
			break;
		case 22:
			   finger.setImageResource(R.drawable.flash_cg);
			break;
		case 24:
			   finger.setImageResource(R.drawable.flash_ca);
			break;
		case 49:
			finger.setImageResource(R.drawable.flash_eb);
			break;
		case 50:
			finger.setImageResource(R.drawable.flash_eb);
			break;
		case 67://ZIGBEE PLUG
			finger.setImageResource(R.drawable.zb_plug_finger_flsh);
		    texteok.setText(getResources().getString(R.string.add_zigbee_plug));
			break;
		case 68:
			finger.setImageResource(R.drawable.flash_jl);
		    texteok.setText(getResources().getString(R.string.add_zigbee_plug));
			break;
		default:
			break;
		}
		// The cast requires whatever image the switch left, including the layout's default, to be
		// an AnimationDrawable, or onCreate throws here.
		animationDrawable=(AnimationDrawable) finger.getDrawable();
		animationDrawable.start();
		time_text=(TextView) findViewById(R.id.texttime_TimeCount);
		// 60000 ms in total with a tick every 1000 ms, so the seconds label updates about once a
		// second and onFinish fires after one minute.
		time=new TimeCount(60000, 1000);	//构造CountDownTimer对象
		
		// The join request goes out first, and the countdown started right after it bounds how
		// long the screen waits for a join.
		String permitJoin = ZigbeeGW.MibGet_ZigbeeGW_permitJoin(Json.mgetSN(),TEID);
		ZgwManage.getInstance().sendData(permitJoin, null,Zigbee_Activity.getMac());
		Log.d("flsh", "ok");
		time.start() ;
		cancel=(FButton) findViewById(R.id.btn_cancel_add_zigbee);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the gateway's join window before leaving, so cancelling does not leave
				// the gateway accepting devices.
				String permitJoin = ZigbeeGW.MibGet_ZigbeeGW_Cancel_permitJoin(Json.mgetSN(),TEID);
				ZgwManage.getInstance().sendData(permitJoin, null,Zigbee_Activity.getMac());
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);	
				finish();
				
				
			}
		});
		// Starts the progress loop. Each message adds 1 and reposts itself 600 ms later, so 100
		// steps take about 60 s, which matches the countdown.
		mHandler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
		if (android.os.Build.VERSION.SDK_INT >= 19)   
		setTranslucentStatus(true);   
        SystemBarTintManager tintManager = new SystemBarTintManager(this);   
        tintManager.setStatusBarTintEnabled(true);   
		tintManager.setStatusBarTintResource(R.color.lis_bg);
		
		// 注册广播
		IntentFilter myIntentFilter = new IntentFilter();
		// Both the pipe action and the sync-pipe action feed the same handling in
		// mBroadcastReceiver.
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		isRegisterBroadcast = true;
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		// 修改主题
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
		cancel.setShadowEnabled(false);
		cancel.setButtonColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		/**
		 * 取消计时器
		 */
		if(time!=null){
			// Cancelling keeps a pending onFinish from sending the cancel request and calling
			// finish after the screen is gone.
			time.cancel();
			time = null;
		}
		// Drops any queued progress step, so the loop stops updating the progress bar after
		// destroy.
		mHandler.removeMessages(MSG_PROGRESS_UPDATE);
		/**
		 * 注销广播
		 */
		if (isRegisterBroadcast) {
			unregisterReceiver(mBroadcastReceiver);
		}
	}
			
	
	/**
	 * Progress loop. At 100 it removes pending messages and stops; the timer closes the screen.
	 */
	private Handler mHandler = new Handler() {
		// getProgress plus one is written before the check, so the bar shows 100 on the last step.
		// Starting from 0, that is the hundredth message.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_UPDATE:
				int progress = mProgressBar.getProgress();
				mProgressBar.setProgress(++progress);
				if (progress >= 100) {
					mHandler.removeMessages(MSG_PROGRESS_UPDATE);
					return;
				}
				mHandler.sendEmptyMessageDelayed(MSG_PROGRESS_UPDATE, 600);
				break;	
			}	
		};
	};
	/**
	 * Sets or clears only the translucent-status bit and leaves the other window flags as they
	 * were. onCreate calls it with true only on API 19 and above.
	 */
	@TargetApi(19)   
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
	/********************************************
	 *             网关接口广播               *
	 ********************************************/
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		// Both actions are handled the same way. The payload is decoded as UTF-8 and passed to
		// Add_zigbee only when its device-mac extra equals the current gateway's MAC.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String mac = intent.getStringExtra("device-mac");
			if (action.equals(Constants.BROADCAST_RECVPIPE)) {
				byte[] data = intent.getByteArrayExtra("data");
             try {
				String daa = new String(data, "UTF-8");
				if (Zigbee_Activity.getMac().equals(mac)) {
					Add_zigbee(daa);
				}
            } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
            }
				pipeData = data;
			} else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC)) {
				byte[] data = intent.getByteArrayExtra("data");
				try {
					String daa = new String(data, "UTF-8");
					if (Zigbee_Activity.getMac().equals(mac)) {
						Add_zigbee(daa);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				pipeData = data;
			}

		}
	};

	
	// 添加zigbee设备

		protected void Add_zigbee(String data) {
			// Expects a JSON object whose PL object holds an integer under the key below. A
			// payload without these throws JSONException, which is printed and ignored, so the
			// screen keeps waiting.
			try {
				JSONObject json = new JSONObject(data);
				JSONObject jsonset = json.getJSONObject("PL");
				int code = jsonset.getInt("2.1.1.3.254");
				// Only the value 2 ends the wait, and any other value leaves the countdown
				// running. On 2 the join window is closed, a success toast is shown and the screen
				// finishes.
				if (code == 2) {

					String permitJoin = ZigbeeGW
							.MibGet_ZigbeeGW_Cancel_permitJoin(Json.mgetSN(),
									TEID);
					ZgwManage.getInstance().sendData(permitJoin, null, Zigbee_Activity.getMac());
					overridePendingTransition(
							android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					T.showShort(Zigbee_Add.this,R.string.gpio_success);
					finish();
					

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// zigbee加网状态数据传输时间1分钟的计时器
		class TimeCount extends CountDownTimer {

			public TimeCount(long millisInFuture, long countDownInterval) {

				super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔

			}

			/**
			 * Runs only if onDestroy has not cancelled the timer first. It closes the join window,
			 * shows the timeout text and toast, and then finishes.
			 */
			@Override
			public void onFinish() {// 计时完毕时触发
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				String permitJoin = ZigbeeGW
						.MibGet_ZigbeeGW_Cancel_permitJoin(Json.mgetSN(),
								TEID);
				ZgwManage.getInstance().sendData(permitJoin, null, Zigbee_Activity.getMac());
				
				texteok.setText(getResources().getString(R.string.timeout));
				T.showShort(Zigbee_Add.this,R.string.time_out);
				finish();
			}

			@Override
			public void onTick(long millisUntilFinished) {// 计时过程显示               
				// Shows whole seconds by integer division; for example, 59500 ms left shows 59.
				time_text.setText((millisUntilFinished / 1000)+"  "+getResources().getString(R.string.second));

			}

		}

		/**
		 * Back finishes the screen and closes the join window. finish only marks the activity to
		 * close, so the send after it still runs. Other keys get the default handling.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				 
				String permitJoin = ZigbeeGW
				.MibGet_ZigbeeGW_Cancel_permitJoin(Json.mgetSN(),
						TEID);
				ZgwManage.getInstance().sendData(permitJoin, null, Zigbee_Activity.getMac());
				overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
				
				return true;
			}
			
			return super.onKeyDown(keyCode, event);
		}

		


}
