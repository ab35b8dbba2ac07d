/*
 * Holds one users-table row, filled field by field by Alarms.GetUser. id is the row's _id, and
 * remotemac is the plug's MAC. The class has setters only, so each field keeps its Java default (0
 * or null) until its setter is called.
 */
package com.brirevel.network;

/**
 * A user (phone) of a metering plug as stored in the users table: the phone's MAC and name, its
 * status, authority, grade and admin flags, the plug's MAC (remotemac) and the default authority.
 */
public class RemoteUser {
	private int id;
	private String mac;
	private String name;
	private int status;
	private int isauthority;
	private int grade;
	private int isadmin;
	private String remotemac;
	private int defaulta;

	public void setId(int id) {
		this.id = id;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setIsauthority(int isauthority) {
		this.isauthority = isauthority;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public void setIsadmin(int isadmin) {
		this.isadmin = isadmin;
	}

	public void setRemotemac(String remotemac) {
		this.remotemac = remotemac;
	}

	public void setDefaulta(int defaulta) {
		this.defaulta = defaulta;
	}
}
