/*
 * Shows the signed-in user's fields, read from the static Userbean getters, and lets the nickname
 * be changed through a dialog and a server call. showUser copies Userbean into the four text
 * views. It runs once in onCreate and again on every CHANGE_NAME broadcast; the receiver is
 * registered at the end of onCreate and unregistered in onDestroy. A nickname edit goes from
 * showNicknameDialog to onNickname to HttpAgent2. Only on success are Userbean, this screen and
 * other listeners updated. A failure is reported through Utils.showHttpConstant and changes
 * nothing locally.
 */
package com.garbeno;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.bean.Userbean;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.T;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Utils;
import com.garbeno.view.edittex.ClearEditText;
import com.evtera.CloseActivityClass;
import com.evtera.MyApp;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;

/**
 * 用户管理：显示 Userbean 里的用户 ID（云端的数字 id）、昵称、手机和邮箱，点昵称可修改。
 * 个人中心打开本界面时用户信息还在请求中，请求完成后发 CHANGE_NAME 广播，这里收到后重新显示。
 */
public class UserManagement extends SwipeBackActivity {

	private static final String TAG = "UserManagement";
	private ImageButton back;
	private TextView title;
	private TextView name, nickname, phone, email;
	private RelativeLayout nickname_layout;
	private RelativeLayout theme_table, set_layout;
	/**
	 * Holds this activity so the anonymous listeners and HTTP callbacks can show toasts with it.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_management);
		CloseActivityClass.activityList.add(this);
		context = this;
		initView();
		initTheme();
		initEvent();
		showUser();

		// The receiver is registered after the first showUser, so a later CHANGE_NAME simply
		// redraws the views from Userbean.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.CHANGE_NAME);
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		// This pairs with the registration in onCreate, so the receiver lives exactly as long as
		// the activity.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only CHANGE_NAME triggers a redraw, and it is the only action the filter adds.
			if (Constants.CHANGE_NAME.equals(intent.getAction())) {
				showUser();
			}
		}
	};

	private void initView() {
		back = (ImageButton) findViewById(R.id.user_management_back);
		title = (TextView) findViewById(R.id.user_management_title);
		name = (TextView) findViewById(R.id.user_management_name);
		nickname = (TextView) findViewById(R.id.user_management_nickname);
		phone = (TextView) findViewById(R.id.user_management_phone);
		email = (TextView) findViewById(R.id.user_management_email);
		nickname_layout = (RelativeLayout) findViewById(R.id.user_management_nickname_layout);
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);
		title.setText(getResources().getString(R.string.account_user_management));
	}

	/**
	 * 用户 ID 还没取到时为空，取到后 CHANGE_NAME 广播再调用这里
	 */
	private void showUser() {
		name.setText(Userbean.getUserName());
		nickname.setText(Userbean.getNickName());
		phone.setText(Userbean.getCellPhone());
		email.setText(Userbean.getEmail());
	}

	private void initTheme() {
		ThemeUtils.Theme currtTheme = ThemeUtils.getCurrentTheme(this);
		theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currtTheme)));
		set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currtTheme)));
		// 设置透明状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(currtTheme));
		setEdgeFromLeft();
		setOverrideExitAniamtion(false);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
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

	private void initEvent() {
		nickname_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNicknameDialog();
			}
		});
		back.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					back.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					back.setImageResource(R.drawable.top_back1);
				}
				return false;
			}
		});
	}

	/**
	 * 修改昵称
	 */
	private void showNicknameDialog() {
		final Dialog lDialog = new Dialog(this, R.style.CustomProgressDialog);
		// requestWindowFeature has to come before setContentView; Android throws if a window
		// feature is requested after content is set.
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.rename_pop);
		final ClearEditText Rename = (ClearEditText) lDialog.findViewById(R.id.rename);
		// The field is prefilled with the current nickname, so the user edits it instead of
		// retyping it.
		Rename.setText(Userbean.getNickName());
		Rename.setHint(getResources().getString(R.string.account_nickname_hint));
		TextView textView = (TextView) lDialog.findViewById(R.id.textView1);
		textView.setText(getResources().getString(R.string.account_nickname));
		Button cancel = (Button) lDialog.findViewById(R.id.sign_cancle);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lDialog.dismiss();
			}
		});
		Button sign_define = (Button) lDialog.findViewById(R.id.sign_define);
		sign_define.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field makes the input shake, shows a toast and leaves the dialog open.
				// Text made only of spaces has a length above zero, so it passes this check.
				if (TextUtils.isEmpty(Rename.getText())) {
					Rename.setShakeAnimation();
					T.showToast(context, getResources().getString(R.string.account_nickname_empty));
				} else {
					// The dialog closes as soon as the request is sent, before the server answers.
					// The outcome arrives in the handler inside onNickname.
					onNickname(Rename.getText().toString());
					lDialog.dismiss();
				}
			}
		});
		lDialog.show();
	}

	private void onNickname(final String newName) {
		HttpAgent2.getInstance().onNickname(newName, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// On failure nothing is changed here, so Userbean and the views keep the old
				// nickname.
				Utils.showHttpConstant(context, statusCode, responseString);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.i(TAG, "onNickname:" + responseString);
				// The local copy changes only after the server accepts the name, and before the
				// broadcast below, so anything reading Userbean afterwards sees the new value.
				Userbean.setNickName(newName);
				nickname.setText(newName);
				T.showToast(context, getResources().getString(R.string.modify_success));
				// 侧边菜单和个人中心收到后从 Userbean 重新显示昵称
				MyApp.getApp().sendBroad("UserName", 1);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key gets the same slide-out animation as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
