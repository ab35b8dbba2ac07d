/*
 * If opening the socket throws, mSocket stays null and isRun false, so every later call does
 * nothing and run() returns at once. Otherwise run() blocks in receive() over and over on its own
 * thread. stop(), called from another thread, clears isRun and closes the socket so that the
 * blocked receive throws and the loop exits.
 */
package com.brirevel.network;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.SocketException;

/**
 * Plug discovery on UDP 9957, run on its own thread: sends to the address set with
 * setSendAddress and hands every answer to UDPSocketFactory.receive() until stop().
 */
public class UDPSocketConnect implements Runnable {
	private UDPSocketFactory mSocket;
	/**
	 * volatile so that a stop() on one thread is seen by run() and send() on the others.
	 */
	private volatile boolean isRun;

	public UDPSocketConnect(Context context) {
		try {
			mSocket = new UDPSocketFactory(context);
			isRun = true;
		} catch (SocketException e) {
			Log.e("UDPSocketConnect", "UDP 9957: " + e);
			mSocket = null;
			isRun = false;
		}
	}

	public void setUDPSocketCallback(UDPSocketCallback callback) {
		if (mSocket != null) {
			mSocket.setUDPSocketCallback(callback);
		}
	}

	public void setSendAddress(String host, int port) {
		if (mSocket != null) {
			mSocket.setSendAddress(host, port);
		}
	}

	/**
	 * Sends one datagram; failures are logged.
	 */
	public void send(byte[] data) {
		UDPSocketFactory socket = mSocket;
		if (socket == null || !isRun) {
			return;
		}
		try {
			socket.send(data);
		} catch (Exception e) {
			Log.e("UDPSocketConnect", "send: " + e);
		}
	}

	@Override
	public void run() {
		while (isRun) {
			// Read once per pass into a local so the null check and the call use the same
			// reference.
			UDPSocketFactory socket = mSocket;
			if (socket == null) {
				break;
			}
			try {
				socket.receive();
			} catch (IOException e) {
				// Errors while still running are logged and the loop goes on; only stop() or a
				// null socket ends it.
				if (!isRun) {
					break;
				}
				Log.e("UDPSocketConnect", "receive: " + e);
			} catch (RuntimeException e) {
				if (!isRun) {
					break;
				}
				Log.e("UDPSocketConnect", "receive: " + e);
			}
		}
	}

	/**
	 * Ends the receive loop and closes the socket.
	 */
	public void stop() {
		isRun = false;
		if (mSocket != null) {
			mSocket.close();
		}
	}
}
