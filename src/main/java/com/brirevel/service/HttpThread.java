/*
 * Downloads a file over HTTP on a background thread and reports progress to a caller-supplied
 * Handler. The caller builds it with a handler type, then calls doStart with a URL. Only type 1
 * starts the thread, and run then saves the file under /ResourceBank/DownLoad/Hall/ on external
 * storage, named after the text after the URL's last slash. Progress travels through the sendMsg
 * overloads as Message what codes, with sizes or the saved path carried in a Bundle. isURLCorrect
 * is a separate blocking check of whether a URL answers with HTTP 200.
 */
package com.brirevel.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class HttpThread extends Thread{
	
	private static String TAG = "HttpThread";
	/**
	 * Selects the work to do; doStart and run act only on the value 1.
	 */
	private int mHttpHandleType;	
	private String urlString = null;	
	private Handler handler = null;
	private Context	mContext;
	private ProgressDialog pdDialog;
	
	
	private String[] tag;
	private String[] content;
	private File[] files;
	
	private int what;
	private String path;
	private String result;
	private Map<String,String> map;
	
	
	public HttpThread( Handler handler, int httpHandleType, Context context) {
		
		this.mHttpHandleType = httpHandleType;
		this.handler = handler;
		mContext=context;
	}
	
	/**
	 * The URL is stored before start because run reads urlString on the new thread. For any type
	 * other than 1 the thread never starts and no message is sent.
	 */
	public void doStart(String urlString) {	
		
		this.urlString = urlString;
		switch (mHttpHandleType) {
		case 1:
			this.start();
			break;
		}
	}
	
	/**
	 * This only sets the interrupt flag. run checks the flag once, before it picks the work, so a
	 * download already under way keeps reading until the stream ends.
	 */
	public void doStop() {
		
		this.interrupt();
	}
	
	@Override
	public void run() {
		
		Looper.prepare();
		if (isInterrupted()) {
			Log.d("tt", "thread is stop after parse");
		} else {
			switch (mHttpHandleType) {
			case 1:
				// download into the hall folder, named after the last URL segment
				String path = "/ResourceBank/DownLoad/Hall/";
				getMutiDataFromHttpByPost(
						urlString,path,
						urlString.substring(urlString.lastIndexOf("/") + 1));
				break;
			
			default:
				pdDialog.dismiss();
				break;
			}
		}
	}
	/**
	 * Opens a connection with a 5-second connect timeout and returns true only for response code
	 * 200. Any other code, a malformed URL or an I/O failure returns false. The call blocks the
	 * calling thread while it connects.
	 */
	public boolean isURLCorrect(String urlPath)
	{
		try {
			URL	url = new URL(urlPath);
			HttpURLConnection 	httpURLC = (HttpURLConnection)url.openConnection();
			httpURLC.setRequestProperty("Connection", "close");
			httpURLC.setConnectTimeout(5000);
			httpURLC.connect();
			int  responseCode = httpURLC.getResponseCode();
			Log.e("URL ResponseCode", responseCode+"");
			if (responseCode == 200) {
				return true;
			}
		} catch (MalformedURLException	e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	/**
	 * Downloads the file to external storage, reporting progress to the handler:
	 * 0 start, 1 progress, 2 done, -1 error.
	 */
	public void getMutiDataFromHttpByPost(String fileurl,String path,String fileName) {
		
		try {
			URL url = new URL(fileurl);
			
	
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			InputStream inputStream = urlConn.getInputStream();
			
			// getContentLength returns -1 when the server sends no length. A missing or zero
			// length is therefore reported as error -1, and no file is written.
			int filesize = urlConn.getContentLength();
			if (filesize > 0 && inputStream != null) {

				String filePath = Environment.getExternalStorageDirectory()
						+ path + fileName;
				File file = new File(Environment.getExternalStorageDirectory()
						+ path);
				// mkdirs creates the whole nested folder chain when it does not exist yet.
				if (!file.exists()) {
					file.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(filePath);
				byte[] buf = new byte[1024];
				int numread, downLoadFileSize = 0;
				// Message 0 carries the total size and 0 bytes so far, and each later message 1
				// carries the running count. With filesize 3000, reads of 1024, 1024 and 952
				// report 1024, 2048 and 3000.
				sendMsg(0, filesize,
						downLoadFileSize);
				while ((numread = inputStream.read(buf)) != -1) {

					fos.write(buf, 0, numread);
					downLoadFileSize += numread;
					sendMsg(1, filesize,
							downLoadFileSize);
				}
				// Message 2 puts the full saved path under "filePath" and is sent before the
				// streams are closed.
				sendMsg(2, filePath);

				fos.close();
				inputStream.close();
			} else
				sendMsg(-1);
		} catch (MalformedURLException e) {
			// A malformed URL and an I/O failure both end in the bare error message -1, with no
			// Bundle.
			sendMsg(-1);
			e.printStackTrace();
		} catch (IOException e) {
			sendMsg(-1);
			e.printStackTrace();
		}
		
	}
	
	private void progressDialog(String title,String message){
		pdDialog = new ProgressDialog(mContext);
		pdDialog.setTitle(title);
		pdDialog.setMessage(message);
		pdDialog.show();
	}
	
	/**
	 * A what-only message, used here for the error code -1.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	private void sendMsg(int flag, int fileSize, int downLoadFileSize) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("fileSize", fileSize);
		bundle.putInt("downLoadFileSize", downLoadFileSize);
		msg.setData(bundle);
		msg.what = flag;
		handler.sendMessage(msg);
	}

	private void sendMsg(int flag, String filePath) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("filePath", filePath);
		msg.setData(bundle);
		msg.what = flag;
		handler.sendMessage(msg);
	}
	
}
