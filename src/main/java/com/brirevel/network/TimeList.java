/*
 * A plain mutable holder with no logic of its own. Each setter stores its argument as given, with
 * no range or format checks, so keeping idnumber within 0..7 and the times valid is up to the code
 * that fills it.
 */
package com.brirevel.network;

/**
 * One timer of a metering plug as stored in the timer table: its row id and number on the plug
 * (idnumber, 0..7), the on time (hour:minutes) and off time (hour2:minutes2) with their enable
 * flags, the day bits (daysOfWeek), use, and the plug's MAC (name).
 */
public class TimeList {
	private int id;
	private int idnumber;
	private int hour;
	private int minutes;
	private int hour2;
	private int minutes2;
	/**
	 * The start and stop flags are held apart from enabled and from each other, so the on half and
	 * the off half of one timer can each be set on its own.
	 */
	private boolean startenabled;
	private boolean stopenabled;
	private int use;
	/**
	 * Stored as a single int; this class neither checks nor reads its bits.
	 */
	private int daysOfWeek;
	private boolean enabled;
	private String label;
	private String name;

	public void setId(int id) {
		this.id = id;
	}

	public int getIdnumber() {
		return idnumber;
	}

	public void setIdnumber(int idnumber) {
		this.idnumber = idnumber;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinutes() {
		return minutes;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	public int getHour2() {
		return hour2;
	}

	public void setHour2(int hour2) {
		this.hour2 = hour2;
	}

	public int getMinutes2() {
		return minutes2;
	}

	public void setMinutes2(int minutes2) {
		this.minutes2 = minutes2;
	}

	public boolean isStartenabled() {
		return startenabled;
	}

	public void setStartenabled(boolean startenabled) {
		this.startenabled = startenabled;
	}

	public boolean isStopenabled() {
		return stopenabled;
	}

	public void setStopenabled(boolean stopenabled) {
		this.stopenabled = stopenabled;
	}

	public int getUse() {
		return use;
	}

	public void setUse(int use) {
		this.use = use;
	}

	public int getDaysOfWeek() {
		return daysOfWeek;
	}

	public void setDaysOfWeek(int daysOfWeek) {
		this.daysOfWeek = daysOfWeek;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setName(String name) {
		this.name = name;
	}
}
