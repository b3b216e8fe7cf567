// Stand-in for the AMap location SDK's LocationManagerProxy: hands on to Android's
// LocationManager. Provider "lbs" (AMap's network positioning) is the network provider, or GPS
// when the device has none; fixes arrive on the main thread as AMapLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

	private final LocationManager manager;
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	private String provider(String name) {
		if (!"lbs".equals(name))
			return name;
		return manager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)
				? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
	}

	public AMapLocation getLastKnownLocation(String name) {
		try {
			Location location = manager.getLastKnownLocation(provider(name));
			return location == null ? null : new AMapLocation(location);
		} catch (RuntimeException e) { // no permission or no such provider
			return null;
		}
	}

	public void requestLocationData(String name, long minTime, float minDistance,
			final AMapLocationListener listener) {
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}
		};
		try {
			manager.requestLocationUpdates(provider(name), minTime, minDistance, forward,
					Looper.getMainLooper());
			listeners.put(listener, forward);
		} catch (RuntimeException e) { // no permission or no such provider: no fixes
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = listeners.remove(listener);
		if (forward != null)
			manager.removeUpdates(forward);
	}

	public void destroy() {
		for (LocationListener forward : listeners.values())
			manager.removeUpdates(forward);
		listeners.clear();
	}
}
