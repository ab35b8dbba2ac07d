/*
 * Shows InputBase entries as device rows with an icon chosen by device type, for picking a
 * condition device. Long-pressing a row opens a sheet whose two items write a type-specific open
 * or close text into that row's status field. Tapping a row returns the name, that status text,
 * the on/off flag, the device type and the index as the result of the static
 * Conditional_choice.instance, then finishes it. Rows reuse a ViewHolder kept in the view tag, and
 * onDateChange swaps the list and refreshes it.
 */
package com.garbeno.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterel.R;
import com.garbeno.bean.InputBase;
import com.garbeno.view.dialog.ActionSheetDialog;
import com.garbeno.zigbee.Conditional_choice;

import java.util.ArrayList;

public class InputAdpetr extends BaseAdapter {
    private ArrayList<InputBase> apk_list;
    private Context context;

    public InputAdpetr(Context context, ArrayList<InputBase> apk_list) {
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
        // The entity and holder are final so that the listeners below capture them; each bind
        // attaches fresh listeners tied to this position's data.
        final InputBase entity = apk_list.get(position);
        final ViewHolder holder;
        // A holder is created once per inflated row and stored as the tag, so recycled rows get it
        // back from getTag instead of repeating findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the layout params declared on the item's root
            // element are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.device_listview_item, null);
            holder.device_name = (TextView) convertView.findViewById(R.id.device_name);
            holder.device_state = (TextView) convertView.findViewById(R.id.device_state);
            holder.img = (ImageView) convertView.findViewById(R.id.device_img);
            holder.lowbattery = (ImageView) convertView.findViewById(R.id.lowbattery);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each bind clears the status text and hides the low-battery icon, so a recycled row never
        // shows the previous device's state. Any exception while binding is swallowed, leaving the
        // row partly filled.
        try {
            holder.device_name.setText(entity.getName());
            holder.device_state.setText("");
            holder.lowbattery.setVisibility(View.GONE);
            // Device types 1, 17, 18, 19, 20, 21, 49 and 50 each get their own icon. Any other
            // type keeps whatever image the recycled row last showed.
            switch (entity.getDeviceType()) {
                case 1:        //彩灯
                    holder.img.setImageResource(R.drawable.zigbee_coloured_lights);
                    break;

                case 17:        //门磁
                    holder.img.setImageResource(R.drawable.zigbeemagnetometer);
                    break;


                case 19:        //人体
                    holder.img.setImageResource(R.drawable.zigbee_infra);

                    break;


                case 20:        //烟雾
                    holder.img.setImageResource(R.drawable.device_list_intelligent_smoke);

                    break;

                case 21:        //温度
                    holder.img.setImageResource(R.drawable.device_list_intelligent_temperature);
                    break;

                case 18:     //水浸
                    holder.img.setImageResource(R.drawable.device_list_intelligent_water);
                    break;

                case 49:        //气体
                    holder.img.setImageResource(R.drawable.device_list_intelligent_qiti);

                    break;

                case 50:        //一氧化碳
                    holder.img.setImageResource(R.drawable.device_list_intelligent_co);

                    break;


                default:
                    break;
            }
        } catch (Exception e) {
        }


        if (apk_list.get(position) != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The status text sent back is whatever the long-press sheet last wrote into
                    // this row, or empty if nothing was chosen since the last bind, because
                    // getView resets it. Conditional_choice.instance must be set when the row is
                    // tapped.
                    Intent in = new Intent();
                    in.putExtra("name", entity.getName());
                    in.putExtra("text", holder.device_state.getText());
                    in.putExtra("onoff", entity.isOnoff());
                    in.putExtra("deviceType", entity.getDeviceType());
                    in.putExtra("index", entity.getIndex());
                    Conditional_choice.instance.setResult(Activity.RESULT_OK, in);
                    Conditional_choice.instance.finish();
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Both sheet items only change the status text shown in this row; nothing is
                    // sent to any device at this point.
                    new ActionSheetDialog(v.getContext()).builder().setTitle(entity.getName()).setCancelable(false).setCanceledOnTouchOutside
                            (false).addSheetItem(InputAdpetr.this.context.getString(R.string.open_), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog
                            .OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // The open item writes the triggered text for the row's type, for
                            // example 17 gives the door-contact-opened text and 19 the
                            // person-entered text; unlisted types leave the text unchanged.
                            switch (entity.getDeviceType()) {
                                case 1:        //彩灯
                                    holder.device_state.setText("彩灯打开");
                                    break;
                                case 17:        //门磁
                                    holder.device_state.setText("门磁打开");
                                    break;


                                case 19:        //人体
                                    holder.device_state.setText("有人进入");

                                    break;


                                case 20:        //烟雾
                                    holder.device_state.setText("烟雾报警");

                                    break;

                                case 21:        //温度
                                    holder.device_state.setText("温湿度报警");

                                    break;

                                case 18:     //水浸
                                    holder.device_state.setText("有水浸入");

                                    break;

                                case 49:        //气体
                                    holder.device_state.setText("气体感应报警");

                                    break;

                                case 50:        //一氧化碳
                                    holder.device_state.setText("一氧化碳报警");

                                    break;


                                default:
                                    break;
                            }
                        }
                    }).addSheetItem(InputAdpetr.this.context.getString(R.string.closed), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog
                            .OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // The closed item writes the matching off or recovered text for the
                            // same eight types, so the text returned on tap tells a trigger apart
                            // from a recovery.
                            switch (entity.getDeviceType()) {
                                case 1:        //彩灯
                                    holder.device_state.setText("彩灯关闭");
                                    break;
                                case 17:        //门磁
                                    holder.device_state.setText("门磁关闭");
                                    break;

                                case 19:        //人体
                                    holder.device_state.setText("无人状态");

                                    break;

                                case 20:        //烟雾
                                    holder.device_state.setText("烟雾报警恢复");

                                    break;

                                case 21:        //温度
                                    holder.device_state.setText("温湿度报警恢复");

                                    break;

                                case 18:     //水浸
                                    holder.device_state.setText("水位恢复");

                                    break;

                                case 49:        //气体
                                    holder.device_state.setText("气体感应报警恢复");

                                    break;

                                case 50:        //一氧化碳
                                    holder.device_state.setText("一氧化碳报警恢复");

                                    break;


                                default:
                                    break;
                            }
                        }
                    }).show();
                    return true;
                }
            });
        }
        return convertView;
    }

    /**
     * Replaces the list and notifies at once, so the ListView re-reads the count and rebinds every
     * row.
     */
    public void onDateChange(ArrayList<InputBase> apk_list) {
        this.apk_list = apk_list;
        this.notifyDataSetChanged();
    }

    /**
     * Holds one row's child views so that they are looked up only when the row is first inflated.
     */
    class ViewHolder {
        ImageView lowbattery, img;
        TextView device_name, device_state, device_offline;
    }
}
