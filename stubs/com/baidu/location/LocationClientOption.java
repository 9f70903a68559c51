package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's options. Only the address type is read: "all" asks for
 * the address with the fix. The others have no meaning for Android's network location.
 */
public class LocationClientOption {
	String addrType;

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setOpenGps(boolean openGps) {
	}

	public void disableCache(boolean disableCache) {
	}

	public void setCoorType(String coorType) {
	}
}
