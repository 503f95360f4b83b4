// Stand-in for the map SDK's MKSearch: addresses made from points and points from addresses, answered on the main thread.
package com.baidu.mapapi;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public class MKSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int reverseGeocode(GeoPoint point) {
		MKAddrInfo info = new MKAddrInfo();
		info.geoPt = point;
		info.addressComponents.district = String.format(Locale.US, "北纬%.4f ", point.getLatitudeE6() / 1e6);
		info.addressComponents.street = String.format(Locale.US, "东经%.4f", point.getLongitudeE6() / 1e6);
		info.strAddr = info.addressComponents.district + info.addressComponents.street;
		answer(info, 0);
		return 0;
	}

	/** An address lies within about 0.05 degrees of the fixed position, at a place its text picks. */
	public int geocode(String address, String city) {
		if (address.length() == 0) {
			answer(null, 100);
			return 0;
		}
		Location centre = MKLocationManager.fix();
		int hash = (city + address).hashCode();
		MKAddrInfo info = new MKAddrInfo();
		info.strAddr = city + address;
		info.geoPt = new GeoPoint((int) (centre.getLatitude() * 1e6) + hash % 50000,
				(int) (centre.getLongitude() * 1e6) + hash / 50000 % 50000);
		answer(info, 0);
		return 0;
	}

	private void answer(final MKAddrInfo info, final int error) {
		handler.post(new Runnable() {
			public void run() {
				listener.onGetAddrResult(info, error);
			}
		});
	}
}
