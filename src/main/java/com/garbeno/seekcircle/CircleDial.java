/*
 * Keeps one integer progress inside 0..max, and every route to it (setProgress, setMax, a drag)
 * passes through the private setProgress, which redraws and calls the subclass's onChanged hook
 * only when the value really moves. A press calls onStart, each touch point is turned into an
 * angle and then a value, and release or cancel calls onStop, so subclasses always see start,
 * changes, stop in that order. Drawing reads progress and max afresh on every pass.
 */
package com.garbeno.seekcircle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The common part of the round dials: a value 0..max drawn as an arc clockwise from twelve
 * o'clock over a grey ring, with a knob at its end. Dragging round the ring (when the dial takes
 * touches) sets the value from the angle. The max comes from android:max, else the default the
 * subclass gives.
 */
abstract class CircleDial extends View {

    private int progress;
    private int max;
    /**
     * Fixed by the subclass; when false the view ignores touches and draws no knob.
     */
    private final boolean touchable;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final int COLOR = 0xFF2196F3;

    CircleDial(Context context, AttributeSet attrs, int defaultMax, boolean touchable) {
        super(context, attrs);
        this.touchable = touchable;
        max = defaultMax;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max});
            max = a.getInt(0, defaultMax);
            a.recycle();
        }
    }

    abstract void onStart();

    abstract void onChanged(boolean fromUser);

    abstract void onStop();

    public int getProgress() {
        return progress;
    }

    public void setProgress(int value) {
        setProgress(value, false);
    }

    /**
     * Lowering max below the current progress pulls progress down to max through setProgress, so
     * the change is reported with fromUser false.
     */
    public void setMax(int value) {
        max = Math.max(1, value);
        if (progress > max) {
            setProgress(max);
        }
        invalidate();
    }

    private void setProgress(int value, boolean fromUser) {
        // Clamping first sends input such as -5 or max + 10 to 0 or max; the equality check then
        // skips the redraw and the onChanged call when nothing moved.
        value = Math.max(0, Math.min(max, value));
        if (value == progress) {
            return;
        }
        progress = value;
        invalidate();
        onChanged(fromUser);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                onStart();
                setFromPoint(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                setFromPoint(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setFromPoint(event.getX(), event.getY());
                onStop();
                return true;
        }
        return false;
    }

    private void setFromPoint(float x, float y) {
        // atan2 gets the rightward offset first and the upward offset second (screen y grows
        // downward), so 0 degrees is twelve o'clock and angles grow clockwise; a touch straight
        // right of centre gives 90, straight left gives -90, which becomes 270 below.
        double angle = Math.toDegrees(Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y));
        if (angle < 0) {
            angle += 360;
        }
        // With max 59, 90 degrees gives round(14.75) = 15 and 270 gives round(44.25) = 44; a point
        // just left of twelve o'clock rounds up to max, so 0 and max meet at the top.
        setProgress((int) Math.round(angle / 360 * max), true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float d = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The 10 dp margin leaves room for the 9 dp knob outside the ring; a view too small for
        // that draws nothing.
        float r = Math.min(cx, cy) - 10 * d;
        if (r <= 0) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6 * d);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, r, paint);
        float sweep = 360f * progress / max;
        paint.setColor(COLOR);
        canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), -90, sweep, false, paint);
        if (touchable) {
            // Subtracting 90 matches drawArc's start at twelve o'clock; with canvas y pointing
            // down, sweep 0 puts the knob at the top and sweep 90 at three o'clock.
            double a = Math.toRadians(sweep - 90);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)), 9 * d, paint);
        }
    }
}
