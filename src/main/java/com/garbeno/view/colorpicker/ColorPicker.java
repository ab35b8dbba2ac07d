/*
 * Draws a hue wheel with the current colour in a central disc and a white marker on the ring at
 * that colour's hue. The ring's sweep gradient, the marker and the touch handler all measure
 * angles from the positive x axis, turning clockwise on screen, so a hue read from a touch puts
 * the marker under the finger. Touches set the colour at once, and the listener is told when the
 * finger lifts.
 */
package com.garbeno.view.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour wheel: a ring of hues around a disc filled with the current colour. Touching the ring
 * picks the hue under the finger (full saturation and brightness); lifting the finger reports it.
 */
public class ColorPicker extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
            Color.MAGENTA, Color.RED};

    private int color = Color.RED;
    private OnColorChangedListener listener;
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPicker(Context context) {
        this(context, null);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    public void setOnColorChangedListener(OnColorChangedListener l) {
        listener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        int w = resolveSize(size, widthMeasureSpec), h = resolveSize(size, heightMeasureSpec);
        // The view is always square, using the smaller of the resolved width and height.
        int s = Math.min(w, h);
        setMeasuredDimension(s, s);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float outer = Math.min(cx, cy);
        float width = outer / 5;
        // The ring is a fifth of the radius wide and centred on r, so its outer edge meets the
        // view's edge.
        float r = outer - width / 2;
        ring.setShader(new SweepGradient(cx, cy, HUES, null));
        ring.setStrokeWidth(width);
        canvas.drawCircle(cx, cy, r, ring);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(cx, cy, outer / 2, paint);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // A colour from setColor that is not fully saturated still places the marker by its hue
        // alone.
        double a = Math.toRadians(hsv[0]);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width / 6);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)), width / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        float outer = Math.min(getWidth(), getHeight()) / 2f;
        // A touch that starts inside the central disc is refused, so the view gets none of that
        // gesture's later events; touches anywhere else, even outside the ring, count by their
        // angle alone.
        if (event.getAction() == MotionEvent.ACTION_DOWN && Math.hypot(dx, dy) < outer / 2) {
            return false;
        }
        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        // atan2 gives -180 to 180 degrees; adding 360 to negative values maps it onto hue's 0 to
        // 360, e.g. a touch straight above the centre gives -90 and hue 270.
        if (hue < 0) {
            hue += 360;
        }
        color = Color.HSVToColor(new float[]{hue, 1f, 1f});
        invalidate();
        // The colour follows the finger on every move, but the listener hears only the value where
        // the finger lifts.
        if (listener != null && event.getAction() == MotionEvent.ACTION_UP) {
            listener.onColorChanged(color);
        }
        return true;
    }
}
