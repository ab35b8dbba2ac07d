// Stand-in for FlycoAnimation's com.flyco.animation.BaseAnimatorSet: an animation played on a
// dialog's view when it shows or is dismissed.
package com.flyco.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

public abstract class BaseAnimatorSet {

    protected long duration = 500;

    /** Fills the set with this animation's animators for the view. */
    protected abstract void setAnimation(AnimatorSet set, View view);

    /** Plays the animation on the view, then runs onEnd (may be null). */
    public void playOn(View view, final Runnable onEnd) {
        AnimatorSet set = new AnimatorSet();
        setAnimation(set, view);
        set.setDuration(duration);
        if (onEnd != null) {
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    onEnd.run();
                }
            });
        }
        set.start();
    }
}
