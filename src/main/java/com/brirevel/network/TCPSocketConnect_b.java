/*
 * Runs one TCP connection on a background thread. run() connects through TCPSocketFactory_a to the
 * address given earlier by setAddress. It then starts a writer thread, reports success or timeout
 * through callback_b, and calls the factory's read. Outgoing buffers go into a static queue that
 * the inner WriteRunnable drains under its own lock. A read failure, a write failure or
 * disconnect() all go through resetConnect, which clears isConnect, stops the writer and closes
 * the socket.
 */
package com.brirevel.network;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.brirevel.util.CrashApplication;

import java.util.Vector;

public class TCPSocketConnect_b implements Runnable {
	private boolean isConnect;
	private boolean isWrite;
	private TCPSocketFactory_a mSocket;
	private Object lock = new Object();
	private String ip = null;
	private int port = -1;
	private long time = THREADTIME;
	private static int writeCount = 0;
	private static final int THREADTIME = 200;
	private TCPSocketCallback_a callback;
	private Handler handler;
	/**
	 * Static, so one queue is shared by every instance; disconnect() empties it for all of them.
	 */
	private static Vector<byte[]> datas = new Vector<byte[]>();// 需要发送的消息
	private WriteRunnable writeRunnable;// 消息发送线程
	private CrashApplication.TCPSocketCallback_b callback_b;
	private Context context;

	public TCPSocketConnect_b(TCPSocketCallback_a callback,
			CrashApplication.TCPSocketCallback_b callback_b,
			Handler chandler, Context ccontext) {
		isConnect = false;
		isWrite = false;
		this.callback = callback;
		this.callback_b = callback_b;
		mSocket = new TCPSocketFactory_a(callback, ccontext);
		handler = chandler;
		context = ccontext;
		writeRunnable = new WriteRunnable();

	}

	@Override
	public void run() {
		// Port -1 marks that setAddress was never called, so run() returns without connecting or
		// calling either callback.
		if ((ip == null) || (port == -1)) {
			// 没有设置ip
			return;
		}
		isConnect = true;
		if (isConnect) {
			// Connecting holds the same lock that disconnect() takes, so a disconnect waits until
			// the connect attempt has returned or failed.
			synchronized (lock) {// 连接
				try {
					System.out.println("ip/port****" + ip + ":" + port);
					mSocket.connect(ip, port);
				} catch (Exception e) {
					// TCP连接失败
					Log.e(">=TCP结束连接线程=<", ">=TCP结束连接线程=<");
					isConnect = false;
					callback_b.tcp_timeout();
					return;
				}
			}
			// isWrite must be true before the writer thread starts, otherwise its loop would see
			// false and exit at once.
			isWrite = true;
			new Thread(writeRunnable).start();
			callback_b.tcp_success();
			try {
				mSocket.read();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(">TCP连接异常<", ">TCP连接异常<");
				Log.e(">=TCP结束连接线程=<", ">=TCP结束连接线程=<");
				resetConnect();
			}
		}
	}

	/**
	 * 关闭连接
	 */
	public void disconnect() {
		synchronized (lock) {
			lock.notify();
			datas.clear();
			resetConnect();
		}
	}

	/**
	 * Reached from a read failure, a write failure and disconnect(), so it can run more than once
	 * for one connection.
	 */
	private void resetConnect() {
		Log.e(">TCP初始化<", ">TCP初始化<");
		isConnect = false;
		writeRunnable.stop();
		mSocket.disconnect();
	}

	public void write(byte[] buffer) {
		writeRunnable.write(buffer);
	}

	/**
	 * 返回TCP的连接状态
	 */
	public boolean getconnect() {
		return isConnect;
	}

	/**
	 * 设置连接的IP
	 */
	public void setAddress(String host, int port) {
		ip = host;
		this.port = port;
	}

	/**
	 * After a failed send the whole connection is reset and false is returned; each successful
	 * send is followed by a 1 ms pause.
	 */
	private boolean writes(byte[] buffer) {
		try {
			mSocket.write(buffer);
			Thread.sleep(1);
			return true;
		} catch (Exception e) {
			Log.e("ico_TCPSocketConnect_b_writes", "写线程异常！");
			resetConnect();
		}
		return false;
	}

	private class WriteRunnable implements Runnable {
		private Object wlock;

		public WriteRunnable() {
			wlock = new Object();
		}

		@Override
		public void run() {
			Log.i(">TCP发送线程开启<", ">TCP发送线程开启<");
			while (true) {
				// This is the loop's only exit, so the thread ends only after stop() has cleared
				// isWrite.
				if (!isWrite) {
					break;
				}
				synchronized (wlock) {
					// Waits only when the queue is empty; write() and stop() notify under wlock,
					// and an interrupt just loops back to recheck isWrite.
					if (datas.size() <= 0) {
						try {
							wlock.wait();
						} catch (InterruptedException e) {
							continue;
						}
					}
					// Drains the whole queue while holding wlock, so write() callers block until
					// the drain ends; once isWrite is false, removed buffers are dropped unsent.
					while (datas.size() > 0) {
						try {
							byte[] buffer = datas.remove(0);
							if (isWrite) {
								writes(buffer);
							} else {
								wlock.notify();
							}
						} catch (Exception e) {
							Log.d("error", "TCP发送线程异常");
						}
					}
				}
			}
			Log.e(">TCP发送线程结束<", "TCP发送线程结束");
		}

		public void write(byte[] buffer) {
			synchronized (wlock) {
				// Adding and notifying under wlock means the writer cannot miss the wakeup between
				// its size check and its wait().
				datas.add(buffer);
				wlock.notify();
			}
		}

		public void stop() {
			synchronized (wlock) {
				// isWrite is cleared under wlock and followed by notify, so a writer blocked in
				// wait() wakes, sees false and exits.
				isWrite = false;
				wlock.notify();
			}
		}
	}
}
