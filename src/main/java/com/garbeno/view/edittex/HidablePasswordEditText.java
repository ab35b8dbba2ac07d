/*
 * Keeps an eye drawable in the right compound slot. A tap released over that slot toggles the
 * input type between password and visible password. The visible flag is shared with the inner
 * EyeDrawable, which reads it on every draw to decide whether to add the strike-through, so the
 * flag must change before the eye is invalidated.
 */
package com.garbeno.view.edittex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * A password box with an eye at its right end: tapping the eye shows the password as plain text,
 * tapping it again hides it (the eye is struck through while hidden).
 */
public class HidablePasswordEditText extends EditText {

    /**
     * false means hidden, matching the password input type set in the constructor.
     */
    private boolean visible;
    private final EyeDrawable eye = new EyeDrawable();

    public HidablePasswordEditText(Context context) {
        this(context, null);
    }

    public HidablePasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        int size = (int) (22 * getResources().getDisplayMetrics().density);
        eye.setBounds(0, 0, size, size);
        Drawable[] d = getCompoundDrawables();
        // Keeps any existing left, top and bottom drawables and puts the eye on the right.
        setCompoundDrawables(d[0], d[1], eye, d[3]);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Same hit band as ClearEditText: between the total right padding and the plain right
        // padding, which is the eye's column.
        if (event.getAction() == MotionEvent.ACTION_UP
                && event.getX() > getWidth() - getTotalPaddingRight()
                && event.getX() < getWidth() - getPaddingRight()) {
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            visible = !visible;
            // The cursor position is saved because changing the input type can move it; -1 means
            // there is no selection, and restoring is then skipped.
            int selection = getSelectionEnd();
            setInputType(InputType.TYPE_CLASS_TEXT | (visible ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    : InputType.TYPE_TEXT_VARIATION_PASSWORD));
            if (selection >= 0) {
                setSelection(selection);
            }
            // Redraws the eye so the strike-through follows the new value of visible.
            eye.invalidateSelf();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** An eye outline with a pupil, struck through while the password is hidden. */
    private class EyeDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float cx = b.exactCenterX(), cy = b.exactCenterY();
            // The eye outline spans the full width and half the height. For 44 px bounds: w 22, h
            // 11, pupil radius 7.7, stroke about 3.7 px.
            float w = b.width() / 2f, h = b.height() / 4f;
            paint.setColor(Color.GRAY);
            paint.setStrokeWidth(b.width() / 12f);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawOval(new RectF(cx - w, cy - h, cx + w, cy + h), paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, h * 0.7f, paint);
            // A diagonal from bottom-left to top-right, drawn only while the password is hidden.
            if (!visible) {
                canvas.drawLine(b.left, b.bottom, b.right, b.top, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
