// Stand-in for the map SDK's MapController: moves the MapView's centre and zoom at once.
package com.baidu.mapapi;

public class MapController {
	private final MapView view;

	MapController(MapView view) {
		this.view = view;
	}

	public void setCenter(GeoPoint point) {
		view.center = point;
		view.requestLayout();
		view.invalidate();
	}

	public int setZoom(int zoom) {
		view.zoom = zoom;
		view.requestLayout();
		view.invalidate();
		return zoom;
	}

	/**
	 * Unlike the SDK's animateTo, this jumps straight to the point.
	 */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}
}
