/*
 * Reports keyboard state from height changes alone.
 */
package com.garbeno.view.lineview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells its listener when the soft keyboard opens (the layout gets shorter:
 * state 1) or closes (it gets taller again: state 0).
 */
public class LinearLayoutView extends LinearLayout {

    public interface KeyBordStateListener {
        void stateChange(int state);
    }

    private KeyBordStateListener listener;

    public LinearLayoutView(Context context) {
        super(context);
    }

    public LinearLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyBordStateListener(KeyBordStateListener l) {
        listener = l;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skips the first layout (old height 0) and changes to width only.
        if (listener == null || oldh == 0 || h == oldh) {
            return;
        }
        // Any height change counts, whatever its cause: 1800 to 1100 reports 1, and 1100 back to
        // 1800 reports 0.
        listener.stateChange(h < oldh ? 1 : 0);
    }
}
