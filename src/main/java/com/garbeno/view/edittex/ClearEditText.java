/*
 * Shows a clear icon in the right compound-drawable slot only while the field has focus and text,
 * and checks this again on every text change and focus change. A touch released over that slot is
 * swallowed: the superclass receives a cancel instead, and the text is emptied. The left, top and
 * bottom drawables are passed through unchanged each time.
 */
package com.garbeno.view.edittex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

/**
 * A text box with a small cross at its right end while it has focus and text; tapping the cross
 * empties it. setShakeAnimation shakes the box sideways, to point at a missing entry.
 */
public class ClearEditText extends EditText {

    private final Drawable clear = new CrossDrawable();

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        // Compound drawables need bounds before setCompoundDrawables; 18 dp square is 36 px at
        // density 2.
        int size = (int) (18 * getResources().getDisplayMetrics().density);
        clear.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClear();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Sets the icon from the starting state, before any text or focus change has happened.
        updateClear();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClear();
    }

    private void updateClear() {
        // getCompoundDrawables returns left, top, right and bottom in that order, so index 2 is
        // the icon's slot.
        Drawable[] d = getCompoundDrawables();
        boolean show = clear != null && hasFocus() && length() > 0;
        setCompoundDrawables(d[0], d[1], show ? clear : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit band is the icon's column, between the total right padding (which includes the
        // icon) and the plain right padding. With width 300, total right padding 48 and right
        // padding 12, x must lie between 252 and 288. The test applies only while the icon is
        // shown.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()
                && event.getX() < getWidth() - getPaddingRight()) {
            // A copy of the event set to CANCEL ends the press the superclass saw start, so this
            // release isn't also handled as an ordinary tap; the copy is recycled because obtain
            // takes it from a pool.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            // Emptying the text fires onTextChanged, which hides the icon again.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setShakeAnimation() {
        // With CycleInterpolator(5) the offset swings between -10 and +10 px, making five full
        // swings over 1000 ms.
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setInterpolator(new CycleInterpolator(5));
        shake.setDuration(1000);
        startAnimation(shake);
    }

    /** A grey circle with a white cross. */
    static class CrossDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            // The radius comes from the shorter side, so the circle fits bounds that aren't
            // square. For 36 px bounds, r is 18, the cross arms reach 9 px from the centre and the
            // stroke is 4.5 px.
            float r = Math.min(b.width(), b.height()) / 2f;
            float cx = b.exactCenterX(), cy = b.exactCenterY();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.LTGRAY);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(r / 4);
            float d = r / 2;
            canvas.drawLine(cx - d, cy - d, cx + d, cy + d, paint);
            canvas.drawLine(cx - d, cy + d, cx + d, cy - d, paint);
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
