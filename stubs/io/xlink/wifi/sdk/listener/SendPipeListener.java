// Stand-in for the xlink SDK's SendPipeListener (io.xlink.wifi.sdk.listener): result of
// XlinkAgent.sendPipeData.
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface SendPipeListener {
    /** code: 0 delivered, 5 not connected to the device (connect again), 10 device offline. */
    void onSendLocalPipeData(XDevice device, int code, int msgId);
}
