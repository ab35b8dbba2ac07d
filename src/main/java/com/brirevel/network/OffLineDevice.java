/*
 * Plain holder filled by Alarms.getDevices from one device row; only its MAC and status are
 * copied.
 */
package com.brirevel.network;

/**
 * A metering plug from the device table with its MAC and status (1 offline, 0 or 2 online).
 */
public class OffLineDevice {
	private String mac;
	private int status;

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
