/*
 * Hooks that receive a BaseSpringSystem, one before and one after integration.
 */
package com.garbeno.view.togglebutton;

public abstract interface SpringSystemListener
{
  public abstract void onAfterIntegrate(BaseSpringSystem springSystem);

  public abstract void onBeforeIntegrate(BaseSpringSystem springSystem);
}
