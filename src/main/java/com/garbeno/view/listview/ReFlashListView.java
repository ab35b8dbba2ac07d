/*
 * Adds a header row of zero height in the constructor and drives it from onTouchEvent with three
 * states. The list is IDLE at rest, PULLING while a downward drag from the top resizes the header,
 * and REFRESHING after a release past full height. The listener is called once on entering
 * REFRESHING. The header then stays open with its spinner until onRefreshFinished resets the state
 * and the height, and drags are ignored meanwhile.
 */
package com.garbeno.view.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh header as its first row (so adapter rows start at position
 * 1). Pulling down from the top opens the header; letting go once it is fully open shows a
 * spinner and calls toRefresh. onRefreshFinished closes the header again.
 */
public class ReFlashListView extends ListView {

    public interface OnRefreshListener {
        void toRefresh();
    }

    private static final int IDLE = 0, PULLING = 1, REFRESHING = 2;

    private final LinearLayout header;
    private final TextView arrow;
    private final ProgressBar spinner;
    private final int headerHeight;
    private OnRefreshListener listener;
    private int state = IDLE;
    /**
     * The Y where the current pull began, or -1 while the list isn't at its top.
     */
    private float startY = -1;

    public ReFlashListView(Context context) {
        this(context, null);
    }

    public ReFlashListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Full header height of 56 dp; a pull may stretch the header to twice this.
        headerHeight = (int) (56 * getResources().getDisplayMetrics().density);
        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        arrow = new TextView(context);
        arrow.setTextColor(Color.GRAY);
        arrow.setText("\u2193");
        arrow.setVisibility(View.GONE);
        header.addView(arrow);
        spinner = new ProgressBar(context);
        spinner.setVisibility(View.GONE);
        header.addView(spinner);
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        // Added with no data and as not selectable, so taps on it aren't reported as item clicks.
        addHeaderView(header, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        listener = l;
    }

    public void onRefreshFinished() {
        state = IDLE;
        spinner.setVisibility(View.GONE);
        arrow.setVisibility(View.VISIBLE);
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) header.getLayoutParams();
        lp.height = height;
        // The arrow shows only while the header is open and not refreshing, so callers set state
        // before resizing.
        arrow.setVisibility(height > 0 && state != REFRESHING ? View.VISIBLE : View.GONE);
        header.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull can start only when the header row is the first visible position;
                // otherwise startY stays -1.
                startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Lets a drag that has scrolled the list back to its top start pulling from that
                // point.
                if (startY < 0 && getFirstVisiblePosition() == 0) {
                    startY = ev.getY();
                }
                if (state != REFRESHING && startY >= 0 && ev.getY() > startY) {
                    state = PULLING;
                    // The header grows by half the finger distance, up to twice full height. With
                    // a full height of 56 px, a 150 px drag gives 75, and any drag past 224 px
                    // gives 112.
                    int height = (int) Math.min((ev.getY() - startY) / 2, headerHeight * 2);
                    // The arrow text changes once the header reaches full height, marking the
                    // point where letting go will refresh.
                    arrow.setText(height >= headerHeight ? "\u2191" : "\u2193");
                    setHeaderHeight(height);
                    // Consumed so the list doesn't scroll as well while the header is being
                    // pulled.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                if (state == PULLING) {
                    int height = header.getLayoutParams().height;
                    // Only a real release at or past full height refreshes; a cancel, or letting
                    // go short of full height, closes the header through onRefreshFinished.
                    if (height >= headerHeight && ev.getAction() == MotionEvent.ACTION_UP) {
                        state = REFRESHING;
                        arrow.setVisibility(View.GONE);
                        spinner.setVisibility(View.VISIBLE);
                        // Snaps back to exactly full height while the spinner shows.
                        setHeaderHeight(headerHeight);
                        if (listener != null) {
                            listener.toRefresh();
                        }
                    } else {
                        onRefreshFinished();
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
