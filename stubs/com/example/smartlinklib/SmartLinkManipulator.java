package com.example.smartlinklib;

/**
 * Stand-in for the SmartLink library's configurator: only the callback type DeviceListActivity
 * implements (the app configures Wi-Fi through its own DeviceConfig).
 */
public class SmartLinkManipulator {
    public interface ConnectCallBack {
        void onConnect(ModuleInfo info);

        void onConnectOk();

        void onConnectTimeOut();
    }
}
