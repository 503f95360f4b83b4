// Stand-in for the map SDK's Projection: linear between view pixels and points around the centre at the zoom's scale.
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection {
	private final MapView view;

	Projection(MapView view) {
		this.view = view;
	}

	/** Microdegrees per pixel: the world's 360 degrees over 256 pixels at zoom 0, halved per level. */
	private double scale() {
		return 360e6 / 256 / (1 << view.zoom);
	}

	public GeoPoint fromPixels(int x, int y) {
		return new GeoPoint((int) (view.center.getLatitudeE6() - (y - view.getHeight() / 2) * scale()),
				(int) (view.center.getLongitudeE6() + (x - view.getWidth() / 2) * scale()));
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		out.set(view.getWidth() / 2 + (int) Math.round((point.getLongitudeE6() - view.center.getLongitudeE6()) / scale()),
				view.getHeight() / 2 - (int) Math.round((point.getLatitudeE6() - view.center.getLatitudeE6()) / scale()));
		return out;
	}
}
