/*
 * Shows a branch address, passed in the intent, on an AMap map. onCreate sets up the map with this
 * activity as its location source, creates the geocoder and progress dialog, then geocodes the
 * address. onGeocodeSearched hides the dialog, puts a titled, draggable marker on the first match
 * and zooms to 18, or logs why there was none. The map calls activate to start location updates
 * and deactivate to stop them. Each fix is passed on to the map's listener, and onDestroy also
 * calls deactivate. Pause, resume, save and destroy events are forwarded to the MapView.
 */
package com.landavan.km.user;

import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.landavan.km.user.bean.ParamKeys;

public class MapActivity extends UpgradeActivity implements LocationSource,
		AMapLocationListener, OnGeocodeSearchListener {
	private MapView mapView;
	private AMap aMap;
	private OnLocationChangedListener listener;
	private LocationManagerProxy locationManager;
	private String address;
	private LatLng latLng;
	private GeocodeSearch geocodeSearch;
	private ProgressDialog searchDialog = null;
	private MarkerOptions markerOptions;

	/**
	 * aMap is fetched and configured only once. The marker options are rebuilt on every call.
	 */
	private void initMap() {
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.getUiSettings().setMyLocationButtonEnabled(false);
			aMap.getUiSettings().setZoomControlsEnabled(true);
			aMap.getUiSettings().setLogoPosition(2);
			aMap.setLocationSource(this);

			// With this activity set as the location source, enabling my-location lets the map
			// call activate and deactivate.
			aMap.setMyLocationEnabled(true);

			aMap.setMyLocationType(2);
		}
		markerOptions = new MarkerOptions();
		// A default marker with hue 0.0F, draggable by the user.
		markerOptions.icon(BitmapDescriptorFactory.defaultMarker(0.0F));
		markerOptions.draggable(true);
	}

	/**
	 * searchDialog must already exist; onCreate creates it before calling geocodeAddress.
	 */
	public void showProgress() {
		searchDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		searchDialog.setIndeterminate(false);
		searchDialog.setCancelable(true);
		searchDialog.setMessage("正在获取地址");
		searchDialog.show();
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		this.listener = listener;
		// Updates are requested only once per activation. The interval is at least 2000 ms and the
		// distance at least 10 m, with this activity as the listener.
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
			locationManager.requestLocationData(
					"lbs", 2000, 10, this);

		}
	}

	public void hideProgress() {
		if (searchDialog != null) {
			searchDialog.dismiss();
		}
	}

	public void geocodeAddress(String address) {
		showProgress();
		// No city is given, so the search is not limited to one city.
		GeocodeQuery query = new GeocodeQuery(address, null);
		geocodeSearch.getFromLocationNameAsyn(query);
	}

	@Override
	public void deactivate() {
		listener = null;
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
		// Nulled so the next activate builds a new proxy.
		locationManager = null;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.left, R.anim.right);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			overridePendingTransition(R.anim.left, R.anim.right);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		address = getIntent().getStringExtra(ParamKeys.branchRoadAddr);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		initMap();
		geocodeSearch = new GeocodeSearch(this);
		geocodeSearch.setOnGeocodeSearchListener(this);
		searchDialog = new ProgressDialog(this);

		// address is null when the intent lacks ParamKeys.branchRoadAddr.
		geocodeAddress(address);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		deactivate();
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		hideProgress();
		// Code 0 means a result. Codes 27 and 32 are logged as a network error and an invalid key,
		// and any other code as some other error.
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				// Only the first match is used.
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				LatLonPoint latLonPoint = address.getLatLonPoint();
				latLng = new LatLng(latLonPoint.getLatitude(),
						latLonPoint.getLongitude());
				// The title uses the requested address text held in the field, not the geocoded
				// entry.
				markerOptions.title(this.address);
				markerOptions.position(latLng);
				Marker marker = aMap.addMarker(markerOptions);
				marker.showInfoWindow();
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,18));
			} else {
				KMUserApp.logMessage("经纬度查询无结果");
			}
		} else if (rCode == 27) {
			KMUserApp.logMessage("经纬度查询网络异常");
		} else if (rCode == 32) {
			KMUserApp.logMessage("KEY 无效");
		} else {
			KMUserApp.logMessage("其他异常");
		}
	}

	/**
	 * Fixes arriving as a plain Location are ignored. Only AMapLocation fixes reach the map.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// listener is null after deactivate, so fixes that arrive late are dropped.
		if (listener != null && aMapLocation != null) {
			listener.onLocationChanged(aMapLocation);
			Bundle bundle = aMapLocation.getExtras();
			if (bundle != null) {
				String desc = bundle.getString("desc");
				KMUserApp.logMessage(desc);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

}
