/*
 * Wraps an SDK XDevice together with app-side state such as password, display name, switch, wind
 * and version values. Id, version, MAC, SDK name and connection state are read through the wrapped
 * XDevice, while the remaining fields live only in this object. equals and hashCode both delegate
 * to the XDevice, so two wrappers of equal XDevices compare equal in collections.
 */
package com.garbeno.bean;

import io.xlink.wifi.sdk.XDevice;

import java.io.Serializable;

/**
 * 设备信息
 */
public class Device implements Serializable {
	private static final long serialVersionUID = 1L;
	private int devicetype;// 设备分类
	private int accessKey;
	private String zigbeemode;
	private String time;
	private String State;

	private boolean isupdevice;
	private boolean devicestate;

	/**
	 * Getters that delegate here throw NullPointerException when xDevice is null; only hashCode
	 * guards against that.
	 */
	private XDevice xDevice;// 设备信息
	private String password;
	private String devicename;// 设备名
	private boolean usb_switch;// 开关
	/**
	 * Public field with no accessors; callers toggle selection directly.
	 */
	public boolean isSelect;// 是否选中
	private int newsNumber;// 消息数
	private String NUMBER;
	public String mac;
	private boolean switch_;
	private int wind;
	private short th;
	private String softwareVer;

	public String getSoftwareVer() {
		return softwareVer;
	}

	public void setSoftwareVer(String softwareVer) {
		this.softwareVer = softwareVer;
	}

	public short getTh() {
		return th;
	}

	public void setTh(short th) {
		this.th = th;
	}

	public int getWind() {
		return wind;
	}

	public void setWind(int wind) {
		this.wind = wind;
	}

	public boolean isSwitch_() {
		return switch_;
	}

	public void setSwitch_(boolean switch_) {
		this.switch_ = switch_;
	}

	public String getPassword() {
		return password;
	}

	public int getDeviceId() {
		return xDevice.getDeviceId();
	}

	public int getVersion() {
		return xDevice.getVersion();
	}

	/**
	 * True only when the SDK connection state equals -1; any other value, 0 included, yields
	 * false.
	 */
	public boolean isConnect() {
		return xDevice.getDevcieConnectStates() == -1;
	}

	@Override
	public String toString() {
		return xDevice.toString() + " pwd:" + password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Device(XDevice xDevice) {
		this.xDevice = xDevice;
	}

	public String getMacAddress() {
		return xDevice.getMacAddress();
	}

	/**
	 * hashCode delegates to xDevice, matching equals.
	 */
	@Override
	public int hashCode() {
		// Returns 0 for a null xDevice so hashing still works on an unset wrapper.
		return xDevice == null ? 0 : xDevice.hashCode();
	}

	/**
	 * Another Device compares by its XDevice and a bare XDevice compares directly; a null or
	 * other-typed argument reaches Object.equals and returns false.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Device) {
			Device d = (Device) (o);
			return this.xDevice.equals(d.getXDevice());
		} else if (o instanceof XDevice) {
			return this.xDevice.equals(o);
		} else {
			return super.equals(o);
		}
	}

	public XDevice getXDevice() {
		return xDevice;
	}

	/**
	 * Swapping the XDevice changes hashCode, so take the wrapper out of any hash set or map first
	 * and re-add it afterwards.
	 */
	public void setxDevice(XDevice xDevice) {
		this.xDevice = xDevice;
	}

	/**
	 * Reads the name stored in XDevice; the devicename field is a separate value and is not kept
	 * in sync.
	 */
	public String getName() {
		return xDevice.getDeviceName();
	}

	/**
	 * Writes into the shared XDevice, so every holder of that XDevice sees the new name.
	 */
	public void setName(String name) {
		xDevice.setDeviceName(name);
	}

	public int getDevcieConnectStates() {
		return xDevice.getDevcieConnectStates();
	}

	public boolean isUsb_switch() {
		return usb_switch;
	}

	public void setUsb_switch(boolean usb_switch) {
		this.usb_switch = usb_switch;
	}

	public boolean isDevicestate() {
		return devicestate;
	}

	public void setDevicestate(boolean devicestate) {
		this.devicestate = devicestate;
	}

	public String getDevicename() {
		return devicename;
	}

	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}

	public int getDevicetype() {
		return devicetype;
	}

	public void setDevicetype(int devicetype) {
		this.devicetype = devicetype;
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		State = state;
	}

	public String getZigbeemode() {
		return zigbeemode;
	}

	public void setZigbeemode(String zigbeemode) {
		this.zigbeemode = zigbeemode;
	}

	public boolean isIsupdevice() {
		return isupdevice;
	}

	public void setIsupdevice(boolean isupdevice) {
		this.isupdevice = isupdevice;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getNewsNumber() {
		return newsNumber;
	}

	public void setNewsNumber(int newsNumber) {
		this.newsNumber = newsNumber;
	}

	public String getNUMBER() {
		return NUMBER;
	}

	public void setNUMBER(String nUMBER) {
		NUMBER = nUMBER;
	}

	public int getAccessKey() {
		return accessKey;
	}

	public void setAccessKey(int accessKey) {
		this.accessKey = accessKey;
	}

}
