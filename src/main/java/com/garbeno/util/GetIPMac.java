/*
 * Reads the connected Wi-Fi address through the application's WifiManager; with no service or no
 * connection info the address stays 0.
 */
package com.garbeno.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.evtera.MyApp;

/**
 * 本机在 Wi-Fi 网络上的地址
 */
public class GetIPMac {

	/**
	 * 点分形式的 Wi-Fi IPv4 地址，未连接 Wi-Fi 时为 "0.0.0.0"
	 */
	public static String getLocalIpAddress() {
		WifiManager wifi = (WifiManager) MyApp.getApp().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		int ip = 0;
		if (wifi != null) {
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null) {
				ip = info.getIpAddress();
			}
		}
		// WifiInfo 给出的地址低字节在前
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
				+ ((ip >> 24) & 0xFF);
	}
}
