// Stand-in for the Wi-Fi provisioning library's SmartLinkManipulator (com.example.smartlinklib):
// hands the Wi-Fi name and password to a device waiting for its setup. The device is the first
// stand-in device of io.xlink.wifi.sdk.StubDevices; with none, the setup times out. Callbacks are
// posted to the main Looper.
package com.example.smartlinklib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.xlink.wifi.sdk.StubDevice;
import io.xlink.wifi.sdk.StubDevices;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;

public class SmartLinkManipulator {
    public interface ConnectCallBack {
        void onConnectTimeOut();

        void onConnect(ModuleInfo mi);

        void onConnectOk();
    }

    private static SmartLinkManipulator instance;
    private Runnable pending;

    public static synchronized SmartLinkManipulator getInstence() {
        if (instance == null) {
            instance = new SmartLinkManipulator();
        }
        return instance;
    }

    /** The Wi-Fi to hand over. Nothing is sent here, so neither exception is thrown. */
    public void setConnection(String ssid, String password, Context context)
            throws SocketException, UnknownHostException {
    }

    public synchronized void Startconnection(final ConnectCallBack callback) {
        StopConnection();
        pending = new Runnable() {
            @Override
            public void run() {
                synchronized (SmartLinkManipulator.this) {
                    if (pending != this) {
                        return;
                    }
                    pending = null;
                }
                List<StubDevice> devices = StubDevices.all();
                if (devices.isEmpty()) {
                    callback.onConnectTimeOut();
                } else {
                    StubDevice device = devices.get(0);
                    callback.onConnect(new ModuleInfo(device.getMac(), device.getIp(),
                            String.valueOf(device.getDeviceId())));
                    callback.onConnectOk();
                }
            }
        };
        new Handler(Looper.getMainLooper()).post(pending);
    }

    /** Stops a setup that has not reported yet. */
    public synchronized void StopConnection() {
        pending = null;
    }
}
