package com.garbeno.bean;

/**
 * A gateway sub-device offered as a scene action (output). The onoff flag keeps its default (false)
 * until something sets it.
 */
public class OutputBase {
	private String name;
	private int deviceType;
	private int index;
	private String zigbeeMac;
	private boolean onoff;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setZigbeeMac(String zigbeeMac) {
		this.zigbeeMac = zigbeeMac;
	}

	public boolean isOnoff() {
		return onoff;
	}
}
