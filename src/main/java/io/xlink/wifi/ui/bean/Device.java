/*
 * Wraps an SDK XDevice with app-side data: a password, a state that starts at -1, an access key, a
 * timeout count and an action flag. The device name, MAC address, connection check, equality and
 * toString all read the wrapped XDevice. The no-arg constructor leaves it null, so setxDevice must
 * be called before any of those methods.
 */
package io.xlink.wifi.ui.bean;

import io.xlink.wifi.sdk.XDevice;

import java.io.Serializable;

public class Device implements Serializable {

	private static final long serialVersionUID = 1L;
	
	// 设备的登录密码
	private String name;
	private String password;
	private boolean action;
	private int timeout_num;
	public int getTimeout_num() {
		return timeout_num;
	}
	public void setTimeout_num(int timeout_num) {
		this.timeout_num = timeout_num;
	}
	public boolean isAction() {
		return action;
	}
	public void setAction(boolean action) {
		this.action = action;
	}
	// sdk的设备对象
	private XDevice xDevice;
	
	private int state;
	private int accessKey;
	
	public Device() {
		// -1 is the starting state for both constructors until setState changes it.
		state = -1;
	}

	public Device(XDevice xDevice) {
		state = -1;
		this.xDevice = xDevice;
	}

	public int getState() {
		return state;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getPassword() {
		return password;
	}

	public boolean isConnect() {
		// Returns true only when the SDK connect state equals -1; any other value counts as not
		// connected.
		return xDevice.getDevcieConnectStates() == -1;
	}

	@Override
	public String toString() {
		return xDevice.toString() + " pwd:" + password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	public String getMacAddress() {
		return xDevice.getMacAddress();
	}

	/**
	 * A Device equals another Device, or a bare XDevice, when the wrapped XDevice objects are
	 * equal, so one can be matched against the other. Any other object falls back to identity.
	 */
	public boolean equals(Object o) {
		if (o instanceof Device) {
			Device d = (Device)o;
			return xDevice.equals(d.getXDevice());
		}
		if (o instanceof XDevice) {
			return xDevice.equals(o);
		}
		
		return super.equals(o);
	}

	public XDevice getXDevice() {
		return xDevice;
	}

	public void setxDevice(XDevice xDevice) {
		this.xDevice = xDevice;
	}
	public String getDName(){
		return xDevice.getDeviceName();
	}
	public void setAccessKey(int accessKey) {
		this.accessKey = accessKey;
	}

	public int getAccessKey() {
		return accessKey;
	}

}
