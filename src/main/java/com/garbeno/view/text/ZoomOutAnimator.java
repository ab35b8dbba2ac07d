/*
 * Shrinks the target to nothing on both axes, passing 0.3 at the midpoint, while fading it out;
 * the fade already completes by the midpoint.
 */
package com.garbeno.view.text;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

public class ZoomOutAnimator extends BaseViewAnimator
{
  protected void prepare(View target)
  {
    getAnimatorAgent().playTogether(new Animator[] { ObjectAnimator.ofFloat(target, "alpha", new float[] { 1.0F, 0.0F, 0.0F }), ObjectAnimator.ofFloat(target, "scaleX", new float[] { 1.0F, 0.3F, 0.0F }), ObjectAnimator.ofFloat(target, "scaleY", new float[] { 1.0F, 0.3F, 0.0F }) });
  }
}
