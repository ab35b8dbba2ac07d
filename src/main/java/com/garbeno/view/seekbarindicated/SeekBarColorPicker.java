/*
 * Maps the bar's progress to a fully saturated, full-brightness colour and reports it. The
 * constructor installs its own change listener on itself. That listener turns every progress
 * change, and the start and stop of every drag, into a colour through color() and passes it to the
 * one outside listener.
 */
package com.garbeno.view.seekbarindicated;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar whose position is a hue: from red at the start round the colour circle back to red
 * at the end. The listener hears the colour at each change, and when a drag starts and stops.
 */
public class SeekBarColorPicker extends SeekBar {

    public interface OnColorChangedListener {
        void onStartColorChanged(int color);

        void onProgressColorChanged(int color);

        void onStopColorChanged(int color);
    }

    private OnColorChangedListener listener;

    public SeekBarColorPicker(Context context) {
        this(context, null);
    }

    public SeekBarColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bar listens to itself here, so an outside call to setOnSeekBarChangeListener would
        // replace this and stop the colour callbacks; outside code should use
        // setOnSeekBarColorChangedListener instead.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    // fromUser is not checked, so a setProgress from code is reported just like a
                    // drag.
                    listener.onProgressColorChanged(color());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartColorChanged(color());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopColorChanged(color());
                }
            }
        });
    }

    public void setOnSeekBarColorChangedListener(OnColorChangedListener l) {
        listener = l;
    }

    private int color() {
        // Scales progress to 0..360 degrees, so 50 of 100 gives 180 (cyan); max 0 gives hue 0.
        float hue = getMax() > 0 ? 360f * getProgress() / getMax() : 0;
        // At full progress the hue is 360, which % 360 turns back to 0, so both ends of the bar
        // give red.
        return Color.HSVToColor(new float[]{hue % 360, 1f, 1f});
    }
}
