/*
 * Forwards an authorize code set response to onSetLocalDeviceAuthorizeCode through CallbackPoster,
 * passing the response code as requestId.
 */
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.encoder.ResponseData;
import io.xlink.wifi.sdk.event.ResponseCallback;
import io.xlink.wifi.sdk.util.CallbackPoster;

public abstract class SetDeviceAuthorizeListener extends ResponseCallback {
    abstract public void onSetLocalDeviceAuthorizeCode(XDevice xlinkDevice, int requestId, int result);

    @Override
    public final void onResponse(final ResponseData response) {
        CallbackPoster.post(new Runnable() {
            @Override
            public void run() {
                // Math.abs drops the sign of response.value, e.g. -1 arrives as result 1, so the
                // subclass cannot tell the two values apart.
                SetDeviceAuthorizeListener.this.onSetLocalDeviceAuthorizeCode(response.device, response.code, Math.abs(response.value));
            }
        });
    }
}
