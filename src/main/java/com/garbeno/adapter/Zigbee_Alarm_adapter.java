/*
 * Builds a timeline list of Zigbee alarm records for an Android list view, where each row shows
 * the event time, an icon and the alarm text. A date header appears on the first row and on any
 * row whose date differs from the row before it. Because getView compares each entry with the
 * previous one, records from the same day must sit next to each other in the list. Dates are
 * parsed as yyyyMMdd strings, while times are read as Unix seconds. onDateChange swaps in a new
 * list and triggers a redraw.
 */
package com.garbeno.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterel.R;
import com.garbeno.modle.Zigbee_Alarm_modle;
import com.garbeno.util.TimeFormat;
import com.garbeno.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Zigbee_Alarm_adapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference and read directly by getCount, getItem and getView, so it must not be
     * null.
     */
    private ArrayList<Zigbee_Alarm_modle> apk_list;
    public Zigbee_Alarm_adapter(Context context,
                               ArrayList<Zigbee_Alarm_modle> apk_list) {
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
        // The row position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @SuppressLint({ "InflateParams", "ResourceAsColor" })
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so the holder stored as
        // the tag is never read back.
        Zigbee_Alarm_modle alarm_modle;alarm_modle=apk_list.get(position);
        ViewHolder holder;holder=new ViewHolder();
        View view;view= LayoutInflater.from(context).inflate(
                R.layout.item_time_line, parent, false);
        holder.date = (TextView) view.findViewById(R.id.txt_date_time);
        holder.MMdate= (TextView) view.findViewById(R.id.MMdate);
        holder.pdate = (TextView) view.findViewById(R.id.txt_date_pTime);
        holder.content = (TextView) view.findViewById(R.id.txt_date_content);
        holder.line = view.findViewById(R.id.v_line);
        holder.title=(RelativeLayout)view.findViewById(R.id.rl_title);
        holder.img = (ImageView) view.findViewById(R.id.img_time_axis);
        holder.item_relative=(RelativeLayout)view.findViewById(R.id.item_relative);
        holder.contents=(TextView)view.findViewById(R.id.contents);
        view.setTag(holder);
        // If any step throws, for example a date that does not parse, the rest of the row keeps
        // its inflated defaults and the view is still returned.
        try{
            // These layout params are edited in place and only applied when setLayoutParams is
            // called near the end of the try block.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.line.getLayoutParams();
            // The first row always gets a header, the highlighted text colour and the solid axis
            // icon, and its connector line is hidden.
            if (position == 0) {
                holder.title.setVisibility(View.VISIBLE);
                holder.date.setText(TimeFormat.format("dd",apk_list.get(position).getDate()));
                holder.pdate.setText(getWeek(TimeFormat.format("yyyy-MM-dd", apk_list.get(position).getDate())));
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

                final Date date1 = df.parse(apk_list.get(position).getDate());

                // %tb gives the abbreviated month name in the default locale, for example "Mar"
                // for a March date.
                final String month = String.format("%tb", date1);
                holder.MMdate.setText(month);
                holder.content.setTextColor(context.getResources().getColor(R.color.tatten_bg));
                holder.contents.setTextColor(context.getResources().getColor(R.color.tatten_bg));
                holder.img.setImageResource(R.drawable.time_axis);
                holder.line.setVisibility(View.GONE);
            } else {
                // Only an exact string match with the previous entry's date counts as the same
                // day, so the header is hidden and the row is drawn in the normal colour.
                if (apk_list.get(position).getDate().equals(apk_list.get(position-1).getDate())){

                    holder.title.setVisibility(View.GONE);
                    holder.img.setImageResource(R.drawable.time_axis_ring);
                    holder.content.setTextColor(context.getResources().getColor(R.color.done_text_color_normal));
                    holder.contents.setTextColor(context.getResources().getColor(R.color.done_text_color_normal));
                    // Both calls set the same ALIGN_TOP rule, and the later one replaces the
                    // earlier anchor, so the line ends up aligned to the axis image.
                    params.addRule(RelativeLayout.ALIGN_TOP, R.id.item_relative);
                    params.addRule(RelativeLayout.ALIGN_TOP, R.id.img_time_axis);

                }else {

                    holder.title.setVisibility(View.VISIBLE);
                    holder.date.setText(TimeFormat.format("dd", apk_list.get(position).getDate()));
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

                    final Date date1 = df.parse(apk_list.get(position).getDate());

                    final String month = String.format("%tb", date1);
                    holder.MMdate.setText(month);
                    holder.pdate.setText(getWeek(TimeFormat.format("yyyy-MM-dd", apk_list.get(position).getDate())));
                    holder.img.setImageResource(R.drawable.time_axis_ring);
                    holder.line.setVisibility(View.GONE);
                }
            }

            // For type 17, the icon chosen above is replaced based on the exact loc key. Any key
            // not listed falls through to the off icon.
            if (Utils.Gettype(apk_list.get(position).getLoc_key())==17){
                if (apk_list.get(position).getLoc_key().equals("ALRMING_17")){
                    holder.img.setImageResource(R.drawable.icon_door_sensor_on);
                }else if (apk_list.get(position).getLoc_key().equals("TAMPE_RALARM_17")){
                    holder.img.setImageResource(R.drawable.icon_door_sensor_on);
                }else if (apk_list.get(position).getLoc_key().equals("TAMPE_RRESUME_17")){
                    holder.img.setImageResource(R.drawable.icon_door_sensor_off);
                }else if (apk_list.get(position).getLoc_key().equals("LOW_POWER_17")){
                    holder.img.setImageResource(R.drawable.time_axis_ring);
                }else {
                    holder.img.setImageResource(R.drawable.icon_door_sensor_off);
                }
            }

            // Type 0 rows put the record's name before the alarm text. Every other type shows only
            // the alarm text after two spaces.
            if (Utils.Gettype(apk_list.get(position).getLoc_key())==0){
                String text= apk_list.get(position).getName() + "  "+ Utils.Alarm(context,Utils.GetAlarm(apk_list.get(position).getLoc_key()),Utils.Gettype(apk_list.get(position).getLoc_key()));
                holder.contents.setText(text);
            }else {
                String text=   "  "+ Utils.Alarm(context,Utils.GetAlarm(apk_list.get(position).getLoc_key()),Utils.Gettype(apk_list.get(position).getLoc_key()));
                holder.contents.setText(text);
            }

            // The numeric time is turned into a string and parsed back inside TimeStamp2Date.
            String time= TimeStamp2Date(apk_list.get(position).getTime()+"",  "HH:mm");
            holder.line.setLayoutParams(params);
            holder.content.setText(time);

        }catch (Exception e){

        }
        return view;
    }
    /**
     * Multiplies the seconds by 1000 to get milliseconds and formats the result in the default
     * time zone. For example, 3600 becomes one hour after the epoch. Input that is not a number
     * throws NumberFormatException.
     */
    public static String TimeStamp2Date(String timestampString, String formats) {
        Long timestamp = Long.parseLong(timestampString) * 1000;
        String date = new SimpleDateFormat(formats).format(new Date(timestamp));
        return date;
    }

    /**
     * Calendar numbers the days from 1 for Sunday to 7 for Saturday, and each number is mapped to
     * its localized string. If parsing fails, the calendar keeps the current time, so today's
     * weekday is returned.
     */
    private String getWeek(String pTime) {

        String Week = "";

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(format.parse(pTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 1) {
            Week += context.getString(R.string.Sunday);
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 2) {
            Week += context.getString(R.string.Monday);
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 3) {
            Week += context.getString(R.string.Tuesday);
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 4) {
            Week += context.getString(R.string.Wednesday);
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 5) {
            Week += context.getString(R.string.Thursday);
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 6) {
            Week += context.getString(R.string.Friday);
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 7) {
            Week += context.getString(R.string.Saturday);
        }
        return Week;

    }

/**
 * Holds references to the row's views. It is attached as the row tag, but because every row is
 * inflated fresh, it is never looked up again.
 */
public static class ViewHolder {
        TextView date,MMdate;
        TextView pdate;
        TextView contents;
        TextView content;
        RelativeLayout title;
        RelativeLayout item_relative;
        View line;
        ImageView img;
    }

    /**
     * Replaces the list reference rather than copying it, so later changes to the caller's list
     * show up after the next redraw.
     */
    public void onDateChange(ArrayList<Zigbee_Alarm_modle> apk_list) {
        this.apk_list = apk_list;
        notifyDataSetChanged();
    }
}
