/*
 * Plain holder: a fresh object reads as index 0 with its alarm disabled, since enable starts
 * false.
 */
package com.garbeno.modle;

/**
 * A gateway sensor's index and whether its alarm is enabled.
 */
public class zigbee_activity_modle {
	private int index;
	private boolean enable;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
}
