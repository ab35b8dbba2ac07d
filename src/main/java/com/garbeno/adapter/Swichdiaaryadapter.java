/*
 * Feeds a ListView with a timeline of switch power events grouped by day. Each Swichdiarybean
 * carries a numeric time string that Time.longToString formats twice. The yyyyMMdd form decides
 * whether the row opens a new day with day number, month and weekday or joins the previous day
 * under a vertical line. The HH:mm form starts the row text, which is followed by a label and icon
 * chosen from the event value. getWeek builds the weekday label, and onDateChange swaps the list
 * by reference and redraws.
 */
package com.garbeno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterel.R;
import com.garbeno.bean.Swichdiarybean;
import com.garbeno.util.CrashHandler;
import com.garbeno.util.Time;
import com.garbeno.util.TimeFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Swichdiaaryadapter extends BaseAdapter {
    /**
     * Backing list, held by reference. Events are grouped only with their direct neighbour, so
     * same-day events merge only when adjacent.
     */
    private ArrayList<Swichdiarybean> apk_list;
    private Context context;

    public Swichdiaaryadapter(Context context,
                              ArrayList<Swichdiarybean> apk_list) {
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
        // The position doubles as the id, so ids do not follow an event across list replacement.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 减少findViewById次数，提高效率
        final ViewHolder holder;
        // Only a fresh row inflates item_wifi_line and looks up its children. A recycled row reads
        // the holder back from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_wifi_line, parent, false);
            holder.date = (TextView) convertView
                    .findViewById(R.id.txt_date_time);
            holder.MMdate = (TextView) convertView.findViewById(R.id.MMdate);
            holder.pdate = (TextView) convertView
                    .findViewById(R.id.txt_date_pTime);
            holder.content = (TextView) convertView
                    .findViewById(R.id.txt_date_content);
            holder.line = convertView.findViewById(R.id.v_liner);
            holder.title = (RelativeLayout) convertView
                    .findViewById(R.id.rl_titler);

            holder.v_relativeLayout = (RelativeLayout) convertView.findViewById(R.id.v_relativeLayout);

            holder.img = (ImageView) convertView.findViewById(R.id.img_time_axis);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getTime must parse as a long. Otherwise Long.parseLong throws, and the catch below ends
        // binding for this row, leaving unset views as the recycled row showed them.
        try {

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.line.getLayoutParams();
            if (position == 0) {

                // The time is reduced to a yyyyMMdd string, the form that both TimeFormat and the
                // SimpleDateFormat below receive.
                String date = Time.longToString(Long.parseLong(apk_list.get(position).getTime()), "yyyyMMdd");

                holder.title.setVisibility(View.VISIBLE);
                holder.date.setText(TimeFormat.format("dd", date));
                holder.pdate.setText(getWeek(TimeFormat.format("yyyy-MM-dd",
                        date)));

                //月份转化
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                // %tb gives the short month name in the default locale, so month 03 yields Mar in
                // an English locale.
                Date dater = df.parse(date);
                String month = String.format("%tb", dater);
                holder.MMdate.setText(month);

                // The first row takes its text color from tatten_bg and has no connecting line
                // above it.
                holder.content.setTextColor(context.getResources().getColor(
                        R.color.tatten_bg));
                holder.line.setVisibility(View.GONE);
            } else {
                // Both this event and the previous one are reduced to yyyyMMdd. Two events at
                // different hours of the same calendar day therefore compare equal and share one
                // header.
                String date1 = Time.longToString(Long.parseLong(apk_list
                        .get(position).getTime()), "yyyyMMdd");
                String date2 = Time.longToString(Long.parseLong(apk_list
                        .get(position-1).getTime()), "yyyyMMdd");
                if (date1.equals(date2)) {
                    holder.title.setVisibility(View.GONE);
                    holder.line.setVisibility(View.VISIBLE);
                    // Same-day rows hide the header, show the connecting line and use
                    // done_text_color_normal for the text.
                    holder.content.setTextColor(context.getResources()
                            .getColor(R.color.done_text_color_normal));
                    params.addRule(RelativeLayout.ALIGN_TOP, R.id.img_time_axis);
                    params.addRule(RelativeLayout.ALIGN_TOP, R.id.txt_date_content);
                } else {
                    // A new day fills the header the same way as the first row and hides the line.
                    holder.title.setVisibility(View.VISIBLE);
                    holder.date.setText(TimeFormat.format("dd", date1));

                    //月份转化
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                    Date dater = df.parse(date1);
                    String month = String.format("%tb", dater);
                    holder.MMdate.setText(month);

                    holder.pdate.setText(getWeek(TimeFormat.format(
                            "yyyy-MM-dd", date1)));
                    params.addRule(RelativeLayout.ALIGN_TOP, R.id.img_time_axis);
                    params.addRule(RelativeLayout.ALIGN_TOP, R.id.txt_date_content);
                    holder.line.setVisibility(View.GONE);
                }
            }
            // Reassigning the params applies the rule changes made above and requests a new
            // layout.
            holder.line.setLayoutParams(params);

            // The time of day opens the row text. The long run of spaces that follows pushes the
            // label away from it inside the same TextView.
            String content = Time.longToString(Long.parseLong(apk_list
                    .get(position).getTime()), "HH:mm");
            // Only the values "poweron", "usbpoweron" and "poweroff" get their own label and icon.
            // Any other non-null value shows the USB-off label and icon.
            if (apk_list.get(position).getValue().equals("poweron")) {
                holder.content.setText(content + "                                       " + context.getResources().getString(R.string.poweron));
                holder.img.setImageResource(R.drawable.poweron);
            } else if (apk_list.get(position).getValue().equals("usbpoweron")) {
                holder.content.setText(content + "                                       " + context.getResources().getString(R.string.usbon));
                holder.img.setImageResource(R.drawable.usbon);
            } else if (apk_list.get(position).getValue().equals("poweroff")) {
                holder.content.setText(content + "                                       " + context.getResources().getString(R.string.poweroff));
                holder.img.setImageResource(R.drawable.poweroff);
            } else {
                holder.content.setText(content + "                                       " + context.getResources().getString(R.string.usboff));
                holder.img.setImageResource(R.drawable.usboff);
            }

        } catch (Exception e) {

        }

        return convertView;
    }

    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so exactly one check matches. When
     * isZh returns true, one character is appended to 星期. Otherwise the label is replaced by the
     * weekday string resource. If parsing fails, the Calendar keeps the current time and today's
     * weekday is returned.
     */
    private String getWeek(String pTime) {

        String Week = "星期";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(format.parse(pTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 1) {
            if (CrashHandler.init(context).isZh(context)) {
                Week += "天";
            } else
                Week = context.getResources().getString(R.string.Sunday);
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 2) {
            if (CrashHandler.init(context).isZh(context)) {
                Week += "一";
            } else
                Week = context.getResources().getString(R.string.Monday);
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 3) {
            if (CrashHandler.init(context).isZh(context)) {
                Week += "二";
            } else
                Week = context.getResources().getString(R.string.Tuesday);
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 4) {
            if (CrashHandler.init(context).isZh(context)) {
                Week += "三";
            } else
                Week = context.getResources().getString(R.string.Wednesday);
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 5) {
            if (CrashHandler.init(context).isZh(context)) {
                Week += "四";
            } else
                Week = context.getResources().getString(R.string.Thursday);
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 6) {
            if (CrashHandler.init(context).isZh(context)) {
                Week += "五";
            } else
                Week = context.getResources().getString(R.string.Friday);
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 7) {
            if (CrashHandler.init(context).isZh(context)) {
                Week += "六";
            } else
                Week = context.getResources().getString(R.string.Saturday);
        }
        return Week;
    }

    /**
     * Stores the passed list itself and calls notifyDataSetChanged so the ListView rebinds every
     * row.
     */
    public void onDateChange(ArrayList<Swichdiarybean> apk_list) {
        this.apk_list = apk_list;
        this.notifyDataSetChanged();
    }

    /**
     * Holds one row's child views. It is filled once when the row is inflated and read back from
     * the view tag on reuse.
     */
    public static class ViewHolder { // 自定义控件集合
        TextView date; // 日期
        TextView pdate; // 星期
        /**
         * Shows the short month name produced by %tb.
         */
        TextView MMdate;
        ImageView img;
        TextView content; // 标签
        RelativeLayout title; // 日期父布局
        View line; // 竖线
        RelativeLayout v_relativeLayout;
    }
}
