/*
 * Shows a Baidu map of merchants near the user. onCreate binds the views and calls initMap, which
 * adds a location overlay and a bubble overlay, prepares an MKSearch for reverse geocoding,
 * centres the map on a saved, last known or fixed point and asks for location updates. The first
 * fix recentres the map, fills the address line through onGetAddrResult and requests merchants in
 * the visible area; the refresh button repeats that area request, and the search box asks for
 * merchants by name around the map centre. Both requests hand a MapSearchCallback the bubble
 * overlay. onPause and onDestroy stop updates, the my-location layer and the map manager, and
 * onResume starts them again.
 */
package com.valnovio.impp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.map.BubbleOverlay;
import com.valnovio.impp.map.LocationOverlay;
import com.valnovio.impp.map.MapSearchCallback;
import com.valnovio.impp.map.MyMapView;
import com.valnovio.impp.user.UserService;

public class MyMapActivity extends MapActivity implements OnClickListener, OnEditorActionListener, LocationListener,
		MKSearchListener {

	private LocationOverlay locationOverlay;
	/**
	 * Receives the merchant markers from each MapSearchCallback and is told to reload them on
	 * every resume.
	 */
	private BubbleOverlay bubbleOverlay;
	private TextView myAddressView;
	private MapView mapView;

	private EditText searchInput;
	/**
	 * Only reverseGeocode is issued on it, so onGetAddrResult is the one listener method that does
	 * any work.
	 */
	private MKSearch geoSearch;
	private ImageView refreshButton;

	private void bindViews() {
		// back2me needs no field, since only its click listener uses it.
		ImageView back2me = (ImageView) findViewById(R.id.back2me);
		refreshButton = (ImageView) findViewById(R.id.refresh);
		back2me.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_map);

		myAddressView = (TextView) findViewById(R.id.map_myAddress);
		searchInput = (EditText) findViewById(R.id.map_searchInput);
		searchInput.setOnEditorActionListener(this);

		bindViews();
		initMap(savedInstanceState);
	}

	private void initMap(Bundle savedInstanceState) {
		// The map manager is handed to the activity before the map view and overlays are set up.
		super.initMapActivity(IMPP.getInstance().getMapManager());
		// The layout's map view must be a MyMapView for this cast to succeed.
		mapView = (MyMapView) findViewById(R.id.mapView);
		mapView.setOnClickListener(this);
		mapView.setDrawOverlayWhenZooming(true);
		initOverlays();
		initSearch();

		MapController controller = mapView.getController();

		GeoPoint mapCenterPoint = null;
		// Coordinates are kept as microdegrees; a 0 in either value, which getInt also returns for
		// a missing key, counts as nothing saved.
		if (savedInstanceState != null) {
			int lat = savedInstanceState.getInt("LATITUDE");
			int lng = savedInstanceState.getInt("LONGITUDE");
			if (lat != 0 && lng != 0) {
				mapCenterPoint = new GeoPoint(lat, lng);
			}
		} else {
			Location oldLocation = IMPP.getInstance().getMapManager().getLocationManager().getLocationInfo();
			if (oldLocation != null) {
				// Degrees are scaled by a million and truncated, e.g. 30.6586019 becomes 30658601.
				mapCenterPoint = new GeoPoint((int) (oldLocation.getLatitude() * 1e6),
						(int) (oldLocation.getLongitude() * 1e6));
			}
		}
		if (mapCenterPoint == null) {
			// Fallback centre when neither a saved point nor a last known location exists.
			mapCenterPoint = new GeoPoint(30658601, 104064856);
		}

		// Updates are requested here on create, and again in onResume unless a fix has already
		// arrived.
		IMPP.getInstance().getMapManager().getLocationManager().requestLocationUpdates(this);
		controller.setCenter(mapCenterPoint);
		controller.setZoom(15);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the last device location, not the map centre; nothing is written when no location
		// is known, so a restore then uses the fallback.
		Location last = IMPP.getInstance().getMapManager().getLocationManager().getLocationInfo();
		if (last != null) {
			outState.putInt("LATITUDE", (int) (last.getLatitude() * 1e6));
			outState.putInt("LONGITUDE", (int) (last.getLongitude() * 1e6));
		}
		super.onSaveInstanceState(outState);
	}

	private void searchPoi(String poiname) {
		// The centre goes out as decimal-degree strings, e.g. 104064856 microdegrees gives
		// "104.064856".
		GeoPoint mapCenterPoint = mapView.getMapCenter();
		String lng = String.valueOf(mapCenterPoint.getLongitudeE6() / 1E6);
		String lat = String.valueOf(mapCenterPoint.getLatitudeE6() / 1E6);
		// No button is passed here, unlike refreshMapArea, which hands over the spinning refresh
		// icon.
		MapSearchCallback callback = new MapSearchCallback(this, bubbleOverlay, null, true);

		UserService.getInstance().getSupportMerchant(poiname, lng, lat, callback);
	}

	private void initSearch() {
		geoSearch = new MKSearch();
		// This activity is the listener, so geocoding answers arrive in onGetAddrResult.
		geoSearch.init(IMPP.getInstance().getMapManager(), this);
	}

	private void initOverlays() {
		locationOverlay = new LocationOverlay(this, mapView);
		mapView.getOverlays().add(locationOverlay);

		Drawable marker = getResources().getDrawable(R.drawable.bubble);
		// Bounds are set to the image's own size before the overlay receives the marker.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		bubbleOverlay = new BubbleOverlay(marker, mapView);
		// Overlays are added location first, then bubbles.
		mapView.getOverlays().add(bubbleOverlay);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh: {
			refreshMapArea();
			break;
		}
		case R.id.back2me: {
			// Centres on the last device location and looks up its address; without a location
			// only a toast is shown.
			Location current = IMPP.getInstance().getMapManager().getLocationManager().getLocationInfo();
			if (current != null) {
				GeoPoint point = new GeoPoint((int) (current.getLatitude() * 1e6),
						(int) (current.getLongitude() * 1e6));
				mapView.getController().animateTo(point);
				geoSearch.reverseGeocode(point);
			} else {
				Toast.makeText(mapView.getContext(), "无法找到您的位置", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		}
	}

	/**
	 * The visible area is read from the top-left pixel (0, 0) and the bottom-right pixel (width,
	 * height), then sent as two corner points in decimal degrees. The refresh icon is set spinning
	 * and passed to the callback with the request.
	 */
	private void refreshMapArea() {
		int width = mapView.getWidth();
		int height = mapView.getHeight();

		GeoPoint lefttop = mapView.getProjection().fromPixels(0, 0);
		GeoPoint rightbottom = mapView.getProjection().fromPixels(width, height);

		String leftlng = String.valueOf(lefttop.getLongitudeE6() / 1E6);
		String leftlat = String.valueOf(lefttop.getLatitudeE6() / 1E6);
		String rightlng = String.valueOf(rightbottom.getLongitudeE6() / 1E6);
		String rightlat = String.valueOf(rightbottom.getLatitudeE6() / 1E6);

		Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_repeat);
		refreshButton.startAnimation(rotateAnimation);
		UserService.getInstance().getRangeMerchant(leftlng, leftlat, rightlng, rightlat,
				new MapSearchCallback(this, bubbleOverlay, refreshButton, false));
	}

	@Override
	public void onLocationChanged(Location location) {
		// Only the first fix is used. Updates stop, and located prevents onResume from requesting
		// them again. The map is centred at once, so the merchant range is read at the fix.
		if (location != null) {
			located = true;
			IMPP.getInstance().getMapManager().getLocationManager().removeUpdates(this);

			GeoPoint point = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
			mapView.getController().setCenter(point);
			mapView.invalidate();
			geoSearch.reverseGeocode(point);
			refreshMapArea();
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back skips super.onKeyDown and reports the key as unhandled, so this activity's own back
		// handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		// Cleanup runs only when the shared map manager exists, and takes the same steps as
		// onPause.
		if (IMPP.getInstance().getMapManager() != null) {
			IMPP.getInstance().getMapManager().getLocationManager().removeUpdates(this);
			locationOverlay.disableMyLocation();
			IMPP.getInstance().getMapManager().stop();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (IMPP.getInstance().getMapManager() != null) {
			IMPP.getInstance().getMapManager().getLocationManager().removeUpdates(this);
			locationOverlay.disableMyLocation();
			IMPP.getInstance().getMapManager().stop();
		}
		super.onPause();
	}

	private boolean located = false;

	@Override
	protected void onResume() {
		if (IMPP.getInstance().getMapManager() != null) {
			// located keeps updates from restarting once a fix has been used; bubbles are reloaded
			// before the manager starts.
			if (!located) {
				IMPP.getInstance().getMapManager().getLocationManager().requestLocationUpdates(this);
			}
			locationOverlay.enableMyLocation();
			bubbleOverlay.reloadBubbles();
			IMPP.getInstance().getMapManager().start();
		}
		super.onResume();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// A hardware Enter key-down also submits.
		if ((EditorInfo.IME_ACTION_SEARCH == actionId) || (event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
			// The text is sent untrimmed; an empty box shows a toast instead, and the action is
			// still consumed.
			String poiname = v.getText().toString();
			if (!poiname.equals("")) {
				searchPoi(poiname);

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} else {
				Toast.makeText(this, "请输入商户名称或地址", Toast.LENGTH_SHORT).show();
			}
			return true;
		}
		return false;
	}

	@Override
	public void onGetAddrResult(MKAddrInfo result, int iError) {
		// A nonzero error code is shown as a number in place of the address.
		if (iError != 0) {
			String addrErrorInfo = String.format("地址获取错误号：%d", iError);
			myAddressView.setText(addrErrorInfo);
		} else {
			// District and street are joined with no separator.
			String title = result.addressComponents.district + "" + result.addressComponents.street;

			myAddressView.setText("我的位置：" + title);
		}
	}

	/**
	 * The remaining MKSearchListener methods are empty because only reverse geocoding is
	 * requested.
	 */
	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
	}

	@Override
	public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
	}

	@Override
	public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
	}

	@Override
	public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
	}

	@Override
	public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
	}

	@Override
	public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
	}
}
