/*
 * Serializable form of a timer entry, carrying the same fields as Socket_timer plus two boolean
 * flags, ison and isoff. Each field is set and read only through its own accessor with no checks.
 * No field is derived from another.
 */
package com.garbeno.bean;

import java.io.Serializable;

public class Sockettimer implements Serializable {
	/**
	 * Fixed version id; stored serialized copies deserialize only while this value and the field
	 * layout stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String TEID;
	private String SEID;
	/**
	 * Hour and minute ints accept any value; nothing keeps hour1/min1 before hour2/min2 or within
	 * clock ranges.
	 */
	private int hour1;
	private int min1;
	private int hour2;
	private int min2;
	private int onoff;
	private int timerFlag;
	private int wkFlag;
	private int timerId;
	private boolean enable;
	private int photo;
	/**
	 * The text fields are independent of the int fields, so changing hour1 leaves these strings
	 * untouched.
	 */
	private String timer_leng;
	private String timer_off;
	private String timer_on;
	private String today;
	private String open_time;

	/**
	 * ison and isoff are separate flags, both false by default; nothing stops both from being true
	 * at once.
	 */
	private boolean ison;
	private boolean isoff;

	/**
	 * The accessors are named ison() and isoff(), paired with setIson and setIsoff.
	 */
	public boolean ison() {
		return ison;
	}

	public void setIson(boolean ison) {
		this.ison = ison;
	}

	public boolean isoff() {
		return isoff;
	}

	public void setIsoff(boolean isoff) {
		this.isoff = isoff;
	}

	public String getOpen_time() {
		return open_time;
	}

	public void setOpen_time(String open_time) {
		this.open_time = open_time;
	}

	public String getToday() {
		return today;
	}

	public void setToday(String today) {
		this.today = today;
	}

	public String getTimer_on() {
		return timer_on;
	}

	public void setTimer_on(String timer_on) {
		this.timer_on = timer_on;
	}

	public String getTimer_off() {
		return timer_off;
	}

	public void setTimer_off(String timer_off) {
		this.timer_off = timer_off;
	}

	public String getTimer_leng() {
		return timer_leng;
	}

	public void setTimer_leng(String timer_leng) {
		this.timer_leng = timer_leng;
	}

	public int getPhoto() {
		return photo;
	}

	public void setPhoto(int photo) {
		this.photo = photo;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public int getTimerId() {
		return timerId;
	}

	public void setTimerId(int timerId) {
		this.timerId = timerId;
	}

	public int getWkFlag() {
		return wkFlag;
	}

	public void setWkFlag(int wkFlag) {
		this.wkFlag = wkFlag;
	}

	public int getTimerFlag() {
		return timerFlag;
	}

	public void setTimerFlag(int timerFlag) {
		this.timerFlag = timerFlag;
	}

	public int getOnoff() {
		return onoff;
	}

	public void setOnoff(int onoff) {
		this.onoff = onoff;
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

	public String getTEID() {
		return TEID;
	}

	public void setTEID(String tEID) {
		TEID = tEID;
	}

	public String getSEID() {
		return SEID;
	}

	public void setSEID(String sEID) {
		SEID = sEID;
	}

}
