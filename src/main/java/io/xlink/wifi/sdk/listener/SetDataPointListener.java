/*
 * Reports a data point set response to onSetDataPoint through CallbackPoster, passing the response
 * code as requestId and the value as result.
 */
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.encoder.ResponseData;
import io.xlink.wifi.sdk.event.ResponseCallback;
import io.xlink.wifi.sdk.util.CallbackPoster;

public abstract class SetDataPointListener extends ResponseCallback {
    abstract public void onSetDataPoint(XDevice xlinkDevice, int requestId, int result);

    @Override
    public final void onResponse(final ResponseData response) {
        CallbackPoster.post(new Runnable() {
            @Override
            public void run() {
                // Unlike the pipe and key listeners, this passes value unchanged, so a negative
                // result reaches the subclass as it is.
                SetDataPointListener.this.onSetDataPoint(response.device, response.code, response.value);
            }
        });
    }
}
