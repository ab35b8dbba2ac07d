package com.garbeno.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garbeno.view.colorpicker.ColorPicker;

/**
 * A dialog holding a ColorPicker and an OK button; OK closes it and reports the picked colour.
 */
public class ColorPickerDialog extends Dialog {

    public ColorPickerDialog(Context context, int initialColor, final ColorPicker.OnColorChangedListener listener) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final ColorPicker picker = new ColorPicker(context);
        picker.setColor(initialColor);
        layout.addView(picker);
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onColorChanged(picker.getColor());
                }
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }
}
