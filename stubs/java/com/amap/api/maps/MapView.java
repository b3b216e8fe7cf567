// Stand-in for the AMap map SDK's MapView: no map tiles; it draws the camera position and the
// markers of its AMap as text.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;

public class MapView extends View {

	private final AMap map = new AMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(16 * context.getResources().getDisplayMetrics().density);
	}

	public AMap getMap() {
		return map;
	}

	/**
	 * These lifecycle calls do nothing in this stub, unlike AMap's MapView, where they create,
	 * resume, pause, free and save the map.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xE8, 0xEC, 0xE0));
		float y = paint.getTextSize() * 2;
		CameraPosition camera = map.getCameraPosition();
		if (camera != null) {
			paint.setColor(Color.DKGRAY);
			canvas.drawText(camera.target.latitude + ", " + camera.target.longitude + "  zoom "
					+ camera.zoom, paint.getTextSize(), y, paint);
			y += paint.getTextSize() * 1.5f;
		}
		paint.setColor(Color.RED);
		for (Marker marker : map.getMapScreenMarkers()) {
			canvas.drawText("\u25CF " + (marker.isInfoWindowShown() ? marker.getTitle() : ""),
					paint.getTextSize(), y, paint);
			y += paint.getTextSize() * 1.5f;
		}
	}
}
