/*
 * Draws a flat rounded button whose background is rebuilt as a state list each time the colour or
 * the shadow setting changes. Each state's face is either a plain rounded rectangle or, with the
 * shadow on, a darker copy underneath with the face lifted 4dp off its bottom.
 */
package com.garbeno.view.btn;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A flat button: a rounded face in one colour, a darker face while pressed, and optionally a
 * darker strip under the face as its shadow.
 */
public class FButton extends Button {

    private int buttonColor = 0xFF1ABC9C;
    private boolean shadowEnabled = true;

    public FButton(Context context) {
        this(context, null);
    }

    public FButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        refresh();
    }

    public void setButtonColor(int color) {
        buttonColor = color;
        refresh();
    }

    public void setShadowEnabled(boolean enabled) {
        shadowEnabled = enabled;
        refresh();
    }

    private void refresh() {
        int shadow = (int) (4 * getResources().getDisplayMetrics().density);
        StateListDrawable states = new StateListDrawable();
        // The pressed state must be added first: the empty state set matches every state, so
        // placed first it would hide the pressed face. The pressed face uses the darkened colour,
        // and its shadow is darker again.
        states.addState(new int[]{android.R.attr.state_pressed}, face(darker(buttonColor), shadow));
        states.addState(new int[0], face(buttonColor, shadow));
        setBackgroundDrawable(states);
    }

    private Drawable face(int color, int shadow) {
        float radius = 6 * getResources().getDisplayMetrics().density;
        GradientDrawable top = new GradientDrawable();
        top.setCornerRadius(radius);
        top.setColor(color);
        if (!shadowEnabled) {
            return top;
        }
        GradientDrawable under = new GradientDrawable();
        under.setCornerRadius(radius);
        under.setColor(darker(color));
        LayerDrawable layers = new LayerDrawable(new Drawable[]{under, top});
        // Insetting the top layer's bottom by the shadow height leaves the darker layer showing as
        // a strip below.
        layers.setLayerInset(1, 0, 0, 0, shadow);
        return layers;
    }

    private static int darker(int color) {
        // Each channel keeps 80% with integer truncation and alpha is unchanged, e.g. the default
        // 0xFF1ABC9C becomes red 20, green 150, blue 124.
        return Color.argb(Color.alpha(color), Color.red(color) * 4 / 5, Color.green(color) * 4 / 5,
                Color.blue(color) * 4 / 5);
    }
}
