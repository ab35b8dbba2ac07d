/*
 * A Thread subclass that adds nothing but an empty close(); it inherits run() unchanged.
 */
package com.brirevel.tftp;

/**
 * The TFTP server thread of the plug screen; nothing in the app starts one, so close() has nothing
 * to release.
 */
public class TFtpServer extends Thread {

	public void close() {
	}
}
