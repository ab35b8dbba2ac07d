// Part of the stand-in for the xlink SDK (io.xlink.wifi.sdk): one stand-in device (a Wi-Fi plug,
// a Zigbee gateway, ...). It keeps a value per OID, stores what a write (CID 30011) sets and
// answers a read (CID 30021) with the values it holds; replies are CID 30012 reports framed
// AA <len hi> <len lo> <json> FF. A write merges into what is held (see store) and the reply
// reports the value then held; "<list>.255.<id>" deletes a list entry.
package io.xlink.wifi.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.Iterator;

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
    private int version = 2;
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

    /** 2 (default): connecting and subscribing need the device's access key; 1: they do not. */
    public synchronized int getVersion() {
        return version;
    }

    public synchronized StubDevice setVersion(int version) {
        this.version = version;
        return this;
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
        return values.opt(oid);
    }

    public synchronized StubDevice put(String oid, Object value) {
        try {
            values.put(oid, value);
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
                    int cut = oid.lastIndexOf(DELETE);
                    if (cut > 0) {
                        String list = oid.substring(0, cut);
                        remove(list, oid.substring(cut + DELETE.length()));
                        out.put(list, values.opt(list));
                        out.put(oid, pl.get(oid));
                    } else {
                        store(oid, pl.get(oid));
                        out.put(oid, values.get(oid));
                    }
                }
            } else if (cid == CID_READ) {
                JSONArray oids = pl.optJSONArray("OID");
                for (int i = 0; oids != null && i < oids.length(); i++) {
                    String oid = oids.optString(i);
                    if (values.has(oid)) {
                        out.put(oid, values.get(oid));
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
    static final String[] ID_KEYS = {"timerId", "index"};

    /**
     * Stores a written value. An object written over an object sets only the keys it has; a list
     * of entries with ids written over a list updates the entries with those ids (the keys they
     * have) and appends the others. Anything else replaces the value.
     */
    private void store(String oid, Object value) throws JSONException {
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
