package com.brirevel.tftp;

import java.net.DatagramSocket;

/**
 * The TFTP server thread of the plug screen; close() releases its UDP socket, so a thread blocked
 * on it ends.
 */
public class TFtpServer extends Thread {
	private DatagramSocket socket;

	public void close() {
		if (socket != null && !socket.isClosed()) {
			socket.close();
		}
		socket = null;
	}
}
