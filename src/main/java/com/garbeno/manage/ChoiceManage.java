/*
 * Keeps process-wide registries keyed by MAC strings: Zigbee device models, addExecutedevice
 * entries, and one string list per MAC, all in static ConcurrentHashMaps reached through a lazily
 * created singleton. Adders insert or replace by key. Getters clear a shared list and refill it
 * from a map's values, so every call returns the same list object, whose contents change on the
 * next call.
 */
package com.garbeno.manage;

import com.jiongbull.jlog.JLog;
import com.garbeno.bean.addExecutedevice;
import com.garbeno.modle.ZigbeeModle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChoiceManage {

	private static ChoiceManage instance;
	public static ConcurrentHashMap<String, ZigbeeModle> deviceMap = new ConcurrentHashMap<String, ZigbeeModle>();
	public static ConcurrentHashMap<String, addExecutedevice> addMap = new ConcurrentHashMap<String, addExecutedevice>();
	public static ArrayList<ZigbeeModle> listDev = new ArrayList<ZigbeeModle>();
	public static ArrayList<addExecutedevice> listaddExe = new ArrayList<addExecutedevice>();
	public static ConcurrentHashMap<String, ArrayList<String>> resultMap = new ConcurrentHashMap<String, ArrayList<String>>();
	public ArrayList<ArrayList<String>> result = new ArrayList<ArrayList<String>>();

	/**
	 * Creates the instance on first call; all maps and lists except result are static, so every
	 * instance would share them anyway.
	 */
	public static ChoiceManage getInstance() {
		if (instance == null) {
			instance = new ChoiceManage();
		}
		return instance;
	}

	public ZigbeeModle getDevice(String mac) {
		return deviceMap.get(mac);
	}

	/**
	 * Synchronized so two callers cannot interleave the clear and the refill of listDev. Callers
	 * get the shared list, not a copy. Order follows ConcurrentHashMap iteration, which is not
	 * insertion order.
	 */
	public synchronized ArrayList<ZigbeeModle> getDevices() {
		listDev.clear();
		Iterator<Map.Entry<String, ZigbeeModle>> iter = deviceMap.entrySet().iterator();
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
	 * Both branches store the entry, so the effect is insert-or-replace keyed by getDevicemac().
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
	 * Concatenating with "" turns the MAC into its string form for the key; an existing entry with
	 * that key is replaced.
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
	 * Static, so it works without the singleton; index must be the same string key that addDevice
	 * builds.
	 */
	public static void removeDevice(String index) {
		deviceMap.remove(index);
	}

	/**
	 * Removing and then putting under the same key leaves the same map state as a single put.
	 */
	public void updateDevice(ZigbeeModle device) {
		deviceMap.remove("" + device.getZigbeeMac());
		deviceMap.put("" + device.getZigbeeMac(), device);
	}

	/**
	 * Uses the same clear-and-refill pattern as getDevices, but on the instance field result,
	 * which initChildData later returns as is.
	 */
	public synchronized ArrayList<ArrayList<String>> getresult() {
		result.clear();
		Iterator<Map.Entry<String, ArrayList<String>>> iter = resultMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, ArrayList<String>> entry = iter.next();
			result.add(entry.getValue());
		}
		return result;
	}

	/**
	 * Replaces any earlier list stored for this MAC. A null zigbeemac reaches
	 * ConcurrentHashMap.put in either branch, and that method throws NullPointerException for null
	 * keys.
	 */
	public void addresult(ArrayList<String> dev, String zigbeemac) {
		if (zigbeemac != null) {
			resultMap.put(zigbeemac, dev);
		} else {
			resultMap.put(zigbeemac, dev);
		}
	}

	/**
	 * Returns result as last filled by getresult without refreshing it; the list is empty before
	 * the first getresult call.
	 */
	public ArrayList<ArrayList<String>> initChildData() {
		return result;
	}

}
