/*
 * Plain holder filled in two stages: the constructor fixes date and text, and every other field
 * stays null until its setter runs.
 */
package com.garbeno.modle;

/**
 * One row of a sensor's event log: the day ("yyyyMMdd") it is grouped under, the event time in
 * seconds (time) and as "yyyy-MM-dd HH:mm:ss" (timer), the device name and the event's
 * body_loc_key (loc_key).
 */
public class Zigbee_Alarm_modle {
	private String date;
	private String text;
	private String zigbeeMac;
	private String time;
	private String timer;
	private String name;
	private String loc_key;

	/**
	 * date and text have no setters, so the day a row is grouped under can only be chosen when the
	 * row is built.
	 */
	public Zigbee_Alarm_modle(String date, String text) {
		this.date = date;
		this.text = text;
	}

	public String getDate() {
		return date;
	}

	public void setZigbeeMac(String zigbeeMac) {
		this.zigbeeMac = zigbeeMac;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTimer() {
		return timer;
	}

	public void setTimer(String timer) {
		this.timer = timer;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLoc_key() {
		return loc_key;
	}

	public void setLoc_key(String loc_key) {
		this.loc_key = loc_key;
	}
}
