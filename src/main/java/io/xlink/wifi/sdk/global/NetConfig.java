/*
 * Holds mutable static network settings shared across the whole process; any code may reassign
 * them, and each later reader sees the new value.
 */
package io.xlink.wifi.sdk.global;

public class NetConfig {
    public static String serverHost = "cm.xlink.cn";
    public static int serverPort = 23778;
    public static int backupPort = 23779;
    public static int httpPort = 80;
    public static int heartbeatInterval = 180;
    public static int localPort = 5987;
    public static int mode = 0;
    public static int maxQueueSize = 100;
    public static int concurrency = 2;
    public static boolean debugMode = false;
    public static int reconnectAttempts = 5;
    public static int ackTimeout = 7;

    // HTTP CONNECT request to the server, always on port 80
    public static final String buildConnectRequest() {
        // Reads serverHost on each call, so a reassignment applies to the next request; the
        // request ends with an empty line that closes the headers.
        return "CONNECT " + serverHost + ":80 HTTP/1.1\r\n" + "Host: " + serverHost + ":80\r\n" + "\r\n";
    }
}
