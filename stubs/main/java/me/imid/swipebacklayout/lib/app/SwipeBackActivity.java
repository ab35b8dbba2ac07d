// Stand-in for SwipeBackLayout's SwipeBackActivity (me.imid.swipebacklayout, under the package the
// app imports): a support-v4 FragmentActivity that a swipe from the left edge finishes.
package main.java.me.imid.swipebacklayout.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SwipeBackActivity extends FragmentActivity {

    private static final int EDGE_DP = 24;

    private boolean edgeFromLeft;
    private boolean overrideExitAnimation = true;
    private boolean tracking;
    private boolean dragging;
    private boolean swipedAway;
    private float downX;
    private float downY;

    /** A swipe that starts at the left edge drags the screen and finishes it. */
    public void setEdgeFromLeft() {
        edgeFromLeft = true;
    }

    /** Whether the swipe's own slide replaces the screen's exit animation when a swipe finishes it. */
    public void setOverrideExitAniamtion(boolean override) {
        overrideExitAnimation = override;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!edgeFromLeft) {
            return super.dispatchTouchEvent(ev);
        }
        float density = getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = ev.getX() <= EDGE_DP * density;
                dragging = false;
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    float dx = ev.getX() - downX;
                    if (!dragging && dx > 8 * density && dx > Math.abs(ev.getY() - downY)) {
                        dragging = true;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    if (dragging) {
                        // Only the content view moves, so the window's own background shows behind
                        // it. SwipeBackLayout instead makes the window translucent so the previous
                        // screen shows through, and draws an edge shadow.
                        content().setTranslationX(Math.max(0, dx));
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    tracking = false;
                    dragging = false;
                    int width = content().getWidth();
                    float needed = width > 0 ? width / 3f : 100 * density;
                    // The swipe finishes the screen only by distance, here more than a third of
                    // the width, and it finishes at once. SwipeBackLayout also finishes on a
                    // rightward fling, and slides the screen the rest of the way out before
                    // finishing.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getX() - downX > needed) {
                        swipedAway = true;
                        finish();
                    } else {
                        content().setTranslationX(0);
                    }
                    return true;
                }
                tracking = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        if (swipedAway && overrideExitAnimation) {
            overridePendingTransition(0, 0);
        }
    }

    private View content() {
        View decor = getWindow().getDecorView();
        if (decor instanceof ViewGroup && ((ViewGroup) decor).getChildCount() > 0) {
            return ((ViewGroup) decor).getChildAt(0);
        }
        return decor;
    }
}
