/*
 * Grows the target view from 0.45 to full scale on both axes while fading it in, with all three
 * animators running together in the agent.
 */
package com.garbeno.view.text;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

public class ZoomInAnimator extends BaseViewAnimator
{
  public void prepare(View target)
  {
    getAnimatorAgent().playTogether(new Animator[] { ObjectAnimator.ofFloat(target, "scaleX", new float[] { 0.45F, 1.0F }), ObjectAnimator.ofFloat(target, "scaleY", new float[] { 0.45F, 1.0F }), ObjectAnimator.ofFloat(target, "alpha", new float[] { 0.0F, 1.0F }) });
  }
}
