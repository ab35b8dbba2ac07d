// Stand-in for the xlink SDK's XDevice (io.xlink.wifi.sdk): what the app knows of one device.
// Connection state and key state are looked up by MAC, so copies (serialized, rebuilt from JSON)
// agree with the agent.
package io.xlink.wifi.sdk;

import java.io.Serializable;

public class XDevice implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String macAddress;
    private final String productId;
    private final int deviceId;
    private final int version;
    private final int mcuHardVersion;
    private String deviceName;
    /** The access key the app knows for the device, 0 when none. */
    int accessKey;

    XDevice(String macAddress, String productId, int deviceId, int version, int mcuHardVersion,
            String deviceName, int accessKey) {
        this.macAddress = macAddress;
        this.productId = productId;
        this.deviceId = deviceId;
        this.version = version;
        this.mcuHardVersion = mcuHardVersion;
        this.deviceName = deviceName;
        this.accessKey = accessKey;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getProductId() {
        return productId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    /** 1: connects without an access key; 2: needs the access key. */
    public int getVersion() {
        return version;
    }

    public int getAccessKey() {
        return accessKey;
    }

    /** True when the device has an access key set. */
    public boolean isInit() {
        StubDevice device = StubDevices.get(macAddress);
        if (device != null) {
            return device.getAccessKey() != 0;
        }
        return accessKey > 0;
    }

    /** True while the agent is connected to the device on the LAN. */
    public boolean isLAN() {
        return XlinkAgent.getInstance().isLanConnected(macAddress);
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /** -1 while the agent is connected to the device, 0 otherwise. */
    public int getDevcieConnectStates() {
        return XlinkAgent.getInstance().isConnected(macAddress) ? -1 : 0;
    }

    public int getMcuHardVersion() {
        return mcuHardVersion;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof XDevice)) {
            return false;
        }
        String other = ((XDevice) o).macAddress;
        return macAddress == null ? other == null : macAddress.equals(other);
    }

    @Override
    public int hashCode() {
        return macAddress == null ? 0 : macAddress.hashCode();
    }

    @Override
    public String toString() {
        return "XDevice{mac=" + macAddress + ", productId=" + productId + ", deviceId=" + deviceId
                + ", version=" + version + ", name=" + deviceName + "}";
    }
}
