/*
 * Handles a subscribe response by first refreshing the device in DeviceManager, then posting
 * onSubscribeDevice with the device and the result code.
 */
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.encoder.ResponseData;
import io.xlink.wifi.sdk.event.ResponseCallback;
import io.xlink.wifi.sdk.manage.DeviceManager;
import io.xlink.wifi.sdk.util.CallbackPoster;

public abstract class SubscribeDeviceListener extends ResponseCallback {
    abstract public void onSubscribeDevice(XDevice xlinkDevice, int result);

    @Override
    public final void onResponse(final ResponseData response) {
        // This update finishes before the task is posted, so the manager already holds the updated
        // device when the subclass callback runs.
        DeviceManager.getInstance().updateDevice(response.device);
        CallbackPoster.post(new Runnable() {
            @Override
            public void run() {
                SubscribeDeviceListener.this.onSubscribeDevice(response.device, response.code);
            }
        });
    }
}
