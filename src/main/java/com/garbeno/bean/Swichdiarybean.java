/*
 * Immutable pair set in the constructor. Both values are kept as strings, so any parsing or
 * formatting of the time is left to the caller.
 */
package com.garbeno.bean;

/**
 * One row of the plug's switch log: time is the stored key (epoch milliseconds as a string) and
 * value the stored action ("poweron", "usbpoweron", "poweroff", ...).
 */
public class Swichdiarybean {
	private String time;
	private String value;

	public Swichdiarybean(String time, String value) {
		this.time = time;
		this.value = value;
	}

	public String getTime() {
		return time;
	}

	public String getValue() {
		return value;
	}
}
