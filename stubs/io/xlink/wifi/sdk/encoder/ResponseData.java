package io.xlink.wifi.sdk.encoder;

import io.xlink.wifi.sdk.XDevice;

/**
 * Stand-in for the Wi-Fi SDK's request result: the device, the result code (0 ok, -100 no answer,
 * else the purifier's code) and the request's message id.
 */
public class ResponseData {
    public XDevice device;
    public int code;
    public int value;
}
