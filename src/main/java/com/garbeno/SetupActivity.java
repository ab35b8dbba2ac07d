/*
 * Settings screen that loads stored preferences into four toggles and a download-mode label, then
 * writes each change back through the helper from MyApp.getApp().getSpUtil(). Rows open a
 * download-mode dialog, a theme colour grid, a placeholder notice, or the storage management
 * screen. The current ThemeUtils colour tints the header layouts, the status bar and the toggles'
 * on-colour. onCreate must fetch the helper before initView reads it, and initView must find the
 * views before initData attaches listeners to them and before initTheme colours them.
 */
package com.garbeno;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.calterel.R;
import com.flyco.animation.BaseAnimatorSet;
import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.garbeno.adapter.ColorListAdapter;
import com.garbeno.http.Constants;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.SPUtils;
import com.garbeno.util.SharePreferenceUtil;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.togglebutton.ToggleButton;
import com.evtera.CloseActivityClass;
import com.evtera.MyApp;

import java.util.Arrays;
import java.util.List;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Handles its row clicks itself through onClick; toggles and the back button get their own
 * listeners in initData.
 */
public class SetupActivity extends SwipeBackActivity implements View.OnClickListener{
	private static final String TAG = "SetupActivity";
	private ImageButton back;
	private ImageButton imgok;
	private TextView textname;
	
	private TextView text_setdown;
	private ToggleButton heng_toggle;
	private ToggleButton Notification_display;
	private ToggleButton Sound;
	private ToggleButton Vibration;
	private RelativeLayout theme_table;  //主题颜色选择
	private RelativeLayout Clearstorage;  //存储管理
	private RelativeLayout Flow;            //流量
	private RelativeLayout download;        //自动下载
	private RelativeLayout backgroundset;   //背景设置
	private RelativeLayout set_layout;      //设置
	/**
	 * Set in initTheme, which initView always calls, so it is non-null by the time the theme grid
	 * listener uses it.
	 */
	private Context context;
	
	//AlertDialog弹出框
	AlertDialog dialog = null;
	
	// 弹出框效果
	private BaseAnimatorSet bas_in;
	private BaseAnimatorSet bas_out;
	
    /**
     * Preference helper backing every toggle and the download mode; assigned in onCreate before
     * initView reads it.
     */
    SharePreferenceUtil mSharedUtil;
	/**
	 * Replaces the enter animation assigned in onCreate.
	 */
	public void setBasIn(BaseAnimatorSet bas_in) {
		this.bas_in = bas_in;
	}

	public void setBasOut(BaseAnimatorSet bas_out) {
		this.bas_out = bas_out;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setuplayout);
		// Registers this screen in the shared activityList held by CloseActivityClass.
		CloseActivityClass.activityList.add(this);
		bas_in = new BounceTopEnter();
		bas_out = new SlideBottomExit();
		// Must come before initView, which reads the stored toggle states through this helper.
		mSharedUtil = MyApp.getApp().getSpUtil();
		
		// One dialog is created here and reused on every download row click; onClick fills in its
		// content each time.
		dialog = new AlertDialog.Builder(this).create();
		
		// initView runs first because initData sets listeners on the views it looks up.
		initView();
		initData();
	}
	/**
	 * Reapplies the current theme colour; called at the end of initView and again after a colour
	 * is picked, so the screen recolours without being recreated.
	 */
	private void initTheme() {
		ThemeUtils.Theme theme = ThemeUtils.getCurrentTheme(this);
		theme_table.setBackgroundColor(this.getResources().getColor(ThemeUtils.changeTheme(theme)));
		
		set_layout.setBackgroundColor(this.getResources().getColor(ThemeUtils.changeTheme(theme)));
		// FLAG_TRANSLUCENT_STATUS only exists from API 19, so older devices keep an opaque status
		// bar.
		if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
		context = this;
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(theme));
		// Configures the swipe-back gesture from SwipeBackActivity to start from the left edge.
		setEdgeFromLeft();
        setOverrideExitAniamtion(false);
	}

	/**
	 * Shows eight colour swatches; the index of the tapped swatch is stored as the theme choice
	 * under change_theme_key.
	 */
	public void showChangeThemeDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.Change_Theme));
		 
		// Order matters: the stored value is a position in this array, so reordering it changes
		// which theme an existing saved value selects.
		Integer[] res ={
                R.drawable.red_round, R.drawable.brown_round, R.drawable.blue_round, R.drawable.blue_grey_round,
                R.drawable.yellow_round, R.drawable.deep_purple_round, R.drawable.pink_round, R.drawable.green_round,};
		
		List<Integer> list = Arrays.asList(res);
		ColorListAdapter adapter = new ColorListAdapter(this, list);
		// Defaults to 4 when nothing is stored, so a fresh install shows the fifth swatch,
		// yellow_round, as checked.
		int value = (Integer)SPUtils.get(this, getResources().getString(R.string.change_theme_key), 4);
		adapter.setCheckItem(value);
		GridView gridView= (GridView)LayoutInflater.from(this).inflate(R.layout.colors_panel_layout, null);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		// A cache colour hint of 0 is transparent, so the grid does not paint a solid colour
		// behind items while scrolling.
		gridView.setCacheColorHint(0);
		gridView.setAdapter(adapter);
		
		builder.setView(gridView);
		
		builder.setInverseBackgroundForced(true);
		// This local dialog shadows the dialog field; the click listener below closes this one.
		final AlertDialog dialog = builder.show();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog.dismiss();
				// Saves the position before initTheme, which reads the current theme and so picks
				// up the new choice.
				SPUtils.put(context, context.getResources().getString(R.string.change_theme_key), position);
				initTheme();
				// Sends BROADCAST_THEME through MyApp so receivers outside this screen are told
				// the theme changed.
				MyApp.getApp().sendBroad(Constants.BROADCAST_THEME,1);
			}
		});
	}
	
	private void initData() {
		back.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN swaps in the pressed image; ACTION_UP finishes even if the finger
				// slid off the button.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					back.setImageResource(R.drawable.top_back);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					back.setImageResource(R.drawable.top_back1);
				}
				// Returning false leaves the event unconsumed so normal view handling still runs.
				return false;
			}
		});
		
		textname.setText(getResources().getString(R.string.set));
		imgok.setVisibility(View.GONE);
		
		// Each toggle listener stores its new state immediately; the branches pass the same value
		// as on.
		heng_toggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			public void onToggle(boolean on) {
				if (!on) {
					mSharedUtil.setSHARED_KEY_CROSS(false);
					
				} else {
					mSharedUtil.setSHARED_KEY_CROSS(true);
				}
			}
		});
		Notification_display.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			public void onToggle(boolean on) {
				if (!on) {
					mSharedUtil.setPushNotifyEnable(false);
					// Logs the value read back after the write.
					Log.i(TAG, "" + mSharedUtil.isAllowPushNotify());
				} else {
					mSharedUtil.setPushNotifyEnable(true);
					Log.i(TAG, "" + mSharedUtil.isAllowPushNotify());
				}
			}
		});

		Sound.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			public void onToggle(boolean on) {
				if (!on) {
					mSharedUtil.setAllowVoiceEnable(false);
				} else {
					mSharedUtil.setAllowVoiceEnable(true);
				}
			}
		});

		Vibration.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			public void onToggle(boolean on) {
				if (!on) {
					mSharedUtil.setAllowVibrateEnable(false);
				} else {
					mSharedUtil.setAllowVibrateEnable(true);
				}
			}
		});
		
		
		// These four rows are dispatched by view id in onClick.
		Clearstorage.setOnClickListener(this);
		Flow.setOnClickListener(this);
		download.setOnClickListener(this);
		backgroundset.setOnClickListener(this);
		
	}

	/**
	 * Looks up the views, colours each toggle's on-state with the theme, sets each toggle from its
	 * stored value, and sets the download label before applying the theme.
	 */
	private void initView() {
		back = (ImageButton) findViewById(R.id.zigbee_back); 
		imgok =(ImageButton)findViewById(R.id.zigbee_ok);
		textname = (TextView) findViewById(R.id.zigbee_title);
		
		text_setdown = (TextView)findViewById(R.id.text_setdown);
		
		heng_toggle = (ToggleButton)findViewById(R.id.heng_toggle);
		Notification_display = (ToggleButton)findViewById(R.id.Notification_display);
		Sound = (ToggleButton)findViewById(R.id.Sound);
		Vibration = (ToggleButton)findViewById(R.id.Vibration);
		
		theme_table  = (RelativeLayout)findViewById(R.id.theme_table);
		
		Clearstorage = (RelativeLayout)findViewById(R.id.Clearstorage);
		Flow = (RelativeLayout)findViewById(R.id.Flow);
		download = (RelativeLayout)findViewById(R.id.download);
		backgroundset = (RelativeLayout)findViewById(R.id.backgroundset);
		set_layout = (RelativeLayout)findViewById(R.id.set_layout);
		
		boolean isAllowNotify = mSharedUtil.isAllowPushNotify();

		ThemeUtils.Theme theme = ThemeUtils.getCurrentTheme(this);
		// Toggles are coloured only here, at creation, from the theme current at that moment.
		Notification_display.setOnColor(this.getResources().getColor(ThemeUtils.changeTheme(theme)));
		Sound.setOnColor(this.getResources().getColor(ThemeUtils.changeTheme(theme)));
		Vibration.setOnColor(this.getResources().getColor(ThemeUtils.changeTheme(theme)));
		heng_toggle.setOnColor(this.getResources().getColor(ThemeUtils.changeTheme(theme)));


		if (isAllowNotify) {
			Notification_display.setToggleOn();
		} else {
			Notification_display.setToggleOff();
		}

		boolean isAllowVoice = mSharedUtil.isAllowVoice();
		if (isAllowVoice) {
			Sound.setToggleOn();
		} else {
			Sound.setToggleOff();
		}

		boolean isAllowVibrate = mSharedUtil.isAllowVibrate();
		if (isAllowVibrate) {
			Vibration.setToggleOn();
		} else {
			Vibration.setToggleOff();
		}
		

		boolean isSHARED_KEY_CROSS = mSharedUtil.isSHARED_KEY_CROSS();
		if (isSHARED_KEY_CROSS) {
			heng_toggle.setToggleOn();
		} else {
			heng_toggle.setToggleOff();
		}
		
		// true maps to the Wi-Fi-only label and false to Never, the same mapping the download
		// dialog items write.
		boolean isSHARED_KEY_Automatic = mSharedUtil.isSHARED_KEY_Automatic();
		if (isSHARED_KEY_Automatic) {
			text_setdown.setText(getResources().getString(R.string.OnlyWiFinetwork));
		} else {
			text_setdown.setText(getResources().getString(R.string.Never));
		}
		
		initTheme();
	}
	
	/**
	 * Sets or clears only the translucent-status bit, using OR to set and AND with the complement
	 * to clear, so the other window flags keep their values.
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

	public void onClick(View v) {
	    switch (v.getId()) {
		case R.id.download:
			// show() comes first so the dialog's window exists; setContentView then replaces its
			// whole content with the Wi-Fi layout, and the item listeners are attached again on
			// each open.
			dialog.show();
			Window window = dialog.getWindow();
			// 设置弹出框的内容布局
			window.setContentView(R.layout.alert_dialog_wifi);
			TextView tv_item1 = (TextView) window.findViewById(R.id.tv_item1);
			tv_item1.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View view) {
					text_setdown.setText(getResources().getString(R.string.OnlyWiFinetwork));
					mSharedUtil.setSHARED_KEY_Automatic(true);
					// cancel closes the shared dialog so the next download click can show it
					// again.
					dialog.cancel();
				}
			});
			
			TextView tv_item2 = (TextView) window.findViewById(R.id.tv_item2);
			tv_item2.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View view) {
					text_setdown.setText(getResources().getString(R.string.Never));
					mSharedUtil.setSHARED_KEY_Automatic(false);
					dialog.cancel();
				}
			});
			break;
			
		case R.id.Flow:
			// Placeholder notice; nothing is stored and no screen is opened.
			new SweetAlertDialog(this, 1)
			.setTitleText(getResources().getString(R.string.Functionsbeingdeveloped))
			.setContentText(getResources().getString(R.string.Thanksforyoursupporttoourproducts))
			.show();
			break;
			
		case R.id.Clearstorage:
			// Opens storage management as a separate activity on top of this one.
			startActivity(new Intent(this, ManageStorage.class));
			break;
		
		case R.id.backgroundset:
			showChangeThemeDialog();
			break;

		default:
			break;
		}
		
	}
	/**
	 * Back finishes with the same slide animation as the header back button; other keys go to the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {//捕获返回键
		// Back uses the same exit animation as the header back button, so both ways out look the
		// same.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			// Returning true consumes Back so the default handling does not also run after
			// finish().
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
