/*
 * Binds gateway Device objects to the shared device-row layout. Each row shows the gateway's name,
 * its id as text, and an online or offline label with a matching router icon. Rows are reused
 * through ViewHolder tags, so every field this adapter touches is set again on each bind. The
 * parts of the layout it does not use are always cleared.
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
import com.garbeno.bean.Device;

import java.util.ArrayList;

/**
 * Gateways a new scene can be made on (GatewaySceneActivity): name, id and online state in the
 * same row layout as the device list. Taps are handled by the list's item listener.
 */
public class GatewaySceneAdapter extends BaseAdapter {
    /**
     * Held by reference, so the caller's changes show after notifyDataSetChanged.
     */
    private ArrayList<Device> devices;
    private Context mContext;

    public GatewaySceneAdapter(Context context, ArrayList<Device> devices) {
        this.mContext = context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.device_listview_item, parent, false);
            holder.device_name = (TextView) convertView.findViewById(R.id.device_name);
            holder.device_state = (TextView) convertView.findViewById(R.id.device_state);
            holder.device_offline = (TextView) convertView.findViewById(R.id.device_offline);
            holder.device_id = (TextView) convertView.findViewById(R.id.device_id);
            holder.img = (ImageView) convertView.findViewById(R.id.device_img);
            holder.img_new = (ImageView) convertView.findViewById(R.id.img_new);
            holder.lowbattery = (ImageView) convertView.findViewById(R.id.lowbattery);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Device device = devices.get(position);
        holder.device_name.setText(device.getDevicename());
        // The id is made into text explicitly, because TextView.setText with an int argument would
        // look it up as a string resource.
        holder.device_id.setText("" + device.getDeviceId());
        // The offline text, the new badge and the low-battery icon of the shared layout are always
        // blanked or hidden here, whatever the recycled row showed before.
        holder.device_offline.setText("");
        holder.img_new.setVisibility(View.GONE);
        holder.lowbattery.setVisibility(View.GONE);
        // A true isDevicestate gives the online label and router_mini icon. False gives the
        // offline label and the _off icon.
        if (device.isDevicestate()) {//判断是否在线
            holder.device_state.setText(mContext.getString(R.string.Gateway_Online));
            holder.img.setImageResource(R.drawable.device_list_router_mini);
        } else {
            holder.device_state.setText(mContext.getString(R.string.Deviceoffline));
            holder.img.setImageResource(R.drawable.device_list_router_mini_off);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView img, img_new, lowbattery;
        TextView device_name, device_state, device_offline, device_id;
    }
}
