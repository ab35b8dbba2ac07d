/*
 * Every field has a setter, but only Zigbeemac and date have getters; the other columns are only
 * written through this class.
 */
package com.garbeno.modle;

import org.litepal.crud.DataSupport;

import java.util.Date;

/**
 * A temperature and humidity reading of a sensor, stored by LitePal: one column per field, named
 * as the queries name them, with the reading time split into text parts like MessageModle.
 */
public class THPmodle extends DataSupport {
	private String name;
	private String Zigbeemac;
	/**
	 * Humidity and Temperatureor are stored as text, exactly as given; no number parsing happens
	 * here.
	 */
	private String Humidity;
	private String Temperatureor;
	/**
	 * The one typed time column; the text parts year to ss are meant to come from the same
	 * instant.
	 */
	private Date date;
	private String year;
	private String month;
	private String day;
	private String HH;
	private String mm;
	private String ss;

	public void setName(String name) {
		this.name = name;
	}

	public String getZigbeemac() {
		return Zigbeemac;
	}

	public void setZigbeemac(String Zigbeemac) {
		this.Zigbeemac = Zigbeemac;
	}

	public void setHumidity(String Humidity) {
		this.Humidity = Humidity;
	}

	public void setTemperatureor(String Temperatureor) {
		this.Temperatureor = Temperatureor;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public void setHH(String HH) {
		this.HH = HH;
	}

	public void setMm(String mm) {
		this.mm = mm;
	}

	public void setSs(String ss) {
		this.ss = ss;
	}
}
