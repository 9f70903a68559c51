/*
 * Keeps the saved cloud account, starts the device SDK when the process starts, and turns each SDK
 * callback into an in-app broadcast. onCreate loads appId and authKey from preferences and
 * registers every saved device with the agent. login and local_login sign in with those values,
 * and removeUser clears them and returns to the login screen. Each broadcast uses an action name
 * from Constant and carries the device MAC under "device-mac" when there is a device, plus a
 * "status" or "data" extra. The static helpers post work to the main looper.
 */
package io.xlink.wifi.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.bean.EventNotify;
import io.xlink.wifi.sdk.listener.XlinkNetListener;
import io.xlink.wifi.ui.activity.LoginActiviy;
import io.xlink.wifi.ui.bean.Device;
import io.xlink.wifi.ui.manage.DeviceManage;
import io.xlink.wifi.ui.util.SharedPreferencesUtil;

/**
 * 应用入口：保存帐号，启动SDK，把SDK事件转成广播
 */
public class MyApp extends Application implements XlinkNetListener {
	private static final String TAG = "MyApp";
	public static final String DEVICE_ACTIVITY = "io.xlink.airpurifier.DEVICE_ACTIVITY";
	private static MyApp app;
	/**
	 * Bound to the main looper when the class loads, so runnables posted from any thread run on
	 * the UI thread.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	private int appid;
	private String auth;
	private String accessToken;
	private Activity currentActivity;

	public static MyApp getApp() {
		return app;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		// This call must come first, because queryValue below and the DeviceManage constructor
		// both read preferences through it.
		SharedPreferencesUtil.init(this);
		try {
			SharedPreferencesUtil.keepShared("VERSION", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (NameNotFoundException e) {
			Log.e(TAG, "versionName: " + e);
		}
		// appId is stored as a string; with no saved account, appid stays 0 and auth stays null.
		String id = SharedPreferencesUtil.queryValue("appId");
		if (id != null)
			appid = Integer.parseInt(id);
		auth = SharedPreferencesUtil.queryValue("authKey");
		// The listener is added before start so that callbacks caused by starting reach this
		// object.
		XlinkAgent.getInstance().addXlinkListener(this);
		XlinkAgent.getInstance().start();
		// The first getDevices call creates DeviceManage, which loads the stored devices; each one
		// is then handed to the agent.
		for (Device device : DeviceManage.getInstance().getDevices()) {
			XlinkAgent.getInstance().initDevice(device.getXDevice());
		}
	}

	public static void postToMainThread(Runnable r) {
		mainHandler.post(r);
	}

	public static void postToMainThreads(Runnable r, long delayMs) {
		mainHandler.postDelayed(r, delayMs);
	}

	/** 用保存的appId和authKey登录云端 */
	public void login() {
		// Uses whatever appid and auth were last set; the outcome arrives later through onLogin as
		// a BROADCAST_ON_LOGIN status.
		int ret = XlinkAgent.getInstance().login(appid, auth);
		Log.e(TAG, "login " + appid + " ret:" + ret);
	}

	/** 先打开局域网再登录 */
	public void local_login() {
		XlinkAgent.getInstance().start();
		login();
	}

	/** 退出帐号：清除帐号，停止SDK，回到登录页 */
	public void removeUser(Activity activity) {
		// Null values delete the keys, so the next onCreate finds no account.
		SharedPreferencesUtil.keepShared("appId", null);
		SharedPreferencesUtil.keepShared("authKey", null);
		appid = 0;
		auth = null;
		XlinkAgent.getInstance().stop();
		activity.startActivity(new Intent(activity, LoginActiviy.class));
		activity.finish();
	}

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	private Intent intent(String action, XDevice xd) {
		Intent intent = new Intent(action);
		// Limits delivery to receivers inside this app's own package.
		intent.setPackage(getPackageName());
		if (xd != null)
			intent.putExtra("device-mac", xd.getMacAddress());
		return intent;
	}

	@Override
	public void onLogin(int code) {
		Log.e(TAG, "onLogin " + code);
		sendBroadcast(intent(Constant.BROADCAST_ON_LOGIN, null).putExtra("status", code));
	}

	@Override
	public void onRecvPipeData(XDevice xd, byte flags, byte[] data) {
		sendBroadcast(intent(Constant.BROADCAST_RECVPIPE, xd).putExtra("data", data));
	}

	@Override
	public void onRecvPipeSyncData(XDevice xd, byte flags, byte[] data) {
		// Sync data goes out under the same action and extras as ordinary pipe data, so receivers
		// need only one handler.
		onRecvPipeData(xd, flags, data);
	}

	@Override
	public void onDeviceStateChanged(XDevice xd, int state) {
		Log.e(TAG, "onDeviceStateChanged " + xd.getMacAddress() + " " + state);
		sendBroadcast(intent(Constant.BROADCAST_DEVICE_CHANGED, xd).putExtra("status", state));
	}

	@Override
	public void onDataPointUpdate(XDevice xd, int index, Object value, int channel, int type) {
		// "key" holds the data point index, and "data" is boxed by type; for example, type 3 with
		// value 500 is put as a short extra. A type outside 1 to 4 leaves "data" out.
		Intent intent = intent(Constant.BROADCAST_DEVICE_SYNC, xd).putExtra("key", index).putExtra("type", type);
		// type: 1 boolean, 2 byte, 3 short, 4 int
		switch (type) {
			case 1:
				intent.putExtra("data", (Boolean) value);
				break;
			case 2:
				intent.putExtra("data", (Byte) value);
				break;
			case 3:
				intent.putExtra("data", (Short) value);
				break;
			case 4:
				intent.putExtra("data", (Integer) value);
				break;
		}
		sendBroadcast(intent);
	}

	@Override
	public void onStart(int code) {
		Log.e(TAG, "onStart " + code);
	}

	@Override
	public void onDisconnect(int code) {
		Log.e(TAG, "onDisconnect " + code);
	}

	@Override
	public void onLocalDisconnect(int code) {
		Log.e(TAG, "onLocalDisconnect " + code);
	}

	@Override
	public void onEventNotify(EventNotify eventNotify) {
		Log.e(TAG, "onEventNotify " + eventNotify);
	}
}
