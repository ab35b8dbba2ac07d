// Stand-in for the Wi-Fi provisioning library's ModuleInfo (com.example.smartlinklib): the device
// that joined the Wi-Fi.
package com.example.smartlinklib;

public class ModuleInfo {
    private final String mac;
    private final String moduleIP;
    private final String mid;

    ModuleInfo(String mac, String moduleIP, String mid) {
        this.mac = mac;
        this.moduleIP = moduleIP;
        this.mid = mid;
    }

    public String getMac() {
        return mac;
    }

    public String getModuleIP() {
        return moduleIP;
    }

    /** The device's id. */
    public String getMid() {
        return mid;
    }
}
