/*
 * Builds a choice sheet anchored to the bottom of the screen, in two stages. builder() creates the
 * dialog, its white vertical container and a hidden title, and the setters and addSheetItem then
 * configure it. show() turns the queued items into buttons in the order they were added, appends a
 * cancel button and displays the dialog. builder() must run before setTitle, setCancelable,
 * setCanceledOnTouchOutside or show, because they all use the objects it creates.
 */
package com.garbeno.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet of choices that opens at the bottom of the screen: an optional title, one button per
 * item and a cancel button. Tapping an item closes the sheet and calls that item's listener.
 */
public class ActionSheetDialog {

    /**
     * ARGB text colours for the item buttons; show() uses Blue when an item was added with a null
     * colour.
     */
    public enum SheetItemColor {
        Blue(0xFF037BFF), Red(0xFFFD4A2E);

        private final int color;

        SheetItemColor(int color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private static class SheetItem {
        final String name;
        final SheetItemColor color;
        final OnSheetItemClickListener listener;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
            this.name = name;
            this.color = color;
            this.listener = listener;
        }
    }

    private final Context context;
    private Dialog dialog;
    private LinearLayout content;
    private TextView title;
    /**
     * Filled by addSheetItem; the list only becomes buttons when show() runs.
     */
    private final List<SheetItem> items = new ArrayList<SheetItem>();

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        dialog = new Dialog(context);
        // Requested before setContentView below, because Android rejects window features requested
        // after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.GRAY);
        // Stays hidden until setTitle is called, so a sheet with no title shows no empty band.
        title.setVisibility(View.GONE);
        int pad = dp(12);
        title.setPadding(pad, pad, pad, pad);
        content.addView(title);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            // Bottom gravity, full width and content height together make the window a strip along
            // the bottom edge.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    public ActionSheetDialog setTitle(String text) {
        title.setText(text);
        title.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
        items.add(new SheetItem(name, color, listener));
        return this;
    }

    public void show() {
        for (int i = 0; i < items.size(); i++) {
            final SheetItem item = items.get(i);
            // Numbers passed to listeners start at 1: the first item added reports 1 and the third
            // reports 3.
            final int which = i + 1;
            Button button = new Button(context);
            button.setText(item.name);
            button.setTextColor(item.color == null ? SheetItemColor.Blue.color : item.color.color);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before calling the item's listener; an item with a null listener
                    // just closes the sheet.
                    dialog.dismiss();
                    if (item.listener != null) {
                        item.listener.onClick(which);
                    }
                }
            });
            content.addView(button, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An 8 dp gap sets cancel apart from the item buttons above it.
        lp.topMargin = dp(8);
        content.addView(cancel, lp);
        dialog.show();
    }

    private int dp(int v) {
        // Converts dp to pixels by screen density and truncates: 12 dp at density 2.75 gives 33
        // px.
        return (int) (v * context.getResources().getDisplayMetrics().density);
    }
}
