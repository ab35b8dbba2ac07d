/*
 * Keeps Zigbee device models in a static map keyed by getMacIndex, shared through a lazily created
 * singleton. Adding keeps the first object stored for a key, renaming goes through updateDevice,
 * and getDevices copies the map's values into the shared static listDev.
 */
package com.garbeno.manage;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garbeno.modle.ZigbeeModle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ZgwSensorManage {
    public static ConcurrentHashMap<String, ZigbeeModle> deviceMap = new ConcurrentHashMap<String, ZigbeeModle>();

    public static final ArrayList<ZigbeeModle> listDev = new ArrayList<ZigbeeModle>();
    SQLiteDatabase db;

    private static ZgwSensorManage instance;

    public static ZgwSensorManage getInstance() {
        if (instance == null) {
            instance = new ZgwSensorManage();
        }
        return instance;
    }

    private static final String TAG = "ZgwSensorManage";

    private ZgwSensorManage() {

    }

    /**
     * Returns listDev itself, so each call clears and refills the list earlier callers hold.
     */
    public synchronized ArrayList<ZigbeeModle> getDevices() {
        listDev.clear();
        for (Iterator<Map.Entry<String, ZigbeeModle>> iter = deviceMap.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry<String, ZigbeeModle> entry = iter.next();
            listDev.add(entry.getValue());
        }

        return listDev;
    }


    /**
     * An unknown Mac is ignored.
     */
    public void setAuthName(String Mac, String name) {
        ZigbeeModle ide = deviceMap.get(Mac);
        if (ide != null) {
            ide.setName(name);
            updateDevice(ide);
        }

    }

    public void addDevice(ZigbeeModle dev) {
        ZigbeeModle ide = deviceMap.get(dev.getMacIndex());
        if (ide != null) {
            // A duplicate key keeps the object already stored, so the new dev's fields are
            // dropped.
            deviceMap.put(dev.getMacIndex(), ide);
            Log.i(TAG, "已经保存过设备");
        } else {
            // A new device is stored as dev, keeping all of its
            // data.
            deviceMap.put(dev.getMacIndex(), dev);
            Log.i(TAG, "添加了设备");

        }
    }

    public void updateDevice(ZigbeeModle device) {
        // Replaces any entry under the same key with this object.
        deviceMap.remove(device.getMacIndex());
        deviceMap.put(device.getMacIndex(), device);
    }

}
