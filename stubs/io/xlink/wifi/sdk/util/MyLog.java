package io.xlink.wifi.sdk.util;

import android.util.Log;

/**
 * Stand-in for the Wi-Fi SDK's logger: writes to the Android log.
 */
public class MyLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
