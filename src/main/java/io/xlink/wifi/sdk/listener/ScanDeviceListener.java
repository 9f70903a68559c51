/*
 * Handler that is invoked with a device reported by a scan.
 */
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public abstract class ScanDeviceListener {
    abstract public void onGotDeviceByScan(XDevice xlinkDevice);
}
