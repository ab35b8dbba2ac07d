// Stand-in for the camera SDK's P2PHandler (com.p2p.core): the link to the cameras. No camera is
// connected here, so disconnecting has nothing to close.
package com.p2p.core;

public class P2PHandler {
    private static P2PHandler instance;

    public static synchronized P2PHandler getInstance() {
        if (instance == null) {
            instance = new P2PHandler();
        }
        return instance;
    }

    public void p2pDisconnect() {
    }
}
