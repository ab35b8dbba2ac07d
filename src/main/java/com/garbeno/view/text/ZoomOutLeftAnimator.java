/*
 * Shrinks the target to 0.1 scale while it first nudges 42 pixels right, then slides left by its
 * right coordinate; it stays opaque until the midpoint and fades out after it.
 */
package com.garbeno.view.text;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

public class ZoomOutLeftAnimator extends BaseViewAnimator
{
  protected void prepare(View target)
  {
    getAnimatorAgent().playTogether(new Animator[] { ObjectAnimator.ofFloat(target, "alpha", new float[] { 1.0F, 1.0F, 0.0F }), ObjectAnimator.ofFloat(target, "scaleX", new float[] { 1.0F, 0.475F, 0.1F }), ObjectAnimator.ofFloat(target, "scaleY", new float[] { 1.0F, 0.475F, 0.1F }), ObjectAnimator.ofFloat(target, "translationX", new float[] { 0.0F, 42.0F, -target.getRight() }) });
  }
}
