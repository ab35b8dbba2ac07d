/*
 * A plain holder with a getter and setter per field and no checks.
 */
package com.garbeno.modle;

/**
 * A gateway sub-device as the background service keeps it: index, type and name, the gateway's
 * MAC (mac) and the device's own Zigbee MAC.
 */
public class Sersonmodle {
	private int index;
	private int type;
	private String name;
	/**
	 * mac is the gateway's address and zigbeemac the sub-device's own; keep the two apart when
	 * matching devices.
	 */
	private String mac;
	private String zigbeemac;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getZigbeemac() {
		return zigbeemac;
	}

	public void setZigbeemac(String zigbeemac) {
		this.zigbeemac = zigbeemac;
	}
}
