/*
 * Binds a list of ZigbeeModle entries to ListView rows and picks each row's icon and status line
 * from the device type, the online flag, the onoff code and the alarm flags. getView fills a
 * recycled row through a ViewHolder and builds timed status text with TimeStamp2Date. It then
 * attaches a click listener that opens a screen chosen by type, and a long-click listener that
 * offers rename or removal. Removal sends a request through ZgwManage to the gateway whose MAC
 * Zigbee_Activity.getMac() returns, then calls Zigbee_Activity.removeDevice. The list is held by
 * reference and replaced through setDevices or onDateChange, and only onDateChange asks the
 * ListView to redraw.
 */
package com.garbeno.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterel.R;
import com.jiongbull.jlog.JLog;
import com.garbeno.json.Json;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.ZgwManage;
import com.garbeno.modle.ZigbeeModle;
import com.garbeno.view.dialog.ActionSheetDialog;
import com.garbeno.view.dialog.DialogTips;
import com.garbeno.view.pop.PopChageDeviceName;
import com.garbeno.zigbee.Zigbee_Activity;
import com.garbeno.zigbee.Zigbee_Controldiary;
import com.garbeno.zigbee.Zigbee_RGB;
import com.garbeno.zigbee.Zigbee_THP_new;
import com.garbeno.zigbee.Zigbee_ZPlug;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Rows are positional: getCount, getItem and getView all resolve against whatever list is held at
 * that moment, so replacing or reordering the list changes which device a position means.
 */
public class Zigbee_Equipment_adapter extends BaseAdapter {
    /**
     * Held by reference, not copied. Changes the caller makes to this list show up on the next
     * getView, but the ListView redraws only after notifyDataSetChanged, which only onDateChange
     * calls here.
     */
    private ArrayList<ZigbeeModle> apk_list;
    private Context context;
    /**
     * Passed unchanged as the second argument of every ZigbeeGW request built in this adapter, for
     * the alarm query and for both removal requests alike.
     */
    private String TEID="999";
    /**
     * Neither argument is checked. A null list makes getCount throw the first time the ListView
     * asks for the row count.
     */
    public Zigbee_Equipment_adapter(Context context, ArrayList<ZigbeeModle> apk_list) {
        this.apk_list = apk_list;
        this.context = context;
    }

    /**
     * Swaps the list without calling notifyDataSetChanged, so the caller must trigger a redraw
     * itself. onDateChange does both steps in one call.
     */
    public void setDevices(ArrayList<ZigbeeModle> apk_list){
        this.apk_list = apk_list;
    }

    @Override
    public int getCount() {
        return apk_list.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the current list, which can
        // happen if the list shrank without a redraw.
        return apk_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it is not stable when entries are inserted, removed or
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Read once and captured by both listeners below, so a click acts on the entity bound
        // during this call, not on whatever sits at this position later.
        final ZigbeeModle entity = apk_list.get(position);
        ViewHolder viewHolder = null;
        // A fresh row is inflated and its child views are looked up once, then cached on the row's
        // tag. A recycled row reuses that cache. Because rows are reused, each branch below must
        // overwrite whatever a previous device left in the views.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.device_listview_item, null);
            viewHolder.device_name = (TextView) convertView.findViewById(R.id.device_name);
            viewHolder.device_state = (TextView) convertView.findViewById(R.id.device_state);
            viewHolder.device_id = (TextView) convertView.findViewById(R.id.device_id);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.device_img);
            viewHolder.lowbattery= convertView.findViewById(R.id.lowbattery);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // One catch covers all of the filling below. An exception at any step stops filling at
        // that point, leaving earlier views set and later ones as the recycled row had them. The
        // listeners after the catch are still attached.
        try {
            viewHolder.device_name.setText(entity.getName());
            // Sets a baseline status first. Branches that never write device_state keep this text:
            // an online type 1 row and an online type 21 row.
            viewHolder.device_state.setText(entity.getDevice_state());
            // Visibility is set in both directions because a recycled row may still show the
            // low-battery icon of its previous device.
            if(entity.isBatteryAlm()){
                viewHolder.lowbattery.setVisibility(View.VISIBLE);
            }else{
                viewHolder.lowbattery.setVisibility(View.GONE);
            }

            // The pattern gives month/day hour:minute followed by two spaces. That output is the
            // prefix of every timed sensor status, and the spaces separate it from the event text
            // appended after it.
            String timerp="MM/dd HH:mm  ";
            // Each case sets the icon for the online or offline state, and each offline branch
            // replaces the status with Equipment_offline. The no-alarm check after the switch can
            // still overwrite that text for the sensor types.
            switch (entity.getDeviceType()) {
                case 1:
                    if (entity.isOnlineStatus()) {
                        // Onoff 1 and onoff 5 both show the lit icon. Any other value shows the
                        // off icon. In both cases the baseline status text is kept.
                        if (entity.getOnoff()==1||entity.getOnoff()==5) {
                            viewHolder.img.setImageResource(R.drawable.smartlight_on);
                        } else {
                            viewHolder.img.setImageResource(R.drawable.smartlight_off);
                        }
                    }else {
                        viewHolder.img.setImageResource(R.drawable.smartlight_oline);
                        viewHolder.device_state.setText(context.getString(R.string.Equipment_offline));
                    }
                    break;
                // Online sensor status is the time prefix, then an event string, then an alarm
                // suffix. For onoff 1 and for the default case the suffix is Newalarm or Noalarm,
                // chosen by isNewActAlm. For onoff 5 and 4, Tamper comes first and no suffix is
                // added. Example: onoff 4 with a time of 90 seconds gives the formatted time, then
                // Tamper, then Doors_or_windows_closed.
                case 17:
                    if (entity.isOnlineStatus()) {
                        viewHolder.img.setImageResource(R.drawable.zigbeemagnetometer);
                            if (entity.getOnoff()==1) {
                                if(entity.isNewActAlm()){
                                    // The time stored on the entity is in seconds; TimeStamp2Date
                                    // multiplies it by 1000 before formatting.
                                    viewHolder.device_state.setText(TimeStamp2Date(entity.getTime()+"",timerp)+context.getString(R.string.Doors_or_windows_open)+context.getString(R.string.Newalarm));
                                }else{
                                    viewHolder.device_state.setText(TimeStamp2Date(entity.getTime()+"",timerp)+context.getString(R.string.Doors_or_windows_open)+context.getString(R.string.Noalarm));

                                }
                            }else if(entity.getOnoff()==5){
                                viewHolder.device_state.setText(TimeStamp2Date(entity.getTime()+"",timerp)+context.getString(R.string.Tamper)+context.getString(R.string.Doors_or_windows_open));
                            }
                            else if(entity.getOnoff()==4){
                                viewHolder.device_state.setText(TimeStamp2Date(entity.getTime()+"",timerp)+context.getString(R.string.Tamper)+context.getString(R.string.Doors_or_windows_closed));
                            }
                            else {
                                if(entity.isNewActAlm()){

                                    viewHolder.device_state.setText(TimeStamp2Date(entity.getTime()+"",timerp)+context.getString(R.string.Doors_or_windows_closed)+context.getString(R.string.Newalarm));
                                }else{
                                    viewHolder.device_state.setText(TimeStamp2Date(entity.getTime()+"",timerp)+context.getString(R.string.Doors_or_windows_closed)+context.getString(R.string.Noalarm));

                                }
                            }
                    }else {
                        viewHolder.img.setImageResource(R.drawable.zigbeemagnetometer_offline);
                        viewHolder.device_state.setText(context.getString(R.string.Equipment_offline));
                    }
                    break;
                // Follows the same layout as type 17 with water strings. Onoff 1 gives
                // Water_immersion, 5 gives Tamper plus immersion, 4 gives Tamper plus
                // Water_level_recovery, and any other value gives Water_level_recovery with an
                // alarm suffix.
                case 18:
                    if (entity.isOnlineStatus()) {
                        viewHolder.img.setImageResource(R.drawable.device_list_intelligent_water);
                        if(entity.getOnoff()==1){
                            if(entity.isNewActAlm()){
                                viewHolder.device_state.setText(TimeStamp2Date(entity.getTime()+"",timerp)+context.getString(R.string.Water_immersion)+context.getString(R.string.Newalarm));
                            }else{
                                viewHolder.device_state.setText(TimeStamp2Date(entity.getTime()+"",timerp)+context.getString(R.string.Water_immersion)+context.getString(R.string.Noalarm));

                            }
                        }else if(entity.getOnoff()==5){
                            viewHolder.device_state.setText(TimeStamp2Date(entity.getTime()+"",timerp)+context.getString(R.string.Tamper)+context.getString(R.string.Water_immersion));
                        }
                        else if(entity.getOnoff()==4){
                            viewHolder.device_state.setText(TimeStamp2Date(entity.getTime()+"",timerp)+context.getString(R.string.Tamper)+context.getString(R.string.Water_level_recovery));
                        }
                        else {
                            if(entity.isNewActAlm()){

                                viewHolder.device_state.setText(TimeStamp2Date(entity.getTime()+"",timerp)+context.getString(R.string.Water_level_recovery)+context.getString(R.string.Newalarm));
                            }else{
                                viewHolder.device_state.setText(TimeStamp2Date(entity.getTime()+"",timerp)+context.getString(R.string.Water_level_recovery)+context.getString(R.string.Noalarm));

                            }
                        }
                    } else {
                        viewHolder.img.setImageResource(R.drawable.device_list_intelligent_water_offline);
                        viewHolder.device_state.setText(context.getString(R.string.Equipment_offline));
                    }
                    break;
                // Follows the same layout as type 17 with passing strings. Onoff 1 gives
                // Someone_passing_by, 5 and 4 put Tamper before the passing and no-passing text,
                // and any other value gives No_one_passes with an alarm suffix.
                case 19:
                    if (entity.isOnlineStatus()) {

                        viewHolder.img.setImageResource(R.drawable.zigbee_infra);

                        if (entity.getOnoff()==1) {
                            if(entity.isNewActAlm()){

                                viewHolder.device_state.setText(TimeStamp2Date(entity.getTime()+"",timerp)+context.getString(R.string.Someone_passing_by)+context.getString(R.string.Newalarm));
                            }else{
                                viewHolder.device_state.setText(TimeStamp2Date(entity.getTime()+"",timerp)+context.getString(R.string.Someone_passing_by)+context.getString(R.string.Noalarm));
                            }
                        }else if(entity.getOnoff()==5){
                            viewHolder.device_state.setText(TimeStamp2Date(entity.getTime()+"",timerp)+context.getString(R.string.Tamper)+context.getString(R.string.Someone_passing_by));

                        } else if(entity.getOnoff()==4){
                            viewHolder.device_state.setText(TimeStamp2Date(entity.getTime()+"",timerp)+context.getString(R.string.Tamper)+context.getString(R.string.No_one_passes));

                        }else {
                            if(entity.isNewActAlm()){
                                viewHolder.device_state.setText(TimeStamp2Date(entity.getTime()+"",timerp)+context.getString(R.string.No_one_passes)+context.getString(R.string.Newalarm));
                            }else{
                                viewHolder.device_state.setText(TimeStamp2Date(entity.getTime()+"",timerp)+context.getString(R.string.No_one_passes)+context.getString(R.string.Noalarm));
                            }
                        }
                    } else {
                        viewHolder.img.setImageResource(R.drawable.zigbee_infraoffline);
                        viewHolder.device_state.setText(context.getString(R.string.Equipment_offline));
                    }
                    break;
                // Only onoff 1 is singled out for this type. Every other value, 4 and 5 included,
                // falls into the No_smoke text with its Newalarm or Noalarm suffix.
                case 20:
                    if (entity.isOnlineStatus()) {
                        viewHolder.img.setImageResource(R.drawable.device_list_intelligent_smoke);
                        if (entity.getOnoff()==1) {
                            if(entity.isNewActAlm()){

                                viewHolder.device_state.setText(TimeStamp2Date(entity.getTime()+"",timerp)+context.getString(R.string.Smoke)+context.getString(R.string.Newalarm));
                            }else{
                                viewHolder.device_state.setText(TimeStamp2Date(entity.getTime()+"",timerp)+context.getString(R.string.Smoke)+context.getString(R.string.Noalarm));
                            }
                        }else {
                            if(entity.isNewActAlm()){
                                viewHolder.device_state.setText(TimeStamp2Date(entity.getTime()+"",timerp)+context.getString(R.string.No_smoke)+context.getString(R.string.Newalarm));
                            }else{
                                viewHolder.device_state.setText(TimeStamp2Date(entity.getTime()+"",timerp)+context.getString(R.string.No_smoke)+context.getString(R.string.Noalarm));
                            }
                        }
                    } else {
                        viewHolder.img.setImageResource(R.drawable.device_list_intelligent_smoke_on);
                        viewHolder.device_state.setText(context.getString(R.string.Equipment_offline));
                    }
                    break;
                // An online row gets only the icon, and its status keeps the baseline from
                // getDevice_state. The no-alarm override after the switch skips this type, so that
                // text stays.
                case 21:
                        if (entity.isOnlineStatus()) {
                            viewHolder.img.setImageResource(R.drawable.device_list_intelligent_temperature);
                        } else {
                            viewHolder.img.setImageResource(R.drawable.device_list_intelligent_temperature_online);
                            viewHolder.device_state.setText(context.getString(R.string.Equipment_offline));
                        }
                    break;
                // Uses the same two-way split as the smoke case: onoff 1 gives Gas_sensing_alarm
                // and any other value gives Gas_sensing_normal, each followed by an alarm suffix.
                case 22:
                    if (entity.isOnlineStatus()) {
                        viewHolder.img.setImageResource(R.drawable.device_list_intelligent_qiti);
                        if (entity.getOnoff()==1) {
                            if(entity.isNewActAlm()){
                                viewHolder.device_state.setText(TimeStamp2Date(entity.getTime()+"",timerp)+context.getString(R.string.Gas_sensing_alarm)+context.getString(R.string.Newalarm));
                            }else{
                                viewHolder.device_state.setText(TimeStamp2Date(entity.getTime()+"",timerp)+context.getString(R.string.Gas_sensing_alarm)+context.getString(R.string.Noalarm));
                            }
                        }else {
                            if(entity.isNewActAlm()){
                                viewHolder.device_state.setText(TimeStamp2Date(entity.getTime()+"",timerp)+context.getString(R.string.Gas_sensing_normal)+context.getString(R.string.Newalarm));
                            }else{
                                viewHolder.device_state.setText(TimeStamp2Date(entity.getTime()+"",timerp)+context.getString(R.string.Gas_sensing_normal)+context.getString(R.string.Noalarm));
                            }
                        }
                    } else {
                        viewHolder.img.setImageResource(R.drawable.device_list_intelligent_qiti_offline);
                        viewHolder.device_state.setText(context.getString(R.string.Equipment_offline));
                    }
                    break;
                    // Uses the same two-way split as the gas case, with the co_alarm and co_normal
                    // strings.
                    case 24:
                        if (entity.isOnlineStatus()) {
                            viewHolder.img.setImageResource(R.drawable.device_list_intelligent_co);
                            if (entity.getOnoff()==1) {
                                if(entity.isNewActAlm()){
                                    viewHolder.device_state.setText(TimeStamp2Date(entity.getTime()+"",timerp)+context.getString(R.string.co_alarm)+context.getString(R.string.Newalarm));
                                }else{
                                    viewHolder.device_state.setText(TimeStamp2Date(entity.getTime()+"",timerp)+context.getString(R.string.co_alarm)+context.getString(R.string.Noalarm));
                                }
                            }else {
                                if(entity.isNewActAlm()){
                                    viewHolder.device_state.setText(TimeStamp2Date(entity.getTime()+"",timerp)+context.getString(R.string.co_normal)+context.getString(R.string.Newalarm));
                                }else{
                                    viewHolder.device_state.setText(TimeStamp2Date(entity.getTime()+"",timerp)+context.getString(R.string.co_normal)+context.getString(R.string.Noalarm));
                                }
                            }
                        } else {
                            viewHolder.img.setImageResource(R.drawable.device_list_intelligent_co_offline);
                            viewHolder.device_state.setText(context.getString(R.string.Equipment_offline));
                        }
                        break;
                    // isNewActAlm alone chooses the suffix. The onoff code is not read for this
                    // type, nor for type 50.
                    case 49:
                        if (entity.isOnlineStatus()) {
                            viewHolder.img.setImageResource(R.drawable.device_list_intelligent_sos);
                                if(entity.isNewActAlm()){
                                    viewHolder.device_state.setText(TimeStamp2Date(entity.getTime()+"",timerp)+context.getString(R.string.Sos_alarm)+context.getString(R.string.Newalarm));
                                }else{
                                    viewHolder.device_state.setText(TimeStamp2Date(entity.getTime()+"",timerp)+context.getString(R.string.Sos_alarm)+context.getString(R.string.Noalarm));

                                }
                        } else {
                            viewHolder.img.setImageResource(R.drawable.device_list_intelligent_sos_offline);
                            viewHolder.device_state.setText(context.getString(R.string.Equipment_offline));
                        }
                        break;
                    // Shares the Sos_alarm text with type 49 but uses its own icons. Setting the
                    // text before the icon does not change the result.
                    case 50:
                        if (entity.isOnlineStatus()) {
                            if(entity.isNewActAlm()){
                                viewHolder.device_state.setText(TimeStamp2Date(entity.getTime()+"",timerp)+context.getString(R.string.Sos_alarm)+context.getString(R.string.Newalarm));
                            }else {
                                viewHolder.device_state.setText(TimeStamp2Date(entity.getTime()+"",timerp)+context.getString(R.string.Sos_alarm)+context.getString(R.string.Noalarm));
                            }
                            viewHolder.img.setImageResource(R.drawable.device_list_intelligent_sw);

                        } else {
                            viewHolder.img.setImageResource(R.drawable.device_list_intelligent_sw_offline);
                            viewHolder.device_state.setText(context.getString(R.string.Equipment_offline));
                        }
                        break;
                    // The two booleans choose one of four status strings, and isRelayonoff alone
                    // chooses between the on and off icons. This status has no time prefix.
                    // Example: relay on and USB off give PNUF with the plugin icon.
                    case 0x43:
                        if (entity.isOnlineStatus()) {
                            String msg="";
                            if(entity.isRelayonoff()){
                                if(entity.isUsbonoff()){
                                    msg=context.getString(R.string.PNUN);
                                    viewHolder.img.setImageResource(R.drawable.device_list_intelligent_plugin);
                                }else{
                                    msg=context.getString(R.string.PNUF);
                                    viewHolder.img.setImageResource(R.drawable.device_list_intelligent_plugin);
                                }

                            }else{
                                if(entity.isUsbonoff()){
                                    msg=context.getString(R.string.PFUN);
                                    viewHolder.img.setImageResource(R.drawable.device_list_intelligent_plugin_off);
                                }else{
                                    msg=context.getString(R.string.PFUF);
                                    viewHolder.img.setImageResource(R.drawable.device_list_intelligent_plugin_off);
                                }

                            }
                            viewHolder.device_state.setText(msg);
                        } else {
                            viewHolder.img.setImageResource(R.drawable.device_list_intelligent_plugin_offline);
                            viewHolder.device_state.setText(context.getString(R.string.Equipment_offline));
                        }
                        break;
                }

                // Runs after the switch for every type except 1, 21 and 0x43. When isactAlm is
                // false, the status becomes Noalarmr, replacing both the timed event text and the
                // offline text. Example: an offline type 17 entry with isactAlm false keeps the
                // offline icon but shows Noalarmr.
                if(!entity.isactAlm()){
                    if(entity.getDeviceType()!=1&&entity.getDeviceType()!=21&&entity.getDeviceType()!=0x43){
                        viewHolder.device_state.setText(context.getString(R.string.Noalarmr));
                    }
                }
        }catch (Exception e){

        }
        // Listeners are attached only for non-null entries.
        if (apk_list.get(position) != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dispatches by type. Types 1, 21 and 0x43 each open a control screen fed
                    // entirely through intent extras, so that screen gets a snapshot of the entity
                    // taken at click time. Every other type opens the control diary and queries
                    // its alarms.
                    if (entity.getDeviceType() == 1) {

                        // Colour is passed as three separate R, G and B extras, alongside
                        // brightness level, onoff code and both MAC addresses.
                        Intent intent = new Intent(v.getContext(), Zigbee_RGB.class);
                        intent.putExtra("Name", entity.getName());
                        intent.putExtra("Index", entity.getIndex());
                        intent.putExtra("Type", entity.getDeviceType());
                        intent.putExtra("level", entity.getLevel());
                        intent.putExtra("onoff", entity.getOnoff());
                        intent.putExtra("R", entity.getColorRed());
                        intent.putExtra("G", entity.getColorGreen());
                        intent.putExtra("B", entity.getColorBlue());
                        intent.putExtra("zigbeeMac", entity.getZigbeeMac());
                        intent.putExtra("GatewayMac", entity.getGW_Mac());
                        intent.setClass(v.getContext(), Zigbee_RGB.class);
                        v.getContext().startActivity(intent);

                    } else if (entity.getDeviceType() == 21) {

                        // Besides the readings and battery level, the four thresholds and ckvalid
                        // travel as extras. The MAC from Zigbee_Activity.getMac() is added under
                        // device-mac in addition to the entity's own GatewayMac.
                        Intent intent = new Intent(v.getContext(), Zigbee_THP_new.class);
                        intent.putExtra("Name", entity.getName());
                        intent.putExtra("Index", entity.getIndex());
                        intent.putExtra("Type", entity.getDeviceType());
                        intent.putExtra("temperature", entity.getTemperature());
                        intent.putExtra("humidity", entity.getHumidity());
                        intent.putExtra("pressure", entity.getPressure());
                        intent.putExtra("zigbeeMac", entity.getZigbeeMac());
                        intent.putExtra("GatewayMac", entity.getGW_Mac());
                        intent.putExtra("batteryPercent", entity.getBatteryPercent());
                        intent.putExtra("t_ckup", entity.getT_up());
                        intent.putExtra("t_cklow",entity.getT_low());
                        intent.putExtra("h_ckup",entity.getH_up());
                        intent.putExtra("h_cklow",entity.getH_low());
                        intent.putExtra("ckvalid",entity.getCkvalid());
                        intent.putExtra("device-mac",Zigbee_Activity.getMac());
                        intent.setClass(v.getContext(), Zigbee_THP_new.class);

                        v.getContext().startActivity(intent);

                    } else if (entity.getDeviceType() == 0x43) {

                        // Only the two switch states, the identity fields and the MACs are passed.
                        // No time, battery or alarm data goes to this screen.
                        Intent intent = new Intent(v.getContext(), Zigbee_ZPlug.class);
                        intent.putExtra("Name", entity.getName());
                        intent.putExtra("Index", entity.getIndex());
                        intent.putExtra("Type", entity.getDeviceType());
                        intent.putExtra("Relayonoff", entity.isRelayonoff());
                        intent.putExtra("Usbonoff", entity.isUsbonoff());
                        intent.putExtra("zigbeeMac",entity.getZigbeeMac());
                        intent.putExtra("GatewayMac",entity.getGW_Mac());
                        intent.setClass(v.getContext(), Zigbee_ZPlug.class);
                        v.getContext().startActivity(intent);

                    } else {
                        // Builds a key from the onoff code and the type. Example: type 18 with
                        // onoff 1 gives ALRMING_18, with onoff 4 gives TAMPER_ALARM_18, with onoff
                        // 5 gives TAMPER_RESUME_18, and with 0 or any other value gives
                        // ALRM_RESUME_18.
                        String Body_loc_key;
                        if(entity.getOnoff()==1){
                            Body_loc_key="ALRMING_"+entity.getDeviceType();
                        }else if(entity.getOnoff()==4){
                            Body_loc_key="TAMPER_ALARM_"+entity.getDeviceType();
                        }else if(entity.getOnoff()==5){
                            Body_loc_key="TAMPER_RESUME_"+entity.getDeviceType();
                        }
                        else{
                            Body_loc_key="ALRM_RESUME_"+entity.getDeviceType();
                        }
                        // Each value is stored with putSerializable. Date carries the raw seconds
                        // value from getTime, not a formatted string, and the gateway MAC comes
                        // from Zigbee_Activity rather than from the entity.
                        Bundle c = new Bundle();
                        c.putSerializable("gateway-mac", Zigbee_Activity.getMac());
                        c.putSerializable("device-name", entity.getName());
                        c.putSerializable("device-type", entity.getDeviceType());
                        c.putSerializable("zigbeeMac", entity.getZigbeeMac());
                        c.putSerializable("batteryPercent", entity.getBatteryPercent());
                        c.putSerializable("Date", entity.getTime());
                        c.putSerializable("Body_loc_key", Body_loc_key);
                        JLog.i("listDev.get(0).getTimer():"+entity.getTime()+
                                "Body_loc_key:"+Body_loc_key);
                        Intent inten = new Intent();
                        inten.putExtras(c);
                        inten.setClass(v.getContext(), Zigbee_Controldiary.class);
                        v.getContext().startActivity(inten);
                        // The alarm query is sent after the diary activity starts. It uses
                        // entity.getIndex(), so it does not depend on the row order of apk_list.
                        // No callback is passed, so the reply is not handled here.
                        String Zigbeedefence = ZigbeeGW.MibGet_ZigbeeGW_Alarm(Json.mgetSN(), TEID, entity.getIndex());
                        // The query is routed to the gateway whose MAC Zigbee_Activity.getMac()
                        // returns at click time, not to the entity's getGW_Mac value.
                        ZgwManage.getInstance().sendData(Zigbeedefence, null, Zigbee_Activity.getMac());

                    }
                }
            });
            // A long click opens an action sheet titled with the device name and built with
            // setCancelable(false) and setCanceledOnTouchOutside(false). Returning true consumes
            // the long press, so the click listener does not also fire for it.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new ActionSheetDialog(v.getContext()).builder().setTitle(entity.getName()).setCancelable(false)
                            .setCanceledOnTouchOutside(false).addSheetItem(context.getString(R.string.Modify_name), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            try {
                                // The rename popup gets the Zigbee MAC, the index and the current
                                // name, and the trailing true is passed through unchanged. An
                                // exception while creating or showing the popup is ignored, so
                                // nothing appears.
                                PopChageDeviceName mAuthCodePop = new PopChageDeviceName(v.getContext(), entity.getZigbeeMac(), entity.getIndex(),entity.getName(), true);
                                // 设置layout在PopupWindow中显示的位置
                                mAuthCodePop.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            } catch (Exception ex) {
                            }
                        }
                    }).addSheetItem(context.getString(R.string.Release_connection), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // Removal needs a second confirmation. Nothing is sent until this
                            // dialog's success listener runs.
                            DialogTips dialog = new DialogTips(v.getContext(), entity.getName(), context.getString(R.string.Delete_device), context.getString(R.string.ok), true, true);
                            dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int userId) {
                                    // Type 1 uses the RGB removal request and every other type
                                    // uses the sensor removal request. Both are keyed by the
                                    // entity index and sent to the gateway from
                                    // Zigbee_Activity.getMac().
                                    if (entity.getDeviceType() == 1) {
                                        String RGBRmove = ZigbeeGW.MibGet_ZigbeeGW_RGB_rmove(Json.mgetSN(), Zigbee_Equipment_adapter.this.TEID, entity.getIndex());
                                        ZgwManage.getInstance().sendData(RGBRmove, null, Zigbee_Activity.getMac());
                                    } else {
                                        String RGBRmove = ZigbeeGW.MibGet_ZigbeeGW_Sensor_remove(Json.mgetSN(), Zigbee_Equipment_adapter.this.TEID, entity.getIndex());
                                        ZgwManage.getInstance().sendData(RGBRmove, null, Zigbee_Activity.getMac());
                                    }
                                    // The local entry is dropped right after sending, without
                                    // waiting for a gateway reply, since sendData gets no
                                    // callback. The index is passed as a decimal string, so index
                                    // 3 becomes "3".
                                    Zigbee_Activity.removeDevice(entity.getIndex() + "");
                                }
                            });
                            dialog.show();
                        }
                    }).show();
                    // Consuming the event here keeps the row's click handler from also running
                    // after the sheet opens.
                    return true;
                }
            });
        }
        return convertView;
    }

    /**
     * Replaces the list reference and asks the ListView to redraw. Use this instead of setDevices
     * when the visible rows must change at once.
     */
    public void onDateChange(ArrayList<ZigbeeModle> apk_list) {
        this.apk_list = apk_list;
        notifyDataSetChanged();
    }

    /**
     * Cached on each row view's tag so a recycled row skips findViewById. Each holder stays bound
     * to one inflated row for that row's lifetime.
     */
    class ViewHolder {
        ImageView lowbattery;
        ImageView img;
        TextView device_name;
        TextView device_offline;
        TextView device_state;
        TextView device_id;
    }

    /**
     * Treats the input as whole seconds since the epoch: it parses the string, multiplies by 1000
     * to get milliseconds, and formats in the default time zone and locale. Example: "90" becomes
     * 90000 ms. A non-numeric or empty string throws NumberFormatException, and a value above
     * Long.MAX_VALUE / 1000 overflows without an error.
     */
    public static String TimeStamp2Date(String timestampString, String formats){
        Long timestamp = Long.parseLong(timestampString)*1000;
        // A new SimpleDateFormat is built on each call, so no formatter state is shared between
        // rows or threads. An invalid pattern throws IllegalArgumentException.
        String date = new SimpleDateFormat(formats).format(new Date(timestamp));
        return date;
    }
}
