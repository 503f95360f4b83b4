// Stand-in for the map SDK's MyLocationOverlay: marks the stand-in's fixed position while enabled.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

/**
 * Draws a blue dot at a fix read from MKLocationManager only when location is enabled, and draws
 * nothing once it is disabled.
 */
public class MyLocationOverlay extends Overlay {
	private final MapView mapView;
	private Location fix;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.mapView = mapView;
	}

	public boolean enableMyLocation() {
		fix = MKLocationManager.fix();
		mapView.invalidate();
		return true;
	}

	public void disableMyLocation() {
		fix = null;
		mapView.invalidate();
	}

	protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when) {
		Point at = mapView.getProjection().toPixels(myLocation, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLUE);
		canvas.drawCircle(at.x, at.y, 10, paint);
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (fix != null) {
			drawMyLocation(canvas, mapView, fix,
					new GeoPoint((int) (fix.getLatitude() * 1e6), (int) (fix.getLongitude() * 1e6)), fix.getTime());
		}
	}
}
