/*
 * Builds the menu in code: a transparent root filling the window, which closes it on a tap, holds
 * a fixed-width list at its top right. addAction appends the item to actions and a row to the
 * list, and each row captures its own position at that moment. The listener may be set before or
 * after the items, because rows read the field only when tapped. show drops the window below the
 * anchor.
 */
package com.garbeno.view.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The drop-down menu under the title bar's "+" button: one row per ActionItem (icon and title).
 * Tapping a row closes the menu and reports the item and its position; tapping elsewhere closes
 * it.
 */
public class TitlePopup extends PopupWindow {

    public interface OnItemOnClickListener {
        void onItemClick(ActionItem item, int position);
    }

    private final Context context;
    private final LinearLayout list;
    private final List<ActionItem> actions = new ArrayList<ActionItem>();
    private OnItemOnClickListener listener;

    /**
     * width and height size the whole window, not the list; the list itself is 160 dp wide, pinned
     * to the top right.
     */
    public TitlePopup(Context context, int width, int height) {
        super(context);
        this.context = context;
        FrameLayout root = new FrameLayout(context);
        // The root fills the window, so a tap on the empty area around the rows lands here and
        // closes the menu.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xEE333333);
        root.addView(list, new FrameLayout.LayoutParams(dp(160), ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT));
        setContentView(root);
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        setOutsideTouchable(true);
        // A transparent background keeps only the list visible and allows an outside touch to
        // close the window.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void addAction(ActionItem action) {
        // Taken before the add, so the first item reports 0, the second 1, and so on; each row
        // keeps the value it captured.
        final int position = actions.size();
        final ActionItem item = action;
        actions.add(action);
        TextView row = new TextView(context);
        row.setText(action.mTitle);
        row.setTextColor(Color.WHITE);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(12), dp(10), dp(12), dp(10));
        row.setCompoundDrawablePadding(dp(8));
        if (action.mDrawable != null) {
            row.setCompoundDrawablesWithIntrinsicBounds(action.mDrawable, null, null, null);
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first, then reports; with no listener set, a tap only closes the menu.
                dismiss();
                if (listener != null) {
                    listener.onItemClick(item, position);
                }
            }
        });
        list.addView(row);
    }

    public void setItemOnClickListener(OnItemOnClickListener l) {
        listener = l;
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    /**
     * Truncates to whole pixels; for example, 12 dp at density 1.5 gives 18 and 10 dp at 1.33
     * gives 13.
     */
    private int dp(int v) {
        return (int) (v * context.getResources().getDisplayMetrics().density);
    }
}
