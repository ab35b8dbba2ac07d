/*
 * Stacks a label above an inner SeekBar and relays the inner bar's events to one outside listener.
 * The label is updated inside the inner listener on every progress change, so it follows both
 * drags and setValue. A quiet flag, raised only around setValue's own setProgress, keeps moves
 * made from code away from the outside listener. The start and stop of a drag are always relayed.
 */
package com.garbeno.view.seekbarindicated;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A SeekBar with its current value written above it. The listener hears the user's moves;
 * setValue only moves the bar and its label, without telling the listener.
 */
public class SeekBarIndicated extends LinearLayout {

    private final SeekBar seekBar;
    private final TextView indicator;
    private SeekBar.OnSeekBarChangeListener listener;
    /**
     * Set only while setValue calls setProgress, so a progress callback arriving inside that call
     * is not forwarded.
     */
    private boolean quiet;

    public SeekBarIndicated(Context context) {
        this(context, null);
    }

    public SeekBarIndicated(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        indicator.setTextColor(Color.DKGRAY);
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar = new SeekBar(context);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Updated before the quiet check so the label stays right even for moves that are
                // not forwarded.
                indicator.setText(String.valueOf(progress));
                if (listener != null && !quiet) {
                    listener.onProgressChanged(bar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(bar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(bar);
                }
            }
        });
        // Shows the starting progress, since no change callback has fired yet.
        indicator.setText(String.valueOf(seekBar.getProgress()));
    }

    public void setMax(int max) {
        seekBar.setMax(max);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        listener = l;
    }

    /**
     * If setProgress does not change the value, no callback comes; the flag is still cleared
     * straight after.
     */
    public void setValue(int value) {
        quiet = true;
        seekBar.setProgress(value);
        quiet = false;
        // Reads the bar back instead of using value, so the label shows the clamped result; for
        // example, with max 100, setValue(150) shows 100.
        indicator.setText(String.valueOf(seekBar.getProgress()));
    }
}
