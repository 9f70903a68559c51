package io.xlink.standin;

import android.util.Log;

import io.xlink.wifi.sdk.global.NetConfig;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the purifier devices (a device is not rebuilt): one UDP socket on
 * 127.0.0.1:NetConfig.localPort serves any number of purifiers by MAC. It answers the SDK
 * stand-in's requests (see XlinkAgent), keeps each purifier's state and answers the pipe commands
 * of cloud_wifi_tool with "&A<cmd>|<fields>\r\n" frames. It also hears DeviceConfig's multicast on
 * "lo" and then answers "[" + MAC as XX-XX-XX-XX-XX-XX to 127.0.0.1:5000 for each purifier
 * waiting to be configured, which from then on answers scans.
 */
public class PurifierStandIn {
    private static final String TAG = "PurifierStandIn";
    private final Map<String, Purifier> purifiers = new ConcurrentHashMap<String, Purifier>();
    private DatagramSocket socket;
    private MulticastSocket multicast;

    /** One purifier; tests read and set its fields. */
    public static class Purifier {
        public final String mac, model;
        public final int deviceId;
        public String authCode; // null: not initialised
        public int accessKey = 8888;
        public boolean configured = true; // false: off the LAN until DeviceConfig's multicast
        public int power = 1, mode, level = 2, lock, timer, light = 1, pm = 35, humidity = 45, water = 80, filter = 90, sterilize;
        public String version = "V1.0";

        Purifier(String mac, String model, int deviceId, String authCode) {
            this.mac = mac;
            this.model = model;
            this.deviceId = deviceId;
            this.authCode = authCode;
        }

        // Applies one pipe command and returns the frame the purifier answers, or null ("ka").
        synchronized String pipe(String cmd) {
            if (!cmd.startsWith("&A") || cmd.length() < 3)
                return null;
            String[] f = cmd.substring(2).split("[|]");
            int x = f.length > 1 ? Integer.parseInt(f[1]) : 0;
            switch (f[0]) {
                case "1":
                    return "&A1|" + (power = x);
                case "2":
                    return "&A2|" + (lock = x);
                case "4":
                    if ((mode = x) == 0)
                        level = Integer.parseInt(f[2]);
                    return "&A4|" + mode + "|" + level;
                case "6":
                    if (x == 1)
                        filter = 100;
                    return "&A6|" + x;
                case "7":
                    return "&A7|0|" + pm + "|" + mode + "|" + level + "|" + lock + "|" + power + "|0|" + humidity + "|0|"
                            + water + "|" + filter + "|" + light + "|0|" + sterilize;
                case "8":
                    return "&A8|" + (timer = x);
                case "9":
                    return "&A9|" + (light = x);
                case "E":
                    return "&AE|" + version;
            }
            return null;
        }
    }

    public Purifier add(String mac, String model, int deviceId) {
        return add(mac, model, deviceId, null);
    }

    /** authCode set: the purifier is initialised with it. */
    public Purifier add(String mac, String model, int deviceId, String authCode) {
        Purifier p = new Purifier(mac, model, deviceId, authCode);
        purifiers.put(mac, p);
        return p;
    }

    public Purifier get(String mac) {
        return purifiers.get(mac);
    }

    public void start() throws IOException {
        socket = new DatagramSocket(NetConfig.localPort, InetAddress.getLoopbackAddress());
        multicast = new MulticastSocket(7555);
        NetworkInterface lo = NetworkInterface.getByName("lo");
        multicast.joinGroup(new InetSocketAddress(InetAddress.getByName("224.8.67.69"), 0), lo);
        multicast.joinGroup(new InetSocketAddress(InetAddress.getByName("224.9.65.67"), 0), lo);
        listen(socket);
        listen(multicast);
    }

    public void stop() {
        socket.close();
        multicast.close();
    }

    private void listen(final DatagramSocket s) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[4096];
            while (!s.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    s.receive(p);
                    if (s == multicast)
                        configured();
                    else
                        request(new String(p.getData(), 0, p.getLength(), UTF_8), p.getSocketAddress());
                } catch (IOException e) {
                    break;
                } catch (RuntimeException e) {
                    Log.e(TAG, "bad request: " + e);
                }
            }
        }, TAG);
        t.setDaemon(true);
        t.start();
    }

    // A sync packet of DeviceConfig: each waiting purifier joins the LAN and answers the app.
    private void configured() throws IOException {
        for (Purifier p : purifiers.values())
            if (!p.configured) {
                p.configured = true;
                byte[] b = ("[" + p.mac.replaceAll("(..)(?!$)", "$1-")).getBytes(UTF_8);
                socket.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), 5000));
            }
    }

    private void request(String msg, SocketAddress from) throws IOException {
        String[] f = msg.split("\\|", 4);
        if (f[0].equals("scan")) {
            for (Purifier p : purifiers.values())
                if (p.configured)
                    reply(from, "dev|" + p.mac + "|" + p.model + "|" + p.deviceId + "|" + (p.authCode != null ? 1 : 0));
            return;
        }
        Purifier p = purifiers.get(f[1]);
        if (p == null || !p.configured)
            return;
        int code = 0;
        switch (f[0]) {
            case "auth":
                if (p.authCode == null)
                    p.authCode = f[3];
                else if (!p.authCode.equals(f[3]))
                    code = 1;
                break;
            case "key":
                p.accessKey = Integer.parseInt(f[3]);
                break;
            case "connect":
            case "sub":
                if (p.accessKey != Integer.parseInt(f[3]))
                    code = 102;
                break;
        }
        reply(from, "ret|" + p.mac + "|" + f[2] + "|" + code);
        String frame = f[0].equals("pipe") ? p.pipe(f[3]) : null;
        if (frame != null)
            reply(from, "data|" + p.mac + "|" + frame + "\r\n");
    }

    private void reply(SocketAddress to, String msg) throws IOException {
        byte[] b = msg.getBytes(UTF_8);
        socket.send(new DatagramPacket(b, b.length, to));
    }
}
