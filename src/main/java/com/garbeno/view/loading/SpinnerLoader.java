/*
 * An indeterminate spinner with no state of its own. Each onDraw paints the ring and an arc at an
 * angle taken from the uptime clock, then asks for the next frame, so it keeps turning for as long
 * as the view is being drawn.
 */
package com.garbeno.view.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A busy indicator: a quarter arc turning round a faint ring, once a second.
 */
public class SpinnerLoader extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SpinnerLoader(Context context) {
        this(context, null);
    }

    public SpinnerLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float d = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = Math.min(cx, cy) - 3 * d;
        if (r <= 0) {
            return;
        }
        paint.setStrokeWidth(3 * d);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(0xFF2196F3);
        // The millisecond within the current second times 0.36 gives 0..360 degrees; for example,
        // 250 ms gives 90, so one turn takes one second.
        float angle = (SystemClock.uptimeMillis() % 1000) * 0.36f;
        canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), angle, 90, false, paint);
        // Requests another frame from inside onDraw, which is what keeps the animation going with
        // no separate timer.
        postInvalidateOnAnimation();
    }
}
