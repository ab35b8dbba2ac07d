/*
 * Immutable after construction: the constructor sets all three fields and there are no setters, so
 * a row's type, name and Wi-Fi flag never change.
 */
package com.garbeno.bean;

/**
 * One row of the add-device list: the device type code, its shown name, and whether it is a Wi-Fi
 * device (true) or a Zigbee sensor added through a gateway (false).
 */
public class ChoiceAddDevice {
	private int type;
	private String name;
	private boolean iswifi;

	public ChoiceAddDevice(int type, String name, boolean iswifi) {
		this.type = type;
		this.name = name;
		this.iswifi = iswifi;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public boolean isIswifi() {
		return iswifi;
	}
}
