/*
 * Sends one form-encoded HTTP POST on its own thread, passes a 200 response body to the subclass's
 * parserResponse, and posts the outcome to the caller's Handler. The Message carries one of the
 * four status codes and, on success, the parsed Bundle. The caller sets url, handler and
 * requestMap before calling doStart. Unlike HttpPostThread, run never touches a progress dialog,
 * so it sends its message without dismissing anything.
 */
package com.brirevel.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

public abstract class HttpHardwarePostThread extends Thread {
	public static final int SUCCESS = 1;
	public static final int TIMEOUT = 2;
	public static final int CONNECTFAIL = 3;
	public static final int FAIL = 4;

	private static final int timeout = 20000;
	private static final int so_timeout = 30000; // 连接后数据传输延迟时间值

	protected Handler handler = null;
	protected List<Pair<String, String>> requestMap = null;
	protected String dialogStr1 = null;
	protected String dialogStr2 = null;
	protected String url = null;
	protected Context mContext;
	protected boolean dialogFlag = true;
	private ProgressDialog pdDialog = null;

	public HttpHardwarePostThread() {
		requestMap = new ArrayList<Pair<String, String>>();
	}

	/**
	 * 子类需要重写该方法，完成响应内容的解析操作<br>
	 */
	public abstract Bundle parserResponse(String info);

	@Override
	public void run() {
		super.run();
		// handler must be non-null before the thread starts, or run fails before any request is
		// made.
		Message message = handler.obtainMessage();
		Bundle responsebundle;
		responsebundle = new Bundle();
		HttpClient httpClient = new HttpClient();
		httpClient.getParams().setIntParameter("http.socket.timeout",
				so_timeout);
		httpClient.getParams().setIntParameter("http.connection.timeout",
				timeout);

		PostMethod method;
		method = new PostMethod(url);
		System.out.println("Post url--->" + url);
		// Each requestMap pair becomes one form field in list order; this log line includes the
		// values.
		NameValuePair nPair[] = new NameValuePair[requestMap.size()];
		for (int i = 0; i < requestMap.size(); i++) {
			Pair<String, String> pair = requestMap.get(i);
			String key = pair.first;
			String val = pair.second;
			Log.d("key-value", "key=" + key + ";val=" + val);
			nPair[i] = new NameValuePair(key, val);
		}
		// The header and the content charset below both name UTF-8 for the form fields.
		method.setRequestHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");
		method.setRequestBody(nPair);
		method.getParams().setContentCharset("utf-8");

		try {
			Log.e("正在连接中", "---");
			int code = httpClient.executeMethod(method);
			System.out.println("code:" + code);
			// Only an exact 200 counts as success. For example, 201 or 302 is reported as FAIL
			// with no data attached.
			if (code == 200) {
				String result = new String(method.getResponseBody(), "utf-8");
				Log.e("响应内容", result);
				responsebundle = parserResponse(result);
				message.what = SUCCESS;
				message.setData(responsebundle);
				Log.e("连接完成", "--");
			} else {
				message.what = FAIL;
				Log.e("连接失败", "--");
			}
		} catch (ConnectTimeoutException e) {
			message.what = TIMEOUT;
			Log.e("连接超时", e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			message.what = CONNECTFAIL;
			Log.e("连接取消", e.toString());
		} finally {
			method.releaseConnection();
			// The message is sent from finally, so the handler hears back on every path, including
			// when parserResponse throws.
			handler.sendMessage(message);
			Log.e("连接", "结束");
		}
		if (Thread.currentThread().isInterrupted()) {
			Log.d("tt", "thread is stop after parse");
		}
	}

	/**
	 * 启动线程<br>
	 */
	public void doStart() {
		if (dialogFlag) {
			progressDialog(dialogStr1, dialogStr2);
		}
		this.start();
	}

	/**
	 * 停止线程<br>
	 */
	public void doStop() {
		this.interrupt();
	}

	private void progressDialog(String title, String message) {

	}
}
