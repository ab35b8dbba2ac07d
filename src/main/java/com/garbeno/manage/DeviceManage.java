/*
 * One lock guards every change. getInstance builds the single instance and fills deviceMap from
 * the preference file once; each synchronized method then updates the map, and save overwrites
 * that MAC's preference entry with savetoDevice's JSON. load turns each stored entry back into a
 * Device through XlinkAgent.JsonToDevice, so savetoDevice and load must keep the same fields.
 * Removals also go to XlinkAgent, so the SDK's list follows the app's.
 */
package com.garbeno.manage;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtera.MyApp;
import com.garbeno.bean.Device;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The devices the app keeps, by MAC, in the order they were added. Each change except
 * updateNoSaveDevice is also written to the "devices" preference file, one entry per MAC in the
 * form savetoDevice gives, so the list is there again at the next start.
 */
public class DeviceManage {
    /**
     * Name of the preference file; its keys are MACs and its values the JSON text from
     * savetoDevice.
     */
    private static final String PREFS = "devices";
    private static DeviceManage instance;

    /**
     * Replacing a MAC that is already present keeps its place in the order, since re-putting an
     * existing key does not move it in a LinkedHashMap.
     */
    private final LinkedHashMap<String, Device> deviceMap = new LinkedHashMap<String, Device>();

    /**
     * load runs once under the class lock. If the app object is still null at that first call, the
     * empty instance is kept and load is not tried again.
     */
    public static synchronized DeviceManage getInstance() {
        if (instance == null) {
            instance = new DeviceManage();
            instance.load();
        }
        return instance;
    }

    private DeviceManage() {
    }

    public synchronized ArrayList<Device> getDevices() {
        // The list is a copy, so callers can iterate it without the lock, but the Device objects
        // in it are the ones held here.
        return new ArrayList<Device>(deviceMap.values());
    }

    /**
     * null when no device has this MAC.
     */
    public synchronized Device getDevice(String mac) {
        if (mac == null) {
            return null;
        }
        return deviceMap.get(mac);
    }

    /**
     * A known MAC keeps its Device (type, name, state) and takes the new XDevice; an unknown one
     * becomes a new Device.
     */
    public synchronized void addDevice(XDevice xDevice) {
        // An XDevice with no MAC is ignored and nothing is saved.
        if (xDevice == null || xDevice.getMacAddress() == null) {
            return;
        }
        Device device = deviceMap.get(xDevice.getMacAddress());
        if (device == null) {
            device = new Device(xDevice);
            // The access key is copied only when the Device is created; for a known MAC,
            // savetoDevice falls back to the new XDevice's key only while the Device's key is 0.
            device.setAccessKey(xDevice.getAccessKey());
            deviceMap.put(xDevice.getMacAddress(), device);
        } else {
            device.setxDevice(xDevice);
        }
        save(device);
    }

    /**
     * Puts this Device in place of the one with the same MAC; one without a type takes the type
     * the stored one had.
     */
    public synchronized void addDevice(Device device) {
        if (device == null || device.getXDevice() == null || device.getMacAddress() == null) {
            return;
        }
        Device old = deviceMap.get(device.getMacAddress());
        // A type of 0 counts as unset. Example: a new Device with type 0 replacing a stored one of
        // type 5 ends with type 5; with no stored one it stays 0.
        if (device.getDevicetype() == 0 && old != null) {
            device.setDevicetype(old.getDevicetype());
        }
        deviceMap.put(device.getMacAddress(), device);
        save(device);
    }

    /**
     * Same as addDevice(XDevice).
     */
    public void updateDevice(XDevice xDevice) {
        addDevice(xDevice);
    }

    /**
     * Puts this Device in place of the one with the same MAC, without writing it to storage.
     */
    public synchronized void updateNoSaveDevice(Device device) {
        if (device == null || device.getXDevice() == null || device.getMacAddress() == null) {
            return;
        }
        // Memory only: the preference entry keeps its earlier form until another method saves this
        // MAC, so that form is what load brings back.
        deviceMap.put(device.getMacAddress(), device);
    }

    /**
     * Sets the name a device reported for itself.
     */
    public synchronized void setAuthName(String mac, String name) {
        // An unknown MAC changes nothing and saves nothing.
        Device device = deviceMap.get(mac);
        if (device != null) {
            device.setDevicename(name);
            save(device);
        }
    }

    /**
     * Drops the device here and in the SDK.
     */
    public synchronized void removeDevice(String mac) {
        // The map, the preference entry and the SDK's list are cleared in that order; commit
        // writes synchronously while the lock is held.
        deviceMap.remove(mac);
        getPrefs().edit().remove(mac).commit();
        XlinkAgent.getInstance().removeDevice(mac);
    }

    /**
     * Drops every device here and in the SDK (log out).
     */
    public synchronized void clearAllDevice() {
        deviceMap.clear();
        getPrefs().edit().clear().commit();
        XlinkAgent.getInstance().removeAllDevice();
    }

    /**
     * The form the cloud's UserDevices table keeps for a device:
     * {"device":{macAddress, productID, deviceID, version, mcuHardVersion, deviceName, accesskey},
     * "protocol":1, "devicetype", "devicename"}, as XlinkAgent.JsonToDevice reads it back.
     */
    public JSONObject savetoDevice(Device device) {
        // Always returns an object; on a JSONException it holds the fields put before the failure.
        JSONObject obj = new JSONObject();
        try {
            XDevice x = device.getXDevice();
            JSONObject deviceJson = new JSONObject();
            deviceJson.put("macAddress", x.getMacAddress());
            deviceJson.put("productID", x.getProductId());
            deviceJson.put("deviceID", x.getDeviceId());
            deviceJson.put("version", x.getVersion());
            deviceJson.put("mcuHardVersion", x.getMcuHardVersion());
            deviceJson.put("deviceName", x.getDeviceName());
            // The Device's access key is written unless it is 0, in which case the XDevice's is
            // used.
            deviceJson.put("accesskey", device.getAccessKey() != 0 ? device.getAccessKey() : x.getAccessKey());
            obj.put("device", deviceJson);
            obj.put("protocol", 1);
            obj.put("devicetype", device.getDevicetype());
            obj.put("devicename", device.getDevicename());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    private SharedPreferences getPrefs() {
        // Every call reaches the file through MyApp.getApp(), in private mode.
        return MyApp.getApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void save(Device device) {
        // Overwrites this MAC's entry with the full record; commit runs on the calling thread.
        getPrefs().edit().putString(device.getMacAddress(), savetoDevice(device).toString()).commit();
    }

    private void load() {
        // Without the app there is no context for getPrefs, so nothing is loaded.
        if (MyApp.getApp() == null) {
            return;
        }
        for (Map.Entry<String, ?> entry : getPrefs().getAll().entrySet()) {
            try {
                // String.valueOf accepts any stored type; an entry that is not JSON throws, is
                // printed and skipped.
                JSONObject json = new JSONObject(String.valueOf(entry.getValue()));
                XDevice xDevice = XlinkAgent.JsonToDevice(json);
                if (xDevice == null || xDevice.getMacAddress() == null) {
                    continue;
                }
                Device device = new Device(xDevice);
                device.setAccessKey(xDevice.getAccessKey());
                // optInt gives 0 when devicetype is missing, which addDevice(Device) treats as
                // unset; a missing devicename stays null.
                device.setDevicetype(json.optInt("devicetype"));
                device.setDevicename(json.optString("devicename", null));
                deviceMap.put(xDevice.getMacAddress(), device);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
