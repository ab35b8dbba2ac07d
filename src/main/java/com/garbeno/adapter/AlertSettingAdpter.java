/*
 * Binds a list of AlertSettingBean entries to list rows, showing each entry's day set, on and off
 * times, name, device icon and enabled switch. getView reuses rows through ViewHolder and converts
 * the entry's week flag into Flag. It then calls changewl, which leaves the day text in the shared
 * WkFlag1 for getView to read, so those two steps must stay in that order. Flipping a row's toggle
 * builds a command with ZigbeeGW, sends it through the ZgwManage singleton to the MAC from
 * Zigbee_Activity.getMac(), and updates the entry's enabled state. Tapping a row opens
 * Zigbee_Enable_Alarm with the entry's index.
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
import com.garbeno.bean.AlertSettingBean;
import com.garbeno.json.Json;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.ZgwManage;
import com.garbeno.util.CrashHandler;
import com.garbeno.util.Utils;
import com.garbeno.view.togglebutton.ToggleButton;
import com.garbeno.zigbee.Zigbee_Activity;
import com.garbeno.zigbee.Zigbee_Enable_Alarm;

import java.util.ArrayList;

public class AlertSettingAdpter extends BaseAdapter {
    /**
     * Everyday is the sum of all seven day bits (0x01 + 0x02 + 0x04 + 0x08 + 0x10 + 0x20 + 0x40 =
     * 0x7F = 127), so changewl's case Everyday matches only when every day is set.
     */
    private static final int Everyday = 0x7F;
    private static final int Friday = 0x10;


    /**
     * Each day is one bit, with Monday lowest, and a set of days is the sum of its bits: Monday
     * 0x01 plus Wednesday 0x04 gives 5, which changewl maps to its case 5.
     */
    private static final int Monday = 0x01;
    /**
     * Period_Sign is the top bit of the stored week flag. getView subtracts it rather than masking
     * it off, so a flag of 0x85 gives Flag 5, while a flag without that bit, such as 0x05, gives 5
     * - 128 = -123.
     */
    private static final int Period_Sign = 0x80;
    private static final int Saturday = 0x20;
    private static final int Sunday = 0x40;
    private static final int Thursday = 0x08;
    private static final int Tuesday = 0x02;
    private static final int Wednesday = 0x04;
    /**
     * Static, so every adapter instance shares it. changewl writes it and getView reads it
     * straight after for the same row, so its value matters only inside a single bind.
     */
    private static String WkFlag1;
    /**
     * Day bits of the row currently being bound, set in getView just before changewl reads it.
     */
    private int Flag;
    /**
     * Holds the caller's list by reference, so entries the caller adds or removes show up in rows
     * bound afterwards.
     */
    private ArrayList<AlertSettingBean> apk_list;
    private Context mContext;
    private LayoutInflater inflater;

    /**
     * The inflater is taken from the given context once here and reused for every row getView has
     * to inflate.
     */
    public AlertSettingAdpter(Context context, ArrayList<AlertSettingBean> apk_list) {
        this.apk_list = apk_list;
        mContext = context;
        inflater = LayoutInflater.from(mContext);

    }

    @Override
    public int getCount() {
        // Reads the list size on every call, so it follows changes made to the shared list.
        return apk_list.size();
    }

    @Override
    public Object getItem(int position) {
        return apk_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just the row position, so an entry's id changes when entries before it are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The listeners set below capture this entity, so they act on the entry this row showed
        // when it was last bound.
        final AlertSettingBean entity = apk_list.get(position);
        ViewHolder viewHolder = null;
        // A row is inflated and its child views looked up only when there is no recycled view; a
        // recycled row brings its ViewHolder back through the tag set below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.alert_setting_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.open_time = (TextView) convertView.findViewById(R.id.open_time_new);
            viewHolder.today = (TextView) convertView.findViewById(R.id.today_new);
            viewHolder.timer_on = (TextView) convertView.findViewById(R.id.timer_on);
            viewHolder.timer_off = (TextView) convertView.findViewById(R.id.timer_off);
            viewHolder.timer_leng = (TextView) convertView.findViewById(R.id.timer_leng);
            viewHolder.name = (TextView) convertView.findViewById(R.id.device_name);
            viewHolder.device_img = (ImageView) convertView.findViewById(R.id.device_img);
            viewHolder.toggleButton = (com.garbeno.view.togglebutton.ToggleButton) convertView.findViewById(R.id.ToggleButton_sw);
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }
        // The sign bit is removed by subtraction. A week flag of 0xFF (255) gives Flag 127, which
        // changewl turns into the everyday text; 0x80 gives 0, which ends in the perform-once
        // text.
        Flag = entity.getWkFlag() - Period_Sign;
        changewl();

        // Any exception inside this block is caught and dropped, so the fields after the failing
        // step keep whatever this view showed before.
        try {
            viewHolder.today.setText(WkFlag1);
            viewHolder.timer_on.setText(entity.getHour1() + ":" + entity.getMin1());
            viewHolder.timer_off.setText(entity.getHour2() + ":" + entity.getMin2());
            // isHeng decides whether a dash sits between the on and off times; otherwise a single
            // space fills that slot.
            if (entity.isHeng()) {
                viewHolder.timer_leng.setText("-");
            } else {
                viewHolder.timer_leng.setText(" ");
            }
            // The switch is set from the stored enabled state on each bind, because a recycled row
            // may still show another entry's state.
            if (!entity.isEnable()) {
                viewHolder.toggleButton.setToggleOff();
            } else {
                viewHolder.toggleButton.setToggleOn();
            }

            viewHolder.name.setText(entity.getName());

            // Only types 0x11 and 0x13 set an icon; any other type leaves the image the view
            // already had.
            switch (entity.getType()) {
                case 0x11:
                    viewHolder.device_img.setImageResource(R.drawable.zigbeemagnetometer);
                    break;
                case 0x13:
                    viewHolder.device_img.setImageResource(R.drawable.zigbee_infra);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {

        }
        // Listeners are reassigned on every bind, so a recycled row stops acting on the entity it
        // showed before.
        if (apk_list.get(position) != null) {
            viewHolder.toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

                @Override
                public void onToggle(boolean on) {
                    // Both branches build the same command and differ only in the enable argument.
                    // The entity's index, both times and its raw week flag, sign bit included, are
                    // passed unchanged.
                    if (on) {
                        String SetEnable = ZigbeeGW.MibGet_ZigbeeGW_Sensor_SetActAlmEn(Json.mgetSN(), "999", entity.getIndex(), true, entity.getHour1(), entity.getMin1(), entity.getHour2(), entity.getMin2(), entity.getWkFlag());

                        // The target MAC is read from Zigbee_Activity.getMac() when the toggle
                        // happens, not when the row was bound.
                        ZgwManage.getInstance().sendData(SetEnable, null, Zigbee_Activity.getMac());

                        // The entity is updated right after sendData returns, so later binds of
                        // this row show the new switch state.
                        entity.setEnable(true);
                    } else {
                        String SetEnable = ZigbeeGW.MibGet_ZigbeeGW_Sensor_SetActAlmEn(Json.mgetSN(), "999", entity.getIndex(), false, entity.getHour1(), entity.getMin1(), entity.getHour2(), entity.getMin2(), entity.getWkFlag());

                        ZgwManage.getInstance().sendData(SetEnable, null, Zigbee_Activity.getMac());
                        entity.setEnable(false);
                    }
                }
            });

            // Tapping anywhere on the row starts Zigbee_Enable_Alarm with the entry's index under
            // the "index" extra, using the row view's context to launch it.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), Zigbee_Enable_Alarm.class);

                    intent.putExtra("index", entity.getIndex());

                    intent.setClass(v.getContext(), Zigbee_Enable_Alarm.class);

                    v.getContext().startActivity(intent);
                }
            });
        }

        return convertView;

    }

    // Flag is a weekday bit mask: Monday is bit 0, Sunday is bit 6
    private void changewl() {
        // Each case value is the sum of its day bits; for example, case 19 is Monday 1 + Tuesday 2
        // + Friday 16. Single days and Everyday come from string resources. Each multi-day case
        // instead picks one of two literal strings, depending on whether
        // CrashHandler.init(mContext).isZh(mContext) returns true.
        switch (Flag) {
            case 1:
                WkFlag1 = mContext.getString(R.string.Monday);
                break;
            case 2:
                WkFlag1 = mContext.getString(R.string.Tuesday);
                break;
            case 3:
                // CrashHandler.init(mContext) is called again in every multi-day case, each time
                // changewl runs, before the language check.
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期一 星期二";
                else
                    WkFlag1 = "Mon Tue";
                break;
            case 4:
                WkFlag1 = mContext.getString(R.string.Wednesday);
                break;
            case 5:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期一 星期三";
                else
                    WkFlag1 = "Mon Wed";
                break;
            case 6:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期二 星期三";
                else
                    WkFlag1 = "Tue Wed";
                break;
            case 7:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期一 星期二 星期三";
                else
                    WkFlag1 = "Mon Tue Wed";
                break;
            case 8:
                WkFlag1 = mContext.getString(R.string.Thursday);
                break;
            case 9:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期一 星期四";
                else
                    WkFlag1 = "Mon Thu";
                break;
            case 10:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期二 星期四";
                else
                    WkFlag1 = "Tue Thu";
                break;
            case 11:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期一 星期二 星期四";
                else
                    WkFlag1 = "Mon Tue Thu";
                break;
            case 12:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期三 星期四";
                else
                    WkFlag1 = "Wed Thu";
                break;
            case 14:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期二 星期三 星期四";
                else
                    WkFlag1 = "Wed Tue Thu";
                break;
            case 15:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期一 星期二 星期三 星期四";
                else
                    WkFlag1 = "Mon Tue Wed Thu";
                break;
            case 16:
                WkFlag1 = mContext.getString(R.string.Friday);
                break;
            case 17:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期一 星期五";
                else
                    WkFlag1 = "Mon Fri";
                break;
            case 18:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期二 星期五";
                else
                    WkFlag1 = "Tue Fri";
                break;
            case 19:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期一 星期二 星期五";
                else
                    WkFlag1 = "Mon Tue Fri";
                break;
            case 20:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期三 星期五";
                else
                    WkFlag1 = "Wed Fri";
                break;
            case 22:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期二 星期三 星期五";
                else
                    WkFlag1 = "Wed Tue Fri";
                break;
            case 23:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期一 星期二  星期三 星期五";
                else
                    WkFlag1 = "Mon Tue Wed Fri";
                break;
            case 24:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期四 星期五";
                else
                    WkFlag1 = "Thu Fri";
                break;
            case 28:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期三 星期四 星期五";
                else
                    WkFlag1 = "Wed Thu Fri";
                break;
            case 30:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期二  星期三 星期四 星期五";
                else
                    WkFlag1 = "Thu Wed Tue Fri";
                break;
            case 31:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期一 星期二 星期三 星期四 星期五";
                else
                    WkFlag1 = "Mon Tue Wed Thu Fri";
                break;
            case 32:
                WkFlag1 = mContext.getString(R.string.Saturday);
                break;
            case 33:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期一 星期六";
                else
                    WkFlag1 = "Mon Sat";
                break;
            case 34:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期二 星期六";
                else
                    WkFlag1 = "Tue Sat";
                break;
            case 35:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期一 星期二 星期六";
                else
                    WkFlag1 = "Mon Tue Sat";
                break;
            case 36:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期三 星期六";
                else
                    WkFlag1 = "Wed Sat";
                break;
            case 38:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期二 星期三 星期六";
                else
                    WkFlag1 = "Wed Tue Sat";
                break;
            case 39:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期一 星期二 星期三 星期六";
                else
                    WkFlag1 = "Mon Tue Wed Sat";
                break;
            case 40:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期四 星期六";
                else
                    WkFlag1 = "Thu Sat";
                break;
            case 44:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期三 星期四 星期六";
                else
                    WkFlag1 = "Wed Thu Sat";
                break;
            case 46:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期二 星期三 星期四 星期六";
                else
                    WkFlag1 = "Thu Wed Tue Sat";
                break;
            case 47:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期一 星期二 星期三 星期四 星期六";
                else
                    WkFlag1 = "Mon Tue Wed Thu Sat";
                break;
            case 48:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期五 星期六";
                else
                    WkFlag1 = "Fri Sat";
                break;
            case 56:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期四 星期五 星期六";
                else
                    WkFlag1 = "Thu Fri Sat";
                break;
            case 60:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期三 星期四 星期五 星期六";
                else
                    WkFlag1 = "Wed Thu Fri Sat";
                break;
            case 62:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期二  星期三 星期四 星期五  星期六";
                else
                    WkFlag1 = "Tue Wed Thu Fri Sat";
                break;
            case 63:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期一 星期二  星期三 星期四   星期五 星期六";
                else
                    WkFlag1 = "Mon Tue Wed Thu Fri Sat";
                break;
            case 64:
                WkFlag1 = mContext.getString(R.string.Sunday);
                break;
            case 65:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期一 星期天";
                else
                    WkFlag1 = "Mon Sun";
                break;
            case 66:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期二 星期天";
                else
                    WkFlag1 = "Tue Sun";
                break;
            case 67:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期一 星期二 星期天";
                else
                    WkFlag1 = "Mon Tue Sun";
                break;
            case 68:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期三 星期天";
                else
                    WkFlag1 = "Wed Sun";
                break;
            case 70:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期二 星期三 星期天";
                else
                    WkFlag1 = "Wed Tue Sun";
                break;
            case 71:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期一 星期二 星期三  星期天";
                else
                    WkFlag1 = "Mon Tue Wed Sun";
                break;
            case 72:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期四 星期天";
                else
                    WkFlag1 = "Thu Sun";
                break;
            case 76:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期三 星期四 星期天";
                else
                    WkFlag1 = "Wed Thu Sun";
                break;
            case 78:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期二 星期三 星期四 星期天";
                else
                    WkFlag1 = "Thu Wed Tue Sun";
                break;
            case 79:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期一 星期二 星期三 星期四  星期天";
                else
                    WkFlag1 = "Mon Tue Wed Thu Sun";
                break;
            case 80:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期五 星期天";
                else
                    WkFlag1 = "Fri Sun";
                break;
            case 88:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期四 星期五 星期天";
                else
                    WkFlag1 = "Thu Fri Sun";
                break;
            case 92:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期三 星期四 星期五 星期天";
                else
                    WkFlag1 = "Wed Thu Fri Sun";
                break;
            case 94:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期二 星期三 星期四 星期五 星期天";
                else
                    WkFlag1 = "Tue Wed Thu Fri Sun";
                break;

            case 95:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期一 星期二 星期三 星期四   星期五 星期天";
                else
                    WkFlag1 = "Mon Tue Wed Thu Fri Sun";
                break;
            case 96:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期六 星期天";
                else
                    WkFlag1 = "Sat Sun";
                break;
            case 112:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期五 星期六 星期天";
                else
                    WkFlag1 = "Fri Sat Sun";
                break;
            case 120:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期四 星期五 星期六 星期天";
                else
                    WkFlag1 = "Thu Fri Sat Sun";
                break;
            case 124:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期三 星期四 星期五 星期六 星期天";
                else
                    WkFlag1 = "Wed Thu Fri Sat Sun";
                break;
            case 126:
                if (CrashHandler.init(mContext).isZh(mContext))
                    WkFlag1 = "星期二  星期三 星期四 星期五  星期六 星期天";
                else
                    WkFlag1 = "Tue Wed Thu Fri Sat Sun";
                break;
            // Everyday is 127, so this case is reached only when all seven bits are set; 126,
            // every day but Monday, has its own case above.
            case Everyday:
                WkFlag1 = mContext.getString(R.string.everyday);
                break;
            // Anything without a case of its own lands here: combinations not listed, the negative
            // values left when the 0x80 sign is absent, and 0, which means no day is selected. Only
            // the combinations not listed get their day names.
            default:
                // Flag 13 (Monday 1 + Wednesday 4 + Thursday 8) has no case and is handed to
                // Utils.getwk as is, while Flag -123 or 0 picks the PerformOnce string.
                WkFlag1 = Flag > 0 ? Utils.getwk(mContext, Flag) : mContext.getString(R.string.PerformOnce);
                break;

        }
    }

    /**
     * Caches one inflated row's child views, stored as that row's tag, so binding a recycled row
     * needs no findViewById lookups; the fields are filled only when the row is inflated.
     */
    public class ViewHolder {
        TextView open_time;
        TextView today;
        TextView timer_on;
        TextView timer_off;
        TextView timer_leng;
        ImageView device_img;
        TextView name;
        ToggleButton toggleButton;
    }
}
