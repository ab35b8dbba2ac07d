/*
 * Static helpers for network code: an HttpClient with connect and read timeouts set, an
 * active-connection check, and a progress dialog that is already showing.
 */
package com.brirevel.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.commons.httpclient.HttpClient;

public class HttpMethod {
	/**
	 * Both values are in milliseconds; each thread class keeps its own private copy of the same
	 * numbers.
	 */
	public static final int so_timeout = 30000; // 连接后数据传输延迟时间值
	public static final int timeout = 20000; // 建立socket连接过程中延迟时间值

	/***
	 * 获取httpClient对象,并设置连接参数和延迟时间参数
	 */
	public static HttpClient gethttpClient() {
		HttpClient httpClient = new HttpClient();
		httpClient.getParams().setIntParameter("http.socket.timeout",
				so_timeout);
		httpClient.getParams().setIntParameter("http.connection.timeout",
				timeout);
		return httpClient;
	}

	/**
	 * 检测网络是否可用<br>
	 */
	public static boolean hasInternet(Activity activity) {
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns false when getActiveNetworkInfo returns null or the network is not connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		if ((info != null) && info.isConnected()) {
			if (info.isRoaming()) {
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 创建一个ProgressDialog对象<br>
	 */
	public static ProgressDialog newPdDialog(Context context, String title,
			String message) {
		// The dialog is shown at once, so call this on the UI thread; the caller is responsible
		// for dismissing it.
		ProgressDialog pdDialog = new ProgressDialog(context);
		pdDialog.setTitle(title);
		pdDialog.setMessage(message);
		pdDialog.show();
		return pdDialog;
	}

}
