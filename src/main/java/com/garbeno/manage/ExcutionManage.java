/*
 * Holds its own process-wide registries, separate from ChoiceManage's, keyed by MAC strings:
 * Zigbee device models, addExecutedevice entries, and one string list per MAC, in static
 * ConcurrentHashMaps behind a lazily created singleton. Adders insert or replace by key. Getters
 * clear a shared list and refill it from the map's values, so callers keep the same list object,
 * whose contents change on the next call.
 */
package com.garbeno.manage;

import com.jiongbull.jlog.JLog;
import com.garbeno.bean.addExecutedevice;
import com.garbeno.modle.ZigbeeModle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ExcutionManage {

	private static ExcutionManage instance;
	public static ConcurrentHashMap<String, ZigbeeModle> deviceMap = new ConcurrentHashMap<String, ZigbeeModle>();
	public static ConcurrentHashMap<String, addExecutedevice> addMap = new ConcurrentHashMap<String, addExecutedevice>();
	public static ArrayList<ZigbeeModle> listDev = new ArrayList<ZigbeeModle>();
	public static ArrayList<addExecutedevice> listaddExe = new ArrayList<addExecutedevice>();
	public static ConcurrentHashMap<String, ArrayList<String>> resultMap = new ConcurrentHashMap<String, ArrayList<String>>();
	public ArrayList<ArrayList<String>> result = new ArrayList<ArrayList<String>>();

	/**
	 * Creates the instance on first call; result is its only per-instance state.
	 */
	public static ExcutionManage getInstance() {
		if (instance == null) {
			instance = new ExcutionManage();
		}
		return instance;
	}

	/**
	 * Synchronized so that clear and refill cannot interleave. The returned listDev is shared, and
	 * its order follows ConcurrentHashMap iteration.
	 */
	public synchronized ArrayList<ZigbeeModle> getDevices() {
		listDev.clear();
		Iterator<Map.Entry<String, ZigbeeModle>> iter = deviceMap.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, ZigbeeModle> entry = iter.next();
			listDev.add(entry.getValue());
		}
		return listDev;
	}

	public synchronized ArrayList<addExecutedevice> getaddExecutedevice() {
		listaddExe.clear();
		Iterator<Map.Entry<String, addExecutedevice>> iter = addMap.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, addExecutedevice> entry = iter.next();
			listaddExe.add(entry.getValue());
		}
		return listaddExe;
	}

	/**
	 * Both branches put the same entry, so the effect is insert-or-replace by getDevicemac().
	 */
	public void addExecutedevice(addExecutedevice dev) {
		addExecutedevice device = addMap.get(dev.getDevicemac());
		if (device != null) {
			addMap.put(dev.getDevicemac(), dev);
		} else {
			addMap.put(dev.getDevicemac(), dev);
		}
	}

	/**
	 * The key is the MAC concatenated with "", which turns it into its string form; a device with
	 * the same key is replaced.
	 */
	public void addDevice(ZigbeeModle dev) {
		JLog.i("index,添加数据+" + dev.getZigbeeMac());
		ZigbeeModle device = deviceMap.get("" + dev.getZigbeeMac());
		if (device != null) {
			deviceMap.put("" + dev.getZigbeeMac(), dev);
		} else {
			deviceMap.put("" + dev.getZigbeeMac(), dev);
		}
	}

	/**
	 * index must match the string key that addDevice builds.
	 */
	public static void removeDevice(String index) {
		deviceMap.remove(index);
	}

	/**
	 * Remove followed by put under the same key leaves the same state as one put.
	 */
	public void updateDevice(ZigbeeModle device) {
		deviceMap.remove("" + device.getZigbeeMac());
		deviceMap.put("" + device.getZigbeeMac(), device);
	}

	/**
	 * Refills the instance field result, the same list that initChildData returns.
	 */
	public synchronized ArrayList<ArrayList<String>> getresult() {
		result.clear();
		Iterator<Map.Entry<String, ArrayList<String>>> iter = resultMap
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, ArrayList<String>> entry = iter.next();
			result.add(entry.getValue());
		}
		return result;
	}

	/**
	 * Stores or replaces the list for this MAC. A null zigbeemac reaches ConcurrentHashMap.put,
	 * which throws NullPointerException for null keys.
	 */
	public void addresult(ArrayList<String> dev, String zigbeemac) {
		if (zigbeemac != null) {
			resultMap.put(zigbeemac, dev);
		} else {
			resultMap.put(zigbeemac, dev);
		}
	}

	/**
	 * Returns result as the last getresult call left it; the list is empty before the first call.
	 */
	public ArrayList<ArrayList<String>> initChildData() {
		return result;
	}

}
