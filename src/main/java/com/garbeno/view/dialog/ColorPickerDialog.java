/*
 * A plain Dialog subclass that adds no views or behaviour of its own to the base dialog.
 */
package com.garbeno.view.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog for picking a colour; the app only declares a field of this type.
 */
public class ColorPickerDialog extends Dialog {

    public ColorPickerDialog(Context context) {
        super(context);
    }
}
