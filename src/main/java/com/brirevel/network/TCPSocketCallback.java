/*
 * Listener contract for a plug connection: connect and disconnect events, then each frame with its
 * parsed user and timer lists.
 */
package com.brirevel.network;

import java.util.ArrayList;

/**
 * Callback of TCPSocketFactory: the plug's 956/996-byte state frames are parsed into the
 * users and timers of that plug before tcp_receive is called.
 */
public interface TCPSocketCallback {
	public void tcp_connected();

	public void tcp_disconnect();

	public void tcp_receive(byte[] buffer, boolean settimeflag,
			ArrayList<RemoteUser> userlist, ArrayList<TimeList> alarmlist);
}
