// Part of the stand-in for the xlink SDK (io.xlink.wifi.sdk): one stand-in device (a Wi-Fi plug,
// a Zigbee gateway, ...). It keeps a value per OID, stores what a write (CID 30011) sets and
// answers a read (CID 30021) with the values it holds; replies are CID 30012 reports framed
// AA <len hi> <len lo> <json> FF. A write merges into what is held (see store) and the reply
// reports the value then held; "<list>.255.<id>", or 1 at "<list>.<id>.255", deletes a list entry.
// A gateway keeps one state per sub-device: its own OIDs are the keys of its entry in the list that
// holds it (SUB_STATES), a removal takes it from whichever list holds it, and it keeps the limits a
// Set_THP write sends x100 in whole units. Told to update ("2.1.1.4.6" 2), a device takes the newest
// firmware the cloud stand-in holds for it and reports when done.
package io.xlink.wifi.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Iterator;

import standin.CloudServer;

public class StubDevice {
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final int CID_WRITE = 30011;
    static final int CID_REPORT = 30012;
    static final int CID_READ = 30021;

    private final String mac;
    private final String productId;
    private final int deviceId;
    private final JSONObject values = new JSONObject();
    private String name;
    private String ip = "127.0.0.1";
    private final int version = 2;
    private int accessKey;

    StubDevice(String mac, String productId, int deviceId) {
        this.mac = mac;
        this.productId = productId;
        this.deviceId = deviceId;
        this.name = mac;
    }

    public String getMac() {
        return mac;
    }

    public String getProductId() {
        return productId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public synchronized String getName() {
        return name;
    }

    public synchronized StubDevice setName(String name) {
        this.name = name;
        return this;
    }

    public synchronized String getIp() {
        return ip;
    }

    public synchronized StubDevice setIp(String ip) {
        this.ip = ip;
        return this;
    }

    /** 2: connecting and subscribing need the device's access key. */
    public synchronized int getVersion() {
        return version;
    }

    /** The key set on the device, 0 while none is set (a new device). */
    public synchronized int getAccessKey() {
        return accessKey;
    }

    public synchronized StubDevice setAccessKey(int accessKey) {
        this.accessKey = accessKey;
        return this;
    }

    synchronized boolean needsKey() {
        return version >= 2;
    }

    /** The value held for an OID, null when none. */
    public synchronized Object get(String oid) {
        return held(oid);
    }

    public synchronized StubDevice put(String oid, Object value) {
        try {
            if (!setSubState(oid, value)) {
                values.put(oid, value);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public synchronized StubDevice putAll(JSONObject oidValues) {
        if (oidValues != null) {
            Iterator<String> keys = oidValues.keys();
            while (keys.hasNext()) {
                String oid = keys.next();
                put(oid, oidValues.opt(oid));
            }
        }
        return this;
    }

    /** A copy of all values held, by OID. */
    public synchronized JSONObject getValues() {
        try {
            return new JSONObject(values.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Handles pipe data sent by the app. Returns the framed reply, or null for data that is not a
     * read or a write in JSON.
     */
    synchronized byte[] receive(byte[] data) {
        JSONObject request;
        try {
            request = new JSONObject(new String(data, UTF8));
        } catch (JSONException e) {
            return null;
        }
        JSONObject pl = request.optJSONObject("PL");
        if (pl == null) {
            return null;
        }
        int cid = request.optInt("CID");
        JSONObject out = new JSONObject();
        try {
            if (cid == CID_WRITE) {
                Iterator<String> keys = pl.keys();
                while (keys.hasNext()) {
                    String oid = keys.next();
                    String[] entry = removed(oid, pl.get(oid));
                    if (entry != null) {
                        for (String list : lists(entry[0])) {
                            remove(list, entry[1]);
                            out.put(list, values.opt(list));
                        }
                        values.put(oid, pl.get(oid));
                        out.put(oid, pl.get(oid));
                    } else {
                        store(oid, written(oid, pl.get(oid)));
                        out.put(oid, held(oid));
                        if (oid.equals(UPDATE) && "2".equals(String.valueOf(pl.get(oid)))) {
                            update();
                        }
                    }
                }
            } else if (cid == CID_READ) {
                JSONArray oids = pl.optJSONArray("OID");
                for (int i = 0; oids != null && i < oids.length(); i++) {
                    String oid = oids.optString(i);
                    if (held(oid) != null) {
                        out.put(oid, held(oid));
                    }
                }
            } else {
                return null;
            }
            JSONObject reply = new JSONObject();
            reply.put("SN", request.opt("SN"));
            reply.put("CID", CID_REPORT);
            reply.put("SID", request.opt("SID"));
            reply.put("TEID", request.opt("TEID"));
            reply.put("PL", out);
            return frame(reply);
        } catch (JSONException e) {
            return null;
        }
    }

    /** A write to "<list>.255.<id>" deletes the entry with that id from the list. */
    static final String DELETE = ".255.";
    /** The keys that identify an entry of a list; a timerId of 0 asks for a new id. */
    static final String[] ID_KEYS = {"timerId", "index", "sceneID"};

    /** The list and the id of the entry a write deletes, or null. */
    private String[] removed(String oid, Object value) {
        int cut = oid.lastIndexOf(DELETE);
        if (cut > 0) {
            return new String[] {oid.substring(0, cut), oid.substring(cut + DELETE.length())};
        }
        if (oid.endsWith(".255") && "1".equals(String.valueOf(value))) {
            String entry = oid.substring(0, oid.length() - 4);
            int dot = entry.lastIndexOf('.');
            if (dot > 0 && values.opt(entry.substring(0, dot)) instanceof JSONArray) {
                return new String[] {entry.substring(0, dot), entry.substring(dot + 1)};
            }
        }
        return null;
    }

    /**
     * Stores a written value. An object written over an object sets only the keys it has; a list
     * of entries with ids written over a list updates the entries with those ids (the keys they
     * have) and appends the others. Anything else replaces the value.
     */
    private void store(String oid, Object value) throws JSONException {
        if (setSubState(oid, value)) {
            return;
        }
        Object old = values.opt(oid);
        if (old instanceof JSONObject && value instanceof JSONObject) {
            merge((JSONObject) old, (JSONObject) value);
        } else if (old instanceof JSONArray && value instanceof JSONArray && hasIds((JSONArray) value)) {
            JSONArray list = (JSONArray) old;
            JSONArray written = (JSONArray) value;
            for (int i = 0; i < written.length(); i++) {
                JSONObject entry = new JSONObject(written.getJSONObject(i).toString());
                String key = idKey(entry);
                if (key.equals("timerId") && entry.getInt(key) == 0) {
                    entry.put(key, nextId(list, key));
                }
                JSONObject same = find(list, key, entry.getInt(key));
                if (same != null) {
                    merge(same, entry);
                } else {
                    list.put(entry);
                }
            }
        } else if (value instanceof JSONArray && hasIds((JSONArray) value)) {
            values.put(oid, new JSONArray());
            store(oid, value);
        } else {
            values.put(oid, value);
        }
    }

    /** A gateway's lists of sub-devices: lights and plugs, sensors. */
    static final String[] SUB_LISTS = {"2.1.1.3.1", "2.1.1.3.4"};
    /**
     * A sub-device's own OIDs ("<prefix><index><suffix>") and where the same state sits in its
     * entry (by index) of a list: {prefix, suffix, list, key (a path in the entry), type under the
     * OID, type in the entry}; types as the app reads them: "b" true/false, "i" 1/0, "" as it is.
     */
    static final String[][] SUB_STATES = {
            {"2.1.1.3.1.8.", "", "2.1.1.3.1", "onoff", "b", "i"},
            {"2.1.1.3.1.9.", "", "2.1.1.3.1", "level", "", ""},
            {"2.1.1.3.1.11.", "", "2.1.1.3.1", "colorRed", "", ""},
            {"2.1.1.3.1.12.", "", "2.1.1.3.1", "colorGreen", "", ""},
            {"2.1.1.3.1.13.", "", "2.1.1.3.1", "colorBlue", "", ""},
            {"2.1.1.3.1.30.", ".1", "2.1.1.3.1", "relayonoff", "i", "b"},
            {"2.1.1.3.1.30.", ".2", "2.1.1.3.1", "usbonoff", "i", "b"},
            {"2.1.1.3.4.20.", ".5", "2.1.1.3.4", "sensor.setActAlmEn", "", ""},
            {"2.1.1.3.4.22.", "", "2.1.1.3.4", "THP", "", ""},
    };
    /** Set_THP sends the limits x100; the gateway keeps and reports them in whole units. */
    static final String THP = "2.1.1.3.4.22.";
    static final String[] THP_LIMITS = {"t_ckup", "t_cklow", "h_ckup", "h_cklow"};
    /** Written 2, the device updates its firmware; false again when done. */
    static final String UPDATE = "2.1.1.4.6";
    /** How long an update takes, in ms. */
    static final long UPDATE_TIME = 1000;

    /** The value held for an OID; a sub-device's own OID reads its entry. */
    private Object held(String oid) {
        String[] row = subState(oid);
        JSONObject holder = row == null ? null : holder(oid, row);
        return holder == null ? values.opt(oid) : typed(holder.opt(key(row)), row[4]);
    }

    /**
     * Sets a sub-device's own OID in its entry (an object over an object sets only its keys);
     * false when the OID is none or its entry has no place for it.
     */
    private boolean setSubState(String oid, Object value) throws JSONException {
        String[] row = subState(oid);
        JSONObject holder = row == null ? null : holder(oid, row);
        if (holder == null) {
            return false;
        }
        Object old = holder.opt(key(row));
        if (old instanceof JSONObject && value instanceof JSONObject) {
            merge((JSONObject) old, (JSONObject) value);
        } else {
            holder.put(key(row), typed(value, row[5]));
        }
        return true;
    }

    /** The row of SUB_STATES naming this OID, or null. */
    private static String[] subState(String oid) {
        for (String[] row : SUB_STATES) {
            int end = oid.length() - row[1].length();
            if (oid.startsWith(row[0]) && oid.endsWith(row[1]) && end > row[0].length()
                    && oid.substring(row[0].length(), end).matches("\\d+")) {
                return row;
            }
        }
        return null;
    }

    /** The object of the sub-device's entry that holds the state, null when there is none. */
    private JSONObject holder(String oid, String[] row) {
        JSONArray list = values.optJSONArray(row[2]);
        int index = Integer.parseInt(oid.substring(row[0].length(), oid.length() - row[1].length()));
        JSONObject holder = list == null ? null : find(list, "index", index);
        String[] path = row[3].split("\\.");
        for (int i = 0; holder != null && i < path.length - 1; i++) {
            holder = holder.optJSONObject(path[i]);
        }
        return holder;
    }

    private static String key(String[] row) {
        return row[3].substring(row[3].lastIndexOf('.') + 1);
    }

    private static Object typed(Object value, String type) {
        if (type.equals("b") && value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (type.equals("i") && value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        return value;
    }

    /** A write as the device keeps it: a Set_THP object's limits in whole units. */
    private static Object written(String oid, Object value) throws JSONException {
        if (!oid.startsWith(THP) || !(value instanceof JSONObject)) {
            return value;
        }
        JSONObject thp = new JSONObject(value.toString());
        for (String key : THP_LIMITS) {
            if (thp.has(key)) {
                thp.put(key, thp.getInt(key) / 100);
            }
        }
        return thp;
    }

    /** The lists a removal deletes from: a gateway's sub-device goes from whichever list holds it. */
    private static String[] lists(String list) {
        return Arrays.asList(SUB_LISTS).contains(list) ? SUB_LISTS : new String[] {list};
    }

    /**
     * The update: after UPDATE_TIME the device runs the newest firmware the cloud holds for it (the
     * cloud's record follows) and reports {"2.1.1.4.6": false, type, softwareVer}, as "2.1.1.2.1"
     * then holds them.
     */
    private void update() {
        new Thread(() -> {
            try {
                Thread.sleep(UPDATE_TIME);
                if (StubDevices.get(mac) != this) {
                    return;
                }
                int newest = CloudServer.updateFirmware(productId, deviceId);
                JSONObject report = new JSONObject().put(UPDATE, false);
                synchronized (this) {
                    JSONObject info = values.optJSONObject("2.1.1.2.1");
                    if (newest > 0 && info != null) {
                        info.put("softwareVer", String.valueOf(newest));
                    }
                    report.put("type", info == null ? 0 : info.optInt("type"));
                    report.put("softwareVer", info == null ? "" : info.optString("softwareVer"));
                }
                StubDevices.report(mac, report);
            } catch (InterruptedException | JSONException e) {
                throw new IllegalStateException(e);
            }
        }).start();
    }

    private void remove(String list, String id) {
        JSONArray old = values.optJSONArray(list);
        if (old == null) {
            return;
        }
        JSONArray kept = new JSONArray();
        for (int i = 0; i < old.length(); i++) {
            JSONObject entry = old.optJSONObject(i);
            String key = entry == null ? null : idKey(entry);
            if (key == null || !String.valueOf(entry.optInt(key)).equals(id)) {
                kept.put(old.opt(i));
            }
        }
        try {
            values.put(list, kept);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void merge(JSONObject into, JSONObject from) throws JSONException {
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            into.put(key, from.get(key));
        }
    }

    private static boolean hasIds(JSONArray list) {
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.optJSONObject(i);
            if (entry == null || idKey(entry) == null) {
                return false;
            }
        }
        return list.length() > 0;
    }

    private static String idKey(JSONObject entry) {
        for (String key : ID_KEYS) {
            if (entry.has(key)) {
                return key;
            }
        }
        return null;
    }

    private static JSONObject find(JSONArray list, String key, int id) {
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.optJSONObject(i);
            if (entry != null && entry.has(key) && entry.optInt(key) == id) {
                return entry;
            }
        }
        return null;
    }

    private static int nextId(JSONArray list, String key) {
        int max = 0;
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.optJSONObject(i);
            if (entry != null) {
                max = Math.max(max, entry.optInt(key));
            }
        }
        return max + 1;
    }

    /** A CID 30012 report of the given values, framed; used when the device reports by itself. */
    synchronized byte[] report(JSONObject pl) {
        putAll(pl);
        try {
            JSONObject report = new JSONObject();
            report.put("CID", CID_REPORT);
            report.put("PL", pl == null ? new JSONObject() : pl);
            return frame(report);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] frame(JSONObject json) {
        byte[] payload = json.toString().getBytes(UTF8);
        byte[] framed = new byte[payload.length + 4];
        framed[0] = (byte) 0xAA;
        framed[1] = (byte) (payload.length >> 8);
        framed[2] = (byte) payload.length;
        System.arraycopy(payload, 0, framed, 3, payload.length);
        framed[framed.length - 1] = (byte) 0xFF;
        return framed;
    }
}
