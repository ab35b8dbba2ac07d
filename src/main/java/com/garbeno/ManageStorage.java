/*
 * Shows how many MessageModle rows are stored and, after a confirm dialog, deletes all of them and
 * wipes the "alarm" preferences file, then shows the new count. onCreate must call initView before
 * initTheme, initEvent and showCount, since each uses the views it finds. The back arrow and the
 * back key both leave with a slide-right animation.
 */
package com.garbeno;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterel.R;
import com.garbeno.modle.MessageModle;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.T;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.btn.FButton;
import com.garbeno.view.dialog.DialogTips;
import com.evtera.CloseActivityClass;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.litepal.crud.DataSupport;

/**
 * 存储管理：清除本机缓存的消息（LitePal 的 MessageModle 表和消息列表存在 "alarm" 里的记录）。
 */
public class ManageStorage extends SwipeBackActivity {

	private ImageButton back;
	private TextView title;
	private TextView count;
	private FButton clear;
	private RelativeLayout theme_table, set_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_storage);
		// Registers with the shared list so that this screen can be finished along with the others
		// when the app exits.
		CloseActivityClass.activityList.add(this);
		initView();
		initTheme();
		initEvent();
		showCount();
	}

	private void initView() {
		back = (ImageButton) findViewById(R.id.manage_storage_back);
		title = (TextView) findViewById(R.id.manage_storage_title);
		count = (TextView) findViewById(R.id.manage_storage_count);
		clear = (FButton) findViewById(R.id.manage_storage_clear);
		theme_table = (RelativeLayout) findViewById(R.id.theme_table);
		set_layout = (RelativeLayout) findViewById(R.id.set_layout);
		title.setText(getResources().getString(R.string.account_manage_storage));
	}

	private void showCount() {
		// Counts by loading every row with findAll and taking the list size, on the UI thread.
		count.setText(String.valueOf(DataSupport.findAll(MessageModle.class).size()));
	}

	private void clearMessages() {
		// With no conditions, every MessageModle row is deleted.
		DataSupport.deleteAll(MessageModle.class);
		SharedPreferences alarm = getSharedPreferences("alarm", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = alarm.edit();
		// Removes every key in the "alarm" file. commit writes synchronously, so the file is
		// already empty when the count is refreshed.
		editor.clear();
		editor.commit();
		// The table was just emptied, so this shows 0.
		showCount();
		T.showToast(this, getResources().getString(R.string.account_cleared));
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
		// The shadow is turned off and the button is given the same theme colour as the bars.
		clear.setShadowEnabled(false);
		clear.setButtonColor(getResources().getColor(ThemeUtils.changeTheme(currtTheme)));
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
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogTips dialog = new DialogTips(v.getContext(), getResources().getString(R.string.tips),
						getResources().getString(R.string.account_clear_messages_confirm),
						getResources().getString(R.string.ok), true, true);
				// Deletion runs only from the dialog's success listener; closing the dialog any
				// other way leaves the data as it is.
				dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						clearMessages();
					}
				});
				dialog.show();
			}
		});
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
