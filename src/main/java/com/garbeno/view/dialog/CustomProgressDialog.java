/*
 * Builds a centred column with no title: a ProgressBar above a message TextView. createDialog is
 * the only way to construct one, and setMessage only changes the text.
 */
package com.garbeno.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small busy dialog: a spinning progress circle with a message under it.
 */
public class CustomProgressDialog extends Dialog {

    private final TextView message;

    private CustomProgressDialog(Context context) {
        super(context);
        // Must come before setContentView below, because window features can't be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 16 dp of padding in pixels; at density 2 that is 32.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        message = new TextView(context);
        message.setTextColor(Color.DKGRAY);
        message.setGravity(Gravity.CENTER);
        layout.addView(message);
        setContentView(layout);
    }

    public static CustomProgressDialog createDialog(Context context) {
        return new CustomProgressDialog(context);
    }

    /**
     * Returns this so it can be chained after createDialog; the caller still has to call show().
     */
    public CustomProgressDialog setMessage(String text) {
        message.setText(text);
        return this;
    }
}
