/*
 * Lists ChoiceAddDevice entries, each with an icon chosen from its numeric type plus its name, and
 * starts the add flow for the tapped entry. getView reuses rows through ViewHolder tags, so it
 * sets the name, the icon and the click listener again on every call. The list is held by
 * reference, so the caller's changes appear after notifyDataSetChanged.
 */
package com.garbeno.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterel.R;
import com.garbeno.Nextactivity;
import com.garbeno.bean.ChoiceAddDevice;
import com.garbeno.zigbee.Zigbee_Add;

import java.util.ArrayList;

/**
 * Device types offered by ChoiceAddDeviceActivity. A tap opens the add screen for the type:
 * Nextactivity for a Wi-Fi device, Zigbee_Add (permit join on the current gateway) for a Zigbee
 * sensor; both read the type from the "device-type" extra.
 */
public class ChoiceAddDeviceAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied. getCount, getItem and getView all read it directly.
     */
    private ArrayList<ChoiceAddDevice> apk_list;
    private Context context;

    public ChoiceAddDeviceAdapter(Context context, ArrayList<ChoiceAddDevice> apk_list) {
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
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so the click listener below captures this row's entry.
        final ChoiceAddDevice entity = apk_list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with the parent and false gives the row the list's layout params without
            // attaching it. The holder then spares a findViewById on every reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.choice_add_device_item, parent, false);
            holder.img = (ImageView) convertView.findViewById(R.id.choice_add_device_img);
            holder.name = (TextView) convertView.findViewById(R.id.choice_add_device_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(entity.getName());
        // Same icons as the alert list uses for these types.
        switch (entity.getType()) {
            case 0x0301:    //网关
                holder.img.setImageResource(R.drawable.gateway);
                break;
            case 0x0411:    //插座
                holder.img.setImageResource(R.drawable.plugin);
                break;
            case 0x0412:    //计量插座
                holder.img.setImageResource(R.drawable.m_plug);
                break;
            case 17:        //门磁
                holder.img.setImageResource(R.drawable.doors);
                break;
            case 18:        //水浸
                holder.img.setImageResource(R.drawable.waters);
                break;
            case 19:        //人体
                holder.img.setImageResource(R.drawable.pir);
                break;
            case 20:        //烟感
                holder.img.setImageResource(R.drawable.hs1sa);
                break;
            case 21:        //温湿度
                holder.img.setImageResource(R.drawable.thpss);
                break;
            case 22:        //气感
                holder.img.setImageResource(R.drawable.gas);
                break;
            case 24:        //CO
                holder.img.setImageResource(R.drawable.co);
                break;
            case 50:
                holder.img.setImageResource(R.drawable.hs1rc);
                break;
            // Any unlisted type falls back to the gateway icon, the same one as 0x0301.
            default:
                holder.img.setImageResource(R.drawable.gateway);
                break;
        }
        // A new listener replaces the one from the row's previous position on every bind, so a
        // recycled row never opens the old type.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("device-type", entity.getType());
                // isIswifi alone picks the target screen. The type goes into the "device-type"
                // extra unchanged either way.
                if (entity.isIswifi()) {
                    intent.setClass(context, Nextactivity.class);
                } else {
                    intent.setClass(context, Zigbee_Add.class);
                }
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView img;
        TextView name;
    }
}
