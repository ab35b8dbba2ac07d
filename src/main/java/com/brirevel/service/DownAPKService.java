/*
 * onStartCommand runs at most one download at a time on a background thread. That thread fetches
 * the file, marks the app through setClickdown, opens the installer only when the file came back,
 * and then stops the service with its own start id. Only title, url and size travel in the intent;
 * a size of 0 turns off the length check.
 */
package com.brirevel.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.brirevel.util.CrashApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new APK over HTTP into the app's files dir, then opens the installer.
 * Started by BufferNew with the download address; the app may download again once it is done.
 */
public class DownAPKService extends Service {
	private static final String TAG = "DownAPKService";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_SIZE = "size";

	/**
	 * Written and checked only in onStartCommand; isAlive() decides whether a new start is
	 * refused.
	 */
	private Thread downloadThread;

	public static void startService(CrashApplication application,
			Activity activity, String title, String url, int size, String hash) {
		Intent intent = new Intent(activity, DownAPKService.class);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(EXTRA_SIZE, size);
		activity.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// With no URL there is nothing to fetch, so this start id is stopped at once.
		if (intent == null || intent.getStringExtra(EXTRA_URL) == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// A start that arrives while a download runs is dropped, and its URL is ignored.
		if (downloadThread != null && downloadThread.isAlive()) {
			return START_NOT_STICKY;
		}
		final String url = intent.getStringExtra(EXTRA_URL);
		final int size = intent.getIntExtra(EXTRA_SIZE, 0);
		Log.i(TAG, intent.getStringExtra(EXTRA_TITLE) + ": " + url);
		downloadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				File apk = download(url, size);
				CrashApplication app = CrashApplication.getInstance();
				if (app != null) {
					// Set whether or not the download succeeded.
					app.setClickdown(true);
				}
				if (apk != null) {
					installApk(apk);
				}
				stopSelf(startId);
			}
		});
		downloadThread.start();
		return START_NOT_STICKY;
	}

	/**
	 * Returns the downloaded file, or null if the request failed or fewer bytes than the
	 * announced size (when there is one) came.
	 */
	private File download(String address, int size) {
		// The name is fixed, so each download overwrites the previous file; FileOutputStream
		// truncates it before writing.
		File file = new File(getFilesDir(), "update.apk");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(address).openConnection();
			// 20 s to connect and 30 s for each read, so a stalled transfer ends in the catch
			// below.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(30000);
			// Any code other than 200 fails here, including 206, and no file is written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "HTTP " + conn.getResponseCode());
				return null;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			long total = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				total += len;
			}
			out.flush();
			// For example, an announced size of 2000000 with 1500000 bytes received deletes the
			// file and returns null. Receiving more than the size is accepted.
			if (size > 0 && total < size) {
				Log.e(TAG, "short download: " + total + " of " + size);
				file.delete();
				return null;
			}
			return file;
		} catch (Exception e) {
			Log.e(TAG, "download: " + e);
			// A partly written file is removed so that it is never handed to the installer.
			file.delete();
			return null;
		} finally {
			// Errors while closing are swallowed, and the connection is released after both
			// streams close.
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void installApk(File file) {
		try {
			// Readable by all, not just the owner, so that the installer, which runs as another
			// app, can read it from the private files dir.
			file.setReadable(true, false);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Needed because the activity is started from a Service context, which has no task of
			// its own.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, "install: " + e);
		}
	}
}
