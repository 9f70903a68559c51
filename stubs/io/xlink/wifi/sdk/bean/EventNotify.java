package io.xlink.wifi.sdk.bean;

/**
 * Stand-in for the Wi-Fi SDK's cloud event notice; the cloud is not rebuilt, so none is sent.
 */
public class EventNotify {
}
