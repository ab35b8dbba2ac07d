/*
 * run() carries the whole life of one connection on the caller's thread. It opens the socket under
 * lock, starts the writer thread, blocks in readAll() until the stream ends or fails, and then
 * tears everything down with resetConnect(). write() only queues bytes and wakes the writer, and
 * disconnect() may come from any thread. Subclasses built with the protected constructor change
 * the transport by overriding open, readAll, send and close.
 */
package com.brirevel.network;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.Vector;

/**
 * TCP connection to a plug on the LAN (port 9957), run on its own thread: writes made before the
 * connection is up are queued and sent once it is. Frames come back unparsed (TCPSocketFactory_a);
 * TCPSocketConnectLocal reads them through another factory.
 */
public class TCPSocketConnect_a implements Runnable {
	private boolean isConnect;
	private boolean isWrite;
	private TCPSocketFactory_a mSocket;
	/**
	 * Held by run() while opening and by disconnect(), so a disconnect waits for an open() in
	 * progress to finish before it closes.
	 */
	private Object lock = new Object();
	private String ip = null;
	/**
	 * -1 means no address was set, and run() returns at once until setAddress is called.
	 */
	private int port = -1;
	private TCPSocketCallback_a callback;
	private Handler handler;
	private Context context;
	private Vector<byte[]> datas = new Vector<byte[]>();// 需要发送的消息
	private WriteRunnable writeRunnable;// 消息发送线程

	public TCPSocketConnect_a(TCPSocketCallback_a callback, Handler chandler,
			Context ccontext) {
		this(chandler, ccontext);
		this.callback = callback;
		mSocket = new TCPSocketFactory_a(callback, ccontext);
	}

	/**
	 * Leaves mSocket and callback null, so it fits only subclasses that override all four
	 * transport hooks.
	 */
	protected TCPSocketConnect_a(Handler chandler, Context ccontext) {
		isConnect = false;
		isWrite = false;
		handler = chandler;
		context = ccontext;
		writeRunnable = new WriteRunnable();
	}

	protected void open(String ip, int port) throws Exception {
		mSocket.connect(ip, port);
	}

	protected void readAll() throws Exception {
		mSocket.read();
	}

	protected void send(byte[] buffer) throws Exception {
		mSocket.write(buffer);
	}

	protected void close() {
		mSocket.disconnect();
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
				open(ip, port);
			} catch (Exception e) {
				Log.e(getClass().getSimpleName(), "connect " + ip + ":" + port + " failed: " + e);
				// Bytes queued before the failed attempt are dropped, so a later connection does
				// not send them.
				datas.clear();
				resetConnect();
				return;
			}
		}
		// Set before the writer starts so that its first check does not exit at once. The same
		// WriteRunnable serves every connection.
		isWrite = true;
		new Thread(writeRunnable).start();
		try {
			readAll();
			// End of stream and a read error end in the same teardown, which stops the writer and
			// closes the socket.
			resetConnect();
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "read: " + e);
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
		close();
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

	/**
	 * A failed send tears down the whole connection; the return value only tells whether this one
	 * buffer went out.
	 */
	private boolean writes(byte[] buffer) {
		try {
			send(buffer);
			return true;
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "write: " + e);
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
							// Sleeps while the queue is empty; write() and stop() both notify
							// wlock to wake it.
							wlock.wait();
						} catch (InterruptedException e) {
							continue;
						}
					}
				}
				// Drains the queue outside wlock so write() can keep adding while a send blocks,
				// and takes each item under the Vector's own monitor.
				while (isWrite) {
					byte[] buffer;
					synchronized (datas) {
						if (datas.size() <= 0) {
							break;
						}
						buffer = datas.remove(0);
					}
					writes(buffer);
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
