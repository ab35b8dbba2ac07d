/*
 * Each private field becomes a column, so renaming a field renames its column and breaks any query
 * that names it. Most fields are text, so Humidity and Temperatureor are stored exactly as set.
 * date is the one typed time column, and year through ss should be set from that same instant so
 * that the two forms agree.
 */
package com.garbeno.modle;

import org.litepal.crud.DataSupport;

import java.util.Date;

/**
 * One message of the user's message list (an alarm or a sensor report), stored by LitePal: one
 * column per field, named as the queries name them. ids holds the message's is_push flag, date the
 * time the device reported, and year .. ss that time's parts as text ("2016", "03", ...) for the
 * chart queries. id mirrors the row id.
 */
public class MessageModle extends DataSupport {
	private int id;
	private String MessageID;
	private String Body_loc_key;
	/**
	 * The only typed time column; changing it without year through ss leaves the text parts
	 * describing another time.
	 */
	private Date date;
	private String name;
	private String Deviceid;
	private String Zigbeemac;
	private String Humidity;
	private String Temperatureor;
	/**
	 * Has a setter but no getter.
	 */
	private String ids;
	/**
	 * create_date is text, set only, and not read anywhere in this class.
	 */
	private String create_date;
	/**
	 * Kept as text, so a part sorts as a string: "03" comes before "10" but "3" would not, which
	 * is why the parts keep their zero padding.
	 */
	private String year;
	private String month;
	private String day;
	private String HH;
	private String mm;
	private String ss;

	public int getId() {
		return id;
	}

	public String getMessageID() {
		return MessageID;
	}

	public void setMessageID(String MessageID) {
		this.MessageID = MessageID;
	}

	public String getBody_loc_key() {
		return Body_loc_key;
	}

	public void setBody_loc_key(String Body_loc_key) {
		this.Body_loc_key = Body_loc_key;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDeviceid() {
		return Deviceid;
	}

	public void setDeviceid(String Deviceid) {
		this.Deviceid = Deviceid;
	}

	public String getZigbeemac() {
		return Zigbeemac;
	}

	public void setZigbeemac(String Zigbeemac) {
		this.Zigbeemac = Zigbeemac;
	}

	public String getHumidity() {
		return Humidity;
	}

	public void setHumidity(String Humidity) {
		this.Humidity = Humidity;
	}

	public String getTemperatureor() {
		return Temperatureor;
	}

	public void setTemperatureor(String Temperatureor) {
		this.Temperatureor = Temperatureor;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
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

	public String getHH() {
		return HH;
	}

	public void setHH(String HH) {
		this.HH = HH;
	}

	public String getMm() {
		return mm;
	}

	public void setMm(String mm) {
		this.mm = mm;
	}

	public String getSs() {
		return ss;
	}

	public void setSs(String ss) {
		this.ss = ss;
	}
}
