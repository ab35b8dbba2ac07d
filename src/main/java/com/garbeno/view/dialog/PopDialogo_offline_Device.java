/*
 * Builds a full-width popup: a title naming the device kind chosen from deviceType, a fixed
 * offline message, and an OK button that dismisses it. The constructor only builds and sizes the
 * window; the caller must still show it.
 */
package com.garbeno.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calterel.R;

/**
 * A bottom popup telling the user that the device (named by its kind: 769 gateway, 2048 metering
 * plug, others Wi-Fi plug) is offline, with an OK button that closes it.
 */
public class PopDialogo_offline_Device extends PopupWindow {

    public PopDialogo_offline_Device(Context context, int deviceType) {
        super(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        // Any deviceType other than 769 or 2048, including 0 or a negative value, gets the
        // smart-plug title.
        if (deviceType == 769) {
            title.setText(R.string.Intelligent_gateway);
        } else if (deviceType == 2048) {
            title.setText(R.string.Metering_Plug);
        } else {
            title.setText(R.string.smart_plug);
        }
        layout.addView(title);
        TextView message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setTextColor(Color.DKGRAY);
        message.setText(R.string.Deviceoffline);
        // Vertical padding only, to set the message apart from the title and the button.
        message.setPadding(0, pad, 0, pad);
        layout.addView(message);
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(ok);
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key events such as back, and outside-touchable lets a tap
        // outside dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable is set because PopupWindow on older platform versions needs one to
        // respond to outside touches and the back key.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }
}
