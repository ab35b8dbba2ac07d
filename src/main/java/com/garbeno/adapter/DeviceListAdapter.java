/*
 * Shows a list of Device objects, one device_listview_item row each, with name, id, an update
 * badge, a time text, an icon and a state text. Online state and device type together choose the
 * icon and state text. Three device types get that handling: 1041, 769 and 2048. setDevices swaps
 * in a new list, which getCount, getItem and getView read from then on. Each bind also writes the
 * formatted MAC back onto the Device.
 */
package com.garbeno.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterel.R;
import com.garbeno.bean.Device;
import com.garbeno.http.XlinkUtils;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context mContext;
    private ArrayList<Device> devices;

    public DeviceListAdapter(FragmentActivity activity, ArrayList<Device> device) {
        mContext = activity;
        inflater = LayoutInflater.from(mContext);
        devices = device;
    }

    /**
     * Replaces the list reference without notifying. The rows refresh only after the caller calls
     * notifyDataSetChanged.
     */
    public void setDevices(ArrayList<Device> devices) {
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
        // Ids are the row position, so the same device gets a new id when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int index = position;
        if (null == convertView) {
            // Inflating against parent with attach false keeps the root's layout parameters. The
            // child views are looked up again on every bind, whether the row is new or recycled.
            convertView = inflater.inflate(R.layout.device_listview_item, parent, false);
        }
        TextView device_name = (TextView) XlinkUtils.getAdapterView(convertView, R.id.device_name);
        TextView device_state = (TextView) XlinkUtils.getAdapterView(convertView, R.id.device_state);
        TextView device_offline = (TextView) XlinkUtils.getAdapterView(convertView, R.id.device_offline);
        TextView device_id = (TextView) XlinkUtils.getAdapterView(convertView, R.id.device_id);
        ImageView img_new = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.img_new);
        ImageView lowbattery = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.lowbattery);
        ImageView img = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.device_img);
        Device device = devices.get(index);
        // MAC address formatted with ":" separators
        device.mac = XlinkUtils.getHexBinString(XlinkUtils.stringToByteArray(device.getMacAddress()), ":");
        String name = device.getDevicename();
        // Type 2048 rows show the raw MAC address string as their id, while every other type shows
        // the numeric device id. The empty-string prefix turns either value into text.
        if (device.getDevicetype() == 2048) {
            device_id.setText("" + device.getMacAddress());
        } else {
            device_id.setText("" + device.getDeviceId());
        }
        device_name.setText(name);
        // img_new is shown only while isIsupdevice is true, and is hidden again on recycled rows
        // otherwise.
        if (device.isIsupdevice()) {
            img_new.setVisibility(View.VISIBLE);
        } else {
            img_new.setVisibility(View.GONE);
        }
        device_offline.setText(device.getTime());
        // Only types 1041, 769 and 2048 get a state text and image in either branch. Any other
        // type leaves both as the layout or the recycled row had them.
        if (device.isDevicestate()) {//判断是否在线
            if (device.getDevicetype() == 1041) {//判断是否是插座
                String msg;
                // Two flags give four messages: main switch on with USB on gives PNUN, on with USB
                // off gives PNUF, off with USB on gives PFUN, and off with both off gives PFUF.
                // The image follows only the main switch.
                if (device.isSwitch_()) {
                    if (device.isUsb_switch()) {
                        msg = mContext.getString(R.string.PNUN);
                        img.setImageResource(R.drawable.device_list_intelligent_plugin);
                    } else {
                        msg = mContext.getString(R.string.PNUF);
                        img.setImageResource(R.drawable.device_list_intelligent_plugin);
                    }
                } else {
                    if (device.isUsb_switch()) {
                        msg = mContext.getString(R.string.PFUN);
                        img.setImageResource(R.drawable.device_list_intelligent_plugin_off);
                    } else {
                        msg = mContext.getString(R.string.PFUF);
                        img.setImageResource(R.drawable.device_list_intelligent_plugin_off);
                    }
                }
                device_state.setText(msg);
            } else if (device.getDevicetype() == 769) {//判断是否是网关
                // A non-empty NUMBER string is shown as the gateway's state; null or empty falls
                // back to the Gateway_Online text.
                if (device.getNUMBER() == null || device.getNUMBER().isEmpty()) {
                    String msg = mContext.getString(R.string.Gateway_Online);
                    device_state.setText(msg);
                } else {
                    device_state.setText(device.getNUMBER());
                }
                img.setImageResource(R.drawable.device_list_router_mini);
            } else if (device.getDevicetype() == 2048) {//判断是否是M插座
                String msg;
                if (device.isSwitch_()) {
                    msg = mContext.getString(R.string.Smart_socket_has_been_opened);
                    img.setImageResource(R.drawable.device_list_intelligent_m_plugin);
                } else {
                    msg = mContext.getString(R.string.Smart_socket_has_been_closed);
                    img.setImageResource(R.drawable.device_list_intelligent_m_plugin_off);
                }
                device_state.setText(msg);
            }
        } else {
            // The three handled types share the Deviceoffline message and differ only in their
            // offline icon.
            String msg = mContext.getString(R.string.Deviceoffline);
            if (device.getDevicetype() == 1041) {
                device_state.setText(msg);
                img.setImageResource(R.drawable.device_list_intelligent_plugin_offline);
            } else if (device.getDevicetype() == 769) {
                img.setImageResource(R.drawable.device_list_router_mini_off);
                device_state.setText(msg);
            } else if (device.getDevicetype() == 2048) {
                device_state.setText(msg);
                img.setImageResource(R.drawable.device_list_intelligent_m_plugin_offline);
            }
        }
        // The low-battery icon is hidden on every row, whatever the device.
        lowbattery.setVisibility(View.GONE);
        return convertView;
    }
}
