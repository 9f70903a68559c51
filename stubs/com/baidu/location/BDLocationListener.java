package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener: LocationClient calls it on the main thread.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
