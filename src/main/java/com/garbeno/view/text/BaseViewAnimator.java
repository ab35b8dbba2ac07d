/*
 * Holds one AnimatorSet per animator. A subclass adds its animations for a target in prepare, and
 * callers get that same set from getAnimatorAgent.
 */
package com.garbeno.view.text;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;

/**
 * The base of the view animators here: a subclass fills the AnimatorSet for a target in prepare.
 */
public abstract class BaseViewAnimator {

    private final AnimatorSet animatorSet = new AnimatorSet();

    protected abstract void prepare(View target);

    public AnimatorSet getAnimatorAgent() {
        return animatorSet;
    }
}
