/*
 * Zooms the target in from 0.1 scale while sliding it from the right: translationX starts at its
 * width plus right padding, overshoots 48 pixels left, then settles at zero, opaque from the
 * midpoint.
 */
package com.garbeno.view.text;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

public class ZoomInRightAnimator extends BaseViewAnimator
{
  public void prepare(View target)
  {
    getAnimatorAgent().playTogether(new Animator[] { ObjectAnimator.ofFloat(target, "scaleX", new float[] { 0.1F, 0.475F, 1.0F }), ObjectAnimator.ofFloat(target, "scaleY", new float[] { 0.1F, 0.475F, 1.0F }), ObjectAnimator.ofFloat(target, "translationX", new float[] { target.getWidth() + target.getPaddingRight(), -48.0F, 0.0F }), ObjectAnimator.ofFloat(target, "alpha", new float[] { 0.0F, 1.0F, 1.0F }) });
  }
}
