/*
 * Lists addExecutedevice entries in item_execute rows. Each row shows the entry's name, an icon
 * chosen from its device type, and its task name in the state view. The adapter keeps the caller's
 * list and reads it on every getCount, getItem and getView call; setDevices replaces it. Child
 * views are fetched through XlinkUtils.getAdapterView on every bind.
 */
package com.garbeno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterel.R;
import com.garbeno.bean.addExecutedevice;
import com.garbeno.http.XlinkUtils;

import java.util.ArrayList;

public class Executedevice extends BaseAdapter {

    private LayoutInflater inflater;
    private Context mContext;
    private ArrayList<addExecutedevice> devices;

    public Executedevice(Context context, ArrayList<addExecutedevice> device) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        devices = device;
    }

    /**
     * Swaps the list reference only; call notifyDataSetChanged afterwards to redraw the rows.
     */
    public void setDevices(ArrayList<addExecutedevice> devices) {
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
        // Ids equal positions, so they shift when entries are added or removed ahead of a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int index = position;
        if (null == convertView) {
            // Inflating against parent with attach false keeps the row root's layout parameters.
            convertView = inflater.inflate(R.layout.item_execute, parent, false);
        }
        TextView device_name = (TextView) XlinkUtils.getAdapterView(convertView, R.id.device_name);
        TextView device_state = (TextView) XlinkUtils.getAdapterView(convertView, R.id.device_state);
        TextView device_offline = (TextView) XlinkUtils.getAdapterView(convertView, R.id.device_offline);
        ImageView img_new = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.img_new);
        ImageView lowbattery = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.lowbattery);
        ImageView img = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.device_img);
        addExecutedevice device = devices.get(index);
        device_name.setText(device.getDevicename());
        // Types not matched here set no icon, so a recycled row keeps the previous entry's icon.
        // Types 1041 and 67 share the plug icon.
        if (device.getDevicetype() == 1041 || device.getDevicetype() == 67) {
            img.setImageResource(R.drawable.plugin);
        } else if (device.getDevicetype() == 769) {
            img.setImageResource(R.drawable.gateway);
        } else if (device.getDevicetype() == 1) {
            img.setImageResource(R.drawable.rgbb);
        } else if (device.getDevicetype() == 17) {
            img.setImageResource(R.drawable.doors);
        } else if (device.getDevicetype() == 19) {
            img.setImageResource(R.drawable.pir);
        } else if (device.getDevicetype() == 21) {
            img.setImageResource(R.drawable.thpss);
        }else if (device.getDevicetype() == 2048) {
            img.setImageResource(R.drawable.m_plug_secane);
        }
        // The state view carries the entry's task name rather than any online state.
        device_state.setText(device.getDevicetaskname());
        // The low-battery icon is hidden on every row.
        lowbattery.setVisibility(View.GONE);
        return convertView;
    }
}
