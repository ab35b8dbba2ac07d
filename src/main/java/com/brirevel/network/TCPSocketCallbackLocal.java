package com.brirevel.network;

/**
 * Callback of TCPSocketConnectLocal, the LAN connection to a plug; its frames are parsed by
 * TCPSocketFactory.
 */
public interface TCPSocketCallbackLocal extends TCPSocketCallback {
}
