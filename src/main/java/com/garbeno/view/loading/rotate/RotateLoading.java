/*
 * An indeterminate spinner gated by a started flag. start and stop flip the flag and invalidate.
 * onDraw paints two arcs at an angle taken from the uptime clock and schedules another frame only
 * while started, so calling stop ends the loop at the next draw.
 */
package com.garbeno.view.loading.rotate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Two opposite arcs turning round while started; nothing is drawn once stopped.
 */
public class RotateLoading extends View {

    private boolean started;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RotateLoading(Context context) {
        this(context, null);
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void start() {
        started = true;
        invalidate();
    }

    public void stop() {
        started = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!started) {
            return;
        }
        float d = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = Math.min(cx, cy) - 3 * d;
        if (r <= 0) {
            return;
        }
        paint.setStrokeWidth(4 * d);
        paint.setColor(0xFF2196F3);
        // One turn every 1200 ms, since 1200 × 0.3 = 360 degrees; for example, 600 ms gives 180.
        float angle = (SystemClock.uptimeMillis() % 1200) * 0.3f;
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(oval, angle, 100, false, paint);
        // Offset by half a turn so the two 100-degree arcs always stay opposite each other.
        canvas.drawArc(oval, angle + 180, 100, false, paint);
        // Reached only while started; after stop, the early return skips this line, so no further
        // frames are requested.
        postInvalidateOnAnimation();
    }
}
