/*
 * Feeds a ListView with a timeline of diary entries grouped by day, each row showing the entry
 * text and one of two icons. getView binds one entry per row through a cached ViewHolder. It
 * compares each entry's date string with the previous entry's to decide whether the row opens a
 * new day, with day number, month and weekday, or continues that day under a vertical line.
 * getWeek turns a yyyy-MM-dd string into a weekday label, either Chinese or from string resources.
 * The adapter keeps the caller's list by reference, and onDateChange swaps it and triggers a
 * redraw.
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
import com.garbeno.modle.Moblie_travel_diaary_base;
import com.garbeno.util.CrashHandler;
import com.garbeno.util.TimeFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Moblie_travel_diaary_adapter extends BaseAdapter {
    /**
     * Backing list, held by reference. Grouping only compares each entry with its direct
     * neighbour, so equal dates merge into one group only when their entries are adjacent.
     */
    private ArrayList<Moblie_travel_diaary_base> apk_list;
    private Context context;

    public Moblie_travel_diaary_adapter(Context context,
                                        ArrayList<Moblie_travel_diaary_base> apk_list) {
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
        // The position doubles as the id, so ids do not follow an entry when onDateChange supplies
        // a different list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 减少findViewById次数，提高效率
        Moblie_travel_diaary_base moblie_travel_diaary_base = apk_list.get(position);

        final ViewHolder holder;

        // Only a fresh row inflates item_wifi_line and looks up its children. The holder is stored
        // as the view's tag, so a recycled row reads it back instead of searching again.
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

            holder.img = (ImageView) convertView.findViewById(R.id.img_time_axis);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any exception while binding ends the work on this row, for example a date string that
        // does not parse as yyyyMMdd. Views not yet set then keep what the recycled row last
        // showed.
        try {

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.line.getLayoutParams();
            // The first row always opens a day group, since there is no earlier entry to compare
            // with.
            if (position == 0) {
                holder.title.setVisibility(View.VISIBLE);
                holder.date.setText(TimeFormat.format("dd", apk_list
                        .get(position).getDate()));
                holder.pdate.setText(getWeek(TimeFormat.format("yyyy-MM-dd",
                        apk_list.get(position).getDate())));

                //月份转化
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                // Parsing with yyyyMMdd means getDate must hold year, month and day as eight
                // digits run together. %tb then prints the month's short name in the default
                // locale, so month 03 gives Mar in an English locale.
                Date dater = df.parse(apk_list.get(position).getDate());
                String month = String.format("%tb", dater);
                holder.MMdate.setText(month);

                // The head of the timeline gets its own fixed text color and no connecting line
                // above it.
                holder.content.setTextColor(0xFFF39C11);
				holder.line.setVisibility(View.GONE);

            } else {
                // Grouping uses plain string equality on getDate. An entry equal to the previous
                // one hides its header and shows the line joining it to the row above.
                if (apk_list
                        .get(position)
                        .getDate()
                        .equals(apk_list.get(position - 1).getDate())) {
                    holder.title.setVisibility(View.GONE);
                    holder.content.setTextColor(0xFF333333);
                    holder.line.setVisibility(View.VISIBLE);
                    params.addRule(RelativeLayout.ALIGN_TOP, R.id.img_time_axis);
                    params.addRule(RelativeLayout.ALIGN_TOP, R.id.txt_date_content);
                } else {
                    // A new date starts a fresh group, and its header is filled the same way as
                    // the first row's.
                    holder.title.setVisibility(View.VISIBLE);
                    holder.date.setText(TimeFormat.format("dd", apk_list
                            .get(position).getDate()));

                    //月份转化
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                    Date dater = df.parse(apk_list.get(position).getDate());
                    String month = String.format("%tb", dater);
                    holder.MMdate.setText(month);

                    holder.pdate.setText(getWeek(TimeFormat.format(
                            "yyyy-MM-dd", apk_list.get(position).getDate())));
                    params.addRule(RelativeLayout.ALIGN_TOP, R.id.img_time_axis);
                    params.addRule(RelativeLayout.ALIGN_TOP, R.id.txt_date_content);
                    holder.line.setVisibility(View.GONE);
                }
            }
            // Reassigning the params applies the rule changes made above, because editing the
            // object alone does not request a new layout.
            holder.line.setLayoutParams(params);

            holder.content.setText(apk_list.get(position).getText());

            // A true isHome_Or_office picks the come-home icon, and false picks the office icon.
            if(apk_list.get(position).isHome_Or_office()){
                holder.img.setImageResource(R.drawable.condition_come_home);
            }else{
                holder.img.setImageResource(R.drawable.at_office);
            }

        } catch (Exception e) {

        }

        return convertView;
    }

    /**
     * Calendar's DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so exactly one of the seven
     * checks matches. When isZh returns true, one character is appended to 星期. Otherwise the whole
     * label is replaced by the matching string resource. If parsing fails, the Calendar keeps the
     * current time and today's weekday is returned.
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
     * Stores the passed list itself and calls notifyDataSetChanged, so the ListView asks getCount
     * and getView again.
     */
    public void onDateChange(ArrayList<Moblie_travel_diaary_base> apk_list) {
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
    }
}
