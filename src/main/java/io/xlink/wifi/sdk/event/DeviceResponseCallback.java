/*
 * Adapts the generic response callback so subclasses receive only the device and the response
 * code, called directly rather than posted.
 */
package io.xlink.wifi.sdk.event;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.encoder.ResponseData;

public abstract  class DeviceResponseCallback extends ResponseCallback{
    abstract public void onDeviceResponse(XDevice xlinkDevice, int cmdId);

    @Override
    public final void onResponse(ResponseData response) {
        onDeviceResponse(response.device, response.code);
    }
}
