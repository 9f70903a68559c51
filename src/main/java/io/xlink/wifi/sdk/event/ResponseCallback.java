/*
 * Base type for handlers that receive one decoded response object.
 */
package io.xlink.wifi.sdk.event;

import io.xlink.wifi.sdk.encoder.ResponseData;

public abstract class ResponseCallback {
    abstract public void onResponse(ResponseData response);
}
