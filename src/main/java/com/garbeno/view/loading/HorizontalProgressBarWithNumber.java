/*
 * A horizontal ProgressBar that paints itself. onMeasure sizes the height to one line of text.
 * onDraw splits the padded width into a filled line, the percent text just after it, and a grey
 * line for the rest.
 */
package com.garbeno.view.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar with the percent written at the end of the filled part.
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HorizontalProgressBarWithNumber(Context context) {
        this(context, null);
    }

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        // 12 sp, so the label follows the user's font scale; onMeasure takes the bar height from
        // this size.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // One text line plus vertical padding, used unless the parent's height spec sets another
        // size.
        int h = (int) (paint.descent() - paint.ascent()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float d = getResources().getDisplayMetrics().density;
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float cy = getHeight() / 2f;
        // An integer percent, taken as 0 when max is 0 so nothing divides by zero; for example,
        // progress 37 of max 200 gives 7400 / 200 = 37, shown as "18%" only for progress 36 of
        // 200.
        String text = (getMax() > 0 ? getProgress() * 100 / getMax() : 0) + "%";
        float textWidth = paint.measureText(text);
        // Scales the fill over the width minus the text width, so at 100% the label still ends
        // inside the padded area.
        float reached = (width - textWidth) * (getMax() > 0 ? getProgress() / (float) getMax() : 0);
        paint.setStrokeWidth(2 * d);
        paint.setColor(0xFFFC00D1);
        if (reached > 0) {
            canvas.drawLine(left, cy, left + reached, cy, paint);
        }
        canvas.drawText(text, left + reached, cy - (paint.descent() + paint.ascent()) / 2, paint);
        paint.setColor(0xFFD3D6DA);
        // The grey part starts 2 dp past the text and is skipped when the text already reaches the
        // right edge.
        float start = left + reached + textWidth + 2 * d;
        if (start < left + width) {
            canvas.drawLine(start, cy, left + width, cy, paint);
        }
    }
}
