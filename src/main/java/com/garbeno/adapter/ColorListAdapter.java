/*
 * Binds a list of drawable resource ids to grid cells and shows a check mark on the one cell whose
 * position equals checkItem. Cells are reused through ViewHolder tags, so both the image and the
 * check visibility are set on every bind.
 */
package com.garbeno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calterel.R;

import java.util.List;

/**
 * Colour swatches of SetupActivity's theme dialog, one drawable per grid cell in ThemeUtils order;
 * the cell at the saved theme position carries a check mark.
 */
public class ColorListAdapter extends BaseAdapter {
    private List<Integer> list;
    private Context context;
    /**
     * Defaults to 0, so the first swatch shows as checked until setCheckItem is called.
     */
    private int checkItem;

    public ColorListAdapter(Context context, List<Integer> list) {
        this.list = list;
        this.context = context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.color_list_item, parent, false);
            holder.color = (ImageView) convertView.findViewById(R.id.color_list_img);
            holder.check = (ImageView) convertView.findViewById(R.id.color_list_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each list element is used directly as a drawable resource id.
        holder.color.setImageResource(list.get(position));
        // Visibility is set both ways because a recycled cell may still carry the check mark from
        // another position.
        if (position == checkItem) {
            holder.check.setVisibility(View.VISIBLE);
        } else {
            holder.check.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Marks the swatch at this grid position as the current theme.
     */
    public void setCheckItem(int checkItem) {
        this.checkItem = checkItem;
        // The redraw moves the check mark. A position outside the list leaves no cell checked.
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView color;
        ImageView check;
    }
}
