/*
 * Wraps the system WifiManager. The constructor fetches it, Init() takes one WifiInfo snapshot,
 * and every getter reads that snapshot, so a value changes only when Init() or Init2() runs again.
 */
package com.brirevel.network;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's Wi-Fi connection: Init / Init2 read the current connection, the getters answer
 * from it (null or 0 before Init or without Wi-Fi).
 */
public class WIFIAdmin {
	private WifiManager mWifiManager;
	private WifiInfo mWifiInfo;

	public WIFIAdmin(Context context) {
		// The application context is used so the manager does not hold on to an activity.
		mWifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
	}

	public void Init() {
		if (mWifiManager != null) {
			mWifiInfo = mWifiManager.getConnectionInfo();
		}
	}

	/**
	 * Same as Init, for the screens that only need the phone's MAC.
	 */
	public void Init2() {
		Init();
	}

	public String GetMacAddress() {
		return (mWifiInfo == null) ? null : mWifiInfo.getMacAddress();
	}

	public String GetSSID() {
		if (mWifiInfo == null) {
			return null;
		}
		String ssid = mWifiInfo.getSSID();
		// Android quotes a UTF-8 SSID: "name"
		if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"")
				&& ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	public String GetBSSID() {
		return (mWifiInfo == null) ? null : mWifiInfo.getBSSID();
	}

	/**
	 * The IPv4 address as Android gives it (first octet in the low byte), 0 if none.
	 */
	public int GetIPAddress() {
		return (mWifiInfo == null) ? 0 : mWifiInfo.getIpAddress();
	}

	public String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + ((i >> 24) & 0xFF);
	}
}
