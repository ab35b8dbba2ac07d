/*
 * Shows a Zigbee plug as two swipeable pages, one for power and one for USB power, with two dot
 * indicators that follow the selected page. onCreate builds the pager and then copies the
 * launching Intent's extras (relay state, USB state, index, name) into static fields, which static
 * getters expose. The more button opens Zigbee_Controldiary with the gateway MAC from
 * Zigbee_Activity, the plug name and its zigbeeMac. Back, whether from the button or the key,
 * finishes the screen with a slide animation.
 */
package com.garbeno.zigbee;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterel.R;
import com.garbeno.fragment.ZigbeeSowerSupplyFragment;
import com.garbeno.fragment.ZigbeeUSBSowerSupplyFragment;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.evtera.CloseActivityClass;

import java.util.ArrayList;
import java.util.List;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class Zigbee_ZPlug extends SwipeBackActivity implements View.OnClickListener {
	protected final static String TAG = "Socket_Control";

	/**
	 * Holds the most recently created screen; it is assigned in onCreate after init and ieven have
	 * run.
	 */
	public static Zigbee_ZPlug instance = null;
	boolean isAuthConnect = false;

	private ImageButton img_btn_back_control, img_btn_more;

	/**
	 * Static, so one value is shared by all instances; it is written through the instance method
	 * setOnline.
	 */
	private static boolean isOnline = false;

	/**
	 * Relay and USB on/off state, taken from the Relayonoff and Usbonoff extras and exposed
	 * through static getters.
	 */
	private static boolean Switch;
	private static boolean UsbSwitch;

	// 动态点图标
	private ImageView img_indicator, img_indicator2;
	// 页卡内容

	private ViewPager mViewPager;

	private List<Fragment> mFragments;

	private FragmentPagerAdapter mAdapter;

	/**
	 * Taken from the Index extra and exposed through getIndex.
	 */
	private static int Index;
	private static String name;
	private TextView pule_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.socket_control);
		CloseActivityClass.activityList.add(this);
		// init must come before ieven, because ieven writes the name into pule_name, which init
		// looks up.
		init();
		ieven();
		instance = this;

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)

			setTranslucentStatus(true); // 透明状态栏
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		// 状态栏将会具有与顶部栏相同的颜色
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.plugtable_bg);// 设置一个颜色给系统栏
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

	protected void onDestroy() {

		super.onDestroy();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();

	}

	private void ieven() {
		// The extras supply Relayonoff, Usbonoff, Index and Name, plus zigbeeMac for the more
		// button.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			setSwitch(b.getBoolean("Relayonoff"));
			setUsbSwitch(b.getBoolean("Usbonoff"));
		}
		setIndex(b.getInt("Index"));
		name = b.getString("Name");

		pule_name.setText(b.getString("Name"));

		img_btn_back_control.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					img_btn_back_control.setImageResource(R.drawable.back_p);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					finish();
					img_btn_back_control.setImageResource(R.drawable.back);
				}
				return false;
			}
		});
		// On release, passes the gateway MAC, the stored name, device type 67 and the zigbeeMac
		// extra on to Zigbee_Controldiary.
		img_btn_more.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					img_btn_more.setImageResource(R.drawable.more_p);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					img_btn_more.setImageResource(R.drawable.more);
					Bundle b = getIntent().getExtras();
					Bundle c = new Bundle();
					c.putSerializable("gateway-mac", Zigbee_Activity.getMac());
					c.putSerializable("device-name", name);
					c.putSerializable("device-type", 67);
					c.putSerializable("zigbeeMac", b.getString("zigbeeMac"));
					Intent inten = new Intent();
					inten.putExtras(c);
					inten.setClass(Zigbee_ZPlug.this,
							Zigbee_Controldiary.class);
					startActivity(inten);
				}
				return false;
			}
		});
	}

	private void init() {
		img_btn_back_control = (ImageButton) findViewById(R.id.img_btn_back_control);
		img_btn_more = (ImageButton) findViewById(R.id.img_btn_more);
		pule_name = (TextView) findViewById(R.id.pule_name);
		img_indicator = (ImageView) findViewById(R.id.img_indicator);
		img_indicator2 = (ImageView) findViewById(R.id.img_indicator2);
		mViewPager = (ViewPager) findViewById(R.id.socketviewpager);
		mFragments = new ArrayList<Fragment>();

		Fragment mTab01 = new ZigbeeSowerSupplyFragment();

		Fragment mTab02 = new ZigbeeUSBSowerSupplyFragment();

		mFragments.add(mTab01);
		mFragments.add(mTab02);

		// getItem returns the fragment objects built above rather than new ones, and getCount is
		// the list size, so the pager has exactly two pages.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {

				return mFragments.get(position);
			}

		};

		mViewPager.setAdapter(mAdapter);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Reads the selected position back from the pager and passes it to setTab to move
				// the dot highlight.
				int currentTab = mViewPager.getCurrentItem();
				setTab(currentTab);
			}

		});
	}

	/**
	 * Position 0 highlights the first dot and 1 the second; any other value leaves both dots as
	 * they are.
	 */
	private void setTab(int i) {
		switch (i) {
		case 0:
			img_indicator.setImageResource(R.drawable.device_shop_image_indicator_focus);
			img_indicator2
					.setImageResource(R.drawable.device_shop_image_indicator_unfocus);
			break;
		case 1:
			img_indicator.setImageResource(R.drawable.device_shop_image_indicator_unfocus);
			img_indicator2
					.setImageResource(R.drawable.device_shop_image_indicator_focus);
			break;
		}
	}

	/**
	 * Back finishes the screen with a slide-out animation.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			// Returning true consumes the key, so the default back handling in super does not run
			// as well.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static boolean isOnline() {
		return isOnline;
	}

	/**
	 * An instance method that writes the static field, so the change is seen through every
	 * instance and through isOnline.
	 */
	public void setOnline(boolean isOnline) {
		Zigbee_ZPlug.isOnline = isOnline;
	}

	/**
	 * Touches are handled by the listeners set in ieven; this click handler has an empty body.
	 */
	@Override
	public void onClick(View v) {

	}

	public static boolean isSwitch() {
		return Switch;
	}

	public static void setSwitch(boolean _switch) {
		Switch = _switch;
	}

	public static boolean isUsbSwitch() {
		return UsbSwitch;
	}

	public static void setUsbSwitch(boolean usbSwitch) {
		UsbSwitch = usbSwitch;
	}

	public static int getIndex() {
		return Index;
	}

	public static void setIndex(int index) {
		Index = index;
	}

}
