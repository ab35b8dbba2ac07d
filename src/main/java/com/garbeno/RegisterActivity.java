/*
 * Shows a registration screen with two pages held as fragments in register_frame, switched by two
 * tab labels. onCreate runs initView, initTheme and initEvent in that order, then selects page 0;
 * the views must be found before the theme and listeners touch them. A subclass can override
 * titleRes and newTab to get the same tab switching with another title and other pages. Each page
 * is built on its first selection and kept in mTab01 or mTab02, so each tab holds a single
 * instance. The back button and the back key both finish the screen with the same slide animation.
 */
package com.garbeno;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterel.R;
import com.garbeno.fragment.EmailRegisterFragment;
import com.garbeno.fragment.PhoenRegisterFragment;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.evtera.CloseActivityClass;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 注册界面：手机注册和邮箱注册两页，点上方的标签切换。
 * 注册成功后由两个 Fragment 自己关闭本界面。找回密码（ForgetPwd）换上自己的标题和两页。
 */
public class RegisterActivity extends SwipeBackActivity implements View.OnClickListener {

	private ImageButton back;
	private TextView title;
	private TextView tab_phone, tab_email;
	private RelativeLayout theme_table, set_layout;
	/**
	 * mTab01 holds page 0 and mTab02 page 1. Null means that page has never been selected, and
	 * setSelect uses this to choose between add and show.
	 */
	private Fragment mTab01;
	private Fragment mTab02;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		CloseActivityClass.activityList.add(this);
		initView();
		initTheme();
		initEvent();
		setSelect(0);
	}

	private void initView() {
		back = (ImageButton) findViewById(R.id.register_back);
		title = (TextView) findViewById(R.id.register_title);
		tab_phone = (TextView) findViewById(R.id.register_tab_phone);
		tab_email = (TextView) findViewById(R.id.register_tab_email);
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);
		// The title goes through titleRes, so a subclass override already applies here during
		// onCreate.
		title.setText(getResources().getString(titleRes()));
	}

	/**
	 * This is a hook for subclasses. The returned id must be a string resource because initView
	 * passes it to getString.
	 */
	protected int titleRes() {
		return R.string.account_register;
	}

	/** 0 手机页，1 邮箱页 */
	protected Fragment newTab(int i) {
		// Any index other than 0 gives the email page. setSelect only ever passes 0 or 1.
		return i == 0 ? new PhoenRegisterFragment() : new EmailRegisterFragment();
	}

	private void initTheme() {
		ThemeUtils.Theme currtTheme = ThemeUtils.getCurrentTheme(this);
		// changeTheme turns the saved theme into a colour resource id. The same id colours both
		// bars and the status bar tint, so all three match.
		theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currtTheme)));
		set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(currtTheme)));
		// 设置透明状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// FLAG_TRANSLUCENT_STATUS only exists from KitKat on, which is why there is a version
			// check here and a TargetApi annotation on setTranslucentStatus.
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
		tab_phone.setOnClickListener(this);
		tab_email.setOnClickListener(this);
		back.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On press the icon switches to top_back. On release the screen finishes and the
				// icon goes back to top_back1. Returning false lets the view's own touch handling
				// still run.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_tab_phone:
			setSelect(0);
			break;
		case R.id.register_tab_email:
			setSelect(1);
			break;
		default:
			break;
		}
	}

	/**
	 * 0 手机注册，1 邮箱注册。Fragment 第一次选中时才创建，之后只隐藏或显示，输入的内容不丢。
	 */
	private void setSelect(int i) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Both existing pages are hidden first, so only the page chosen below is visible after
		// commit. For example, going from phone to email hides mTab01, then adds mTab02 on its
		// first visit or shows it on later ones.
		hideFragment(transaction);
		// The theme colour is read again on every switch, so the selected tab always uses the
		// current theme.
		int themeColor = getResources().getColor(ThemeUtils.changeTheme(ThemeUtils.getCurrentTheme(this)));
		// This is the text colour of the tab that is not selected.
		int normalColor = 0xFF666666;
		switch (i) {
		case 0:
			if (mTab01 == null) {
				mTab01 = newTab(0);
				transaction.add(R.id.register_frame, mTab01);
			} else {
				transaction.show(mTab01);
			}
			tab_phone.setTextColor(themeColor);
			tab_email.setTextColor(normalColor);
			break;
		case 1:
			if (mTab02 == null) {
				mTab02 = newTab(1);
				transaction.add(R.id.register_frame, mTab02);
			} else {
				transaction.show(mTab02);
			}
			tab_phone.setTextColor(normalColor);
			tab_email.setTextColor(themeColor);
			break;
		default:
			break;
		}
		// An index other than 0 or 1 still commits. That hides both pages and leaves the tab
		// colours as they were.
		transaction.commit();
	}

	private void hideFragment(FragmentTransaction transaction) {
		if (mTab01 != null) {
			transaction.hide(mTab01);
		}
		if (mTab02 != null) {
			transaction.hide(mTab02);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key gets the same slide-out animation as the back button. Returning true stops
		// the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
