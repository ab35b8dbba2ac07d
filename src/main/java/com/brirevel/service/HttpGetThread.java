/*
 * Runs one HTTP GET on its own thread, hands the response text to the subclass's parserResponse,
 * and reports the outcome to the caller's Handler as a Message whose what is one of the four
 * status codes below. A caller fills url, handler, mContext and either requestMap or list, then
 * calls doStart. When dialogFlag is set, doStart shows a progress dialog before starting the
 * thread, and run dismisses it in its finally block just before sending the message. urlFlag
 * chooses between query-string parameters and path segments.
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

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import java.io.InterruptedIOException;

/**
 * 类介绍：http get线程类<br>
 */
public abstract class HttpGetThread extends Thread {
	/**
	 * Values placed in Message.what: SUCCESS only for status 200, FAIL for any other status, and
	 * TIMEOUT or CONNECTFAIL for exceptions.
	 */
	public static final int SUCCESS = 1;
	public static final int TIMEOUT = 2;
	public static final int CONNECTFAIL = 3;
	public static final int FAIL = 4;
	
	/**
	 * Both values are in milliseconds.
	 */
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

	public HttpGetThread() {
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
		// handler must be set before the thread starts. The message is taken first so every branch
		// below can fill in what and the finally block can send it.
		Message message = handler.obtainMessage();
		Bundle responsebundle;
		responsebundle = new Bundle();
		HttpClient httpClient = new HttpClient();
		httpClient.getParams().setIntParameter("http.socket.timeout",
				so_timeout);
		httpClient.getParams().setIntParameter("http.connection.timeout",
				timeout);

		GetMethod method;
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
		} catch (InterruptedIOException e) {
			message.what = TIMEOUT;
			Log.e("连接超时", e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			message.what = CONNECTFAIL;
			Log.e("连接取消", e.toString());
		} finally {
			method.releaseConnection();
			// pdDialog is created only in doStart, so with dialogFlag set the thread has to be
			// launched through doStart rather than start.
			if (dialogFlag) {
				pdDialog.dismiss();
			}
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
		if (dialogFlag) {
			pdDialog.dismiss();
		}
		this.interrupt();
	}

	private void progressDialog(String title, String message) {
		pdDialog = new ProgressDialog(this.mContext);
		pdDialog.setTitle(title);
		pdDialog.setMessage(message);
		pdDialog.show();
	}
}
