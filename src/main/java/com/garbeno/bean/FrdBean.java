/*
 * Mutable record grouping gateway name and MAC, zigbee name, display texts, a numeric value,
 * condition and type codes, a scene id, enable flags, schedule fields and three JSON arrays. Each
 * field is reached only through its own getter and setter, with no validation or cross-field
 * logic. The caller therefore decides which fields are meaningful.
 */
package com.garbeno.bean;

import org.json.JSONArray;

public class FrdBean {

	/**
	 * The JSONArray fields are stored and returned by reference with no copy made. Edits to an
	 * array after setLoad, setGWdevice or setPlugdevice, or to a returned array, change the bean's
	 * contents.
	 */
	private JSONArray load;
	private String GW_name;
	private String GW_mac;

	private String Zigbeename;

	private String name;
	private String listtext;
	private String listtexts;
	/**
	 * value, condition and linttype stay 0 until set.
	 */
	private int value;
	private int condition;
	private int linttype;
	private int SceneId;
	/**
	 * isenable is a boolean, separate from the int timeEnable below; setting one does not touch
	 * the other.
	 */
	private boolean isenable;
	private int devicetype;
	private JSONArray GWdevice;
	private JSONArray Plugdevice;
	/**
	 * hour, min and wk accept any int; no range check is applied.
	 */
	private int hour;
	private int min;
	private int wk;
	private int timeEnable;
	private int index;
	private int countTime;


	public int getCountTime() {
		return countTime;
	}

	public void setCountTime(int countTime) {
		this.countTime = countTime;
	}

	public int getTimeEnable() {
		return timeEnable;
	}

	public void setTimeEnable(int timeEnable) {
		this.timeEnable = timeEnable;
	}

	public int getWk() {
		return wk;
	}

	public void setWk(int wk) {
		this.wk = wk;
	}

	public JSONArray getLoad() {
		return load;
	}

	public void setLoad(JSONArray load) {
		this.load = load;
	}

	public String getGW_mac() {
		return GW_mac;
	}

	public void setGW_mac(String gW_mac) {
		GW_mac = gW_mac;
	}

	public String getListtexts() {
		return listtexts;
	}

	public void setListtexts(String listtexts) {
		this.listtexts = listtexts;
	}

	public String getListtext() {
		return listtext;
	}

	public void setListtext(String listtext) {
		this.listtext = listtext;
	}

	public int getSceneId() {
		return SceneId;
	}

	public void setSceneId(int sceneId) {
		SceneId = sceneId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public String getGW_name() {
		return GW_name;
	}

	public void setGW_name(String gW_name) {
		GW_name = gW_name;
	}

	public String getZigbeename() {
		return Zigbeename;
	}

	public void setZigbeename(String zigbeename) {
		Zigbeename = zigbeename;
	}

	/**
	 * Boolean accessor named isenable(), paired with setIsenable().
	 */
	public boolean isenable() {
		return isenable;
	}

	public void setIsenable(boolean isenable) {
		this.isenable = isenable;
	}

	public int getDevicetype() {
		return devicetype;
	}

	public void setDevicetype(int devicetype) {
		this.devicetype = devicetype;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getCondition() {
		return condition;
	}

	public void setCondition(int condition) {
		this.condition = condition;
	}

	public int getLinttype() {
		return linttype;
	}

	public void setLinttype(int linttype) {
		this.linttype = linttype;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public JSONArray getPlugdevice() {
		return Plugdevice;
	}

	public void setPlugdevice(JSONArray plugdevice) {
		Plugdevice = plugdevice;
	}

	public JSONArray getGWdevice() {
		return GWdevice;
	}

	public void setGWdevice(JSONArray gWdevice) {
		GWdevice = gWdevice;
	}

}
