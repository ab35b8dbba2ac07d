/*
 * Plain mutable holder with a getter and setter for each field. A new instance has a null name, 0
 * in every number and false in both flags until the setters run.
 */
package com.garbeno.bean;

/**
 * Alarm-enable setting of one gateway sensor: the sensor's name, index and type, whether the alarm
 * is enabled, and the period it applies in (hour1:min1 to hour2:min2 on the days of wkFlag).
 */
public class AlertSettingBean {
	private String name;
	private int index;
	private int type;
	private boolean enable;
	private boolean heng;
	/**
	 * No setter checks its value, so an hour outside 0–23, a minute outside 0–59, or an end time
	 * before the start time is stored as given and passed on unchanged.
	 */
	private int hour1;
	private int min1;
	private int hour2;
	private int min2;
	/**
	 * Like the times, wkFlag is kept as a raw int and is not interpreted here.
	 */
	private int wkFlag;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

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

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean isHeng() {
		return heng;
	}

	public void setHeng(boolean heng) {
		this.heng = heng;
	}

	public int getHour1() {
		return hour1;
	}

	public void setHour1(int hour1) {
		this.hour1 = hour1;
	}

	public int getMin1() {
		return min1;
	}

	public void setMin1(int min1) {
		this.min1 = min1;
	}

	public int getHour2() {
		return hour2;
	}

	public void setHour2(int hour2) {
		this.hour2 = hour2;
	}

	public int getMin2() {
		return min2;
	}

	public void setMin2(int min2) {
		this.min2 = min2;
	}

	public int getWkFlag() {
		return wkFlag;
	}

	public void setWkFlag(int wkFlag) {
		this.wkFlag = wkFlag;
	}
}
