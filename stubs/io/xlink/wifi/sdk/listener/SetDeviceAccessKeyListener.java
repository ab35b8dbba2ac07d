// Stand-in for the xlink SDK's SetDeviceAccessKeyListener (io.xlink.wifi.sdk.listener): result of
// XlinkAgent.setDeviceAccessKey.
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface SetDeviceAccessKeyListener {
    /** code: 0 key set, 5 the device already has a key (subscribe with it), 10 device offline. */
    void onSetLocalDeviceAccessKey(XDevice device, int code, int msgId);
}
