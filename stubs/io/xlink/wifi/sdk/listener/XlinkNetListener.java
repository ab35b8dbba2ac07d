// Stand-in for the xlink SDK's XlinkNetListener (io.xlink.wifi.sdk.listener): the agent-wide
// callbacks (service start, cloud login, pipe data from devices, device state, cloud events).
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.bean.EventNotify;

public interface XlinkNetListener {
    void onStart(int code);

    void onLogin(int code);

    void onLocalDisconnect(int code);

    void onDisconnect(int code);

    void onRecvPipeData(XDevice device, byte flags, byte[] data);

    void onRecvPipeSyncData(XDevice device, byte flags, byte[] data);

    void onDeviceStateChanged(XDevice device, int state);

    void onDataPointUpdate(XDevice device, int key, Object value, int serialId, int type);

    void onEventNotify(EventNotify eventNotify);
}
