/*
 * One network name, null until set; Atoffice_Wifi_Name reuses this field for the office network.
 */
package com.garbeno.modle;

/**
 * A Wi-Fi network the user marked as the home network.
 */
public class Wifi_Name {
	private String wifi_name;

	public String getWifi_name() {
		return wifi_name;
	}

	public void setWifi_name(String wifi_name) {
		this.wifi_name = wifi_name;
	}
}
