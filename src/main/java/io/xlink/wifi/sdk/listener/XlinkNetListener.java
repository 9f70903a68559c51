/*
 * Callback contract for network events across the SDK: start, login, cloud and local disconnects,
 * device state changes, data point updates, raw pipe data and event notifications.
 */
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.bean.EventNotify;

public interface XlinkNetListener {
    void onDataPointUpdate(XDevice xlinkDevice, int index, Object value, int channel, int type);

    void onDeviceStateChanged(XDevice xlinkDevice, int state);

    void onDisconnect(int code);

    void onEventNotify(EventNotify eventNotify);

    void onLocalDisconnect(int code);

    void onLogin(int code);

    void onRecvPipeData(XDevice xlinkDevice, byte flags, byte[] data);

    void onRecvPipeSyncData(XDevice xlinkDevice, byte flags, byte[] data);

    void onStart(int code);
}
