// Part of the stand-in for the xlink SDK (io.xlink.wifi.sdk): one stand-in device (a Wi-Fi plug,
// a Zigbee gateway, ...). It keeps a value per OID, stores what a write (CID 30011) sets (in part,
// for settings objects and id-keyed lists: see store) and answers a read (CID 30021) with the
// values it holds; replies are CID 30012 reports framed AA <len hi> <len lo> <json> FF.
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
                    out.put(oid, store(oid, pl.get(oid)));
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

    /**
     * Keeps a written value and gives the value now held. A write is partial where the held value
     * allows: an object onto an object sets only the keys written; an array of objects onto an
     * array updates the entries with the same "timerId" (or "index") that way and adds the others.
     * A write to "<oid>.255.<id>" also takes the entries with that id out of the array at <oid>.
     */
    private Object store(String oid, Object value) throws JSONException {
        Object held = values.opt(oid);
        if (held instanceof JSONObject && value instanceof JSONObject) {
            merge((JSONObject) held, (JSONObject) value);
            return held;
        }
        if (held instanceof JSONArray && value instanceof JSONArray) {
            JSONArray list = (JSONArray) held;
            JSONArray written = (JSONArray) value;
            for (int i = 0; i < written.length(); i++) {
                JSONObject entry = written.optJSONObject(i);
                int at = entry == null ? -1 : indexOf(list, id(entry));
                if (at >= 0) {
                    merge(list.getJSONObject(at), entry);
                } else {
                    list.put(written.get(i));
                }
            }
            return list;
        }
        int cut = oid.lastIndexOf(".255.");
        if (cut > 0 && values.opt(oid.substring(0, cut)) instanceof JSONArray) {
            JSONArray list = (JSONArray) values.get(oid.substring(0, cut));
            String removed = oid.substring(cut + 5);
            for (int at; (at = indexOf(list, removed)) >= 0; ) {
                list.remove(at);
            }
        }
        values.put(oid, value);
        return value;
    }

    private static void merge(JSONObject into, JSONObject from) throws JSONException {
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            into.put(key, from.get(key));
        }
    }

    private static String id(JSONObject entry) {
        return entry.has("timerId") ? entry.optString("timerId") : entry.has("index") ? entry.optString("index") : null;
    }

    private static int indexOf(JSONArray list, String id) {
        for (int i = 0; id != null && i < list.length(); i++) {
            JSONObject entry = list.optJSONObject(i);
            if (entry != null && id.equals(id(entry))) {
                return i;
            }
        }
        return -1;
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
