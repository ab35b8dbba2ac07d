/*
 * Sends one form-encoded HTTP POST on its own thread, hands a 200 response body to the subclass's
 * parserResponse, and reports the outcome to the caller's Handler. The Message carries one of the
 * four codes and, on success, the parsed Bundle. Callers set url, handler, mContext and
 * requestMap, then call doStart, which shows a progress dialog when dialogFlag is set before
 * starting the thread. run dismisses that dialog in finally just before sending the message, and
 * doStop dismisses it and interrupts the thread.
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

public abstract class HttpPostThread extends Thread {
	public static final int SUCCESS = 1;
	public static final int TIMEOUT = 2;
	public static final int CONNECTFAIL = 3;
	public static final int FAIL = 4;

	private static final int timeout = 20000;
	private static final int so_timeout = 30000; // 连接后数据传输延迟时间值

	protected Handler handler = null;
	protected Context mContext;
	protected List<Pair<String, String>> requestMap = null;
	protected String dialogStr1 = null;
	protected String dialogStr2 = null;
	protected String url = null;
	protected boolean dialogFlag = true;
	private ProgressDialog pdDialog = null;

	public HttpPostThread() {
		requestMap = new ArrayList<Pair<String, String>>();
	}

	/**
	 * 子类需要重写该方法，完成响应内容的解析操作<br>
	 */
	public abstract Bundle parserResponse(String info);

	@Override
	public void run() {
		super.run();
		// handler must be non-null before the thread starts. Taking the message first lets every
		// branch set what before finally sends it.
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
		// Each requestMap pair becomes one form field, in order; an empty map sends an empty body.
		NameValuePair nPair[] = new NameValuePair[requestMap.size()];
		for (int i = 0; i < requestMap.size(); i++) {
			Pair<String, String> pair = requestMap.get(i);
			String key = pair.first;
			String val = pair.second;
			Log.d("key-value", "key=" + key);
			nPair[i] = new NameValuePair(key, val);
		}
		method.setRequestHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");
		method.setRequestBody(nPair);
		method.getParams().setContentCharset("utf-8");

		try {
			Log.e("正在连接中", "---");
			int code = httpClient.executeMethod(method);
			System.out.println("code:" + code);
			// Any status other than 200 becomes FAIL with no Bundle attached.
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
			// pdDialog is created only by doStart, so with dialogFlag set the thread has to be
			// launched that way.
			if (dialogFlag) {
				pdDialog.dismiss();
			}
			handler.sendMessage(message);
			Log.e("连接", "结束");
		}
		// The interrupt flag is checked only here, after the request has finished and the message
		// has been sent.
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

	/**
	 * Uses mContext, so mContext must be set before doStart when dialogFlag is true.
	 */
	private void progressDialog(String title, String message) {
		pdDialog = new ProgressDialog(this.mContext);
		pdDialog.setTitle(title);
		pdDialog.setMessage(message);
		pdDialog.show();
	}

}
