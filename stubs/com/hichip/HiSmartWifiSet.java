// Stand-in for the camera SDK's HiSmartWifiSet (com.hichip): sends the Wi-Fi name and password to
// a camera waiting for its setup. No camera is reachable here, so nothing is sent.
package com.hichip;

public class HiSmartWifiSet {
    public static void HiStartSmartConnection(String ssid, String password, byte authMode) {
    }

    public static void HiStopSmartConnection() {
    }
}
