/*
 * Zooms the target in from 0.1 scale while sliding it from the left: translationX starts at minus
 * its right edge, overshoots 48 pixels right, then settles at zero, opaque from the midpoint.
 */
package com.garbeno.view.text;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

public class ZoomInLeftAnimator extends BaseViewAnimator
{
  public void prepare(View target)
  {
    getAnimatorAgent().playTogether(new Animator[] { ObjectAnimator.ofFloat(target, "scaleX", new float[] { 0.1F, 0.475F, 1.0F }), ObjectAnimator.ofFloat(target, "scaleY", new float[] { 0.1F, 0.475F, 1.0F }), ObjectAnimator.ofFloat(target, "translationX", new float[] { -target.getRight(), 48.0F, 0.0F }), ObjectAnimator.ofFloat(target, "alpha", new float[] { 0.0F, 1.0F, 1.0F }) });
  }
}
