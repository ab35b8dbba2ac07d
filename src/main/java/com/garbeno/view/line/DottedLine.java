/*
 * Draws one dashed stroke through the middle of the view, using a paint set up once in the
 * constructor. The direction is chosen on every draw from the current size, and setColor repaints
 * with the new colour.
 */
package com.garbeno.view.line;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dashed line through the middle of the view, horizontal when the view is wider than tall,
 * vertical otherwise.
 */
public class DottedLine extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DottedLine(Context context) {
        this(context, null);
    }

    public DottedLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(d);
        paint.setColor(Color.GRAY);
        // Dashes 4 dp long with 3 dp gaps and 1 dp thick; at density 3 that is 12 px on, 9 px off
        // and 3 px wide.
        paint.setPathEffect(new DashPathEffect(new float[]{4 * d, 3 * d}, 0));
        // A software layer, because dash path effects may not render under hardware acceleration
        // on older devices.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        // A square view counts as wide and gets a horizontal line.
        if (getWidth() >= getHeight()) {
            path.moveTo(0, getHeight() / 2f);
            path.lineTo(getWidth(), getHeight() / 2f);
        } else {
            path.moveTo(getWidth() / 2f, 0);
            path.lineTo(getWidth() / 2f, getHeight());
        }
        canvas.drawPath(path, paint);
    }
}
