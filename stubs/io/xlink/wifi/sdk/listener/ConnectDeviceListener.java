// Stand-in for the xlink SDK's ConnectDeviceListener (io.xlink.wifi.sdk.listener): result of
// XlinkAgent.connectDevice.
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface ConnectDeviceListener {
    /** code: 0 connected on the LAN, 1 through the cloud, 102 wrong access key, 110 offline. */
    void onConnectDevice(XDevice device, int code);
}
