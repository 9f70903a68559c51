/*
 * Delivers a local pipe-send response through CallbackPoster as onSendLocalPipeData, passing the
 * response code as the request id.
 */
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.encoder.ResponseData;
import io.xlink.wifi.sdk.event.ResponseCallback;
import io.xlink.wifi.sdk.util.CallbackPoster;

public abstract class SendPipeListener extends ResponseCallback {
    abstract public void onSendLocalPipeData(XDevice xlinkDevice, int requestId, int sendSize);

    @Override
    public final void onResponse(final ResponseData response) {
        CallbackPoster.post(new Runnable() {
            @Override
            public void run() {
                // Math.abs turns a negative value into a positive one, e.g. -12 becomes 12;
                // Integer.MIN_VALUE stays negative because its magnitude overflows an int.
                SendPipeListener.this.onSendLocalPipeData(response.device, response.code, Math.abs(response.value));
            }
        });
    }
}
