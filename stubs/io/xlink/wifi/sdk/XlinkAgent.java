package io.xlink.wifi.sdk;

import android.util.Log;

import io.xlink.wifi.sdk.encoder.ResponseData;
import io.xlink.wifi.sdk.event.ResponseCallback;
import io.xlink.wifi.sdk.global.NetConfig;
import io.xlink.wifi.sdk.listener.ConnectDeviceListener;
import io.xlink.wifi.sdk.listener.ScanDeviceListener;
import io.xlink.wifi.sdk.listener.SendPipeListener;
import io.xlink.wifi.sdk.listener.SetDeviceAccessKeyListener;
import io.xlink.wifi.sdk.listener.SetDeviceAuthorizeListener;
import io.xlink.wifi.sdk.listener.SubscribeDeviceListener;
import io.xlink.wifi.sdk.listener.XlinkNetListener;
import io.xlink.wifi.sdk.manage.DeviceManager;
import io.xlink.wifi.sdk.util.CallbackPoster;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the Wi-Fi SDK's agent. It talks UDP on 127.0.0.1 with the purifiers (the purifier
 * stand-in at NetConfig.localPort) in a plain UTF-8 text protocol of its own:
 * requests "scan" and "cmd|MAC|id|arg" (cmd: auth, key, connect, sub, pipe, probe);
 * answers "dev|MAC|model|deviceId|init", "ret|MAC|id|code" and "data|MAC|frame" (pipe bytes as
 * ISO-8859-1 chars). A request with no answer within NetConfig.ackTimeout seconds ends with -100.
 * The cloud is not rebuilt: login only reports success when an app id and auth key are set.
 */
public class XlinkAgent {
    private static final String TAG = "XlinkAgent";
    private static final XlinkAgent instance = new XlinkAgent();
    private final List<XlinkNetListener> listeners = new CopyOnWriteArrayList<XlinkNetListener>();
    private final Map<Integer, Req> pending = new ConcurrentHashMap<Integer, Req>();
    private final AtomicInteger ids = new AtomicInteger();
    private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        return t;
    });
    private volatile DatagramSocket socket;
    private volatile boolean outerNet;
    private volatile ScanDeviceListener scanListener;

    private static class Req {
        String cmd;
        XDevice xd;
        ResponseCallback cb;
        long deadline;
    }

    public static XlinkAgent getInstance() {
        return instance;
    }

    public static XDevice JsonToDevice(JSONObject o) {
        return new XDevice(o.optString("mac"), o.optString("name"), o.optInt("deviceId"), o.optBoolean("init"));
    }

    public static JSONObject deviceToJson(XDevice xd) {
        try {
            return new JSONObject().put("mac", xd.mac).put("name", xd.name).put("deviceId", xd.deviceId).put("init", xd.init);
        } catch (JSONException e) {
            return null;
        }
    }

    public void addXlinkListener(XlinkNetListener l) {
        if (!listeners.contains(l))
            listeners.add(l);
    }

    public synchronized int start() {
        if (socket != null)
            return 0;
        try {
            final DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress());
            s.setSoTimeout(250);
            socket = s;
            Thread t = new Thread(() -> receive(s), TAG);
            t.setDaemon(true);
            t.start();
            return 0;
        } catch (IOException e) {
            Log.e(TAG, "start: " + e);
            return -1;
        }
    }

    public synchronized void stop() {
        if (socket != null)
            socket.close();
        socket = null;
        outerNet = false;
        pending.clear();
    }

    public int login(int appId, String authKey) {
        if (appId == 0 || authKey == null || authKey.length() == 0)
            return -1;
        CallbackPoster.post(() -> {
            outerNet = true;
            for (XlinkNetListener l : listeners)
                l.onLogin(0);
        });
        return 0;
    }

    public boolean isConnectedOuterNet() {
        return outerNet;
    }

    public boolean isConnectedLocal() {
        return socket != null;
    }

    public int scanDevice(ScanDeviceListener l) {
        if (socket == null)
            return -4;
        scanListener = l;
        send("scan");
        return 0;
    }

    public int setDeviceAuthorizeCode(XDevice xd, String code, SetDeviceAuthorizeListener l) {
        return request("auth", xd, code, l);
    }

    public int connectDevice(XDevice xd, int accessKey, ConnectDeviceListener l) {
        for (Req r : pending.values())
            if (r.cmd.equals("connect") && r.xd.equals(xd))
                return -7;
        return request("connect", xd, "" + accessKey, l);
    }

    public int sendPipeData(XDevice xd, byte[] data, SendPipeListener l) {
        return request("pipe", xd, new String(data, ISO_8859_1), l);
    }

    public int sendProbe(XDevice xd) {
        return request("probe", xd, "", null);
    }

    public int initDevice(XDevice xd) {
        DeviceManager.getInstance().updateDevice(xd);
        return 0;
    }

    public int subscribeDevice(XDevice xd, int accessKey, SubscribeDeviceListener l) {
        return request("sub", xd, "" + accessKey, l);
    }

    public int setDeviceAccessKey(XDevice xd, int accessKey, SetDeviceAccessKeyListener l) {
        return request("key", xd, "" + accessKey, l);
    }

    // Returns the message id, or -4 (not started) / -6 (device unknown to the SDK).
    private int request(String cmd, XDevice xd, String arg, ResponseCallback cb) {
        if (socket == null)
            return -4;
        XDevice d = DeviceManager.getInstance().getDevice(xd.getMacAddress());
        if (d == null)
            return -6;
        Req r = new Req();
        r.cmd = cmd;
        r.xd = d;
        r.cb = cb;
        r.deadline = System.currentTimeMillis() + NetConfig.ackTimeout * 1000L;
        int id = ids.incrementAndGet();
        pending.put(id, r);
        send(cmd + "|" + d.mac + "|" + id + "|" + arg);
        return id;
    }

    private void send(String msg) {
        final DatagramSocket s = socket;
        final byte[] b = msg.getBytes(UTF_8);
        sender.execute(() -> {
            try {
                s.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), NetConfig.localPort));
            } catch (IOException e) {
                Log.e(TAG, "send: " + e);
            }
        });
    }

    private void receive(DatagramSocket s) {
        byte[] buf = new byte[4096];
        while (!s.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                s.receive(p);
                handle(new String(p.getData(), 0, p.getLength(), UTF_8));
            } catch (SocketTimeoutException e) {
            } catch (IOException e) {
                break;
            } catch (RuntimeException e) {
                Log.e(TAG, "receive: " + e);
            }
            long now = System.currentTimeMillis();
            for (Map.Entry<Integer, Req> e : pending.entrySet())
                if (e.getValue().deadline < now && pending.remove(e.getKey()) != null)
                    answer(e.getValue(), e.getKey(), -100);
        }
    }

    private void handle(String msg) {
        String[] f = msg.split("\\|", 3);
        String[] a = f[2].split("\\|");
        XDevice d = DeviceManager.getInstance().getDevice(f[1]);
        if (f[0].equals("dev")) {
            if (d == null)
                DeviceManager.getInstance().updateDevice(d = new XDevice(f[1], a[0], 0, false));
            d.name = a[0];
            d.deviceId = Integer.parseInt(a[1]);
            d.init = a[2].equals("1");
            final XDevice xd = d;
            final ScanDeviceListener l = scanListener;
            if (l != null)
                CallbackPoster.post(() -> l.onGotDeviceByScan(xd));
            return;
        }
        if (d == null)
            return;
        if (d.connectState == -2) {
            d.connectState = -1;
            stateChanged(d, -3);
        }
        if (f[0].equals("ret")) {
            int id = Integer.parseInt(a[0]);
            Req r = pending.remove(id);
            if (r != null)
                answer(r, id, Integer.parseInt(a[1]));
        } else if (f[0].equals("data")) {
            final XDevice xd = d;
            final byte[] data = f[2].getBytes(ISO_8859_1);
            CallbackPoster.post(() -> {
                for (XlinkNetListener l : listeners)
                    l.onRecvPipeData(xd, (byte) 0, data);
            });
        }
    }

    private void answer(Req r, int id, int code) {
        XDevice d = r.xd;
        if (code == -100 && d.connectState == -1) {
            d.connectState = -2;
            stateChanged(d, -2);
        }
        if (code == 0 && r.cmd.equals("connect"))
            d.connectState = -1;
        if (code == 0 && r.cmd.equals("auth"))
            d.init = true;
        if (r.cb != null) {
            ResponseData rd = new ResponseData();
            rd.device = d;
            rd.code = code;
            rd.value = id;
            r.cb.onResponse(rd);
        }
    }

    private void stateChanged(final XDevice d, final int state) {
        CallbackPoster.post(() -> {
            for (XlinkNetListener l : listeners)
                l.onDeviceStateChanged(d, state);
        });
    }
}
