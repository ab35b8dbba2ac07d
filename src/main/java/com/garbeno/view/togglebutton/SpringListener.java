/*
 * Callbacks for observing a Spring: its activation, reaching rest, end-state changes and updates.
 */
package com.garbeno.view.togglebutton;

public abstract interface SpringListener
{
  public abstract void onSpringActivate(Spring spring);

  public abstract void onSpringAtRest(Spring spring);

  public abstract void onSpringEndStateChange(Spring spring);

  public abstract void onSpringUpdate(Spring spring);
}
