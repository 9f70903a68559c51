/*
 * Callback contract for log lines, each tagged with a one-character level.
 */
package io.xlink.wifi.sdk.listener;

public interface LogListener {
    void onLog(char level, String tag, String message);
}
