/*
 * Lists the devices from DeviceManage whose type is 0x301 and, when one is tapped, opens
 * New_intelligent_scene for that device. onCreate sets the layout, adds the activity to
 * CloseActivityClass.activityList, looks up the views, then fills the list and applies the theme
 * colours. The filtered list and its adapter are public static fields, replaced each time the
 * screen is created, and onItemClick relies on list positions matching indexes in that list.
 */
package com.garbeno.adalink;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.calterel.R;
import com.jiongbull.jlog.JLog;
import com.garbeno.adapter.GatewaySceneAdapter;
import com.garbeno.bean.Device;
import com.garbeno.manage.DeviceManage;
import com.garbeno.systembartintmanager.SystemBarTintManager;
import com.garbeno.util.ThemeUtils;
import com.evtera.CloseActivityClass;

import java.util.ArrayList;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class GatewaySceneActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener{
    private ImageButton back;
    private TextView hd_title;
    public static GatewaySceneAdapter gawadapter;
    private RelativeLayout theme_table;
    private RelativeLayout set_layout;
    private Context context = this;
    private ListView mlistview;
    /**
     * Holds only type 0x301 devices, in DeviceManage order, so an adapter position is also an
     * index into this list.
     */
    public static ArrayList<Device> devices;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        CloseActivityClass.activityList.add(this);
        // Must run before initEven and initTheme, because both use the views it looks up.
        initView();
        initEven();
        initTheme();
    }
    private void initTheme() {
        ThemeUtils.Theme theme = ThemeUtils.getCurrentTheme(this);
        // One theme colour resource is used for the header, the settings layout and the status bar
        // tint, so all three match.
        theme_table.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(theme)));
        set_layout.setBackgroundColor(getResources().getColor(ThemeUtils.changeTheme(theme)));
        // The translucent status flag is only set on API 19 and up, matching the @TargetApi(19) on
        // setTranslucentStatus.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        context = this;
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(ThemeUtils.changeTheme(theme));
        setEdgeFromLeft();
        setOverrideExitAniamtion(false);
    }
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets only the translucent bit and AND with the inverted mask clears only that
            // bit, so other window flags are kept.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
    private void initEven() {
        // Rebuilt from scratch, so devices added to DeviceManage after this point do not appear
        // until the activity is created again.
        devices = new ArrayList<Device>();
        for (Device device: DeviceManage.getInstance().getDevices()) {
            if (device.getDevicetype() == 0x301) {
                devices.add(device);
            }
        }
        gawadapter = new GatewaySceneAdapter(this, devices);
        mlistview.setAdapter(gawadapter);
        back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing swaps the button image. Releasing closes the screen with a slide-out
                // animation and restores the image.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    back.setImageResource(R.drawable.top_back);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    finish();
                    overridePendingTransition(android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right);
                    back.setImageResource(R.drawable.top_back1);
                }
                // Returning false leaves the touch unconsumed, so the button's normal touch
                // handling still runs.
                return false;
            }
        });
        mlistview.setOnItemClickListener(this);
        hd_title.setText(getResources().getString(R.string.ChoiceGateway));
    }
    private void initView() {
        back = (ImageButton) findViewById(R.id.img_back_about);
        theme_table = (RelativeLayout) findViewById(R.id.theme_table);
        set_layout = (RelativeLayout) findViewById(R.id.set_layout);
        mlistview = (ListView) findViewById(R.id.listView);
        hd_title = (TextView)findViewById(R.id.hd_title);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Valid because the adapter was built from this same list. If devices changed without
        // notifying the adapter, position could point at the wrong device or be out of range.
        toControlDeviceActivity(devices.get(position), view);
    }
    private void toControlDeviceActivity(Device device, View v) {
        JLog.i("尼玛电机1");
        Bundle b = new Bundle();
        // Only the MAC address identifies the device. "device-name" carries the localized
        // new-scene title rather than the device's own name, and a scene ID of 0 is passed.
        b.putSerializable("device-mac", device.getMacAddress());
        b.putSerializable("device-name", getResources().getString(R.string.New_intelligent_scene));
        b.putSerializable("device-type", device.getDevicetype());
        b.putSerializable("scene-sceneID", 0);
        // Device types other than the three checked here produce neither a dialog nor navigation.
        if (device.getDevicetype() == 0x411 || device.getDevicetype() == 0x800) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getResources().getString(R.string.Temporarily))
                    .setContentText(getResources().getString(R.string.Thanksforyoursupporttoourproducts))
                    .show();
        } else if (device.getDevicetype() == 0x301) {
            JLog.i("尼玛电机");
            Intent intent = new Intent(v.getContext(), New_intelligent_scene.class);
            intent.putExtras(b);
            intent.setClass(v.getContext(), New_intelligent_scene.class);
            startActivity(intent);
            // Finishing after the launch removes this picker from the back stack, so Back from the
            // new screen does not return here.
            finish();
        }
    }
}
