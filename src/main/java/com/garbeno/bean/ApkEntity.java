/*
 * Serializable record of one device entry: ids, name, state values and type codes, each kept as
 * given with no checks.
 */
package com.garbeno.bean;

import java.io.Serializable;

public class ApkEntity implements Serializable {

	/**
	 * Fixed version id; serialized copies load only while this value matches.
	 */
	private static final long serialVersionUID = 1L;
	private String TEID;
	private int device_state;
	/**
	 * mac is public with no accessors, so callers read and write it directly.
	 */
	public String mac;
	private String device_name;
	private int Type;
	private int RC;
	private boolean state;

	public String getDevice_name() {
		return device_name;
	}

	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}

	public int getDevice_state() {
		return device_state;
	}

	public void setDevice_state(int device_state) {
		this.device_state = device_state;
	}

	public String getTEID() {
		return TEID;
	}

	public void setTEID(String tEID) {
		TEID = tEID;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public int getRC() {
		return RC;
	}

	public void setRC(int rC) {
		RC = rC;
	}

	public boolean getState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

}
