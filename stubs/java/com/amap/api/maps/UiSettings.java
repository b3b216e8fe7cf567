// Stand-in for the AMap map SDK's UiSettings: the stand-in map draws no controls, so the
// settings are accepted and have no effect.
package com.amap.api.maps;

public class UiSettings {

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setLogoPosition(int position) {
	}
}
