// Part of the stand-in for the xlink SDK (io.xlink.wifi.sdk): the registry of stand-in devices.
// The run (a test, or the start) sets which devices exist; XlinkAgent and the Wi-Fi provisioning
// stand-in (com.example.smartlinklib) only find the devices registered here.
package io.xlink.wifi.sdk;

import org.json.JSONObject;

import io.xlink.wifi.sdk.bean.EventNotify;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StubDevices {
    private static final Map<String, StubDevice> devices = new LinkedHashMap<String, StubDevice>();
    private static int messages;

    private StubDevices() {
    }

    /**
     * Adds (or replaces) a stand-in device. values holds its initial value per OID (may be null).
     * It starts with no access key; set one with StubDevice.setAccessKey for a device that is
     * already bound.
     */
    public static StubDevice add(String mac, String productId, int deviceId, JSONObject values) {
        StubDevice device = new StubDevice(mac, productId, deviceId);
        device.putAll(values);
        synchronized (devices) {
            devices.put(mac, device);
        }
        return device;
    }

    /** The stand-in device with this MAC, null when none. */
    public static StubDevice get(String mac) {
        synchronized (devices) {
            return devices.get(mac);
        }
    }

    /** All stand-in devices, in the order they were added. */
    public static List<StubDevice> all() {
        synchronized (devices) {
            return new ArrayList<StubDevice>(devices.values());
        }
    }

    /** Takes a device away (unplugged); a connection the agent had to it ends. */
    public static void remove(String mac) {
        synchronized (devices) {
            devices.remove(mac);
        }
        XlinkAgent.getInstance().deviceGone(mac);
    }

    /** Takes all devices away. */
    public static void clear() {
        for (StubDevice device : all()) {
            remove(device.getMac());
        }
    }

    /**
     * The device sets these OID values by itself and reports them (CID 30012) to the app through
     * XlinkNetListener.onRecvPipeSyncData. Returns false when the agent has not initialised the
     * device (the app does not know it) or is neither started nor logged in.
     */
    public static boolean report(String mac, JSONObject oidValues) {
        StubDevice device = get(mac);
        if (device == null) {
            return false;
        }
        return XlinkAgent.getInstance().deliverSync(mac, device.report(oidValues));
    }

    /**
     * The cloud pushes a notification from this device to the app (XlinkNetListener.onEventNotify);
     * json is the notification body, e.g. {"value":"..."} or {"invite_code","device_id","type"}; each push
     * has a message id of its own. Returns false when the agent is not logged in.
     */
    public static boolean sendEvent(String mac, String json) {
        StubDevice device = get(mac);
        if (device == null) {
            return false;
        }
        byte[] body = json.getBytes(StubDevice.UTF8);
        EventNotify event = new EventNotify();
        event.notifyData = new byte[body.length + 2];
        event.notifyData[0] = (byte) (body.length >> 8);
        event.notifyData[1] = (byte) body.length;
        System.arraycopy(body, 0, event.notifyData, 2, body.length);
        event.formId = device.getDeviceId();
        synchronized (devices) {
            event.messageId = ++messages;
        }
        return XlinkAgent.getInstance().deliverEvent(event);
    }

    static List<StubDevice> withProductId(String productId) {
        List<StubDevice> found = new ArrayList<StubDevice>();
        for (StubDevice device : all()) {
            if (device.getProductId() != null && device.getProductId().equals(productId)) {
                found.add(device);
            }
        }
        return found;
    }
}
