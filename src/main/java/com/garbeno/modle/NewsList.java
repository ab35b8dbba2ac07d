/*
 * Only setters exist, and they store the given list references as they are.
 */
package com.garbeno.modle;

import java.util.List;

/**
 * The gateway's sub-devices as flat string lists: zigbeelist holds index, type, name and gateway
 * MAC per sensor, zigbee_activity_list index and alarm-enable flag per sensor.
 */
public class NewsList {
	/**
	 * Four strings per sensor, in the order the class comment gives.
	 */
	private List<String> zigbeelist;
	private List<String> zigbee_activity_list;

	public void setZigbeelist(List<String> zigbeelist) {
		this.zigbeelist = zigbeelist;
	}

	public void setZigbee_activity_list(List<String> zigbee_activity_list) {
		this.zigbee_activity_list = zigbee_activity_list;
	}
}
