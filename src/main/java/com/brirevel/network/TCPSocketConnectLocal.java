package com.brirevel.network;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.Vector;

/**
 * TCP connection to a plug on the LAN (port 9957), run on its own thread: writes made before the
 * connection is up are queued and sent once it is. TCPSocketFactory parses the plug's state frames.
 */
public class TCPSocketConnectLocal implements Runnable {
	private boolean isConnect;
	private boolean isWrite;
	private TCPSocketFactory mSocket;
	private Object lock = new Object();
	private String ip = null;
	private int port = -1;
	private TCPSocketCallbackLocal callback;
	private Handler handler;
	private Context context;
	private Vector<byte[]> datas = new Vector<byte[]>();// 需要发送的消息
	private WriteRunnable writeRunnable;// 消息发送线程

	public TCPSocketConnectLocal(TCPSocketCallbackLocal callback, Handler chandler,
			Context ccontext) {
		isConnect = false;
		isWrite = false;
		this.callback = callback;
		mSocket = new TCPSocketFactory(callback, ccontext);
		handler = chandler;
		context = ccontext;
		writeRunnable = new WriteRunnable();
	}

	@Override
	public void run() {
		if ((ip == null) || (port == -1)) {
			// 没有设置ip
			return;
		}
		isConnect = true;
		synchronized (lock) {// 连接
			try {
				mSocket.connect(ip, port);
			} catch (Exception e) {
				Log.e("TCPSocketConnectLocal", "connect " + ip + ":" + port + " failed: " + e);
				datas.clear();
				resetConnect();
				return;
			}
		}
		isWrite = true;
		new Thread(writeRunnable).start();
		try {
			mSocket.read();
		} catch (Exception e) {
			Log.e("TCPSocketConnectLocal", "read: " + e);
			resetConnect();
		}
	}

	/**
	 * 关闭连接
	 */
	public void disconnect() {
		synchronized (lock) {
			datas.clear();
			resetConnect();
		}
	}

	private void resetConnect() {
		isConnect = false;
		writeRunnable.stop();
		mSocket.disconnect();
	}

	public void write(byte[] buffer) {
		writeRunnable.write(buffer);
	}

	/**
	 * 设置连接的IP
	 */
	public void setAddress(String host, int port) {
		ip = host;
		this.port = port;
	}

	private boolean writes(byte[] buffer) {
		try {
			mSocket.write(buffer);
			return true;
		} catch (Exception e) {
			Log.e("TCPSocketConnectLocal", "write: " + e);
			resetConnect();
		}
		return false;
	}

	private class WriteRunnable implements Runnable {
		private Object wlock = new Object();

		@Override
		public void run() {
			while (true) {
				synchronized (wlock) {
					if (!isWrite) {
						break;
					}
					if (datas.size() <= 0) {
						try {
							wlock.wait();
						} catch (InterruptedException e) {
							continue;
						}
					}
				}
				while (isWrite && datas.size() > 0) {
					writes(datas.remove(0));
				}
			}
		}

		public void write(byte[] buffer) {
			synchronized (wlock) {
				datas.add(buffer);
				wlock.notify();
			}
		}

		public void stop() {
			synchronized (wlock) {
				isWrite = false;
				wlock.notify();
			}
		}
	}
}
