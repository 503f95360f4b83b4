/*
 * Shows a paged list of merchant outlets for the current card and, after a tap, a second page with
 * a map marker for the chosen merchant. IMPPViewManager holds the list page as child 0 and the
 * address page after it; the back key or back buttons step back a page or leave the screen. Pages
 * come from MembershipCardManager.queryMerchantList, and pageNo with loadingMore decide whether
 * onMerchantList replaces or appends and whether onError rolls the page back. A merchant with
 * longitude 0 is geocoded from its address, and the answer is drawn and uploaded through the same
 * requester.
 */
package com.valnovio.impp.business.pupa;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.valnovio.impp.R;
import com.valnovio.impp.business.membercard.MembershipCardManager;
import com.valnovio.impp.business.membercard.Merchant;
import com.valnovio.impp.business.membercard.MerchantListCallback;
import com.valnovio.impp.business.membercard.UploadCallback;
import com.valnovio.impp.model.CardInfo;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.framework.IMPPMapActivity;
import com.valnovio.impp.framework.IMPPViewManager;
import com.valnovio.impp.map.BubbleOverlay;
import com.valnovio.impp.map.MerchantMarker;
import com.valnovio.impp.map.MyMapView;
import com.valnovio.impp.storage.StorageManager;
import com.valnovio.impp.helper.AmountFormat;
import com.valnovio.impp.helper.DensityUtil;

import java.util.ArrayList;

public class PupaMerchantActivity extends IMPPMapActivity implements
		LocationListener, MKSearchListener, MerchantListCallback,
		UploadCallback,PupaPageListener {
	/**
	 * First child of viewManager, so getDisplayedChild() 0 in onKeyDown means the list is showing.
	 */
	private LinearLayout listPage;
	/**
	 * Inflated on the first item tap and reused; showAddressPage takes it out and adds it again
	 * each time.
	 */
	private LinearLayout addressPage;
	private PupaListView merchantList;
	private MerchantAdapter adapter;
	private CardInfo currentCard;
	/**
	 * Same list the adapter shows; onMerchantList clears it on refresh and appends to it
	 * otherwise.
	 */
	private ArrayList merchants = new ArrayList();
	/**
	 * Built with the activity and nulled in onDestroy after its callbacks are cleared.
	 */
	private MembershipCardManager merchantRequester = new MembershipCardManager();
	private RelativeLayout noDataLayout;
	private RelativeLayout netErrorLayout;
	private RelativeLayout loadingLayout;
	private ImageView loadingImage;

	/**
	 * Created once on the first address page and kept on the map's overlays; each merchant
	 * replaces its items.
	 */
	private BubbleOverlay mapOverlay;
	private MapView mapView;
	private Merchant selectedMerchant;
	/**
	 * The merchant whose address went to geocoding last, and how many answers are still due; only
	 * the last answer is used, and only while that merchant is still the selected one.
	 */
	private Merchant geocodedMerchant;
	private int geocodesPending;
	private IMPPViewManager viewManager;
	// 获取总条数
	private int totalCount;
	// 每页面条数
	private final int pageSize = 10;
	// 当前页数
	private int pageNo = 1;
	/**
	 * Set by onLoadMore and cleared only by onRefresh, so once a load-more has run every later
	 * result appends until the next refresh.
	 */
	private boolean loadingMore = false;
	private String appCardId;
	// 初始化
	private void initListPage() {
		// Inflated without a parent and added first, before setContentView shows viewManager in
		// onCreate.
		listPage = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.pupa_merchant_list, null);
		ImageButton backBtn = (ImageButton) listPage.findViewById(R.id.backBtn);
		TextView title = (TextView) listPage.findViewById(R.id.title);
		title.setText("网点查询");
		backBtn.setOnClickListener(new BackClickListener(this));
		viewManager.addView(listPage);
	}

	/**
	 * Non-null once initList has built the locating header; onResume restarts location only then.
	 */
	TextView locatingText;

	// 初始化参数
	private void initList() {
		// Runs after the first merchant result and after every error, so it can run more than
		// once.
		merchantList = (PupaListView) listPage.findViewById(R.id.merchantList);
		merchantList.setScrollAble(true);
		merchantList.setPullRefreshEnable(false);
		merchantList.setPullLoadEnable(true);
		// The header and the location start happen on the first call only; later calls skip to
		// rebinding the listener and adapter.
		if (locatingText == null) {
			// 设置定位提示控件
			locatingText = new TextView(this);
			LinearLayout layout = new LinearLayout(this);
			layout.setGravity(Gravity.CENTER);
			LayoutParams tipParams = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			tipParams.setMargins(DensityUtil.dpToPx(this, 14), DensityUtil.dpToPx(this, 14),
					DensityUtil.dpToPx(this, 14), DensityUtil.dpToPx(this, 7));
			locatingText.setGravity(Gravity.CENTER);
			locatingText.setBackgroundResource(R.drawable.pupa_prompt_bg);
			locatingText.setText("正在定位中...");
			locatingText.setTextColor(Color.WHITE);
			locatingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			locatingText.setPadding(DensityUtil.dpToPx(this, 16), 0, DensityUtil.dpToPx(this, 16), 0);
			layout.addView(locatingText, tipParams);
			merchantList.addHeaderView(layout);
			startLocation();
		}
		merchantList.setXListViewListener(this);
		// Each call builds a new adapter over the same merchants list and sets it again.
		adapter = new MerchantAdapter(PupaMerchantActivity.this, merchants);
		adapter.setClickListener(this);
		merchantList.setAdapter(adapter);
	}

	MKSearch geoSearch = null;
	/**
	 * Creates the reverse-geocoding search only once; its listener writes "my position" into the
	 * list header.
	 */
	private void startLocation() {
		if (geoSearch == null ) {
			geoSearch = new MKSearch();
			geoSearch.init(IMPP.getInstance().getMapManager(), new AddressSearchListener(this));
		}
		// With no map manager, no location is requested and the header keeps its prompt.
		if (IMPP.getInstance().getMapManager() != null) {
			// Each call registers a fresh LocationUpdateListener, and onResume calls this again,
			// so updates are requested on every resume after the header exists.
			IMPP.getInstance().getMapManager().getLocationManager().requestLocationUpdates(new LocationUpdateListener(this));
			IMPP.getInstance().getMapManager().start();
		}
	}
	
	/**
	 * Removes itself after the first fix and centres mapView on it, so mapView must already be set
	 * by showAddressPage. Degrees become integer microdegrees: 31.2304 becomes 31230400.
	 */
	private class LocListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			IMPP.getInstance().getMapManager().getLocationManager().removeUpdates(this);
			GeoPoint marker = new GeoPoint(
					(int) (location.getLatitude() * 1E6),
					(int) (location.getLongitude() * 1E6));
			mapView.getController().setCenter(marker);
			mapView.getController().animateTo(marker);
			mapView.invalidate();			
		}
		
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		// The map shows markers only, never a route.
		return false;
	}
	// 开始网络请求
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: the card is read before appCardId is taken from it, the list page is
		// added before setContentView, and both callbacks are set before the first query so its
		// answer reaches this activity.
		super.onCreate(savedInstanceState);
		currentCard = StorageManager.getInstance().getCurrentCard();
		viewManager = new IMPPViewManager(this);
		initListPage();
		setContentView(viewManager);
		merchantRequester.setMerchantListCallback(this);
		merchantRequester.setUploadCallback(this);
		appCardId = currentCard.getAppCardId();

		netErrorLayout = (RelativeLayout) listPage
				.findViewById(R.id.netError);
		noDataLayout = (RelativeLayout) listPage.findViewById(R.id.nodata);
		loadingLayout = (RelativeLayout) listPage
				.findViewById(R.id.loadingWrap);
		loadingImage = (ImageView) listPage.findViewById(R.id.loading);
		// The spinner stays until the first result or error hides it.
		loadingLayout.setVisibility(View.VISIBLE);
		loadingImage.setAnimation(AnimationUtils.loadAnimation(this,
				R.anim.rotate_repeat_quick));
		// 获取网点列表请求执行开始
		merchantRequester.queryMerchantList(appCardId, pageNo, pageSize);
	}

	@Override
	protected void onDestroy() {
		// Later geocode answers find the requester null and skip the map update and upload.
		super.onDestroy();
		if (merchantRequester != null) {
			merchantRequester.clearMerchantListCallback();
			merchantRequester.clearUploadCallback();
			merchantRequester = null;
		}
	}

	public void showToast(String msg) {
		Toast.makeText(PupaMerchantActivity.this, msg, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Back to page 1 in replace mode, so the result clears the list before adding.
		pageNo = 1;
		loadingMore = false;
		merchantRequester.queryMerchantList(appCardId, pageNo, pageSize);
	}

	/**
	 * 上滑加载
	 */
	@Override
	public void onLoadMore() {
		// pageNo is raised before the request; onError lowers it again when that load fails.
		pageNo++;
		// With this set, page 2 lands after page 1's ten rows instead of replacing them.
		loadingMore = true;
		merchantRequester.queryMerchantList(appCardId, pageNo, pageSize);
	}

	/**
	 * Only used once the adapter exists; the first result goes through initList instead.
	 */
	private void finishLoading() {
		merchantList.stopRefresh();
		merchantList.stopLoadMore();
		merchantList.setRefreshTime(AmountFormat.getCurrentTime());
	}

	@Override
	public void onItemClick(int position) {
		// position indexes merchants directly, and the chosen merchant must be set before the
		// address page reads it.
		selectedMerchant = (Merchant) merchants.get(position);
		showAddressPage();
	}

	private void showNextPage() {
		// Animations are set before showNext so the address page slides in from the right and the
		// list leaves to the left.
		viewManager.clearAnimation();
		viewManager.setOutAnimation(this,R.anim.out_to_left);
		viewManager.setInAnimation(this,R.anim.in_from_right);
		viewManager.showNext();
	}

	final void showPreviousPage() {
		// The reverse slide, used by the address page's back button and by the back key.
		viewManager.clearAnimation();
		viewManager.setInAnimation(this,R.anim.in_from_left);
		viewManager.setOutAnimation(this,R.anim.out_to_right);
		viewManager.showPrevious();
	}

	private void showAddressPage() {
		// Taking the old page out first means the add at the end puts it back as the last child,
		// right where showNext goes.
		viewManager.removeView(addressPage);
		if (addressPage == null) {
			addressPage = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.pupa_merchant_address, null);

			ImageButton backBtn = (ImageButton) addressPage
					.findViewById(R.id.backBtn);
			TextView title = (TextView) addressPage.findViewById(R.id.title);
			title.setText("网点地址");
			backBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showPreviousPage();
				}
			});
		}
		// Map setup runs on every visit, before the map view is looked up.
		super.initMapActivity(IMPP.getInstance().getMapManager());
		mapView = (MyMapView) addressPage.findViewById(R.id.mapView);
		mapView.setDrawOverlayWhenZooming(true);
		if (mapOverlay == null) {
			Drawable mk = this.getResources().getDrawable(R.drawable.bubble);
			mk.setBounds(0, 0, mk.getIntrinsicWidth(), mk.getIntrinsicHeight());
			mapOverlay = new BubbleOverlay(mk, mapView);
			mapView.getOverlays().add(mapOverlay);
		}
		MKSearch mkSearch = null;
		// A longitude of 0 is treated as an unknown position, so the address is geocoded instead
		// of drawn at once.
		if (selectedMerchant.getLongitude() == 0) {
			Log.i("IMPP", "city()---------------------"
					+ selectedMerchant.getCity());
			Log.i("IMPP",
					"address()---------------------"
							+ selectedMerchant.getArea()
							+ selectedMerchant.getStreet()
							+ selectedMerchant.getStreetNumber());
			mkSearch = new MKSearch();
			mkSearch.init(IMPP.getInstance().getMapManager(),
					PupaMerchantActivity.this);
			// Parts are joined with no separator, e.g. area "Xuhui", street "Main Rd" and number
			// "12" give "XuhuiMain Rd12"; the city is passed separately.
			String address = selectedMerchant.getArea()
					+ selectedMerchant.getStreet()
					+ selectedMerchant.getStreetNumber();
			// Two quick taps leave geocodesPending at 2; the first answer only drops it to 1 and
			// is ignored, the second reaches 0 and is used.
			geocodedMerchant = selectedMerchant;
			geocodesPending++;
			mkSearch.geocode(address, selectedMerchant.getCity());

		} else {
			// Known coordinates go in as microdegrees, e.g. longitude 121.4737 becomes 121473700,
			// and the map is centred at zoom 15 with a single marker.
			GeoPoint marker = new GeoPoint(
					(int) (selectedMerchant.getLatitude() * 1E6),
					(int) (selectedMerchant.getLongitude() * 1E6));
			MapController mapController = mapView.getController();
			mapController.setCenter(marker);
			mapController.setZoom(15);
			ArrayList overlayItems = new ArrayList();
			MerchantMarker mMarker = new MerchantMarker(marker,
					selectedMerchant.getName(), selectedMerchant.getPhone(),
					currentCard.getName());
			overlayItems.add(mMarker); 
			mapOverlay.setItems(overlayItems);
		}
		// Added before showNext so the flip has a page to move to.
		viewManager.addView(addressPage);
		showNextPage();
	}

	@Override
	public void onError(String name) {
		// initList here gives the list its adapter and listener even when the first request fails.
		initList();
		// Example: a load-more from page 2 to 3 fails, pageNo returns to 2, and the next load-more
		// asks for 3 again.
		if (loadingMore) {
			pageNo--;
		}
		// Only true on the first answer, when the full-screen spinner is still up.
		if (loadingLayout.getVisibility() == View.VISIBLE) {
			merchantList.setScrollAble(false);
			loadingLayout.setVisibility(View.GONE);
			loadingImage.clearAnimation();
		}
		// With nothing shown the error layout replaces the list and load-more is off; otherwise a
		// toast keeps the rows in place.
		if (merchants.size() == 0) {
			netErrorLayout.setVisibility(View.VISIBLE);
			merchantList.setPullLoadEnable(false);
		} else {
			showToast("获取网点信息失败！");
		}
		merchantList.stopRefresh();
		merchantList.stopLoadMore();
	}

	@Override
	public void onMerchantList(ArrayList newAry, int total) {
		if (loadingLayout.getVisibility() == View.VISIBLE) {
			loadingLayout.setVisibility(View.GONE);
			loadingImage.clearAnimation();
		}
		// 如果是上拉加载，不需要清空原数组
		if (loadingMore == false) {
			merchants.clear();
		}
		merchants.addAll(newAry);
		if (adapter == null) {
			totalCount = total;
			initList();
		} else {
			adapter.notifyDataSetChanged();
			finishLoading();
		}
		// 获取数据完毕所做的事件
		merchantList.setPullLoadEnable(true);

		// 如果获取的总数等于当前集合，就不再可以上拉加载
		if (totalCount == merchants.size()) {
			merchantList.setPullLoadEnable(false);
		} else {
			merchantList.setPullLoadEnable(true);
		}

		if (merchants.size() == 0) {
			merchantList.setScrollAble(false);
			noDataLayout.setVisibility(View.VISIBLE);
			merchantList.setPullLoadEnable(false);
		}
	}

	@Override
	public void onUploadResult(Boolean result) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed: on the list it leaves the screen through the navigator,
		// on the address page it flips back. Other keys go to the base class.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (viewManager.getDisplayedChild() == 0) {
				IMPP.getInstance().getNavigator().goBack(R.anim.in_from_left,R.anim.out_to_right);
			} else {
				showPreviousPage();
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onGetAddrResult(MKAddrInfo addrInfo, int error) {
		// Only error code 0 counts as success; any other code, an answer that a later geocode or
		// merchant replaced, or an answer after onDestroy, leaves the map without a marker.
		if (--geocodesPending == 0 && geocodedMerchant == selectedMerchant && error == 0 && merchantRequester != null) {
			GeoPoint marker = addrInfo.geoPt;
			Log.i("IMPP",
					"getLatitudeE6---------------------"
							+ marker.getLatitudeE6());
			Log.i("IMPP",
					"getLongitudeE6---------------------"
							+ marker.getLongitudeE6());
			// Stops location updates to this activity before the map moves.
			IMPP.getInstance().getMapManager().getLocationManager().removeUpdates(this);
			ArrayList overlayItems = new ArrayList();
			MerchantMarker mMarker = new MerchantMarker(marker,
					selectedMerchant.getName(), selectedMerchant.getPhone(),
					currentCard.getName());
			overlayItems.add(mMarker);
			mapOverlay.setItems(overlayItems);
			MapController mapController = mapView.getController();
			mapController.setCenter(marker);
			mapController.animateTo(marker);
			mapView.invalidate();
			// Microdegrees go back to degrees for the upload: 31230400 / 1e6 gives 31.2304.
			merchantRequester
					.uploadMerchantLocation(selectedMerchant.getMerchantId(),
							marker.getLatitudeE6() / 1e6,
							marker.getLongitudeE6() / 1e6);
		}
	}

	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {

	}

	@Override
	public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

	}

	@Override
	public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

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
	public void onLocationChanged(Location location) {
		// Drops this activity's location updates and centres the map on the fix, so mapView must
		// already exist.
		IMPP.getInstance().getMapManager().getLocationManager().removeUpdates(this);
		GeoPoint marker = new GeoPoint((int) (location.getLatitude() * 1E6),
				(int) (location.getLongitude() * 1E6));
		mapView.getController().setCenter(marker);
		mapView.getController().animateTo(marker);
		mapView.invalidate();

	}

	@Override
	protected void onResume() {
		// Location restarts on resume only after the list header exists, and before the base
		// onResume runs.
		if (locatingText != null) {
			startLocation();
		}
		super.onResume();
	}
}
