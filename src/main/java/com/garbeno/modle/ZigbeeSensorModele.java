/*
 * Plain holder with no logic: each getter returns what its setter last stored, so index and type
 * read 0 and name null until set.
 */
package com.garbeno.modle;

/**
 * A gateway sensor as listed from the gateway's report: index, type and name.
 */
public class ZigbeeSensorModele {
	private int index;
	private int type;
	private String name;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
