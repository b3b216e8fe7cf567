package com.landavan.km.user.net;

import android.content.Context;
import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

/**
 * Keeps the last location fix for the screens that send the user's position.
 */
public class DeviceManager implements AMapLocationListener {

	private LocationManagerProxy proxy;
	private AMapLocation location;

	public static DeviceManager create(Context context) {
		DeviceManager manager = new DeviceManager();
		manager.start(context);
		return manager;
	}

	private void start(Context context) {
		proxy = LocationManagerProxy.getInstance(context);
		AMapLocation last = proxy.getLastKnownLocation("lbs");
		if (last != null)
			location = last;
		proxy.requestLocationData("lbs", 60000, 100, this);
	}

	/** Restarts the location updates, keeping the last fix. */
	public void reset(Context context) {
		release();
		start(context);
	}

	public void release() {
		if (proxy != null) {
			proxy.removeUpdates(this);
			proxy.destroy();
			proxy = null;
		}
	}

	/** The last fix, or null before the first one. */
	public AMapLocation getLocation() {
		return location;
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (aMapLocation != null)
			location = aMapLocation;
	}

	@Override
	public void onLocationChanged(Location location) {
	}
}
