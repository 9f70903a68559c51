package io.xlink.wifi.sdk.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Wi-Fi SDK's callback poster: runs SDK callbacks on the main thread.
 */
public class CallbackPoster {
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
