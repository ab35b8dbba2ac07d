/*
 * Draws its whole look from one spring value between 0 and 1: the track colour blends from off to
 * on, and the knob slides from the left end to the right. A click runs through performClick to
 * toggle, which flips the flag, sets the spring's target so the knob animates, and reports the new
 * state. setToggleOn and setToggleOff jump the spring without telling the listener. Every spring
 * update invalidates, so onDraw follows the motion frame by frame.
 */
package com.garbeno.view.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track that takes the "on" colour and a round knob that slides to
 * the right when on. A click toggles it and tells the OnToggleChanged listener; setToggleOn and
 * setToggleOff only change what is shown.
 */
public class ToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private boolean toggleOn;
    /**
     * The only colour that can be changed; the off colour and the knob's white are fixed.
     */
    private int onColor = 0xFF4EBB7F;
    private final int offColor = 0xFFDADBDA;
    private OnToggleChanged listener;
    private final Spring spring;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // Each button owns its own spring system, so its frame loop runs only while this knob
        // moves.
        spring = new BaseSpringSystem().createSpring();
        spring.addListener(new SpringListener() {
            @Override
            public void onSpringActivate(Spring spring) {
            }

            @Override
            public void onSpringAtRest(Spring spring) {
            }

            @Override
            public void onSpringEndStateChange(Spring spring) {
            }

            @Override
            public void onSpringUpdate(Spring spring) {
                invalidate();
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged l) {
        listener = l;
    }

    public void setOnColor(int color) {
        onColor = color;
        invalidate();
    }

    public void setToggleOn() {
        toggleOn = true;
        // Jumps straight to the end, with no animation and no onToggle call.
        spring.setCurrentValue(1);
    }

    public void setToggleOff() {
        toggleOn = false;
        spring.setCurrentValue(0);
    }

    private void toggle() {
        toggleOn = !toggleOn;
        // A click during a movement simply retargets the spring, so the knob turns back from
        // wherever it is.
        spring.setEndValue(toggleOn ? 1 : 0);
        if (listener != null) {
            listener.onToggle(toggleOn);
        }
    }

    @Override
    public boolean performClick() {
        toggle();
        // Toggles before calling super, so onToggle fires before any OnClickListener set on the
        // view runs.
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // Asks for 50 × 30 dp; the parent's spec can override either size.
        setMeasuredDimension(resolveSize((int) (50 * d), widthMeasureSpec),
                resolveSize((int) (30 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clamped because the spring overshoots its target while settling; otherwise the knob
        // would leave the track and the colour blend would run past the two colours.
        float t = (float) Math.max(0, Math.min(1, spring.getCurrentValue()));
        float w = getWidth(), h = getHeight();
        float r = h / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(blend(offColor, onColor, t));
        canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
        // The track margin left around the knob: one fifteenth of the height, at least 1 px; for
        // example, a 30 px height gives 2.
        float border = Math.max(1, h / 15);
        paint.setColor(Color.WHITE);
        // Moves the knob centre from r to w - r; for example, w 100, h 60 and t 0.5 give 30 + 0.5
        // × 40 = 50, the middle.
        float cx = r + t * (w - h);
        canvas.drawCircle(cx, r, r - border, paint);
    }

    private static int blend(int from, int to, float t) {
        // Interpolates each channel linearly; Color.rgb makes the result fully opaque whatever the
        // inputs' alpha.
        return Color.rgb((int) (Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }
}
