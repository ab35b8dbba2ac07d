/*
 * Fills three text views from resources and the package's version name. It colours the title bar,
 * the panel and the status bar from the current theme, and closes with a slide-right animation
 * from either the back arrow or the back key. onCreate must call initView before initTheme and
 * initEvent, since both use the views it finds.
 */
package com.garbeno;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterel.R;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.evtera.CloseActivityClass;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 关于：应用名称和当前版本
 */
public class AboutActivity extends SwipeBackActivity {

	private static final String TAG = "AboutActivity";
	private ImageButton back;
	private TextView title;
	private TextView app_name, version;
	private RelativeLayout theme_table, set_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Registers with the shared list so that this screen can be finished along with the others
		// when the app exits.
		CloseActivityClass.activityList.add(this);
		initView();
		initTheme();
		initEvent();
	}

	private void initView() {
		back = (ImageButton) findViewById(R.id.about_back);
		title = (TextView) findViewById(R.id.about_title);
		app_name = (TextView) findViewById(R.id.about_app_name);
		version = (TextView) findViewById(R.id.about_version);
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);
		title.setText(getResources().getString(R.string.account_about));
		app_name.setText(getResources().getString(R.string.app_name));
		// The version name is appended right after the label with no separator: a version name of
		// 2.1 gives the label followed directly by 2.1.
		version.setText(getResources().getString(R.string.Current_version) + getVerName());
	}

	private String getVerName() {
		String verName = null;
		try {
			// Flags of 0 ask for basic package info only; the app's own package is always
			// installed, so the catch only logs.
			verName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		// Returns "" rather than null so that the concatenation above never shows the word null.
		return verName == null ? "" : verName;
	}

	private void initTheme() {
		ThemeUtils.Theme currtTheme = ThemeUtils.getCurrentTheme(this);
		// changeTheme maps the theme to a colour resource id, which getColor turns into the colour
		// value.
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
		back.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Shows the pressed image on down; on up it finishes with the slide animation and
				// restores the normal image. Returning false leaves the event unconsumed.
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so the default handling does not also run, and plays the same
		// slide-right exit as the arrow.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
