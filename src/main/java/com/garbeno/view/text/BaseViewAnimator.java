package com.garbeno.view.text;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;

/**
 * The base of the view animators here: a subclass fills the AnimatorSet for a target in prepare,
 * and animate runs it.
 */
public abstract class BaseViewAnimator {

    private static final long DURATION = 1000;

    private final AnimatorSet animatorSet = new AnimatorSet();

    protected abstract void prepare(View target);

    public AnimatorSet getAnimatorAgent() {
        return animatorSet;
    }

    public void animate(View target) {
        prepare(target);
        animatorSet.setDuration(DURATION);
        animatorSet.start();
    }
}
