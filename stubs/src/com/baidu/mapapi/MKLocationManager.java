// Stand-in for the map SDK's location manager: one fixed position (property "stubs.map.location" = "lat,lng"), posted on the main thread a second after a request, as a fix takes time.
package com.baidu.mapapi;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class MKLocationManager {
	private final ArrayList<LocationListener> listeners = new ArrayList<LocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Location last;

	static Location fix() {
		String[] latLng = System.getProperty("stubs.map.location", "32.0500,118.7800").split(",");
		Location location = new Location("stub");
		location.setLatitude(Double.parseDouble(latLng[0]));
		location.setLongitude(Double.parseDouble(latLng[1]));
		location.setTime(System.currentTimeMillis());
		return location;
	}

	public void setNotifyInternal(int maxSeconds, int minSeconds) {
	}

	public void requestLocationUpdates(LocationListener listener) {
		listeners.add(listener);
		handler.postDelayed(new Runnable() {
			public void run() {
				last = fix();
				// Listeners remove themselves in the callback.
				for (LocationListener l : new ArrayList<LocationListener>(listeners)) {
					l.onLocationChanged(last);
				}
			}
		}, 1000);
	}

	public void removeUpdates(LocationListener listener) {
		listeners.remove(listener);
	}

	public Location getLocationInfo() {
		return last;
	}
}
