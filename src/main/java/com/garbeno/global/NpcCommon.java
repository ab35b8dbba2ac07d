/*
 * Static fields read and written from anywhere in the app. mNetWorkType stays null until it is
 * assigned, mNetWorkState starts false, and only mNetWorkState has a setter.
 */
package com.garbeno.global;

/**
 * 摄像头账号与网络状态的全局值
 */
public class NpcCommon {

	public enum NETWORK_TYPE {
		NETWORK_WIFI, NETWORK_2GOR3G
	}

	// 当前网络类型
	public static NETWORK_TYPE mNetWorkType;
	// 摄像头账号的三方号码，未登录时为 ""
	public static String mThreeNum = "";
	// 网络是否连通
	public static boolean mNetWorkState;

	public static void setNetWorkState(boolean state) {
		mNetWorkState = state;
	}
}
