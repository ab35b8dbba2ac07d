// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart: a View that draws the
// lines of its LineData on its canvas, with axes, grid, values, a tap highlight and double-tap zoom.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.DecimalFormat;
import java.util.List;

public class LineChart extends View {

    private static final int Y_LABELS = 6;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private final DecimalFormat valueFormat = new DecimalFormat("###,##0.0");
    private final GestureDetector gestures;
    private final float dp;

    private LineData data;
    private String description = "";
    private boolean drawGridBackground = true;
    private boolean scaleEnabled = true;
    private boolean doubleTapToZoom = true;
    private float phaseX = 1f;
    private float zoom = 1f;
    private float panX;
    private int highlighted = -1;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(10 * dp);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int index = indexAt(e.getX());
                highlighted = index == highlighted ? -1 : index;
                invalidate();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!scaleEnabled || !doubleTapToZoom) {
                    return false;
                }
                if (zoom > 1f) {
                    zoom = 1f;
                    panX = 0;
                } else {
                    // A double tap here only toggles between no zoom and twice the width on the x
                    // axis; MPAndroidChart instead zooms in by 1.4 on each double tap.
                    zoom = 2f;
                    panX = clampPan((e.getX() - content.left) * 2f - (e.getX() - content.left));
                }
                invalidate();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoom <= 1f) {
                    return false;
                }
                panX = clampPan(panX + distanceX);
                invalidate();
                return true;
            }
        });
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    /** Allows zooming the chart (here: by a double tap, when that is enabled too). */
    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = -1;
        zoom = 1f;
        panX = 0;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /** Draws the lines growing from left to right over the given time. */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        phaseX = 0f;
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    // ---- drawing ----

    private int xCount() {
        int count = data.getXVals().size();
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                count = Math.max(count, e.getXIndex() + 1);
            }
        }
        return count;
    }

    private float xPixel(float xIndex, int count) {
        float frac = count > 1 ? xIndex / (count - 1) : 0.5f;
        return content.left + frac * content.width() * zoom - panX;
    }

    private float clampPan(float pan) {
        return Math.max(0, Math.min(pan, content.width() * (zoom - 1f)));
    }

    private int indexAt(float x) {
        if (data == null || content.width() <= 0) {
            return -1;
        }
        int count = xCount();
        if (count == 0) {
            return -1;
        }
        float frac = (x + panX - content.left) / (content.width() * zoom);
        return Math.max(0, Math.min(count - 1, Math.round(frac * (count - 1))));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        if (data == null || data.getDataSets().isEmpty()) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", w / 2, h / 2, textPaint);
            return;
        }

        // value range
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        if (min > max) {
            min = 0;
            max = 1;
        }
        if (axisLeft.hasCustomMin()) {
            min = axisLeft.getAxisMinValue();
        }
        if (max <= min) {
            max = min + 1;
        }
        max += (max - min) * 0.1f;

        String[] yLabels = new String[Y_LABELS];
        float labelWidth = 0;
        for (int i = 0; i < Y_LABELS; i++) {
            // The labels split the range into even fifths of whatever the minimum and maximum are;
            // MPAndroidChart rounds its y-axis label steps to readable values instead.
            yLabels[i] = valueFormat.format(min + (max - min) * i / (Y_LABELS - 1));
            labelWidth = Math.max(labelWidth, textPaint.measureText(yLabels[i]));
        }
        float textH = textPaint.getTextSize();
        float pad = 8 * dp;
        boolean bottomAxis = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float left = pad + (axisLeft.isDrawLabelsEnabled() ? labelWidth + pad : 0);
        float right = w - pad - (axisRight.isDrawLabelsEnabled() ? labelWidth + pad : 0);
        float top = pad + textH + (bottomAxis ? 0 : textH + pad);
        float bottom = h - pad - textH - (bottomAxis ? textH + pad : 0);
        content.set(left, top, Math.max(left + 1, right), Math.max(top + 1, bottom));

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }

        // y axes: grid, labels, lines
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp);
        for (int i = 0; i < Y_LABELS; i++) {
            float y = content.bottom - content.height() * i / (Y_LABELS - 1);
            if (axisLeft.isDrawGridLinesEnabled() || axisRight.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            if (axisLeft.isDrawLabelsEnabled()) {
                textPaint.setColor(axisLeft.getTextColor());
                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(yLabels[i], content.left - pad, y + textH / 3, textPaint);
            }
            if (axisRight.isDrawLabelsEnabled()) {
                textPaint.setColor(axisRight.getTextColor());
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(yLabels[i], content.right + pad, y + textH / 3, textPaint);
            }
        }
        paint.setColor(Color.GRAY);
        if (axisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }
        if (axisRight.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.right, content.top, content.right, content.bottom, paint);
        }
        float axisY = bottomAxis ? content.bottom : content.top;
        if (xAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, axisY, content.right, axisY, paint);
        }

        int count = xCount();
        canvas.save();
        canvas.clipRect(content.left - 6 * dp, 0, content.right + 6 * dp, h);

        // x axis: grid and labels, skipping labels that would crowd their neighbour
        List<String> xVals = data.getXVals();
        float gap = textPaint.measureText("M") * xAxis.getSpaceBetweenLabels();
        float lastEnd = -Float.MAX_VALUE;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(xAxis.getTextColor());
        for (int i = 0; i < xVals.size(); i++) {
            float x = xPixel(i, count);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
            String label = xVals.get(i);
            float half = textPaint.measureText(label) / 2;
            if (xAxis.isDrawLabelsEnabled() && x - half >= lastEnd + gap) {
                float y = bottomAxis ? content.bottom + pad + textH : content.top - pad;
                canvas.drawText(label, x, y, textPaint);
                lastEnd = x + half;
            }
        }

        // lines
        float range = max - min;
        float shownUpTo = phaseX * Math.max(0, count - 1);
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            Path line = new Path();
            Path fill = new Path();
            float firstX = 0;
            float lastX = 0;
            int drawn = 0;
            for (Entry e : entries) {
                if (e.getXIndex() > shownUpTo) {
                    continue;
                }
                float x = xPixel(e.getXIndex(), count);
                float y = content.bottom - (e.getVal() - min) / range * content.height();
                if (drawn == 0) {
                    line.moveTo(x, y);
                    fill.moveTo(x, content.bottom);
                    fill.lineTo(x, y);
                    firstX = x;
                } else {
                    line.lineTo(x, y);
                    fill.lineTo(x, y);
                }
                lastX = x;
                drawn++;
            }
            if (drawn == 0) {
                continue;
            }
            if (set.isDrawFilledEnabled()) {
                fill.lineTo(lastX, content.bottom);
                fill.lineTo(firstX, content.bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
                paint.setAlpha(255);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * dp);
            paint.setColor(set.getColor());
            canvas.drawPath(line, paint);
            paint.setStrokeWidth(dp);

            textPaint.setTextAlign(Paint.Align.CENTER);
            for (Entry e : entries) {
                if (e.getXIndex() > shownUpTo) {
                    continue;
                }
                float x = xPixel(e.getXIndex(), count);
                float y = content.bottom - (e.getVal() - min) / range * content.height();
                if (set.isDrawCirclesEnabled()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getColor());
                    canvas.drawCircle(x, y, set.getCircleSize() * dp, paint);
                }
                if (set.isDrawValuesEnabled()) {
                    textPaint.setColor(set.getValueTextColor());
                    canvas.drawText(valueFormat.format(e.getVal()), x, y - set.getCircleSize() * dp - 3 * dp, textPaint);
                }
                if (e.getXIndex() == highlighted) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(set.getHighLightColor());
                    canvas.drawLine(x, content.top, x, content.bottom, paint);
                    canvas.drawLine(content.left, y, content.right, y, paint);
                }
            }
        }
        canvas.restore();

        // description, bottom right
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description, w - pad, h - pad, textPaint);
    }
}
