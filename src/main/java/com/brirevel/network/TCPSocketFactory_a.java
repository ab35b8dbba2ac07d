/*
 * connect() opens the socket and both data streams, and read() loops on the blocking input,
 * handing each chunk to the callback. write() writes and flushes the output stream, and
 * disconnect() closes everything and nulls the fields. read() is expected to run on one thread
 * while disconnect() comes from another; shutting the input down and nulling in is what ends the
 * read loop.
 */
package com.brirevel.network;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * Plain TCP connection for the relay server and the APK download: what is read goes to the
 * callback as it is, without parsing (the callbacks join and split the frames themselves).
 */
public class TCPSocketFactory_a {
	private TCPSocketCallback_a callback;
	private Socket mSocket;
	private DataOutputStream out;
	private DataInputStream in;
	/**
	 * Reused for every read, which is why read() copies out only the filled bytes before passing
	 * them on: the next read overwrites it.
	 */
	private byte[] buffer = new byte[3072];
	private Context context;

	public TCPSocketFactory_a(TCPSocketCallback_a callbackListener,
			Context appContext) {
		callback = callbackListener;
		context = appContext;
	}

	/**
	 * Times out after 1500 ms; tcp_connected fires once both streams are open.
	 */
	public void connect(String ip, int port) throws IOException {
		mSocket = new Socket();
		SocketAddress socketAddress = new InetSocketAddress(ip, port);
		mSocket.connect(socketAddress, 1500);
		// When the socket does not report connected, the streams and tcp_connected are skipped; a
		// failed connect throws instead.
		if (isConnected()) {
			out = new DataOutputStream(mSocket.getOutputStream());
			in = new DataInputStream(mSocket.getInputStream());
			callback.tcp_connected();
		}
	}

	public boolean isConnected() {
		if (mSocket == null || mSocket.isClosed()) {
			return false;
		}
		return mSocket.isConnected();
	}

	/**
	 * Does nothing before connect or after disconnect.
	 */
	public void write(byte[] buffer) throws IOException {
		if (out != null) {
			out.write(buffer);
			out.flush();
		}
	}

	/**
	 * Closes the socket (a blocked read then ends) and always fires tcp_disconnect.
	 */
	public void disconnect() {
		try {
			if (mSocket != null) {
				if (!mSocket.isClosed() && !mSocket.isInputShutdown()) {
					// Input is shut down first so that a read blocked on another thread returns -1
					// and its loop ends.
					mSocket.shutdownInput();
				}
				if (!mSocket.isClosed() && !mSocket.isOutputShutdown()) {
					mSocket.shutdownOutput();
				}
			}
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
			if (mSocket != null && !mSocket.isClosed()) {
				mSocket.close();
			}
		} catch (Exception e) {
			Log.e("TCPSocketFactory_a", "disconnect: " + e);
		} finally {
			// Nulling the fields makes write() a no-op and read() return, and lets a later
			// connect() start afresh with a new Socket.
			out = null;
			in = null;
			mSocket = null;
			callback.tcp_disconnect();
		}
	}

	/**
	 * Reads until end of stream or disconnect; each read goes to tcp_receive as a copy of the
	 * bytes read.
	 */
	public void read() throws IOException {
		while (true) {
			// Copied to a local so that a concurrent disconnect() nulling the field between the
			// check and the read cannot cause a NullPointerException.
			DataInputStream input = in;
			if (input == null) {
				return;
			}
			int len = input.read(buffer);
			// -1 means the peer closed or the input was shut down; the method then returns
			// normally rather than throwing.
			if (len == -1) {
				return;
			}
			byte[] tmpBuffer = new byte[len];
			System.arraycopy(buffer, 0, tmpBuffer, 0, len);
			// For example, a read of 40 bytes passes a new 40-byte array holding buffer[0..39].
			callback.tcp_receive(tmpBuffer, false, null, null);
		}
	}
}
