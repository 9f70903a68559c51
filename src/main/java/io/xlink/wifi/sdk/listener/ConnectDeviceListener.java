/*
 * Turns a connect response into an onConnectDevice call with the device and result code, posted
 * through CallbackPoster instead of being run on the receiving thread.
 */
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.encoder.ResponseData;
import io.xlink.wifi.sdk.event.ResponseCallback;
import io.xlink.wifi.sdk.util.CallbackPoster;

public abstract class ConnectDeviceListener extends ResponseCallback {
    abstract public void onConnectDevice(final XDevice xlinkDevice, final int result);

    @Override
    public final void onResponse(final ResponseData response) {
        // The runnable keeps a reference to the response, so the device and code fields are read
        // when the posted task runs.
        CallbackPoster.post(new Runnable() {
            @Override
            public void run() {
                ConnectDeviceListener.this.onConnectDevice(response.device, response.code);
            }
        });
    }
}
