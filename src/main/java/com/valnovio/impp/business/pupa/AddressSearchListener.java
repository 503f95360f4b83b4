/*
 * Receives Baidu map search callbacks for the merchant activity and acts only on reverse-geocode
 * results, writing either the error code or the district and street into the activity's locating
 * text view; every other search callback is left empty.
 */
package com.valnovio.impp.business.pupa;

import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;

class AddressSearchListener implements MKSearchListener {
	final PupaMerchantActivity activity;

	AddressSearchListener(PupaMerchantActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGetAddrResult(MKAddrInfo addrInfo, int error) {
		// A nonzero error means there is no address info to read, so only the numeric code is
		// shown.
		if (error != 0) {
			String curString = String.format("地址获取错误号：%d", error);
			activity.locatingText.setText(curString);
		} else {
			String district = addrInfo.addressComponents.district;
			String street = addrInfo.addressComponents.street;
			// The two parts are joined with no separator, so district "X" and street "Y" give
			// "XY".
			String addr = district + street;
			activity.locatingText.setText("我的位置：" + addr);
		}
	}

	@Override
	public void onGetBusDetailResult(MKBusLineResult result, int iError) {

	}

	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {

	}

	@Override
	public void onGetPoiResult(MKPoiResult res, int type, int error) {

	}

	@Override
	public void onGetSuggestionResult(MKSuggestionResult res, int error) {

	}

	@Override
	public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {

	}

	@Override
	public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {

	}

}
