package com.garbeno.smarplug.time;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever current wheel positions is changed:
 * <li> New Wheel position is set
 * <li> Wheel view is scrolled
 */
public interface OnWheelChangedListener {


	/**
	 * Receives the wheel's position before and after the change, so a listener can tell which way
	 * the value moved.
	 */
	public void onChanged(WheelView wheel, int oldValue, int newValue);
}
