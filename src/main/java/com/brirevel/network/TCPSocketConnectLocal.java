/*
 * Reuses the base class's connect thread, write queue and writer unchanged, and only routes the
 * four socket hooks to a TCPSocketFactory built with the local callback. The protected base
 * constructor it calls creates no TCPSocketFactory_a.
 */
package com.brirevel.network;

import android.content.Context;
import android.os.Handler;

/**
 * TCP connection to a plug on the LAN (port 9957), as TCPSocketConnect_a; TCPSocketFactory parses
 * the plug's state frames.
 */
public class TCPSocketConnectLocal extends TCPSocketConnect_a {
	private TCPSocketFactory mSocket;

	/**
	 * The callback goes only to the factory; the base class keeps its own callback field null.
	 */
	public TCPSocketConnectLocal(TCPSocketCallbackLocal callback, Handler chandler,
			Context ccontext) {
		super(chandler, ccontext);
		mSocket = new TCPSocketFactory(callback, ccontext);
	}

	@Override
	protected void open(String ip, int port) throws Exception {
		mSocket.connect(ip, port);
	}

	@Override
	protected void readAll() throws Exception {
		mSocket.read();
	}

	@Override
	protected void send(byte[] buffer) throws Exception {
		mSocket.write(buffer);
	}

	@Override
	protected void close() {
		mSocket.disconnect();
	}
}
