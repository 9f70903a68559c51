package io.xlink.wifi.sdk.manage;

import io.xlink.wifi.sdk.XDevice;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Wi-Fi SDK's device registry: the devices the SDK knows (from scans and
 * initDevice), by MAC. Requests for a MAC not held here fail with -6.
 */
public class DeviceManager {
    private static final DeviceManager instance = new DeviceManager();
    private final ConcurrentHashMap<String, XDevice> devices = new ConcurrentHashMap<String, XDevice>();

    public static DeviceManager getInstance() {
        return instance;
    }

    public void updateDevice(XDevice xd) {
        devices.put(xd.getMacAddress(), xd);
    }

    public XDevice getDevice(String mac) {
        return devices.get(mac);
    }
}
