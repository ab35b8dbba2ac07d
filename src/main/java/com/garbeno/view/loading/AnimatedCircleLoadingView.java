/*
 * Draws a determinate progress ring whose look depends on a four-value state. startDeterminate
 * sets the state to running at zero percent, setPercent sets the fill, and stopOk or stopFailure
 * fix the final look. Each call only stores its value and invalidates. onDraw then reads the state
 * and the percent to paint everything, and it draws nothing while idle.
 */
package com.garbeno.view.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress: a grey ring filled clockwise by the percent, with the percent in the
 * middle. After stopOk the ring is green with a tick, after stopFailure red with a cross.
 */
public class AnimatedCircleLoadingView extends View {

    private static final int IDLE = 0, RUNNING = 1, OK = 2, FAILURE = 3;

    private int state = IDLE;
    private int percent;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AnimatedCircleLoadingView(Context context) {
        this(context, null);
    }

    public AnimatedCircleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startDeterminate() {
        state = RUNNING;
        percent = 0;
        invalidate();
    }

    public void setPercent(int percent) {
        // Clamps to 0..100 so the arc never sweeps past a full turn; for example, 130 becomes 100
        // and -5 becomes 0.
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public void stopOk() {
        state = OK;
        invalidate();
    }

    public void stopFailure() {
        state = FAILURE;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float d = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Leaves 6 dp inside the smaller half-side so the 5 dp stroke is not clipped at the edge;
        // in a view that small or smaller, r is zero or less and nothing is drawn.
        float r = Math.min(cx, cy) - 6 * d;
        if (r <= 0 || state == IDLE) {
            return;
        }
        int color = state == OK ? 0xFF4CAF50 : state == FAILURE ? 0xFFF44336 : 0xFF2196F3;
        // Set back to STROKE on every draw because the running branch below leaves the shared
        // paint on FILL for the text.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5 * d);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(color);
        // Starts at -90, the top, and grows clockwise by 3.6 degrees per percent, so 25% sweeps 90
        // degrees. After a stop, the arc keeps the last percent that was set.
        canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), -90, percent * 3.6f, false, paint);
        // The tick and the cross are sized from a third of the radius, so they scale with the
        // view.
        float s = r / 3;
        if (state == OK) {
            canvas.drawLine(cx - s, cy, cx - s / 4, cy + s * 0.7f, paint);
            canvas.drawLine(cx - s / 4, cy + s * 0.7f, cx + s, cy - s * 0.6f, paint);
        } else if (state == FAILURE) {
            canvas.drawLine(cx - s, cy - s, cx + s, cy + s, paint);
            canvas.drawLine(cx - s, cy + s, cx + s, cy - s, paint);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(r / 2);
            paint.setTextAlign(Paint.Align.CENTER);
            // Shifting the baseline by half of descent plus ascent centres the digits vertically
            // on cy instead of sitting them on it.
            canvas.drawText(percent + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
