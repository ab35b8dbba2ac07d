/*
 * Holds one timer entry's settings: TEID and SEID strings, two hour/minute pairs, on/off and flag
 * ints, a timer id, an enable flag, a photo int and several text fields. Nothing links the int
 * time fields to the string fields, so callers must set each form they need. Unlike Sockettimer,
 * this class is not Serializable and has no ison/isoff flags.
 */
package com.garbeno.bean;

/**
 * 设备定时信息
 */
public class Socket_timer{
	private String TEID;
	private String SEID;
	/**
	 * hour1/min1 and hour2/min2 are independent pairs with no range or ordering check between
	 * them.
	 */
	private int hour1;
	private int min1;
	private int hour2;
	private int min2;
	private int onoff;
	private int timerFlag; 
	private int wkFlag;
	private int timerId;
	/**
	 * enable stays false until setEnable is called.
	 */
	private boolean enable;
	private int photo;
	/**
	 * These strings are stored as given; none is computed from the numeric fields.
	 */
	private String timer_leng;
	private String timer_off;
	private String timer_on;
	private String today;
	private String open_time;
	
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
