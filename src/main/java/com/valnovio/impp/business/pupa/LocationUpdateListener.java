/*
 * Takes the first non-null location fix, stops further updates from the map manager's location
 * manager, and starts a reverse geocode on the activity's search object.
 */
package com.valnovio.impp.business.pupa;

import android.location.Location;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.valnovio.impp.framework.IMPP;

class LocationUpdateListener implements LocationListener {
	final PupaMerchantActivity activity;

	LocationUpdateListener(PupaMerchantActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			// Updates are removed before searching, so later fixes trigger no further searches.
			IMPP.getInstance().getMapManager().getLocationManager()
					.removeUpdates(this);
			// Coordinates go in as integer microdegrees, so 39.9 becomes 39900000, and the cast
			// truncates toward zero.
			GeoPoint ptCenter = new GeoPoint(
					(int) (location.getLatitude() * 1e6),
					(int) (location.getLongitude() * 1e6));
			// 反Geo搜索
			activity.geoSearch.reverseGeocode(ptCenter);
		}

	}

}
