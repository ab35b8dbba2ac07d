// Stand-in for the xlink SDK's ScanDeviceListener (io.xlink.wifi.sdk.listener): a device found by
// XlinkAgent.scanDeviceByProductId.
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface ScanDeviceListener {
    void onGotDeviceByScan(XDevice device);
}
