/*
 * Each change rewrites the whole stored array. Each entry is the SDK's JSON form of the device
 * plus its password and accessKey. Lookups match the MAC exactly. SharedPreferencesUtil.init must
 * have run before the first getInstance call.
 */
package io.xlink.wifi.ui.manage;

import android.util.Log;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.ui.bean.Device;
import io.xlink.wifi.ui.util.SharedPreferencesUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已添加设备的列表，保存在SharedPreferences的"devices"里，重启后恢复。
 * getDevices总是返回同一个列表对象，适配器可以一直持有它。
 */
public class DeviceManage {
	private static final String TAG = "DeviceManage";
	private static DeviceManage instance;
	private final ArrayList<Device> devices = new ArrayList<Device>();
	private boolean savetocloud;

	public static DeviceManage getInstance() {
		if (instance == null)
			instance = new DeviceManage();
		return instance;
	}

	/**
	 * Runs on the first getInstance call.
	 */
	private DeviceManage() {
		String saved = SharedPreferencesUtil.queryValue("devices");
		if (saved == null)
			return;
		try {
			JSONArray array = new JSONArray(saved);
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				Device device = new Device(XlinkAgent.JsonToDevice(json));
				// A missing password stays null, and a missing accessKey reads as 0.
				device.setPassword(json.optString("password", null));
				device.setAccessKey(json.optInt("accessKey"));
				devices.add(device);
			}
		} catch (JSONException e) {
			// Devices read before a bad entry stay in the list; the entries after it are skipped.
			Log.e(TAG, "读取设备出错: " + e);
		}
	}

	private void save() {
		JSONArray array = new JSONArray();
		try {
			for (Device device : devices) {
				JSONObject json = XlinkAgent.deviceToJson(device.getXDevice());
				json.put("password", device.getPassword());
				json.put("accessKey", device.getAccessKey());
				array.put(json);
			}
		} catch (JSONException e) {
			Log.e(TAG, "保存设备出错: " + e);
		}
		SharedPreferencesUtil.keepShared("devices", array.toString());
	}

	public ArrayList<Device> getDevices() {
		return devices;
	}

	public Device getDevice(String mac) {
		for (Device device : devices) {
			// This is an exact, case-sensitive match; the method returns null when no device has
			// the MAC.
			if (device.getMacAddress().equals(mac))
				return device;
		}
		return null;
	}

	public Device getDevice(XDevice xDevice) {
		return getDevice(xDevice.getMacAddress());
	}

	/** 加入设备，已有同一MAC的设备时替换它 */
	public void addDevice(Device device) {
		// indexOf uses Device equality, so the new device keeps the old one's position in the
		// list.
		int i = devices.indexOf(device);
		if (i >= 0)
			devices.set(i, device);
		else
			devices.add(device);
		save();
	}

	public void removeDevice(XDevice xDevice) {
		// An unknown device removes nothing, but the preference is still rewritten.
		devices.remove(getDevice(xDevice));
		save();
	}

	/** 用SDK返回的新XDevice更新已有设备 */
	public void updateDevice(XDevice xDevice) {
		Device device = getDevice(xDevice);
		if (device != null) {
			device.setxDevice(xDevice);
			save();
		}
	}

	/**
	 * Unlike addDevice, this ignores a device that is not in the list and saves nothing.
	 */
	public void updateDevice(Device device) {
		int i = devices.indexOf(device);
		if (i >= 0) {
			devices.set(i, device);
			save();
		}
	}

	public boolean isExistDevice() {
		return !devices.isEmpty();
	}

	public void setSavetocloud(boolean savetocloud) {
		this.savetocloud = savetocloud;
	}
}
