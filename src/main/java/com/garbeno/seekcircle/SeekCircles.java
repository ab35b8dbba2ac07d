/*
 * Forwards the base dial's press, change and release hooks to a listener typed to this class, each
 * only if one is set; values set through setProgress arrive with fromUser false and dragged values
 * with true.
 */
package com.garbeno.seekcircle;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The hour dial (0..23 unless android:max says otherwise). Every change of value, by touch or
 * by setProgress, is reported to the listener.
 */
public class SeekCircles extends CircleDial {

    public interface OnSeekCircleChangeListener {
        void onProgressChanged(SeekCircles seekCircle, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekCircles seekCircle);

        void onStopTrackingTouch(SeekCircles seekCircle);
    }

    /**
     * Holds at most one listener; setting another replaces it, and null silences the dial.
     */
    private OnSeekCircleChangeListener listener;

    public SeekCircles(Context context) {
        this(context, null);
    }

    public SeekCircles(Context context, AttributeSet attrs) {
        super(context, attrs, 23, true);
    }

    public void setOnSeekCircleChangeListener(OnSeekCircleChangeListener l) {
        listener = l;
    }

    @Override
    void onStart() {
        if (listener != null) {
            listener.onStartTrackingTouch(this);
        }
    }

    @Override
    void onChanged(boolean fromUser) {
        if (listener != null) {
            // The value is read back from the base class after clamping, so with the default max
            // it always lies in 0..23.
            listener.onProgressChanged(this, getProgress(), fromUser);
        }
    }

    @Override
    void onStop() {
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }
}
