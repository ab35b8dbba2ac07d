/*
 * Runs one HTTP GET on a background thread and reports the outcome to handler as a Message whose
 * what is SUCCESS, FAIL, TIMEOUT or CONNECTFAIL. Subclasses set url, handler and mContext, fill
 * either requestMap or list, and implement parserResponse to turn the UTF-8 body into a Bundle.
 * doStart shows the progress dialog, when dialogFlag is set, before starting the thread, and run
 * dismisses it in its finally block.
 */
package com.beltera;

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
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import java.io.InterruptedIOException;

public abstract class HttpGetThread extends Thread
{
	private static final int so_timeout = 30000;// 通信30秒就超时
	private static final int timeout = 20000;
	protected Context mContext;
	protected Handler handler=null;
	/**
	 * When true, requestMap becomes the query string; when false, each entry of list is appended
	 * to url as a path segment, followed by xmlOrJson.
	 */
	protected Boolean urlFlag=true;
	
	public static final int SUCCESS = 1;
	public static final int TIMEOUT = 2;
	public static final int CONNECTFAIL = 3;
	public static final int FAIL = 4;
	
	protected List<Pair<String, String>> requestMap = null;
	protected ArrayList<String> list;
	protected String xmlOrJson = ".json";
	protected String dialogStr1 = null;
	protected String dialogStr2 = null;
	protected String url = null;
	protected boolean dialogFlag = true;
	private ProgressDialog pdDialog = null;
		
	public HttpGetThread()
	{
		super();
		requestMap = new ArrayList<Pair<String, String>>();
		list = new ArrayList<String>();
	}
	
    public abstract Bundle parserResponse(String responseStr);
	
	public void run() {
		super.run();
		Message msg = handler.obtainMessage();
		Bundle data = new Bundle();
		HttpClient client = new HttpClient();
		client.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, so_timeout);
		client.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT,
				timeout);// 设置连接超时
        GetMethod get = null;
        
        if (urlFlag) {
        	get = new GetMethod(url);

            // The array is sized to requestMap, so each pair becomes one query parameter in list
            // order.
            NameValuePair[] params = new NameValuePair[requestMap
                    .size()];
            
            for (int i = 0; i < requestMap.size(); i++) {
               Pair<String,String> pair = requestMap.get(i);
               String key = pair.first;
               String val = pair.second;
               Log.d("tt","key="+key+";val="+val);
               params[i] = new NameValuePair(key, val);
            }
            
			get.setQueryString(params);
			get.getParams().setContentCharset("utf-8");
		} else {
			// For example, url "base" with list ["a","b"] becomes "base/a/b.json"; url itself is
			// overwritten with the result.
			for (int i = 0; i < list.size(); i++) {
				url = url + "/" + list.get(i);
			}
			url = url + xmlOrJson;
			get = new GetMethod(url);

		}
        System.out.println("URL-------"+url);
        try 
        {
			Log.e("正在连接中", "---");
			int statusCode = client.executeMethod(get);
			// Any status other than 200 is reported as FAIL without a Bundle, and parserResponse
			// is not called.
			if (statusCode != HttpStatus.SC_OK) {
				msg.what = FAIL;
				Log.e("连接失败", "--");
			} 
			else {
				String responseStr = new String(get.getResponseBody(), "utf-8");
				Log.e("响应内容", responseStr);
                data = parserResponse(responseStr);            
				msg.what = SUCCESS;
				msg.setData(data);
				Log.e("连接完成", "--");
			}
		} catch (InterruptedIOException e) {
			msg.what = TIMEOUT;
			Log.e("连接超时", e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = CONNECTFAIL;
			Log.e("连接取消", e.toString());
		} finally {
			get.releaseConnection();
			if (dialogFlag)
				pdDialog.dismiss();
			handler.sendMessage(msg);
			Log.e("连接", "结束");
		}
        if( Thread.currentThread().isInterrupted())
        { 
            Log.d("tt","thread is stop after parse"); 
        }

	}
	
    public void doStart(){
    	if(dialogFlag)
    	    progressDialog(dialogStr1,dialogStr2);
    	this.start();
    }
     /**
      * Dismisses the dialog and sets the interrupt flag on this thread.
      */
     public void doStop(){
    	 if(dialogFlag)
    	    pdDialog.dismiss();
    	 this.interrupt();

    }
    /**
     * Needs mContext set; it is called from doStart on the caller's thread before the worker
     * starts.
     */
    private void progressDialog(String title,String message){
        pdDialog = new ProgressDialog(mContext);
        pdDialog.setTitle(title);
        pdDialog.setMessage(message);
        pdDialog.show();
    }
}
