/*
 * Same three events as TCPSocketCallback, but tcp_receive takes isLeft, and the two interfaces are
 * unrelated types.
 */
package com.brirevel.network;

import java.util.ArrayList;

/**
 * Callback of TCPSocketFactory_a: tcp_receive gets the bytes as read, unparsed, so both lists
 * are null.
 */
public interface TCPSocketCallback_a {
	public void tcp_connected();

	public void tcp_disconnect();

	public void tcp_receive(byte[] buffer, boolean isLeft,
			ArrayList<RemoteUser> userlist, ArrayList<TimeList> alarmlist);
}
