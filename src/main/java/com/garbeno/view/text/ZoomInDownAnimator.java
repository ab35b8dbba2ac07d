/*
 * Zooms the target in from 0.1 scale while dropping it from above: it starts shifted up by its
 * bottom coordinate, overshoots 60 pixels down, then settles, fully opaque from the midpoint.
 */
package com.garbeno.view.text;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

public class ZoomInDownAnimator extends BaseViewAnimator
{
  public void prepare(View target)
  {
    getAnimatorAgent().playTogether(new Animator[] { ObjectAnimator.ofFloat(target, "scaleX", new float[] { 0.1F, 0.475F, 1.0F }), ObjectAnimator.ofFloat(target, "scaleY", new float[] { 0.1F, 0.475F, 1.0F }), ObjectAnimator.ofFloat(target, "translationY", new float[] { -target.getBottom(), 60.0F, 0.0F }), ObjectAnimator.ofFloat(target, "alpha", new float[] { 0.0F, 1.0F, 1.0F }) });
  }
}
