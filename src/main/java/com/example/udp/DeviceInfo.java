/*
 * Holds one device's state in memory: a remote MAC string, GPIO and lock status ints and a short
 * device type, each written and read by a paired setter and getter without checks.
 */
package com.example.udp;

public class DeviceInfo {
	private String RemoteMac;
	private int gpiostatus;
	private int lockstatus;
	private short devicetype;
	public void SetRemoteMac(String CMac) {
		this.RemoteMac=CMac;
	}
	
	public String GetRemoteMac() {
		return this.RemoteMac;
	}
	
	public void SetGPIOStatus(int cgpio) {
		this.gpiostatus=cgpio;
	}
	
	public int GetGPIOStatus() {
		return this.gpiostatus;
	}
	
	public void SetLockStatus(int clockstatus) {
		this.lockstatus=clockstatus;
	}
	
	public int GetLockStatus() {
		return this.lockstatus;
	}
	
	public void SetDeviceType(short cdevicetype) {
		this.devicetype=cdevicetype;
	}
	
	public short GetDeviceType() {
		return this.devicetype;
	}
}
