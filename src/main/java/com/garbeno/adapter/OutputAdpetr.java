/*
 * Lists output devices so the user can pick one as the result of the Execution_condition screen.
 * getView binds each OutputBase to a row with its name, an empty state text and an icon chosen by
 * device type. A long press opens an ActionSheetDialog whose open and closed items write a status
 * sentence for that type into the row's state text. A plain tap packs the device fields and that
 * state text into an Intent, sets it as result code 1 on Execution_condition.instance and finishes
 * it. A state chosen by long press reaches the result only if the same row is tapped before it is
 * bound again.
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
import com.garbeno.bean.OutputBase;
import com.garbeno.view.dialog.ActionSheetDialog;
import com.garbeno.zigbee.Execution_condition;

import java.util.ArrayList;

/**
 * 輸出設備
 */
public class OutputAdpetr extends BaseAdapter {

    /**
     * Caches one row's child views. It is created once per inflated row and stored as that row's
     * tag.
     */
    class ViewHolder {
        ImageView img;
        TextView device_name; // 设备名称
        TextView device_state; // 设备状态
        TextView device_offline;
        /**
         * Hidden on every bind.
         */
        ImageView lowbattery;
    }

    private Context context;
    /**
     * Held by reference; onDateChange replaces it.
     */
    private ArrayList<OutputBase> apk_list;

    public OutputAdpetr(Context context, ArrayList<OutputBase> apk_list) {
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
        // The position doubles as the id, so ids change meaning when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 减少findViewById次数，提高效率
        final OutputBase entity = apk_list.get(position);
        final ViewHolder holder;
        // Only a fresh row inflates device_listview_item and looks up its children. A recycled row
        // reads the holder back from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.device_listview_item, null);
            holder.device_name = (TextView) convertView.findViewById(R.id.device_name);
            holder.device_state = (TextView) convertView.findViewById(R.id.device_state);
            holder.img = (ImageView) convertView.findViewById(R.id.device_img);
            holder.lowbattery = (ImageView) convertView.findViewById(R.id.lowbattery);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An exception here stops the rest of this block and is dropped. The listeners below are
        // still attached afterwards.
        try {
            holder.device_name.setText(entity.getName());
            // Clears the state left on a recycled row. Text set earlier through the long-press
            // dialog is therefore gone whenever the row is bound again.
            holder.device_state.setText("");   //默认值
            holder.lowbattery.setVisibility(View.GONE);

            // Picks the icon from the numeric device type. A type with no case here sets no icon,
            // including 1041, which only the dialog switches handle.
            switch (entity.getDeviceType()) {
                case 1:   //彩灯
                    holder.img.setImageResource(R.drawable.zigbee_coloured_lights);
                    break;

                case 17:   //门磁
                    holder.img.setImageResource(R.drawable.zigbeemagnetometer);
                    break;

                case 18:   //水浸
                    holder.img.setImageResource(R.drawable.device_list_intelligent_water);
                    break;

                case 19:   //红外
                    holder.img.setImageResource(R.drawable.zigbee_infra);
                    break;

                case 20:   //烟雾
                    holder.img.setImageResource(R.drawable.device_list_intelligent_smoke);
                    break;

                case 21:   //温湿度
                    holder.img.setImageResource(R.drawable.device_list_intelligent_temperature);
                    break;

                case 49:   //气体感应
                    holder.img.setImageResource(R.drawable.device_list_intelligent_qiti);
                    break;

                case 50:   //一氧化碳
                    holder.img.setImageResource(R.drawable.device_list_intelligent_co);
                    break;

                default:
                    break;
            }

        } catch (Exception e) {

        }

        // Listeners are set on every bind and replace those of the recycled row. They therefore
        // act on this position's entity and holder.
        if (apk_list.get(position) != null) {
            final ViewHolder holder1 = holder;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Carries name, the current state text as a CharSequence, the on/off flag, the
                    // device type and the index to whoever reads Execution_condition's result.
                    Intent in = new Intent();
                    in.putExtra("name", entity.getName());
                    in.putExtra("text", holder1.device_state.getText());
                    in.putExtra("onoff", entity.isOnoff());
                    in.putExtra("deviceType", entity.getDeviceType());
                    in.putExtra("index", entity.getIndex());
                    // Uses the shared static instance, so it requires Execution_condition.instance
                    // to refer to a screen that is still alive when the row is tapped.
                    Execution_condition.instance.setResult(1, in);
                    Execution_condition.instance.finish();
                }
            });


            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The sheet uses the pressed view's context and the device name as its title.
                    // It offers two items, labelled from the open_ and closed string resources in
                    // that order.
                    new ActionSheetDialog(v.getContext())
                            .builder()
                            .setTitle(entity.getName())
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .addSheetItem(context.getString(R.string.open_),
                                    ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {

                                            // Open writes the status line for this device type
                                            // into the state text; for example, type 18 sets 有水浸入.
                                            // A type with no case leaves the text as it was.
                                            switch (entity.getDeviceType()) {
                                                case 1:   //彩灯
                                                    holder1.device_state.setText("彩灯打开");
                                                    break;

                                                case 17:   //门磁
                                                    holder1.device_state.setText("门磁打开");
                                                    break;

                                                case 18:   //水浸
                                                    holder1.device_state.setText("有水浸入");
                                                    break;

                                                case 19:   //红外
                                                    holder1.device_state.setText("有人进入");
                                                    break;

                                                case 20:   //烟雾
                                                    holder1.device_state.setText("烟雾报警");
                                                    break;

                                                case 21:   //温湿度
                                                    holder1.device_state.setText("温湿度报警");
                                                    break;

                                                case 49:   //气体感应
                                                    holder1.device_state.setText("气体感应报警");
                                                    break;

                                                case 50:   //一氧化碳
                                                    holder1.device_state.setText("一氧化碳报警");
                                                    break;

                                                case 1041:   //插座
                                                    holder1.device_state.setText("插座打开");
                                                    break;

                                                default:
                                                    break;
                                            }


                                        }
                                    }).addSheetItem(context.getString(R.string.closed),
                            ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    // Closed mirrors the open cases, writing the matching off or
                                    // recovery line for each type, including 1041.
                                    switch (entity.getDeviceType()) {
                                        case 1:   //彩灯
                                            holder1.device_state.setText("彩灯关闭");
                                            break;

                                        case 17:   //门磁
                                            holder1.device_state.setText("门磁关闭");
                                            break;

                                        case 18:   //水浸
                                            holder1.device_state.setText("水位恢复");
                                            break;

                                        case 19:   //红外
                                            holder1.device_state.setText("无人状态");
                                            break;

                                        case 20:   //烟雾
                                            holder1.device_state.setText("烟雾报警恢复");
                                            break;

                                        case 21:   //温湿度
                                            holder1.device_state.setText("温湿度报警恢复");
                                            break;

                                        case 49:   //气体感应
                                            holder1.device_state.setText("气体感应报警恢复");
                                            break;

                                        case 50:   //一氧化碳
                                            holder1.device_state.setText("一氧化碳报警恢复");
                                            break;

                                        case 1041:   //插座
                                            holder1.device_state.setText("插座关闭");
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            }).show();
                    // Returning true consumes the long press, so the click listener does not fire
                    // for the same gesture.
                    return true;
                }
            });
        }

        return convertView;
    }

    /**
     * Stores the passed list itself and calls notifyDataSetChanged so every row is rebound. Any
     * state text chosen through the dialog is cleared by that rebind.
     */
    public void onDateChange(ArrayList<OutputBase> apk_list) {
        this.apk_list = apk_list;
        this.notifyDataSetChanged();
    }


}
