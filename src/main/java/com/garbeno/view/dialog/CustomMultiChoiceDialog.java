/*
 * Collects the title, items, starting checks and button texts in the Builder; create() then builds
 * the views from them in one pass. Each check box writes its new state into the Builder's checked
 * array before calling the item listener. That lets getCheckedItems on the same Builder report the
 * ticks made in a dialog it created. Buttons share one row with equal weights, negative first, and
 * each one closes the dialog before calling its listener.
 */
package com.garbeno.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A dialog with one check box per item (the days of the week in the app) and OK / cancel
 * buttons. The Builder keeps its own copy of the checked states: getCheckedItems returns what the
 * user ticked, and the caller's array is left alone.
 */
public class CustomMultiChoiceDialog extends Dialog {

    /**
     * Private, so dialogs can only be made through Builder.create().
     */
    private CustomMultiChoiceDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        /**
         * Empty defaults let create() run without setMultiChoiceItems; the dialog then shows only
         * the buttons row.
         */
        private String[] items = new String[0];
        private boolean[] checked = new boolean[0];
        private DialogInterface.OnMultiChoiceClickListener itemListener;
        private boolean cancelable = true;
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private String negativeText;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /** Items and their starting checks; the last argument says whether back may close it. */
        public Builder setMultiChoiceItems(String[] items, boolean[] checkedItems,
                                           DialogInterface.OnMultiChoiceClickListener listener,
                                           boolean cancelable) {
            // items must not be null, because its length is read on the next line.
            this.items = items;
            // A fresh array sized to items. A shorter checkedItems leaves the remaining entries
            // false, and a longer one is cut off: 7 items with a 3-entry array can check at most
            // the first three.
            this.checked = new boolean[items.length];
            // A null checkedItems leaves every item unchecked.
            if (checkedItems != null) {
                System.arraycopy(checkedItems, 0, checked, 0, Math.min(checkedItems.length, items.length));
            }
            this.itemListener = listener;
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * Returns the Builder's own array, so it shows the ticks made up to the moment it is read.
         */
        public boolean[] getCheckedItems() {
            return checked;
        }

        public CustomMultiChoiceDialog create() {
            final CustomMultiChoiceDialog dialog = new CustomMultiChoiceDialog(context);
            // The title goes in the dialog's standard title area, not in the layout built below.
            dialog.setTitle(title);
            dialog.setCancelable(cancelable);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < items.length; i++) {
                // Copied into a final local so each listener keeps its own index; indexes start at
                // 0 here, unlike ActionSheetDialog.
                final int which = i;
                CheckBox box = new CheckBox(context);
                box.setText(items[i]);
                box.setChecked(checked[i]);
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Stores the state first, so the item listener already sees the new value
                        // through getCheckedItems.
                        checked[which] = isChecked;
                        if (itemListener != null) {
                            itemListener.onClick(dialog, which, isChecked);
                        }
                    }
                });
                list.addView(box);
            }
            // Only the check boxes scroll; the buttons row is added after the ScrollView, outside
            // it.
            ScrollView scroll = new ScrollView(context);
            scroll.addView(list);
            layout.addView(scroll);
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            // A button is added only when its text was set; a listener set with null text is never
            // shown.
            if (negativeText != null) {
                // Zero width with weight 1 splits the row evenly between the buttons present.
                buttons.addView(button(dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE),
                        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            if (positiveText != null) {
                buttons.addView(button(dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE),
                        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            layout.addView(buttons);
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Builds a button that dismisses dialog and then calls listener, passing the
         * BUTTON_NEGATIVE or BUTTON_POSITIVE constant it was given as which.
         */
        private Button button(final Dialog dialog, String text, final DialogInterface.OnClickListener listener,
                              final int which) {
            Button b = new Button(context);
            b.setText(text);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
            return b;
        }
    }
}
