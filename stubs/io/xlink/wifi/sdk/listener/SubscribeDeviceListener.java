// Stand-in for the xlink SDK's SubscribeDeviceListener (io.xlink.wifi.sdk.listener): result of
// XlinkAgent.subscribeDevice.
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface SubscribeDeviceListener {
    /** code: 0 subscribed, 2 wrong access key, 10 device offline. */
    void onSubscribeDevice(XDevice device, int code);
}
