package io.xlink.wifi.sdk;

import java.io.Serializable;

/**
 * Stand-in for the Wi-Fi SDK's device record: one purifier by MAC (12 upper-case hex digits), its
 * model name, cloud device id, whether its authorize code is set, and the SDK's link state
 * (0 never connected, -1 connected, -2 lost).
 */
public class XDevice implements Serializable {
    private static final long serialVersionUID = 1L;
    String mac;
    String name;
    int deviceId;
    boolean init;
    int connectState;

    XDevice(String mac, String name, int deviceId, boolean init) {
        this.mac = mac;
        this.name = name;
        this.deviceId = deviceId;
        this.init = init;
    }

    public String getMacAddress() {
        return mac;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return name;
    }

    public boolean isInit() {
        return init;
    }

    public int getDevcieConnectStates() {
        return connectState;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof XDevice && mac.equals(((XDevice) o).mac);
    }

    @Override
    public int hashCode() {
        return mac.hashCode();
    }

    @Override
    public String toString() {
        return "XDevice[" + mac + " " + name + " id:" + deviceId + " init:" + init + " state:" + connectState + "]";
    }
}
