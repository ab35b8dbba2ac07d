/*
 * Passes touchable as false, so only setProgress changes the value and the three hooks can stay
 * empty; onChanged still runs on each change but reports to no one.
 */
package com.garbeno.seekcircle;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A ring showing a value 0..max (100 unless android:max says otherwise), set with setProgress;
 * it takes no touches.
 */
public class CircularSeekBar extends CircleDial {

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs, 100, false);
    }

    @Override
    void onStart() {
    }

    @Override
    void onChanged(boolean fromUser) {
    }

    @Override
    void onStop() {
    }
}
