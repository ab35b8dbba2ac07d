/*
 * Declares how a wheel gets each item's text by index, its item count and a maximum length.
 */
package com.garbeno.smarplug.time;

/**
 * Wheel adapter interface.
 */

public interface WheelAdapter {

	public String getItem(int index);

	public int getItemsCount();
	

	public int getMaximumLength();
}
