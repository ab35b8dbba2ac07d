/*
 * Plain mutable holder with a getter and setter for each field. Ints start at 0 and strings at
 * null, so an entry whose setters were not all called carries those defaults.
 */
package com.garbeno.bean;

/**
 * A device picked as an execution target of a scene: which device (type, name, MAC, index) and
 * the task to run on it (task code and its shown name).
 */
public class addExecutedevice {
	private int devicetype;
	private String devicename;
	private String devicemac;
	private int deviceindex;
	/**
	 * devicetask and devicetaskname are set separately, and nothing here keeps the shown name in
	 * step with the task code, so update both together.
	 */
	private int devicetask;
	private String devicetaskname;

	public int getDevicetype() {
		return devicetype;
	}

	public void setDevicetype(int devicetype) {
		this.devicetype = devicetype;
	}

	public String getDevicename() {
		return devicename;
	}

	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}

	public String getDevicemac() {
		return devicemac;
	}

	public void setDevicemac(String devicemac) {
		this.devicemac = devicemac;
	}

	public int getDeviceindex() {
		return deviceindex;
	}

	public void setDeviceindex(int deviceindex) {
		this.deviceindex = deviceindex;
	}

	public int getDevicetask() {
		return devicetask;
	}

	public void setDevicetask(int devicetask) {
		this.devicetask = devicetask;
	}

	public String getDevicetaskname() {
		return devicetaskname;
	}

	public void setDevicetaskname(String devicetaskname) {
		this.devicetaskname = devicetaskname;
	}
}
