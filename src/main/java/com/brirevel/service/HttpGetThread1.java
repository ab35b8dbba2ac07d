/*
 * Builds and sends one HTTP GET on its own thread, using the same two URL forms as HttpGetThread,
 * and passes a 200 response body to the subclass's parserResponse. Unlike that class, it shows no
 * dialog and sends no Message, so parserResponse must deliver any result itself. Non-200 statuses
 * and exceptions end quietly once the connection is released. doStart and doStop only start and
 * interrupt the thread.
 */
package com.brirevel.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import java.io.InterruptedIOException;

/**
 * 类介绍：http get线程类<br>
 */
public abstract class HttpGetThread1 extends Thread {
	public static final int SUCCESS = 1;
	public static final int TIMEOUT = 2;
	public static final int CONNECTFAIL = 3;
	public static final int FAIL = 4;
	
	private static final int so_timeout = 30000; // 连接后数据传输延迟时间值
	private static final int timeout = 20000; // 建立socket连接过程中延迟时间值

	protected Handler handler = null;
	protected Context mContext;
	protected Boolean urlFlag = true;
	protected List<Pair<String, String>> requestMap = null;
	protected String xmlOrJson = ".json";
	protected String dialogStr1 = null;
	protected String dialogStr2 = null;
	protected String url = null;
	protected boolean dialogFlag = true;
	private ProgressDialog pdDialog = null;
	protected ArrayList<String> list;

	public HttpGetThread1() {
		requestMap = new ArrayList<Pair<String, String>>();
		list = new ArrayList<String>();
	}

	/**
	 * 子类需要重写该方法，完成响应内容的解析操作<br>
	 */
	public abstract Bundle parserResponse(String info);

	@Override
	public void run() {
		super.run();
		Bundle responsebundle;
		responsebundle = new Bundle();
		HttpClient httpClient = new HttpClient();
		httpClient.getParams().setIntParameter("http.socket.timeout",
				so_timeout);
		httpClient.getParams().setIntParameter("http.connection.timeout",
				timeout);

		GetMethod method;
		// In query form, each requestMap pair becomes one name=value parameter in list order; an
		// empty map gives an empty array.
		if (urlFlag) {
			method = new GetMethod(url);
			NameValuePair nPair[] = new NameValuePair[requestMap.size()];
			for (int i = 0; i < requestMap.size(); i++) {
				Pair<String, String> pair = requestMap.get(i);
				String key = pair.first;
				String val = pair.second;
				Log.d("tt", "key=" + key + ";val=" + val);
				nPair[i] = new NameValuePair(key, val);
			}
			method.setQueryString(nPair);
			method.getParams().setContentCharset("utf-8");
		} else {
			for (int i = 0; i < list.size(); i++) {
				url = url + "/" + list.get(i);
			}
			url = url + xmlOrJson;
			method = new GetMethod(url);
		}
		System.out.println("URL-------" + url);
		try {
			Log.e("正在连接中", "---");
			int code = httpClient.executeMethod(method);
			// Any status other than 200 skips parsing, and nothing else happens for it.
			if (code == 200) {
				String result = new String(method.getResponseBody(), "utf-8");
				responsebundle = parserResponse(result);
			}
		} catch (InterruptedIOException e) {
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This runs on every path, so the connection is released even after a parse or network
			// error.
			method.releaseConnection();
		}
		if (Thread.currentThread().isInterrupted()) {
			Log.d("tt", "thread is stop after parse");
		}
	}

	/**
	 * 启动线程<br>
	 */
	public void doStart() {
		this.start();
	}

	/**
	 * 停止线程<br>
	 */
	public void doStop() {
		this.interrupt();
	}

}
