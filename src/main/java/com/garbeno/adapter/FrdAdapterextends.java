/*
 * Binds a list of FrdBean entries to item_frd rows and shows the gateway name, scene name and list
 * text for each. Rows are grouped so that the gateway header appears only where the gateway name
 * changes from the row above. Rows with Linttype 1 get a button that sends an enable-scene command
 * to the gateway. Other rows get a toggle that rebuilds the linkage string and stores it in shared
 * preferences. Tapping a row opens New_intelligent_scene with the row's fields in a Bundle, and
 * long-pressing asks for confirmation before deleting the scene or link.
 */
package com.garbeno.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterel.R;
import com.jiongbull.jlog.JLog;
import com.garbeno.adalink.New_intelligent_scene;
import com.garbeno.bean.FrdBean;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.ZgwManage;
import com.garbeno.util.SharedPreferencesLink;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.btn.FButton;
import com.garbeno.view.dialog.DialogTips;
import com.garbeno.view.togglebutton.ToggleButton;
import com.garbeno.zigbee.Zigbee_Activity;
import com.evtera.MyApp;

import java.util.ArrayList;

public class FrdAdapterextends extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * The backing list is held by reference; getCount, getItem and getView all read it directly,
     * so a null list makes getCount throw.
     */
    private ArrayList<FrdBean> devices;
    public FrdAdapterextends(FragmentActivity Activity, ArrayList<FrdBean> device) {
        mContext = Activity;
        inflater = LayoutInflater.from(mContext);
        this.devices = device;
    }
    /**
     * Replaces the backing list without calling notifyDataSetChanged, so the caller must notify
     * afterwards for the ListView to re-read the count and rows.
     */
    public void setDevices(ArrayList<FrdBean> devices) {
        this.devices = devices;
    }
    @Override
    public int getCount() {
        return devices.size();
    }
    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids do not stay with an item when the list changes.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the ListView offers no recycled row. A recycled row keeps its old
        // visibility and listeners until they are set again below, which is why every branch sets
        // both views' visibility.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_frd, parent, false);
        }
        final TextView device_name = (TextView) XlinkUtils.getAdapterView(convertView, R.id.device_name);
        final TextView sencenname = (TextView) XlinkUtils.getAdapterView(convertView, R.id.sencenname);
        final TextView textsencen = (TextView) XlinkUtils.getAdapterView(convertView, R.id.textsencen);
        final FButton primary_button = (FButton) XlinkUtils.getAdapterView(convertView, R.id.primary_button);
        final RelativeLayout gwlayout = (RelativeLayout) XlinkUtils.getAdapterView(convertView, R.id.gwlayout);
        final RelativeLayout heng_layout_name = (RelativeLayout) XlinkUtils.getAdapterView(convertView, R.id.heng_layout_name);
        final ToggleButton isenables = (ToggleButton) XlinkUtils.getAdapterView(convertView, R.id.isenables);
        //1.  设置按钮阴影
        primary_button.setShadowEnabled(false);
        //2.  设置主题风格
        final ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(mContext);
        // The button and the toggle take the same colour, resolved from the current theme, so both
        // follow a theme change at the next bind.
        primary_button.setButtonColor(mContext.getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
        isenables.setOnColor(mContext.getResources().getColor(ThemeUtils.changeTheme(currentTheme)));

        final FrdBean device = devices.get(position);

        // Linttype 1 rows are triggered with the button. Any other value shows the toggle, set
        // from isenable on every bind so a recycled row never shows a stale toggle state.
        if (device.getLinttype() == 1) {
            primary_button.setVisibility(View.VISIBLE);
            isenables.setVisibility(View.GONE);
        } else {
            primary_button.setVisibility(View.GONE);
            isenables.setVisibility(View.VISIBLE);
            if (device.isenable()) {
                isenables.setToggleOn();
            } else {
                isenables.setToggleOff();
            }
        }
        device_name.setText(mContext.getResources().getString(R.string.Devicename) + device.getGW_name());
        sencenname.setText(mContext.getResources().getString(R.string.Scenename) + device.getName());
        textsencen.setText(device.getListtext());

        // The gateway header shows on the first row and wherever the gateway name differs from the
        // row above. For example, names A, A, B show headers on rows 0 and 2 only, so rows of one
        // gateway must be adjacent in the list. A null gateway name here makes equals throw.
        if (position == 0) {
            gwlayout.setVisibility(View.VISIBLE);
            heng_layout_name.setVisibility(View.VISIBLE);
        } else {
            if (device.getGW_name().equals(devices.get(position - 1).getGW_name())) {
                gwlayout.setVisibility(View.GONE);
                heng_layout_name.setVisibility(View.GONE);
            } else {
                gwlayout.setVisibility(View.VISIBLE);
                heng_layout_name.setVisibility(View.VISIBLE);
            }
        }
        if (device != null) {
            primary_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the progress dialog through an app broadcast, then sends the
                    // EnableScene string (built from the scene id and 2) to the gateway at this
                    // row's MAC. When the row has a Plugdevice, its string form is also broadcast
                    // on "actionlinks" with the same MAC.
                    MyApp.getApp().sendBroad("startProgressDialog", 0);
                    String Include = ZigbeeGW.EnableScene(device.getSceneId(), 2);
                    ZgwManage.getInstance().sendData(Include, null, device.getGW_mac());
                    if (device.getPlugdevice() != null) {
                        Intent intent = new Intent("actionlinks");
                        intent.putExtra("device-mac", device.getGW_mac());
                        intent.putExtra("Link-Plugdevice", device.getPlugdevice().toString());
                        MyApp.getApp().sendBroadcast(intent);
                    }
                }
            });
            isenables.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
                @Override
                public void onToggle(boolean on) {
                    // Updates the bean first so that setLinkage reads the new enable state. The
                    // result is stored under the key gateway MAC plus scene id (MAC "AB12" and
                    // scene 3 give "AB123"), and notifyDataSetChanged then rebinds every row.
                    device.setIsenable(on);
                    String Linkage = ZigbeeGW.setLinkage(device.getName(), device.isenable(), device.getSceneId(), device.getLinttype(),
                            device.getCondition(), device.getValue(), device.getGW_mac(), device.getDevicetype(),
                            device.getZigbeename(),
                            device.getIndex(), device.getPlugdevice(), device.getGWdevice()
                            );
                    SharedPreferencesLink.keepShared(mContext, device.getGW_mac()+device.getSceneId(), Linkage);
                    FrdAdapterextends.this.notifyDataSetChanged();
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("convertView", "点击事件");
                    // Both branches pass the row's fields in a Bundle and start
                    // New_intelligent_scene; setClass replaces the Zigbee_Activity target given to
                    // the constructor. Linttype 1 rows carry load and schedule fields (hour,
                    // minute, weekday, timer enable, count time). Other rows carry condition,
                    // value, device type, index and the gateway device.
                    if (device.getLinttype() == 1) {
                        Bundle b = new Bundle();
                        b.putSerializable("device-mac", device.getGW_mac());
                        b.putSerializable("device-name", device.getName());
                        b.putSerializable("scene-sceneID", device.getSceneId());
                        b.putSerializable("scene-Listtext", device.getListtext());
                        b.putSerializable("scene-Load", device.getLoad().toString());
                        // A failure building the Plugdevice string is swallowed here and the key
                        // is simply left out of the Bundle; the other branch calls toString
                        // without this try.
                        try {
                            b.putSerializable("Link-Plugdevice", device.getPlugdevice().toString());
                        } catch (Exception e) {
                        }
                        b.putSerializable("Link-Linttype", device.getLinttype());
                        b.putSerializable("scene-Hour", device.getHour());
                        b.putSerializable("scene-Min", device.getMin());
                        b.putSerializable("scene-Wk", device.getWk());
                        b.putSerializable("scene-TimeEnable", device.getTimeEnable());
                        b.putSerializable("scene-countTime", device.getCountTime());
                        Intent intent = new Intent(v.getContext(), Zigbee_Activity.class);
                        intent.putExtras(b);
                        intent.setClass(v.getContext(), New_intelligent_scene.class);
                        mContext.startActivity(intent);
                    } else {
                        Bundle b = new Bundle();
                        b.putSerializable("device-mac", device.getGW_mac());
                        b.putSerializable("device-name", device.getName());
                        b.putSerializable("scene-sceneID", device.getSceneId());
                        b.putSerializable("Link-Plugdevice", device.getPlugdevice().toString());
                        b.putSerializable("Link-GWdevice", device.getGWdevice().toString());
                        b.putSerializable("Link-Linttype", device.getLinttype());
                        b.putSerializable("Link-isenable", device.isenable());
                        b.putSerializable("Link-devicetypes", device.getDevicetype());
                        b.putSerializable("Link-index", device.getIndex());
                        b.putSerializable("Link-value", device.getValue());
                        b.putSerializable("Link-devicename", device.getZigbeename());
                        b.putSerializable("Link-condition", device.getCondition());

                        Intent intent = new Intent(v.getContext(), Zigbee_Activity.class);
                        JLog.i("sdevicename:" + device.getZigbeename());
                        intent.putExtras(b);
                        intent.setClass(v.getContext(), New_intelligent_scene.class);
                        mContext.startActivity(intent);
                    }
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // The confirmation dialog is titled with the scene name, and the listener
                    // below runs only when the user confirms.
                    DialogTips dialog = new DialogTips(v.getContext(), device.getName(), mContext.getString(R.string.Delete_device), mContext.getString(R.string.ok), true, true);
                    dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int userId) {
                            // Linttype 1 rows are removed by sending RemoveScene for the scene id
                            // straight to the gateway, under a progress dialog. Other rows are
                            // broadcast as "delelink" with the MAC and the scene id as "linkid",
                            // so the deletion happens in whichever receiver handles that action.
                            if (device.getLinttype() == 1) {
                                MyApp.getApp().sendBroad("startProgressDialog", 0);
                                String Include = ZigbeeGW.RemoveScene(device.getSceneId(), true);
                                ZgwManage.getInstance().sendData(Include, null, device.getGW_mac());
                            } else {
                                Intent intent = new Intent("delelink");
                                intent.putExtra("device-mac", device.getGW_mac());
                                intent.putExtra("linkid", device.getSceneId());
                                MyApp.getApp().sendBroadcast(intent);
                            }
                        }
                    });
                    dialog.show();
                    Log.e("convertView", "长按");
                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire.
                    return true;
                }
            });
        }
        return convertView;
    }
}
