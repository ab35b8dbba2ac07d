// Stand-in for FlycoDialog's com.flyco.dialog.widget.NormalDialog: a dialog with a title (the app's
// name), a content text and two buttons (left, right) whose OnBtnClickL are set in that order.
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.dialog.listener.OnBtnClickL;

public class NormalDialog extends Dialog {

    /** Title and content centred. */
    public static final int STYLE_TWO = 1;

    private final LinearLayout root;
    private final TextView titleView;
    private final TextView contentView;
    private final Button leftButton;
    private final Button rightButton;
    private BaseAnimatorSet showAnim;
    private BaseAnimatorSet dismissAnim;
    private OnBtnClickL leftListener;
    private OnBtnClickL rightListener;
    private boolean dismissing;

    public NormalDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float dp = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * dp);

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(6 * dp);
        root.setBackground(bg);

        titleView = new TextView(context);
        titleView.setText(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        titleView.setTextColor(Color.parseColor("#61AEDC"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        titleView.setPadding(pad, pad, pad, pad / 2);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        contentView = new TextView(context);
        contentView.setTextColor(Color.parseColor("#383838"));
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        contentView.setPadding(pad, pad / 2, pad, pad);
        root.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        leftButton = new Button(context);
        leftButton.setText(android.R.string.cancel);
        rightButton = new Button(context);
        rightButton.setText(android.R.string.ok);
        buttons.addView(leftButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(rightButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftListener != null) {
                    leftListener.onBtnClick();
                } else {
                    dismiss();
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightListener != null) {
                    rightListener.onBtnClick();
                } else {
                    dismiss();
                }
            }
        });

        setContentView(root);
        getWindow().setBackgroundDrawable(new GradientDrawable());
    }

    public NormalDialog content(String content) {
        contentView.setText(content);
        return this;
    }

    public NormalDialog style(int style) {
        int gravity = style == STYLE_TWO ? Gravity.CENTER : Gravity.START;
        titleView.setGravity(gravity);
        contentView.setGravity(gravity);
        return this;
    }

    public NormalDialog titleTextSize(float sizeDp) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        return this;
    }

    public NormalDialog showAnim(BaseAnimatorSet anim) {
        showAnim = anim;
        return this;
    }

    public NormalDialog dismissAnim(BaseAnimatorSet anim) {
        dismissAnim = anim;
        return this;
    }

    /** The listeners of the left and the right button, in that order. */
    public void setOnBtnClickL(OnBtnClickL... listeners) {
        // With no listeners this stub clears both buttons' listeners, and with more than two it
        // ignores the rest; FlycoDialog throws unless one to three listeners are given, the third
        // being a middle button's.
        leftListener = listeners.length > 0 ? listeners[0] : null;
        rightListener = listeners.length > 1 ? listeners[1] : null;
    }

    @Override
    public void show() {
        dismissing = false;
        root.setTranslationY(0);
        root.setAlpha(1);
        super.show();
        if (showAnim != null) {
            showAnim.playOn(root, null);
        }
    }

    /** Plays the dismiss animation, if one is set, and then closes the dialog. */
    @Override
    public void dismiss() {
        if (dismissing) {
            return;
        }
        if (dismissAnim == null || !isShowing()) {
            super.dismiss();
            return;
        }
        dismissing = true;
        dismissAnim.playOn(root, new Runnable() {
            @Override
            public void run() {
                NormalDialog.super.dismiss();
                dismissing = false;
            }
        });
    }
}
