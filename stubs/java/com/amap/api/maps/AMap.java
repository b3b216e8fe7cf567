// Stand-in for the AMap map SDK's AMap (the map controller): records the markers and the camera
// position, which its MapView draws.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera;
	private LocationSource locationSource;

	AMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/** Starts the location source; the stand-in shows no my-location layer, so it drops the fixes. */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled && locationSource != null)
			locationSource.activate(location -> {
			});
	}

	public void setMyLocationType(int type) {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, view);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.position;
		view.invalidate();
	}

	public List<Marker> getMapScreenMarkers() {
		return markers;
	}

	/** null until the camera is moved. */
	public CameraPosition getCameraPosition() {
		return camera;
	}
}
