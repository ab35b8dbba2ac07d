// Stand-in for the xlink SDK's XlinkAgent (io.xlink.wifi.sdk): the app's way to its devices and
// their cloud. A Java layer over the stand-in devices of StubDevices; nothing goes over the
// network. Callbacks are posted to the main Looper.
package io.xlink.wifi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import io.xlink.wifi.sdk.bean.EventNotify;
import io.xlink.wifi.sdk.listener.ConnectDeviceListener;
import io.xlink.wifi.sdk.listener.ScanDeviceListener;
import io.xlink.wifi.sdk.listener.SendPipeListener;
import io.xlink.wifi.sdk.listener.SetDeviceAccessKeyListener;
import io.xlink.wifi.sdk.listener.SubscribeDeviceListener;
import io.xlink.wifi.sdk.listener.XlinkNetListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class XlinkAgent {
    /** Return codes of the calls. */
    static final int NOT_STARTED = -4;
    static final int UNKNOWN_DEVICE = -6;
    /** Callback codes. */
    static final int LOGIN_REFUSED = 1;
    static final int CONNECTED_LAN = 0;
    static final int CONNECTED_CLOUD = 1;
    static final int AUTH_FAILED = 102;
    static final int DEVICE_OFFLINE_CONNECT = 110;
    static final int OK = 0;
    static final int WRONG_KEY = 2;
    static final int KEY_ALREADY_SET = 5;
    static final int NOT_CONNECTED = 5;
    static final int DEVICE_OFFLINE = 10;
    static final int STATE_CONNECTED = -3;
    static final int STATE_DISCONNECTED = -2;

    private static XlinkAgent instance;

    private final List<XlinkNetListener> listeners = new CopyOnWriteArrayList<XlinkNetListener>();
    /** Devices handed over by initDevice, by MAC. */
    private final Map<String, XDevice> devices = new HashMap<String, XDevice>();
    /** Devices connected, by MAC: CONNECTED_LAN or CONNECTED_CLOUD. */
    private final Map<String, Integer> connections = new HashMap<String, Integer>();
    /** Access keys that worked, by MAC. */
    private final Map<String, Integer> keys = new HashMap<String, Integer>();
    private final AtomicInteger msgIds = new AtomicInteger(1);
    private boolean started;
    private boolean loggedIn;

    /** Starts the agent afresh: no listeners, devices or connections. */
    public static synchronized void init(Context context) {
        instance = new XlinkAgent();
    }

    /** The cloud server to log in to. The stand-in cloud is this Java layer: nothing to set. */
    public static void setCMServer(String host, int port) {
    }

    public static synchronized XlinkAgent getInstance() {
        if (instance == null) {
            instance = new XlinkAgent();
        }
        return instance;
    }

    /**
     * Builds a device from what the cloud stores for it: {"device":{macAddress, productID,
     * deviceID, version, mcuHardVersion, deviceName, accesskey}, "protocol":n}. Returns null
     * without a "device" object.
     */
    public static XDevice JsonToDevice(JSONObject json) {
        JSONObject d = json == null ? null : json.optJSONObject("device");
        if (d == null) {
            return null;
        }
        return new XDevice(d.optString("macAddress", null), d.optString("productID", null),
                d.optInt("deviceID"), d.optInt("version"), d.optInt("mcuHardVersion"),
                d.optString("deviceName", null), d.optInt("accesskey"));
    }

    public void addXlinkListener(XlinkNetListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Starts the LAN service; reports onStart(0). */
    public int start() {
        synchronized (this) {
            started = true;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (XlinkNetListener l : listeners) {
                    l.onStart(OK);
                }
            }
        });
        return OK;
    }

    /** Stops the LAN service and logs out; all connections end. */
    public synchronized void stop() {
        started = false;
        loggedIn = false;
        connections.clear();
    }

    /** Logs in to the cloud; onLogin(0), or LOGIN_REFUSED without an app id and auth key. */
    public int login(int appId, String authKey) {
        final boolean ok = appId != 0 && !TextUtils.isEmpty(authKey);
        synchronized (this) {
            loggedIn = ok;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (XlinkNetListener l : listeners) {
                    l.onLogin(ok ? OK : LOGIN_REFUSED);
                }
            }
        });
        return OK;
    }

    public synchronized boolean isConnectedLocal() {
        return started;
    }

    public synchronized boolean isConnectedOuterNet() {
        return loggedIn;
    }

    /** Hands a device to the agent; the other device calls need it. */
    public synchronized void initDevice(XDevice device) {
        if (device == null) {
            return;
        }
        devices.put(device.getMacAddress(), device);
        if (device.accessKey > 0 && !keys.containsKey(device.getMacAddress())) {
            keys.put(device.getMacAddress(), device.accessKey);
        }
    }

    public synchronized void removeDevice(String mac) {
        devices.remove(mac);
        connections.remove(mac);
        keys.remove(mac);
    }

    public synchronized void removeAllDevice() {
        devices.clear();
        connections.clear();
        keys.clear();
    }

    /**
     * Connects to a device with its access key. Returns a message id, -4 when the agent is neither
     * started nor logged in, -6 for a device not handed over by initDevice. Reports 0 (LAN) or 1
     * (cloud only), 102 for a wrong or missing key, 110 when the device is not there.
     */
    public int connectDevice(final XDevice device, int accessKey, final ConnectDeviceListener listener) {
        final int code;
        final XDevice known;
        int msgId;
        synchronized (this) {
            int check = check(device);
            if (check < 0) {
                return check;
            }
            msgId = msgIds.getAndIncrement();
            String mac = device.getMacAddress();
            known = devices.get(mac);
            StubDevice stub = StubDevices.get(mac);
            if (stub == null) {
                code = DEVICE_OFFLINE_CONNECT;
                connections.remove(mac);
            } else if (stub.needsKey() && (stub.getAccessKey() == 0 || stub.getAccessKey() != accessKey)) {
                code = AUTH_FAILED;
                connections.remove(mac);
            } else {
                code = started ? CONNECTED_LAN : CONNECTED_CLOUD;
                connections.put(mac, code);
                keyWorked(device, accessKey);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConnectDevice(device, code);
                }
                if (code == CONNECTED_LAN || code == CONNECTED_CLOUD) {
                    for (XlinkNetListener l : listeners) {
                        l.onDeviceStateChanged(known, STATE_CONNECTED);
                    }
                }
            }
        });
        return msgId;
    }

    /** Asks a device to announce itself; returns a message id, -4 or -6 as connectDevice. */
    public synchronized int sendProbe(XDevice device) {
        int check = check(device);
        return check < 0 ? check : msgIds.getAndIncrement();
    }

    /**
     * Sends data to a connected device. Returns a message id, -4 or -6 as connectDevice. Reports
     * 0 (then the device's reply comes through onRecvPipeData), 5 when not connected to the
     * device, 10 when the device is not there.
     */
    public int sendPipeData(final XDevice device, byte[] data, final SendPipeListener listener) {
        final int code;
        final XDevice known;
        final int msgId;
        byte[] replyFrame = null;
        synchronized (this) {
            int check = check(device);
            if (check < 0) {
                return check;
            }
            msgId = msgIds.getAndIncrement();
            String mac = device.getMacAddress();
            known = devices.get(mac);
            StubDevice stub = StubDevices.get(mac);
            if (stub == null) {
                code = DEVICE_OFFLINE;
            } else if (!connections.containsKey(mac)) {
                code = NOT_CONNECTED;
            } else {
                code = OK;
                replyFrame = stub.receive(data);
            }
        }
        final byte[] reply = replyFrame;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSendLocalPipeData(device, code, msgId);
                }
                if (reply != null) {
                    for (XlinkNetListener l : listeners) {
                        l.onRecvPipeData(known, (byte) 0, reply);
                    }
                }
            }
        });
        return msgId;
    }

    /**
     * Sets the access key of a new device. Returns a message id, -4 or -6 as connectDevice.
     * Reports 0 when set, 5 when the device already has a key, 10 when it is not there.
     */
    public int setDeviceAccessKey(final XDevice device, int accessKey,
                                  final SetDeviceAccessKeyListener listener) {
        final int code;
        final int msgId;
        synchronized (this) {
            int check = check(device);
            if (check < 0) {
                return check;
            }
            msgId = msgIds.getAndIncrement();
            StubDevice stub = StubDevices.get(device.getMacAddress());
            if (stub == null) {
                code = DEVICE_OFFLINE;
            } else if (stub.getAccessKey() != 0) {
                code = KEY_ALREADY_SET;
            } else {
                stub.setAccessKey(accessKey);
                keyWorked(device, accessKey);
                code = OK;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSetLocalDeviceAccessKey(device, code, msgId);
                }
            }
        });
        return msgId;
    }

    /**
     * Subscribes the logged-in user to a device with its access key. Returns a message id, or -4
     * when the agent is neither started nor logged in. Reports 0, 2 for a wrong key, 10 when the
     * device is not there.
     */
    public int subscribeDevice(final XDevice device, int accessKey,
                               final SubscribeDeviceListener listener) {
        final int code;
        final int msgId;
        synchronized (this) {
            if (!started && !loggedIn) {
                return NOT_STARTED;
            }
            msgId = msgIds.getAndIncrement();
            StubDevice stub = StubDevices.get(device.getMacAddress());
            if (stub == null) {
                code = DEVICE_OFFLINE;
            } else if (stub.needsKey() && (stub.getAccessKey() == 0 || stub.getAccessKey() != accessKey)) {
                code = WRONG_KEY;
            } else {
                keyWorked(device, accessKey);
                code = OK;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSubscribeDevice(device, code);
                }
            }
        });
        return msgId;
    }

    /**
     * Looks on the LAN for the stand-in devices of a product; each is reported through
     * onGotDeviceByScan. Returns how many, or -4 when the LAN service is not started.
     */
    public int scanDeviceByProductId(String productId, final ScanDeviceListener listener) {
        List<StubDevice> found;
        synchronized (this) {
            if (!started) {
                return NOT_STARTED;
            }
            found = StubDevices.withProductId(productId);
        }
        for (StubDevice stub : found) {
            final XDevice device;
            synchronized (this) {
                Integer key = keys.get(stub.getMac());
                device = new XDevice(stub.getMac(), stub.getProductId(), stub.getDeviceId(),
                        stub.getVersion(), 0, stub.getName(), key == null ? 0 : key);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onGotDeviceByScan(device);
                    }
                }
            });
        }
        return found.size();
    }

    synchronized boolean isConnected(String mac) {
        return connections.containsKey(mac);
    }

    synchronized boolean isLanConnected(String mac) {
        Integer how = connections.get(mac);
        return how != null && how == CONNECTED_LAN;
    }

    /** A stand-in device went away: its connection ends and the listeners hear of it. */
    void deviceGone(String mac) {
        final XDevice known;
        synchronized (this) {
            if (connections.remove(mac) == null) {
                return;
            }
            known = devices.get(mac);
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (XlinkNetListener l : listeners) {
                    l.onDeviceStateChanged(known, STATE_DISCONNECTED);
                }
            }
        });
    }

    /** Delivers a report the device sent by itself; false when the agent does not know it. */
    boolean deliverSync(String mac, final byte[] frame) {
        final XDevice known;
        synchronized (this) {
            known = devices.get(mac);
            if (known == null || (!started && !loggedIn)) {
                return false;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (XlinkNetListener l : listeners) {
                    l.onRecvPipeSyncData(known, (byte) 0, frame);
                }
            }
        });
        return true;
    }

    /** Delivers a cloud notification; false when not logged in. */
    boolean deliverEvent(final EventNotify event) {
        synchronized (this) {
            if (!loggedIn) {
                return false;
            }
            event.messageId = msgIds.getAndIncrement();
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (XlinkNetListener l : listeners) {
                    l.onEventNotify(event);
                }
            }
        });
        return true;
    }

    private int check(XDevice device) {
        if (!started && !loggedIn) {
            return NOT_STARTED;
        }
        if (device == null || !devices.containsKey(device.getMacAddress())) {
            return UNKNOWN_DEVICE;
        }
        return OK;
    }

    private void keyWorked(XDevice device, int accessKey) {
        keys.put(device.getMacAddress(), accessKey);
        device.accessKey = accessKey;
        XDevice known = devices.get(device.getMacAddress());
        if (known != null) {
            known.accessKey = accessKey;
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
