/*
 * A single-method listener that UDPSocketConnect passes down to its UDPSocketFactory through
 * setUDPSocketCallback.
 */
package com.brirevel.network;

/**
 * Called by UDPSocketFactory for each plug that answers the discovery broadcast.
 * info is "mac/ip/result/on_off", type the plug's device type, mark and mark1 parts of its name
 * field.
 */
public interface UDPSocketCallback {
	public void udp_receive(String mac, String info, boolean newdevice,
			short type, String mark, String mark1);
}
