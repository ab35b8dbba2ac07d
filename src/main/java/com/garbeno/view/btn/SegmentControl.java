/*
 * Draws a row of equal-width segments and selects one by tap. The labels from android:text decide
 * how many segments there are, and onDraw and onTouchEvent both divide the width by that count, so
 * drawing and hit-testing agree. The selected index is held in the view and reported to the
 * listener on every tap.
 */
package com.garbeno.view.btn;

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
 * A row of equal segments, one of them selected. The labels come from android:text, split on
 * '|' (for example "Day|Week"); without it there are two unlabelled segments. A tap selects the
 * segment under the finger and reports its index.
 */
public class SegmentControl extends View {

    public interface OnSegmentControlClickListener {
        void onSegmentControlClick(int index);
    }

    private String[] texts = {"", ""};
    private int selected;
    private int selectedColor = 0xFF2196F3;
    private OnSegmentControlClickListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SegmentControl(Context context) {
        this(context, null);
    }

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            CharSequence text = a.getText(0);
            a.recycle();
            if (text != null && text.length() > 0) {
                // split drops trailing empty strings, so 'Day|' yields a single segment.
                texts = text.toString().split("\\|");
            }
        }
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSelectedBackgroundColors(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener l) {
        listener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height defaults to 36dp unless the parent sets an exact size; width takes whatever the
        // parent allows.
        int h = (int) (36 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / (float) texts.length;
        float stroke = getResources().getDisplayMetrics().density;
        for (int i = 0; i < texts.length; i++) {
            // Each rectangle is inset by half the stroke, so adjacent outlines and the view's
            // edges show the full line width.
            RectF r = new RectF(i * w + stroke / 2, stroke / 2, (i + 1) * w - stroke / 2,
                    getHeight() - stroke / 2);
            paint.setStyle(i == selected ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(selectedColor);
            canvas.drawRect(r, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(i == selected ? Color.WHITE : selectedColor);
            // Moving the baseline by half the sum of ascent and descent centres the text
            // vertically in the view.
            float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(texts[i], r.centerX(), y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            // The index is the tap's x scaled by the segment count, e.g. width 300, 2 segments and
            // x 200 give 400/300 = 1; the clamp covers a finger lifted outside the view, where x
            // can be negative or past the width.
            int index = (int) (event.getX() * texts.length / getWidth());
            index = Math.max(0, Math.min(texts.length - 1, index));
            selected = index;
            invalidate();
            // The listener fires even when the tapped segment was already selected.
            if (listener != null) {
                listener.onSegmentControlClick(index);
            }
        }
        // Returning true for every event, ACTION_DOWN included, is what makes the view receive the
        // later ACTION_UP.
        return true;
    }
}
