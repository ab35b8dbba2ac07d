/*
 * Turns the base dial's three hooks into calls on one optional listener: press, each value change
 * and release arrive in that order, with fromUser true only for changes made by dragging.
 */
package com.garbeno.seekcircle;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The minute dial (0..59 unless android:max says otherwise). Every change of value, by touch or
 * by setProgress, is reported to the listener.
 */
public class SeekCircle extends CircleDial {

    public interface OnSeekCircleChangeListener {
        void onProgressChanged(SeekCircle seekCircle, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekCircle seekCircle);

        void onStopTrackingTouch(SeekCircle seekCircle);
    }

    /**
     * Only one listener is kept; a new call replaces it and null stops all reports.
     */
    private OnSeekCircleChangeListener listener;

    public SeekCircle(Context context) {
        this(context, null);
    }

    public SeekCircle(Context context, AttributeSet attrs) {
        super(context, attrs, 59, true);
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
            // getProgress is read after the base class stored the clamped value, so the listener
            // never sees a number outside 0..max.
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
