// Stand-in for the AMap search SDK's GeocodeSearch: hands address look-ups on to Android's
// Geocoder (its listener form from API 33, else a background thread) and reports on the main
// thread, with AMap's result codes (0 done, 27 network / service error).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

	private final Geocoder geocoder;
	private final Handler main = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		geocoder = new Geocoder(context.getApplicationContext());
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationNameAsyn(GeocodeQuery query) {
		// The city is only put in front of the address text here, unlike AMap's GeocodeQuery,
		// which takes it as the city to search in.
		final String name = query.city == null ? query.locationName
				: query.city + query.locationName;
		if (Build.VERSION.SDK_INT >= 33) {
			geocoder.getFromLocationName(name, 5, new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(List<Address> addresses) {
					report(addresses, 0);
				}

				@Override
				public void onError(String message) {
					report(null, 27);
				}
			});
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					report(geocoder.getFromLocationName(name, 5), 0);
				} catch (IOException e) {
					report(null, 27);
				}
			}
		}).start();
	}

	private void report(List<Address> addresses, final int rCode) {
		final List<GeocodeAddress> found = new ArrayList<GeocodeAddress>();
		if (addresses != null)
			for (Address address : addresses)
				found.add(new GeocodeAddress(new LatLonPoint(address.getLatitude(),
						address.getLongitude())));
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onGeocodeSearched(new GeocodeResult(found), rCode);
			}
		});
	}

	public interface OnGeocodeSearchListener {
		void onGeocodeSearched(GeocodeResult result, int rCode);

		void onRegeocodeSearched(RegeocodeResult result, int rCode);
	}
}
