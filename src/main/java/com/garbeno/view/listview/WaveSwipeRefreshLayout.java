/*
 * Wraps the support SwipeRefreshLayout so callers use this package's own listener type and set the
 * circle's background through setWaveColor. Gestures, the spinner and the refresh state all come
 * from the superclass unchanged.
 */
package com.garbeno.view.listview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh around one scrolling child: pulling down from its top shows a spinning circle
 * (on the wave colour) and calls onRefresh; setRefreshing(false) hides it.
 */
public class WaveSwipeRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public WaveSwipeRefreshLayout(Context context) {
        super(context);
    }

    public WaveSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes only this package's OnRefreshListener, which extends the support listener, so the
     * superclass can hold it as is.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
    }

    public void setWaveColor(int color) {
        setProgressBackgroundColorSchemeColor(color);
    }
}
