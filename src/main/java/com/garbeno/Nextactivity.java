/*
 * Starts the add-device flow for the type passed as the "device-type" extra, showing a name and a
 * looping finger animation for types 1041, 769 and 2048. The Next button is routed by Wi-Fi state,
 * which onResume and onRestart refresh whenever the screen comes back to the front. With Wi-Fi,
 * type 2048 goes to SmartplugActivity and other types go to Smartlinkactivity; without it,
 * Nowifictivity opens with the type forwarded. The type and the Wi-Fi flag live in static fields
 * with static getters, so they outlast this instance and every instance shares them.
 */
package com.garbeno;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterel.R;
import com.beltera.SmartplugActivity;
import com.garbeno.util.NetUtils;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.btn.FButton;
import com.evtera.CloseActivityClass;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class Nextactivity extends SwipeBackActivity{
	private  FButton btn_next;
	private ImageButton back ;
	/**
	 * Static: written through the instance method setWifi, read through the static isWifi.
	 */
	private static boolean wifi = false;
	private ImageView  finger ;
	/**
	 * Set in initView from the intent extra; being static, it holds the value from the most
	 * recently created screen.
	 */
	private static int type;
	private  TextView texttext_name;
	private RelativeLayout nextrela;
	private AnimationDrawable animationDrawable;
	private RelativeLayout theme_table;
	private RelativeLayout set_layout;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nextsatr);
		CloseActivityClass.activityList.add(this);
		// initView runs first because initEvent and initTheme use btn_next and back, which it
		// looks up.
		initView();
		initEvent();
		initTheme();
		}
	private void initTheme() {
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(Nextactivity.this);
		theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		// The button takes the theme color with no shadow, matching the two panels.
		btn_next.setShadowEnabled(false);
		btn_next.setButtonColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}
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
	
	/**
	 * 返回界面刷新状态
	 */
	@Override
	protected void onRestart() {
		// Set before super.onRestart; onResume follows every restart and reads it again.
		setWifi(NetUtils.isWifiConnected(this));
		Log.i("onRestart", "" + isWifi());
		super.onRestart();
	}

	/**
	 * 界面获取焦点刷新状态
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs after onCreate, so the flag is set before the user can tap Next.
		setWifi(NetUtils.isWifiConnected(this));
		Log.i("onResume", "" + isWifi());
	}

	private void initEvent() {
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Example: type 2048 with Wi-Fi opens SmartplugActivity, type 1041 with Wi-Fi
				// opens Smartlinkactivity, and either without Wi-Fi opens Nowifictivity with the
				// type. Each path finishes this screen, so going back does not return here.
				if (isWifi()) {
					if(getType() == 2048){
						Intent i = new Intent();
						i.setClass(Nextactivity.this, SmartplugActivity.class);
						startActivity(i);
						finish();
					}  else {
						Intent intent = new Intent(Nextactivity.this, Smartlinkactivity.class);
						startActivity(intent);
						finish();
					}
				} else {
					Intent intent = new Intent(Nextactivity.this, Nowifictivity.class);
					intent.putExtra("device-type", getType());
					startActivity(intent);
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
					// Release closes with a slide transition; returning false leaves the touch for
					// the button's default handling.
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					finish();
					back.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});
		
	}
	private void initView() {
		btn_next = (FButton) findViewById(R.id.btn_next);
		back = (ImageButton) findViewById(R.id.img_btn_back_next_satr);
		finger = (ImageView) findViewById(R.id.img_finger);
		texttext_name = (TextView) findViewById(R.id.text_name);
		nextrela = (RelativeLayout) findViewById(R.id.nextrela);
		// getInt returns 0 for a missing key, so an absent or unlisted type matches no branch,
		// keeps the layout defaults and starts no animation.
		Bundle b = getIntent().getExtras();
		setType(b.getInt("device-type"));
		if (b.getInt("device-type") == 1041) {
			nextrela.setBackgroundResource(R.color.nextsatr);
			texttext_name.setText(R.string.smart_plug);
			finger.setImageResource(R.drawable.plug_finger_flsh);
			// The cast needs the image to be an AnimationDrawable. In the 769 and 2048 branches
			// any exception is swallowed, so the screen still opens with whatever steps ran before
			// it.
			animationDrawable = (AnimationDrawable) finger.getDrawable();
			animationDrawable.start();
		}
		else if(b.getInt("device-type") == 769){
			try {
				nextrela.setBackgroundResource(R.color.bg);
				texttext_name.setText(R.string.Intelligent_gateway);
				finger.setImageResource(R.drawable.finger_flsh);
				animationDrawable = (AnimationDrawable) finger.getDrawable();
				animationDrawable.start();
			} catch (Exception e) {
			}


		}
		else if (b.getInt("device-type") == 2048) {
			try {
				nextrela.setBackgroundResource(R.color.nextsatr);
				texttext_name.setText(R.string.Metering_Plug);
				finger.setImageResource(R.drawable.m_plug_finger_flsh);
				animationDrawable = (AnimationDrawable) finger.getDrawable();
				animationDrawable.start();
			} catch (Exception e) {
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with a slide transition and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	public static int getType() {
		return type;
	}
	/**
	 * An instance setter that writes the static field, so every instance sees the new type.
	 */
	public void setType(int type) {
		Nextactivity.type = type;
	}
	public static boolean isWifi() {
		return wifi;
	}
	public void setWifi(boolean wifi) {
		Nextactivity.wifi = wifi;
	}
}
