// Stand-in for the AMap map SDK's Marker: a marker placed on the map from MarkerOptions.
package com.amap.api.maps.model;

import android.view.View;

public class Marker {

	private final String title;
	private final LatLng position;
	private final View map;
	private boolean infoWindowShown;

	public Marker(MarkerOptions options, View map) {
		title = options.title;
		position = options.position;
		this.map = map;
	}

	public String getTitle() {
		return title;
	}

	public LatLng getPosition() {
		return position;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
		map.invalidate();
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}
}
