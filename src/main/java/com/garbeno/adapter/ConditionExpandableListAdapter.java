/*
 * Feeds an expandable list whose groups are ZigbeeModle devices and whose children are plain
 * strings. A group row shows the device name, its state text, an icon picked from the device type
 * and text colors that follow online status. A child row shows one string in the view_header
 * layout. childList is indexed in step with groupList, so entry i holds the strings under group i.
 * Both row kinds reuse a holder kept in the view's tag.
 */
package com.garbeno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterel.R;
import com.garbeno.modle.ZigbeeModle;

import java.util.ArrayList;

public class ConditionExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Public, so code outside the adapter can reach the groups. getGroupCount, getGroup and
     * getGroupView read it on each call.
     */
    public ArrayList<ZigbeeModle> groupList;
    /**
     * Must have at least as many entries as groupList. A group with no matching entry makes
     * getChildrenCount throw IndexOutOfBoundsException from ArrayList.get.
     */
    private ArrayList<ArrayList<String>> childList;
    private LayoutInflater layoutInflater;

    public ConditionExpandableListAdapter(Context context, ArrayList<ZigbeeModle> groupList, ArrayList<ArrayList<String>> childList) {
        this.context = context;
        this.groupList = groupList;
        this.childList = childList;
        // The inflater is fetched once here and reused for every group and child row.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A fresh holder is made on every call, but it is replaced by the tagged one when the view
        // is recycled. Only first inflation actually uses it.
        GroupViewHolder gHolder = new GroupViewHolder();
        ZigbeeModle entity = groupList.get(groupPosition);
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.device_listview_item, null);
            gHolder.groupName = (TextView) convertView.findViewById(R.id.device_name);
            gHolder.groupState = (TextView) convertView.findViewById(R.id.device_state);
            gHolder.groupPic = (ImageView) convertView.findViewById(R.id.device_img);
            convertView.setTag(gHolder);
        } else {
            gHolder = (GroupViewHolder) convertView.getTag();
        }
        gHolder.groupName.setText(entity.getName());
        gHolder.groupState.setText(entity.getDevice_state());
        // Types not listed here set no image, so the icon stays as the layout or the recycled row
        // last showed it. Types 1041 and 67 share the plug icon.
        if (entity.getDeviceType() == 1041 || entity.getDeviceType() == 67) {
            gHolder.groupPic.setImageResource(R.drawable.plugin);
        } else if (entity.getDeviceType() == 769) {
            gHolder.groupPic.setImageResource(R.drawable.gateway);
        } else if (entity.getDeviceType() == 1) {
            gHolder.groupPic.setImageResource(R.drawable.rgbb);
        } else if (entity.getDeviceType() == 17) {
            gHolder.groupPic.setImageResource(R.drawable.doors);
        } else if (entity.getDeviceType() == 19) {
            gHolder.groupPic.setImageResource(R.drawable.pir);
        } else if (entity.getDeviceType() == 21) {
            gHolder.groupPic.setImageResource(R.drawable.thpss);
        } else if (entity.getDeviceType() == 18) {
            gHolder.groupPic.setImageResource(R.drawable.waters);
        } else if (entity.getDeviceType() == 2048) {
            gHolder.groupPic.setImageResource(R.drawable.m_plug_secane);
        }
        // Both texts are recolored on every bind in either branch, so a recycled row never keeps
        // the previous device's online colors.
        if (entity.isOnlineStatus()) {
            gHolder.groupName.setTextColor(context.getResources().getColor(R.color.green));
            gHolder.groupState.setTextColor(context.getResources().getColor(R.color.green));
        } else {
            gHolder.groupName.setTextColor(context.getResources().getColor(R.color.done_text_color_normal));
            gHolder.groupState.setTextColor(context.getResources().getColor(R.color.heng_text_dan));
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Same reuse pattern as the group row: the new holder is kept only when the view is
        // inflated here.
        ChildViewHolder cHolder = new ChildViewHolder();
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.view_header, null);
            cHolder.name = (TextView) convertView.findViewById(R.id.header_text);
            convertView.setTag(cHolder);
        } else {
            cHolder = (ChildViewHolder) convertView.getTag();
        }

        // childList's inner lists hold Strings, so this cast always matches what getChild returns.
        String childString = (String) getChild(groupPosition, childPosition);
        cHolder.name.setText(childString);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class ChildViewHolder {
        TextView name;
    }

    private class GroupViewHolder {
        TextView groupName;
        ImageView groupPic;
        TextView groupState;
    }
}
