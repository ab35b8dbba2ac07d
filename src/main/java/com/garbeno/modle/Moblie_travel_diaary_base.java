/*
 * The constructor sets all three fields and only getters follow, so a changed row means a new
 * object.
 */
package com.garbeno.modle;

/**
 * One row of the home / office Wi-Fi log: the day ("yyyyMMdd"), the shown text, and whether the
 * row is a home (true) or an office (false) entry.
 */
public class Moblie_travel_diaary_base {
	private String date;
	private String text;
	/**
	 * false marks an office row, not a missing value.
	 */
	private boolean home_Or_office;

	public Moblie_travel_diaary_base(String date, String text, boolean home_Or_office) {
		this.date = date;
		this.text = text;
		this.home_Or_office = home_Or_office;
	}

	public String getDate() {
		return date;
	}

	public String getText() {
		return text;
	}

	public boolean isHome_Or_office() {
		return home_Or_office;
	}
}
