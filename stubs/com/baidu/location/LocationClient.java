package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Baidu location SDK's client: each start() reports Android's last known network
 * location (LocationManager.NETWORK_PROVIDER) with its Geocoder address to the listeners, on the
 * main thread. With no fix (or no permission) the report is of type TypeServerError.
 */
public class LocationClient {
	private static final String TAG = "LocationClient";
	private final Context context;
	private final Geocoder geocoder;
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;

	public LocationClient(Context context) {
		this.context = context;
		geocoder = new Geocoder(context);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		// Geocoder blocks, so the lookup runs on its own thread.
		new Thread() {
			public void run() {
				final BDLocation location = locate();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (started)
							for (BDLocationListener listener : listeners)
								listener.onReceiveLocation(location);
					}
				});
			}
		}.start();
	}

	public void stop() {
		started = false;
	}

	private BDLocation locate() {
		BDLocation location = new BDLocation();
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (fix == null)
				return location;
			location.locType = BDLocation.TypeNetWorkLocation;
			if (!"all".equals(option.addrType) || !Geocoder.isPresent())
				return location;
			List<Address> list = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (list != null && !list.isEmpty()) {
				Address a = list.get(0);
				location.city = a.getLocality();
				location.addrStr = a.getAddressLine(0);
				location.country = a.getCountryName();
				location.countryCode = a.getCountryCode();
			}
		} catch (Exception e) {
			Log.e(TAG, "locate:" + e);
		}
		return location;
	}
}
