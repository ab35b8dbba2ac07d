/*
 * Each event is one LitePal row. The day is a string and the hour and minute separate ints, so
 * ordering events within a day needs both numbers.
 */
package com.garbeno.modle;

import org.litepal.crud.DataSupport;

/**
 * One arrival or departure of the home / office Wi-Fi log, stored by LitePal: the day (str,
 * "yyyyMMdd"), the time (hour, minute), and ishomeoroffice: 0 came home, 1 left home, 2 came to
 * the office, 3 left the office.
 */
public class MoblieWifibase extends DataSupport {
	/**
	 * Same "yyyyMMdd" form as Moblie_travel_diaary_base's date.
	 */
	private String str;
	private int hour;
	private int minute;
	private int ishomeoroffice;

	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	/**
	 * Returns the int code, not a boolean, despite the "is" name.
	 */
	public int isIshomeoroffice() {
		return ishomeoroffice;
	}

	/**
	 * Takes any int; only 0 to 3 carry a meaning.
	 */
	public void setIshomeoroffice(int ishomeoroffice) {
		this.ishomeoroffice = ishomeoroffice;
	}
}
