/*
 * Reads Android traffic counters through TrafficStats and records snapshots of them through
 * DataSupport. The getters return kilobytes since boot and map the unsupported result -1 to 0.
 * datainsert stores raw byte counts for the device, mobile data and one installed package,
 * choosing which rows to write from the current network state. One shared instance is reached
 * through getInstance.
 */
package com.garbeno.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.evtera.MyApp;

@SuppressLint("NewApi")
public class TrafficInfoProvider {
	/**
	 * Created lazily on the first getInstance call. The constructor is public, so callers can
	 * still make other instances, each with its own DataSupport.
	 */
	private static TrafficInfoProvider instance;
	public final static String RX = "rx";
	public final static String TX = "tx";
	public final static String RXT = "下载总流量";
	public final static String TXT = "上传总流量";
	public final static String RX3G = "3G下载流量";
	public final static String TX3G = "3G上传流量";
	public final static String APPRXT = "APP下载总流量";
	public final static String APPTXT = "APP上传总流量";
	public final static String RXG = "rxg";
	public final static String TXG = "txg";
	public final static String NORMAL = "n";
	public final static String SHUTDOWN = "d";
	private DataSupport minsert;

	public static TrafficInfoProvider getInstance() {
		if (instance == null) {
			instance = new TrafficInfoProvider();
		}
		return instance;
	}

	public TrafficInfoProvider() {
		// Uses the application Context from MyApp, so MyApp must be initialized before the first
		// instance is built.
		minsert = new DataSupport(MyApp.getContext());

	}

	/**
	 * 
	 * 获取自开机接收到现在的总流量
	 * 
	 * @return
	 */
	public long getTotalRxBytes() {
		// TrafficStats returns -1 where the counter is unsupported; otherwise bytes are divided by
		// 1024 with integer division, so 5000 bytes gives 4 and anything under 1024 gives 0. The
		// counter is read twice, so the two reads can differ slightly.
		return TrafficStats.getTotalRxBytes() == -1 ? 0 : TrafficStats
				.getTotalRxBytes() / 1024;
	}

	/**
	 * 
	 * 获取自开机通过网络发送到现在的总流量
	 * 
	 * @return
	 */
	public long getTotalTxBytes() {
		return TrafficStats.getTotalTxBytes() == -1 ? 0 : TrafficStats
				.getTotalTxBytes() / 1024;
	}

	/**
	 * 
	 * 获取移动流量下的自开机接收到现在的总流量
	 * 
	 * @return
	 */
	public long getMobileRxBytes() {
		return TrafficStats.getMobileRxBytes() == -1 ? 0 : TrafficStats
				.getMobileRxBytes() / 1024;
	}

	/**
	 * 
	 * 获取移动流量下的自开机通过网络发送到现在的总流量
	 * 
	 * @return
	 */
	public long getMobileTxBytes() {
		return TrafficStats.getMobileTxBytes() == -1 ? 0 : TrafficStats
				.getMobileTxBytes() / 1024;
	}

	/**
	 * 
	 * 获取特定程序的自开机接收到现在的总流量
	 * 
	 * @param uid
	 * @return
	 */
	public long getUidRxBytes(int uid) {
		// Counts only traffic attributed to the given uid, with the same -1 to 0 mapping and
		// kilobyte rounding as the totals.
		return TrafficStats.getUidRxBytes(uid) == -1 ? 0 : TrafficStats
				.getUidRxBytes(uid) / 1024;
	}

	/**
	 * 
	 * 获取特定程序的自开机通过网络发送到现在的总流量
	 * 
	 * @param uid
	 * @return
	 */
	public long getUidTxBytes(int uid) {
		return TrafficStats.getUidTxBytes(uid) == -1 ? 0 : TrafficStats
				.getUidTxBytes(uid) / 1024;
	}

	/**
	 * 
	 * 获取特定程序的自开机通过TCP协议连接发送到现在的总流量
	 * 
	 * @param uid
	 * @return
	 */
	public long getUidTcpTxBytes(int uid) {
		return TrafficStats.getUidTcpTxBytes(uid) == -1 ? 0 : TrafficStats
				.getUidTcpTxBytes(uid) / 1024;
	}

	/**
	 * 
	 * 获取特定程序的自开机通过TCP协议连接接收到现在的总流量
	 * 
	 * @param uid
	 * @return
	 */
	public long getUidTcpRxBytes(int uid) {
		return TrafficStats.getUidTcpRxBytes(uid) == -1 ? 0 : TrafficStats
				.getUidTcpRxBytes(uid) / 1024;
	}

	/**
	 * 
	 * 获取特定程序的自开机通过UDP协议连接发送到现在的总流量
	 * 
	 * @param uid
	 * @return
	 */
	public long getUidUdpTxBytes(int uid) {
		return TrafficStats.getUidUdpTxBytes(uid) == -1 ? 0 : TrafficStats
				.getUidUdpTxBytes(uid) / 1024;
	}

	/**
	 * 
	 * 获取特定程序的自开机通过UDP协议连接接收到现在的总流量
	 * 
	 * @param uid
	 * @return
	 */
	public long getUidUdpRxBytes(int uid) {
		return TrafficStats.getUidUdpRxBytes(uid) == -1 ? 0 : TrafficStats
				.getUidUdpRxBytes(uid) / 1024;
	}

	/**
	 * Stores the raw byte counters for device totals, mobile traffic and the app. Throws
	 * NameNotFoundException if the package is not installed.
	 */
	public void datainsert() throws PackageManager.NameNotFoundException {

		// Unlike the getters, these values are kept in bytes, and a -1 from an unsupported counter
		// is stored unchanged.
		long g3_down_total = TrafficStats.getMobileRxBytes();
		long g3_up_total = TrafficStats.getMobileTxBytes();
		long mrdown_total = TrafficStats.getTotalRxBytes();
		long mtup_total = TrafficStats.getTotalTxBytes();
		PackageManager pm = MyApp.getApp().getPackageManager();
		ApplicationInfo ai;
		// Looks up the uid by a fixed package name; the app counters below are read for that uid.
		ai = pm.getApplicationInfo("com.calterel", 1);
		Log.d("!!", "!!" + ai.uid);
		long appdown_total = TrafficStats.getUidRxBytes(ai.uid);
		long appup_total = TrafficStats.getUidTxBytes(ai.uid);

		WifiManager wifi = (WifiManager) MyApp.getApp().getSystemService(
				Context.WIFI_SERVICE);

		ConnectivityManager connect = (ConnectivityManager) MyApp.getApp()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is connected, which the check below
		// relies on.
		NetworkInfo info = connect.getActiveNetworkInfo();
		// Nothing is recorded with no active network. With Wi-Fi enabled every row is written once;
		// otherwise only the mobile and app rows, and only on a mobile network.
		if (info != null) {
			// Wi-Fi being switched on is enough to take this branch, even if the active network is
			// mobile.
			if (wifi.isWifiEnabled()) {
				minsert.insertNow(mrdown_total, RX, RXT, NORMAL);// 所有下载总流量
				minsert.insertNow(mtup_total, TX, TXT, NORMAL);// 所有上传总流量
				minsert.insertNow(g3_down_total, RXG, RX3G, NORMAL);// 3G下载流量
				minsert.insertNow(g3_up_total, TXG, TX3G, NORMAL);// 3G上传流量
				// App rows reuse the RXG and TXG keys of the mobile rows and are told apart only
				// by their label strings.
				minsert.insertNow(appdown_total, RXG, APPRXT, NORMAL);// app下载流量
				minsert.insertNow(appup_total, TXG, APPTXT, NORMAL);// app上传流量
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				minsert.insertNow(g3_down_total, RXG, RX3G, NORMAL);// 3G下载流量
				minsert.insertNow(g3_up_total, TXG, TX3G, NORMAL);// 3G上传流量
				minsert.insertNow(appdown_total, RXG, APPRXT, NORMAL);// app下载流量
				minsert.insertNow(appup_total, TXG, APPTXT, NORMAL);// app上传流量
			}
		}
	}

}
