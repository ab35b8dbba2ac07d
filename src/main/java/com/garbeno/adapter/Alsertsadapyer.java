/*
 * Binds a list of Alarmbean records to rows of the item_alserts layout for an Android list. Each
 * getView call takes the row's ViewHolder from the view tag, or builds one when the row is first
 * inflated, and then fills the row. It shows a delete mark only in delete mode and looks up a
 * device name by numeric id in the DeviceManage singleton's device list. It also picks an icon
 * from the alarm's zigbee type and shows the zigbee name with the alarm type and the alarm time.
 * The adapter reads the caller's list directly, so changes to that list reach the screen only
 * after notifyDataSetChanged.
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
import com.garbeno.bean.Alarmbean;
import com.garbeno.bean.Device;
import com.garbeno.manage.DeviceManage;

import java.util.ArrayList;
import java.util.List;

public class Alsertsadapyer extends BaseAdapter {
    /**
     * Holds the caller's list itself, not a copy; getCount, getItem and getView read it on every
     * call.
     */
    List<Alarmbean> list;
    Context mContext;
    public Alsertsadapyer(Context context, List<Alarmbean> list2) {
        mContext=context;
        this.list=list2;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0, whatever its position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the root's layout_ attributes from item_alserts
            // are not applied. The row is built here once and then reused through its tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_alserts, null);
            holder = new ViewHolder();
            // The ids cross over here: the device-name slot takes the allarm_zigbee_name view and
            // the zigbee-name slot takes the device_name view. Each setText call below therefore
            // lands in the view fetched here, not the one its slot name suggests.
            holder.setDevice_name((TextView) convertView.findViewById(R.id.allarm_zigbee_name));
            holder.setZigbee_name((TextView) convertView.findViewById(R.id.device_name));
            holder.setTv_time((TextView) convertView.findViewById(R.id.tv_time));
            holder.setChk_delete((ImageView) convertView.findViewById(R.id.chk_delete));
            holder.setDeviceimg((ImageView) convertView.findViewById(R.id.device_img));
            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder set on its first inflation, so findViewById runs
            // only once per row view.
            holder = (ViewHolder) convertView.getTag();
        }

        final Alarmbean ar = list.get(position);
        // Delete mode is set per record. isdelete shows the mark and isckdelete picks between the
        // two icons. Outside delete mode the mark is removed from the layout with GONE, so it
        // takes no space.
        if (ar.isdelete()) {
            holder.getChk_delete().setVisibility(View.VISIBLE);
            if (ar.isckdelete()) {
                holder.getChk_delete().setImageResource(R.drawable.kuailian_b_success_icon);
            } else {
                holder.getChk_delete().setImageResource(R.drawable.kuailian_progress_filled);
            }
        } else {
            holder.getChk_delete().setVisibility(View.GONE);
        }

        // The alarm's device-name field holds a device id as decimal text; for example "12" parses
        // to 12 and is compared with each getDeviceId. Text that is not an integer makes parseInt
        // throw NumberFormatException and the bind fails.
        int from=Integer.parseInt(ar.getDevicename());
        ArrayList<Device> device= DeviceManage.getInstance().getDevices();
        // The whole device list is scanned for every row. If no device id matches, the name view
        // is left empty.
        holder.getDevice_name().setText("");
        // The loop does not stop at a match, so if two devices share the id, the last one's name
        // is shown.
        for (int i = 0; i <device.size() ; i++) {
            if (device.get(i).getDeviceId()==from){
                holder.getDevice_name().setText(device.get(i).getDevicename());
            }
        }

        // Types 1042, 1041 and 67 share the plug icon. Any type not listed in this chain,
        // including unknown ones, falls through to the gateway icon, so every row always gets an
        // icon.
        if (ar.getZigbeetype()==1042||ar.getZigbeetype()==1041||ar.getZigbeetype()==67){
            holder.getDeviceimg().setImageResource(R.drawable.plugin);
        } else if (ar.getZigbeetype()==17){//门窗
            holder.getDeviceimg().setImageResource(R.drawable.doors);
        }else if (ar.getZigbeetype()==24) {//CO
            holder.getDeviceimg().setImageResource(R.drawable.co);
        }else if (ar.getZigbeetype()==22){//气感
            holder.getDeviceimg().setImageResource(R.drawable.gas);
        }else if (ar.getZigbeetype()==19){//人体
            holder.getDeviceimg().setImageResource(R.drawable.pir);
        }else if (ar.getZigbeetype()==1){//彩灯
            holder.getDeviceimg().setImageResource(R.drawable.rgbb);
        }else if (ar.getZigbeetype()==20){//烟感
            holder.getDeviceimg().setImageResource(R.drawable.hs1sa);
        }else if (ar.getZigbeetype()==49){
            holder.getDeviceimg().setImageResource(R.drawable.hs1eb);
        }else if (ar.getZigbeetype()==50){
            holder.getDeviceimg().setImageResource(R.drawable.hs1rc);
        }else if (ar.getZigbeetype()==21){
            holder.getDeviceimg().setImageResource(R.drawable.thpss);
        }else if (ar.getZigbeetype()==18){
            holder.getDeviceimg().setImageResource(R.drawable.waters);
        }else {//网关
            holder.getDeviceimg().setImageResource(R.drawable.gateway);
        }

        // The zigbee name and alarm type are joined by four spaces; for example a name "Hall" and
        // type "Open" give "Hall    Open".
        holder.getZigbee_name().setText(ar.getZigbeename()+"    "+ar.getAlarmType());
        holder.getTv_time().setText(ar.getAlarmTime());

        return convertView;
    }



    /**
     * Caches a row's child views so getView skips the lookups on recycled rows. getView fills five
     * of its fields: the delete mark, the two name views, the time view and the device icon.
     */
    public class ViewHolder {
        private ImageView chk_delete;//删除选中
        private TextView zigbee_name;//设配名字
        private TextView device_name;
        private TextView tv_time;
        private TextView allarm_type;
        private ImageView img_alarm;
        private ImageView deviceimg;//图标
        private RelativeLayout devicelayout;//设备名字布局
        private RelativeLayout heng_layout;//横排布局


        public ImageView getChk_delete() {
            return chk_delete;
        }

        public void setChk_delete(ImageView chk_delete) {
            this.chk_delete = chk_delete;
        }

        public ImageView getDeviceimg() {
            return deviceimg;
        }

        public void setDeviceimg(ImageView deviceimg) {
            this.deviceimg = deviceimg;
        }

        public RelativeLayout getHeng_layout() {
            return heng_layout;
        }

        public void setHeng_layout(RelativeLayout heng_layout) {
            this.heng_layout = heng_layout;
        }

        public RelativeLayout getDevicelayout() {
            return devicelayout;
        }

        public void setDevicelayout(RelativeLayout devicelayout) {
            this.devicelayout = devicelayout;
        }

        public TextView getZigbee_name() {
            return zigbee_name;
        }

        public void setZigbee_name(TextView zigbee_name) {
            this.zigbee_name = zigbee_name;
        }

        public TextView getDevice_name() {
            return device_name;
        }

        public void setDevice_name(TextView device_name) {
            this.device_name = device_name;
        }

        public TextView getTv_time() {
            return tv_time;
        }

        public void setTv_time(TextView tv_time) {
            this.tv_time = tv_time;
        }

        public TextView getAllarm_type() {
            return allarm_type;
        }

        public void setAllarm_type(TextView allarm_type) {
            this.allarm_type = allarm_type;
        }

        public ImageView getImg_alarm() {
            return img_alarm;
        }

        public void setImg_alarm(ImageView img_alarm) {
            this.img_alarm = img_alarm;
        }

    }

}
