/*
 * Binds a list of Wifi_Name items to rows, each with an icon and the item's Wi-Fi name. The icon
 * comes from icon(), so a subclass only overrides that method to change it for every row. Rows are
 * reused through ViewHolder tags.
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
import com.garbeno.modle.Wifi_Name;

import java.util.ArrayList;

/**
 * The Wi-Fi names marked as home network, as Choisce_Wifi reads them from "at_home_wifi". The list
 * is held by reference, so rows added by the caller show after notifyDataSetChanged.
 * Wifi_At_Office_adapter shows the office ones with its own icon.
 */
public class Wifi_At_Home_adapter extends BaseAdapter {
    /**
     * The wildcard lets a list of any Wifi_Name subtype be passed in. The adapter only reads from
     * it and never adds to it.
     */
    private ArrayList<? extends Wifi_Name> apk_list;
    private Context context;

    public Wifi_At_Home_adapter(Context context, ArrayList<? extends Wifi_Name> apk_list) {
        this.apk_list = apk_list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return apk_list.size();
    }

    @Override
    public Object getItem(int position) {
        return apk_list.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.wifi_at_home_item, parent, false);
            holder.img = (ImageView) convertView.findViewById(R.id.wifi_at_img);
            holder.name = (TextView) convertView.findViewById(R.id.wifi_at_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // icon() is called on every bind, so an override in a subclass applies to all rows,
        // recycled ones included.
        holder.img.setImageResource(icon());
        holder.name.setText(apk_list.get(position).getWifi_name());
        return convertView;
    }

    /**
     * This is a hook for subclasses. The value must be a drawable resource id because
     * setImageResource receives it.
     */
    protected int icon() {
        return R.drawable.condition_come_home;
    }

    class ViewHolder {
        ImageView img;
        TextView name;
    }
}
