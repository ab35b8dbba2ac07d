/*
 * Runs once per start on the IntentService worker thread. It gets the push token, posts it with
 * HttpAgent2.onGCM, and blocks that thread on a latch until the HTTP answer arrives on a pool
 * thread. Either outcome commits the flag before broadcasting, so a receiver that reads the
 * preference after the broadcast sees the new value.
 */
package com.evtera;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.http.HttpAgent2;

import org.apache.http.Header;

import java.util.concurrent.CountDownLatch;

import push.PushTokenSource;

/**
 * 取推送 token，发给服务器（HttpAgent2.onGCM），把是否发送成功存在默认 SharedPreferences 的
 * SENT_TOKEN_TO_SERVER 下，然后在本地广播 REGISTRATION_COMPLETE（MainActivity 的接收器读取结果）。
 */
public class RegistrationIntentService extends IntentService {

	private static final String TAG = "RegIntentService";

	public RegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String token = PushTokenSource.getToken(this);
		Log.i(TAG, "GCM Registration Token: " + token);
		sendRegistrationToServer(token);
	}

	/**
	 * The answer is handled on the HTTP pool thread and waited for here: this thread's looper
	 * stops as soon as onHandleIntent returns, and a callback posted to it would be lost.
	 */
	private void sendRegistrationToServer(String token) {
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		final CountDownLatch done = new CountDownLatch(1);
		TextHttpResponseHandler handler = new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.i(TAG, "onGCM:" + responseString);
				// commit writes synchronously, so the flag is on disk before the broadcast below
				// goes out.
				sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).commit();
				registrationComplete();
				// Counted down last so that the worker returns only after both the write and the
				// broadcast are done.
				done.countDown();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.e(TAG, "onGCM failed:" + statusCode + " " + responseString);
				sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).commit();
				registrationComplete();
				done.countDown();
			}
		};
		// Without this, the callbacks would be posted to a looper that stops when onHandleIntent
		// returns.
		handler.setUsePoolThread(true);
		HttpAgent2.getInstance().onGCM(token, handler);
		try {
			// Waits with no timeout until onSuccess or onFailure has run.
			done.await();
		} catch (InterruptedException e) {
			// The interrupt flag is restored for the caller, and the method returns without
			// waiting for the result.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * A local broadcast with no extras; receivers learn the outcome from the SENT_TOKEN_TO_SERVER
	 * preference.
	 */
	private void registrationComplete() {
		Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
		LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
	}
}
