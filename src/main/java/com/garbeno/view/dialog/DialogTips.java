/*
 * Builds the whole layout in the constructor: the message text above a row of equal-width buttons,
 * with cancel first when hasCancel is true and then OK. The success listener is read only when OK
 * is tapped, so SetOnSuccessListener may be called any time before that, and a later call replaces
 * an earlier one.
 */
package com.garbeno.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A confirmation dialog: title, message, an OK button and (when asked for) a cancel button. OK
 * closes the dialog and calls the success listener; cancel only closes it.
 */
public class DialogTips extends Dialog {

    /**
     * Null until SetOnSuccessListener is called; until then OK only closes the dialog.
     */
    private DialogInterface.OnClickListener onSuccess;

    public DialogTips(Context context, String title, String message, String okText, boolean hasCancel,
                      boolean cancelable) {
        super(context);
        setTitle(title);
        // With false, the back key and outside taps don't close it, so only the buttons can.
        setCancelable(cancelable);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(context);
        text.setText(message);
        layout.addView(text);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        if (hasCancel) {
            Button cancel = new Button(context);
            cancel.setText(android.R.string.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        Button ok = new Button(context);
        ok.setText(okText);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then gives the listener this dialog and BUTTON_POSITIVE as
                // which.
                dismiss();
                if (onSuccess != null) {
                    onSuccess.onClick(DialogTips.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);
        setContentView(layout);
    }

    public void SetOnSuccessListener(DialogInterface.OnClickListener listener) {
        onSuccess = listener;
    }
}
