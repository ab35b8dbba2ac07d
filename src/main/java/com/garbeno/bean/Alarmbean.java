/*
 * Mutable holder for one alarm record: identifiers, device and zigbee names, alarm type and time,
 * acting user, read and deletion flags, zigbee MAC and type. Fields are set and read only through
 * paired accessors, with no validation or derived values. Unset strings stay null, flags stay
 * false and ints stay 0.
 */
package com.garbeno.bean;

public class Alarmbean {
	private int id;
	private String MessageID;
	private boolean isdelete;
	private boolean isckdelete;
	private String devicename;
	private String zigbeename;

	private String alarmType;
	/**
	 * Alarm time is kept as the caller's String; nothing here parses or orders it.
	 */
	private String alarmTime;
	private String activeUser;
	private boolean is_read;

	private String zigbeeMac;

	private int zigbeetype;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMessageID() {
		return MessageID;
	}

	public void setMessageID(String messageID) {
		MessageID = messageID;
	}

	/**
	 * This accessor pairs isckdelete() with setIsckdelete(); likewise isdelete() pairs with
	 * setIsdelete() below.
	 */
	public boolean isckdelete() {
		return isckdelete;
	}

	public void setIsckdelete(boolean isckdelete) {
		this.isckdelete = isckdelete;
	}

	public boolean isdelete() {
		return isdelete;
	}

	public void setIsdelete(boolean isdelete) {
		this.isdelete = isdelete;
	}

	public String getDevicename() {
		return devicename;
	}

	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}

	public String getZigbeename() {
		return zigbeename;
	}

	public void setZigbeename(String zigbeename) {
		this.zigbeename = zigbeename;
	}

	public String getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(String alarmType) {
		this.alarmType = alarmType;
	}

	public String getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}

	public String getActiveUser() {
		return activeUser;
	}

	public void setActiveUser(String activeUser) {
		this.activeUser = activeUser;
	}

	public String getZigbeeMac() {
		return zigbeeMac;
	}

	public void setZigbeeMac(String zigbeeMac) {
		this.zigbeeMac = zigbeeMac;
	}

	public int getZigbeetype() {
		return zigbeetype;
	}

	public void setZigbeetype(int zigbeetype) {
		this.zigbeetype = zigbeetype;
	}

	/**
	 * The read flag stays false until setIs_read is called.
	 */
	public boolean isIs_read() {
		return is_read;
	}

	public void setIs_read(boolean is_read) {
		this.is_read = is_read;
	}

}
