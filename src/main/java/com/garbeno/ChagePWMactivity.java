/*
 * An Android screen that changes the signed-in user's password. onCreate registers the activity in
 * a shared static list, binds the views and fills the name field from stored preferences, wires
 * the listeners, then colors the header, layout, button and status bar from the current theme. The
 * confirm button checks the fields in order, and only when the new password matches its repeat and
 * has at least six characters does it send the old and new passwords through HttpAgent2 and close
 * the screen. The server's reply arrives later as a toast.
 */
package com.garbeno;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calterel.R;
import com.jiongbull.jlog.JLog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.http.HttpAgent2;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Utils;
import com.garbeno.view.btn.FButton;
import com.garbeno.view.edittex.ClearEditText;
import com.evtera.CloseActivityClass;
import com.evtera.MyApp;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;

/**
 * 修改密码界面
 */
public class ChagePWMactivity extends SwipeBackActivity {

	protected static final String TAG = "Chage_PWM_activity";
	private ClearEditText old_pwm, new_pwm, age_new_pwm, name;
	private FButton btn_ok_chage;
	private ImageButton img_btn_back_chage;
	private SharedPreferences sp;
	private Toast mToast;
	Context
			context;

	private RelativeLayout theme_table, set_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chage_pwm);

		CloseActivityClass.activityList.add(this);

		// init must run first because ieven and initTheme both use views, such as btn_ok_chage,
		// that init binds; swapping the order would leave those fields null.
		init();
		ieven();
		initTheme();
		// context is assigned after the listeners are wired, but it is only read inside the HTTP
		// failure callback, which can run only after a click.
		context=this;
	}

	/**
	 * 初始化主题
	 */
	private void initTheme() {
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);

		// One theme color resource is shared by the header, the layout, the button and the status
		// bar tint.
		ThemeUtils.Theme currtTheme = ThemeUtils.getCurrentTheme(this);
		theme_table.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(currtTheme)));
		set_layout.setBackgroundColor(getResources().getColor(
				ThemeUtils.changeTheme(currtTheme)));

		btn_ok_chage.setShadowEnabled(false);
		btn_ok_chage.setButtonColor(getResources().getColor(
				ThemeUtils.changeTheme(currtTheme)));

		// 设置透明状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// FLAG_TRANSLUCENT_STATUS exists only from KitKat, so older devices get just the tint.
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils
				.changeTheme(currtTheme));

		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}

	// 设置或取消透明状态栏
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean mOnOff) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// OR sets the translucent bit and AND-NOT clears it, leaving the other window flags as
		// they were; setAttributes then applies the change.
		if (mOnOff) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	private void onResetPwd(String old_pwm, String new_pwm) {
		// The request is asynchronous, so its callbacks usually run after onClick has already
		// called finish.
		HttpAgent2.getInstance().onResetPwd(old_pwm, new_pwm,
				new TextHttpResponseHandler() {
			@Override
			public void onFailure(
					int statusCode, Header[] headers, String responseString,
					Throwable throwable
									   ) {
				// The status code and the response body go to Utils.showHttpConstant, which turns
				// them into user feedback.
				Utils.showHttpConstant(context,statusCode,responseString);
			}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						Log.i("onFoundbackpwd:", responseString.toString());
						showToast(getResources().getString(R.string.modify_success));
					}
				});
	}

	/**
	 * 事件处理
	 */
	private void ieven() {

		SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// The stored name defaults to an empty string and is only logged.
		final String name = sp.getString("USER_NAME", "");

		btn_ok_chage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				// Old is checked before new, so only the first empty field shakes; an empty repeat
				// field is caught later as a mismatch.
				if (TextUtils.isEmpty(old_pwm.getText())) {
					old_pwm.setShakeAnimation();
					showToast(getResources().getString(R.string.Password_can_not_be_empty));
				}else if (TextUtils.isEmpty(new_pwm.getText())) {
					new_pwm.setShakeAnimation();
					showToast(getResources().getString(R.string.Password_can_not_be_empty));
				} else {

					final String Old_pwm = old_pwm.getText().toString();
					final String New_pwm = new_pwm.getText().toString();
					final String pwag = age_new_pwm.getText().toString();
					JLog.i("password change requested");
					// The length check runs before the mismatch check. For example, "abc123"
					// repeated as "abc123" has length 6 and is sent; "abc12" (length 5) shows the
					// six-character hint even if its repeat differs; "abcdef" against "abcdeg"
					// shows the mismatch message.
					if (New_pwm.equals(pwag) && New_pwm != ""&&New_pwm.length() != 0 && New_pwm.length() > 5) {

						Log.i(TAG, "name:" + name);
						onResetPwd(Old_pwm,New_pwm);
						finish();
					}else if(New_pwm.length() <= 5){
						Toast.makeText(MyApp.getApp(), getResources().getString(R.string.simple_password_six), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MyApp.getApp(), getResources().getString(R.string.differentpassword), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		img_btn_back_chage
				.setOnTouchListener(new android.view.View.OnTouchListener() {

					public boolean onTouch(View v, MotionEvent event) {
						// On DOWN the icon switches to the pressed image, and on UP the screen
						// slides out; returning false lets the button handle the event too.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							img_btn_back_chage
									.setImageResource(R.drawable.top_back);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							overridePendingTransition(
									android.R.anim.slide_in_left,
									android.R.anim.slide_out_right);
							finish();
							img_btn_back_chage
									.setImageResource(R.drawable.top_back1);

						}
						return false;
					}
				});

	}

	private void init() {
		old_pwm = (ClearEditText) findViewById(R.id.old_pwm);
		new_pwm = (ClearEditText) findViewById(R.id.new_pwm);
		age_new_pwm = (ClearEditText) findViewById(R.id.age_new_pwm);

		btn_ok_chage = (FButton) findViewById(R.id.btn_ok_chage);

		img_btn_back_chage = (ImageButton) findViewById(R.id.img_btn_back_chage);

		name = (ClearEditText) findViewById(R.id.name);

		String UserName = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE).getString("USER_NAME", "");
		name.setText(UserName);
	}

	//提示信息
	private void showToast(String msg) {
		// A single Toast is reused, so a new message replaces the text that is showing instead of
		// queuing behind it.
		if (mToast == null) {
			mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is the back key; it finishes with the same slide animation as the on-screen
		// back button.
		if (keyCode == 4) {
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			// Returning true consumes the back key, so super does not finish the activity a second
			// time with the default animation.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
