// Stand-in for the map SDK's MKAddrInfo: the answer of a geocode or reverse geocode.
package com.baidu.mapapi;

public class MKAddrInfo {
	public String strAddr;
	public GeoPoint geoPt;
	public final AddressComponents addressComponents = new AddressComponents();

	public static class AddressComponents {
		public String district;
		public String street;
	}
}
