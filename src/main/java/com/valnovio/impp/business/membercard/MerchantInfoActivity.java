/*
 * Shows either the current member card or a paged list of the card's merchants, chosen by the
 * CARD_ITEM extra, inside a view flipper. The flipper stacks the first view, a merchant detail
 * view and a map view. List pages come from MembershipCardManager, whose callbacks replace or
 * append pages and roll the page counter back on failure. Tapping a merchant builds its detail
 * view; the location button opens the map. The map centres on stored coordinates, or else geocodes
 * the address, uses only the latest answer, and uploads the coordinates it finds. The back key
 * steps back through the flipper and leaves the screen from its first child.
 */
package com.valnovio.impp.business.membercard;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.valnovio.impp.model.CardInfo;
import com.valnovio.impp.app.cache.CardStorageManager;
import com.valnovio.impp.exception.ImppException;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.framework.IMPPMapActivity;
import com.valnovio.impp.framework.IMPPViewManager;
import com.valnovio.impp.helper.AmountFormat;
import com.valnovio.impp.helper.DensityUtil;
import com.valnovio.impp.map.BubbleOverlay;
import com.valnovio.impp.map.MerchantMarker;
import com.valnovio.impp.map.MyMapView;
import com.valnovio.impp.storage.StorageManager;
import com.valnovio.impp.view.ListRefreshCallback;
import com.valnovio.impp.view.MerchantListAdapter;
import com.valnovio.impp.view.XListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;

public class MerchantInfoActivity extends IMPPMapActivity implements
		LocationListener, MKSearchListener, MerchantListCallback,
		UploadCallback, ListRefreshCallback {

	/**
	 * Builds a format such as "%03d" from the filler and width, so width 3, filler '0' and count 7
	 * give "007"; a count wider than the width is not cut.
	 */
	private static String padNumber(int width, char filler, int count){
		StringBuffer formatDefine = new StringBuffer("%").append(filler).append(width).append('d');
		String result = String.format(formatDefine.toString(), count);
		return result;
	}
	
	/**
	 * Returns the card's number, or builds one when it is empty: "6223", then a prefix from a
	 * Random seeded with USER_ID, then the user id as nine digits. The same seed gives the same
	 * prefix, so a user always gets the same number. The prefix is 0 to 9, padded to "000" to
	 * "009". The number is set on the passed card and on the stored copy if there is one; storage
	 * errors are only printed, and the number is returned either way.
	 */
	private static String getOrCreateCardNumber(CardInfo card){
		String cardNumber = card.getCardNumber();
		if(TextUtils.isEmpty(cardNumber)){
			int userId = IMPP.getInstance().getServiceManager().getInt("USER_ID", 0);
			int prefix = new Random(userId).nextInt(10);
			String prefixString = padNumber(3, '0', prefix);
			String userIdString = ""+userId;
			// Ids longer than nine digits keep their first nine, so 1234567890 gives "123456789";
			// shorter ids are zero-padded, so 42 gives "000000042".
			String bodyString =  userIdString.length() > 9 ? userIdString.substring(0, 9) : padNumber(9, '0', userId);
			cardNumber = "6223"+prefixString+bodyString;
			card.setCardNumber(cardNumber);
			try {
				CardInfo storedCard = CardStorageManager.getInstance().getCard(card.getAppId());
				if(storedCard != null){
					storedCard.setCardNumber(cardNumber);
					CardStorageManager.getInstance().saveCard(storedCard);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ImppException e) {
				e.printStackTrace();
			}
		}
		return cardNumber;
	}
	
	/**
	 * Current card taken from StorageManager in onCreate; its app card id keys every merchant
	 * query.
	 */
	private CardInfo memberCard;
	private IMPPViewManager viewFlipper;
	/**
	 * cardView holds whichever first view was inflated, either the card or the merchant list;
	 * initMerchantListView searches for the list inside it.
	 */
	private LinearLayout cardView, detailView, addressView;
	private XListView merchantListView;
	private MerchantListAdapter merchantAdapter;
	/**
	 * All loaded merchant pages in order. A fresh load clears the list and a load-more appends to
	 * it; the adapter is built over this same list, so notifyDataSetChanged shows the changes.
	 */
	private ArrayList merchants = new ArrayList();

	/**
	 * Set from the count in the first response only, then compared with merchants.size() to switch
	 * load-more off.
	 */
	private int totalCount;

	private final int pageSize = 10;
	/**
	 * Page number starting at 1; it is raised before a load-more request and lowered again if that
	 * request fails.
	 */
	private int pageIndex = 1;
	/**
	 * True while the last request was a load-more; it decides whether results append or replace,
	 * and whether an error rolls pageIndex back.
	 */
	private boolean loadingMore = false;
	private ImageView progressBar;

	private void showMemberCard() {

		// If loading the logo throws IOException, the trace is printed and the card view is never
		// added to the flipper.
		try {
			cardView = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.member_show_card, null);
			ImageView cardImage = (ImageView) cardView
					.findViewById(R.id.cardImage);
			TextView cardName = (TextView) cardView.findViewById(R.id.cardName);
			TextView cardNo = (TextView) cardView.findViewById(R.id.cardNo);
			Bitmap logo = CardStorageManager.getInstance().loadAppBitmap(
					memberCard.getAppId(), "logo.jpg");
			if (logo == null) {
				cardImage.setImageDrawable(new BitmapDrawable(
						CardStorageManager.getInstance().getMainImage(
								memberCard.getAppId())));
			} else {
				int displayWidth = getWindowManager().getDefaultDisplay()
						.getWidth(); // 获取分辨率宽度
				// Keeps the logo's aspect ratio at screen width minus 36dp. For example, a 720px
				// screen at density 1.5 leaves 666px, and a 400x200 logo (ratio 2) gets a height
				// of 333.
				float ratio = (float) logo.getWidth() / logo.getHeight();
				int height = (int) ((displayWidth - DensityUtil.dpToPx(this, 36)) / ratio);

				LinearLayout.LayoutParams cardParam = new LinearLayout.LayoutParams(
						displayWidth - DensityUtil.dpToPx(this, 36), height);
				cardImage.setLayoutParams(cardParam);
				cardImage.setImageBitmap(logo);
			}
			cardName.setText("卡名称：" + memberCard.getName());
			cardNo.setText("卡号："
					+ getOrCreateCardNumber(memberCard));

			ImageButton close = (ImageButton) cardView
					.findViewById(R.id.backButton);
			close.setOnClickListener(new TransitionClickListener(
					MerchantInfoActivity.this));

			viewFlipper.addView(cardView);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Merchant last tapped in the list; the detail and map views read it.
	 */
	Merchant selectedMerchant;
	/**
	 * The merchant whose address went to geocoding last, and how many answers are still due; only
	 * the last answer is used, and only while that merchant is still the selected one.
	 */
	private Merchant geocodedMerchant;
	private int geocodesPending;

	/**
	 * Inflates only the list layout and starts the spinner; the list view itself is wired up when
	 * the first page arrives, through onMerchantList.
	 */
	private void showMerchantList() {
		cardView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.merchant_list, null);
		progressBar = (ImageView) cardView.findViewById(R.id.merchantProgressBar);
		progressBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_repeat));
		
		ImageButton close = (ImageButton) cardView
				.findViewById(R.id.backButton);
		close.setOnClickListener(new TransitionClickListenerAlt(
				MerchantInfoActivity.this));

		viewFlipper.addView(cardView);

	}

	/**
	 * Must run after showMerchantList because it searches cardView; pull-refresh is off and
	 * load-more is on, and this activity receives both scroll events and row taps.
	 */
	private void initMerchantListView() {

		merchantListView = (XListView) cardView.findViewById(R.id.merchantList);
		merchantListView.setPullRefreshEnable(false);
		merchantListView.setPullLoadEnable(true);
		merchantListView.setXListViewListener(MerchantInfoActivity.this);

		// 添加并且显示
		merchantAdapter = new MerchantListAdapter(this, merchants);
		merchantAdapter.setListener(MerchantInfoActivity.this);
		merchantListView.setAdapter(merchantAdapter);
	}

	/**
	 * Removing the detail and address views first keeps at most one of each in the flipper and
	 * places the new detail right after the first view. The detail view is inflated once, then
	 * refilled for selectedMerchant before sliding forward.
	 */
	private void showMerchantDetail() {
		viewFlipper.removeView(detailView);
		viewFlipper.removeView(addressView);
		if (detailView == null) {
			detailView = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.merchant_detail, null);
			ImageButton back = (ImageButton) detailView
					.findViewById(R.id.backButton);
			back.setOnClickListener(new PreviousViewClickListener(
					MerchantInfoActivity.this));
		}

		TextView name = (TextView) detailView.findViewById(R.id.name);
		TextView address = (TextView) detailView.findViewById(R.id.address);
		TextView tel = (TextView) detailView.findViewById(R.id.phone);
		TextView transit = (TextView) detailView.findViewById(R.id.transit);

		name.setText("商户名称：" + selectedMerchant.getName());
		address.setText("地址：" + AmountFormat.toDisplayText(selectedMerchant.getStreet()));
		tel.setText("电话：" + selectedMerchant.getPhone());

		// With a bus line, the phone row gets the middle-corner background and the transit row is
		// shown; without one, the phone row takes the bottom-rounded background and the transit
		// row is hidden.
		if (selectedMerchant.getBusLine() != null
				&& selectedMerchant.getBusLine().length() > 0) {
			transit.setText("公交线路："
					+ AmountFormat.toDisplayText(selectedMerchant.getBusLine()));

			detailView
					.findViewById(R.id.phoneBar)
					.setBackgroundDrawable(
							MerchantInfoActivity.this.getResources()
									.getDrawable(R.drawable.list_corner_round));
			detailView.findViewById(R.id.transitBar).setVisibility(
					LinearLayout.VISIBLE);
		} else {
			detailView
					.findViewById(R.id.phoneBar)
					.setBackgroundDrawable(
							MerchantInfoActivity.this.getResources()
									.getDrawable(
											R.drawable.list_corner_round_bottom));
			detailView.findViewById(R.id.transitBar).setVisibility(
					LinearLayout.GONE);
		}

		Drawable telBtn = DensityUtil.createPressedDrawable(this, R.drawable.merchant_phone, R.drawable.merchant_phone_);
		ImageView phone = (ImageView) detailView.findViewById(R.id.merchantTel);
		phone.setImageDrawable(telBtn);
		phone.setOnClickListener(new CallMerchantClickListener(
				MerchantInfoActivity.this));

		Drawable merchantLocation = DensityUtil.createPressedDrawable(this, R.drawable.merchant_location_btn, R.drawable.merchant_location_btn_);
		ImageView location = (ImageView) detailView.findViewById(R.id.location);
		location.setImageDrawable(merchantLocation);
		location.setOnClickListener(new AddressViewClickListener(
				MerchantInfoActivity.this));

		viewFlipper.addView(detailView);
		showNextView();
	}

	private MapView addressMapView;
	private BubbleOverlay bubbleOverlay;

	/**
	 * Replaces any earlier map view, initialises the map activity with the shared map manager,
	 * then adds the map and slides to it. The bubble overlay is created once and reused for later
	 * merchants.
	 */
	final void showAddressView() {
		viewFlipper.removeView(addressView);
		if (addressView == null) {
			addressView = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.merchant_address, null);
			ImageButton back = (ImageButton) addressView
					.findViewById(R.id.backButton);
			back.setOnClickListener(new PreviousViewClickListenerAlt(
					MerchantInfoActivity.this));
		}

		super.initMapActivity(IMPP.getInstance().getMapManager());
		addressMapView = ((MyMapView) addressView.findViewById(R.id.mapView));
		addressMapView.setDrawOverlayWhenZooming(true);

		viewFlipper.addView(addressView);
		showNextView();

		if (bubbleOverlay == null) {
			Drawable pop = this.getResources().getDrawable(R.drawable.bubble);
			pop.setBounds(0, 0, pop.getIntrinsicWidth(),
					pop.getIntrinsicHeight());
			bubbleOverlay = new BubbleOverlay(pop, addressMapView);
			addressMapView.getOverlays().add(bubbleOverlay);
		}

		// 没有经纬度时按地址进行地理编码
		if(selectedMerchant.getLongitude() == 0){
			Log.i("IMPP", "city()---------------------" + selectedMerchant.getCity());
			Log.i("IMPP", "address()---------------------" + selectedMerchant.getArea() + selectedMerchant.getStreet() + selectedMerchant.getStreetNumber());
			MKSearch mkSearch = new MKSearch();
			mkSearch.init(IMPP.getInstance().getMapManager(), this);
			// The merchant and the count are recorded before sending, so answers to earlier
			// requests can be told apart from the latest one.
			geocodedMerchant = selectedMerchant;
			geocodesPending++;
			mkSearch.geocode(selectedMerchant.getArea() + selectedMerchant.getStreet() + selectedMerchant.getStreetNumber(), selectedMerchant.getCity());
		}else{
			// GeoPoint takes microdegrees, so a latitude of 31.2304 becomes 31230400.
			GeoPoint point = new GeoPoint((int) (selectedMerchant.getLatitude() * 1E6 ),
					(int) (selectedMerchant.getLongitude() * 1E6 ));
			
			MapController mc = addressMapView.getController();
			mc.setCenter(point);
			mc.setZoom(15);
			
			ArrayList list = new ArrayList();
			list.add(new MerchantMarker(point, selectedMerchant.getName(), selectedMerchant.getPhone(), memberCard.getName()));
			bubbleOverlay.setItems(list);
		}
	}

	/**
	 * Sends merchant list queries and location uploads and answers through this activity;
	 * onDestroy sets it to null, which onGetAddrResult checks.
	 */
	private MembershipCardManager requester = new MembershipCardManager();

	@Override
	public void onRefresh() {
		pageIndex = 1;
		loadingMore = false;
		requester.queryMerchantList(memberCard.getAppCardId(), pageIndex, pageSize);
	}

	@Override
	public void onPullProgress(int position) {
		// position : 从0开始
		selectedMerchant = (Merchant) merchants.get(position);
		showMerchantDetail();
	}

	@Override
	public void onUploadResult(Boolean result) {

	}

	@Override
	public void onError(String errorMessage) {
		progressBar.clearAnimation();
		progressBar.setVisibility(View.GONE);
		if (loadingMore) {
			pageIndex--;
			stopRefreshing();
		}
	}

	@Override
	public void onMerchantList(ArrayList merchants, int count) {
		progressBar.clearAnimation();
		progressBar.setVisibility(View.GONE);
		if (loadingMore == false) {
			this.merchants.clear();
		}
		this.merchants.addAll(merchants);

		if(merchantAdapter == null){
			totalCount = count;
			initMerchantListView();
		}else {
			merchantAdapter.notifyDataSetChanged();
			stopRefreshing();
		} 
		
		if(totalCount == this.merchants.size()){
			this.merchantListView.setPullLoadEnable(false);
		}else{
			this.merchantListView.setPullLoadEnable(true);
		}
		
		if (this.merchants.size() == 0) {
			showToast("暂无商户信息");
		}
	}

	public void showToast(String msg) {
		Toast.makeText(MerchantInfoActivity.this, msg, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onLoadMore() {
		pageIndex++;
		loadingMore = true;
		requester.queryMerchantList(memberCard.getAppCardId(), pageIndex, pageSize);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_activity);
		memberCard = StorageManager.getInstance().getCurrentCard();

		viewFlipper = (IMPPViewManager) findViewById(R.id.merchantInfo);

		Bundle bundle = this.getIntent().getExtras();
		int cardItem = bundle.getInt("CARD_ITEM");
		if (cardItem == 0) {
			showMemberCard();
		} else {
			showMerchantList();
			requester.setMerchantListCallback(this);
			requester.setUploadCallback(this);
			requester.queryMerchantList(memberCard.getAppCardId(), pageIndex, pageSize);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (requester != null) {
			requester.clearMerchantListCallback();
			requester.clearUploadCallback();
			requester = null;
		}
	}

	/**
	 * Ends whichever refresh or load-more animation is running and stamps the current time.
	 */
	private void stopRefreshing() {
		// 停止刷新或者加载更多
		merchantListView.stopRefresh();
		merchantListView.stopLoadMore();
		merchantListView.setRefreshTime(AmountFormat
				.getCurrentTime());
	}


	@Override
	public void onGetAddrResult(MKAddrInfo res, int error) {
		// An error code of 0 means the geocode worked; other codes, an answer that a later geocode
		// or merchant replaced, or an answer after onDestroy, leave the map as it was.
		if (--geocodesPending == 0 && geocodedMerchant == selectedMerchant && error == 0 && requester != null) {
			GeoPoint point = res.geoPt;
			Log.i("IMPP", "getLatitudeE6---------------------" + point.getLatitudeE6());
			Log.i("IMPP", "getLongitudeE6---------------------" + point.getLongitudeE6());
			// Stops location updates to this activity so a later device fix does not move the map
			// away from the merchant.
			IMPP.getInstance().getMapManager().getLocationManager().removeUpdates(this);
			
			ArrayList list = new ArrayList();
			list.add(new MerchantMarker(point, selectedMerchant.getName(), selectedMerchant.getPhone(), memberCard.getName()));
			bubbleOverlay.setItems(list);
			addressMapView.getController().setCenter(point);
			addressMapView.getController().animateTo(point);
			addressMapView.invalidate();
			
			// Sends the found position back in degrees, so 31230400 microdegrees becomes 31.2304.
			requester.uploadMerchantLocation(selectedMerchant.getMerchantId(), point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6);
		}

	}

	/**
	 * Only address results are used; the remaining search callbacks do nothing.
	 */
	@Override
	public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {		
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

	@SuppressWarnings("static-access")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the first child, back leaves the screen; on any other child it slides back one view.
		// The key is consumed in both cases.
		if (keyCode == event.KEYCODE_BACK) {
			if (viewFlipper.getDisplayedChild() == 0) {
				IMPP.getInstance().getNavigator().goBack(
						R.anim.in_from_left,
						R.anim.out_to_right);
			} else
				showPreviousView();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Animations are cleared and set before showNext so that forward moves slide left.
	 */
	private void showNextView() {
		viewFlipper.clearAnimation();
		viewFlipper.setOutAnimation(this, R.anim.out_to_left);
		viewFlipper.setInAnimation(this, R.anim.in_from_right);
		viewFlipper.showNext();
	}

	/**
	 * Mirror of showNextView for backward moves; the back-button listeners call it as well.
	 */
	final void showPreviousView() {
		viewFlipper.clearAnimation();
		viewFlipper.setInAnimation(this, R.anim.in_from_left);
		viewFlipper.setOutAnimation(this, R.anim.out_to_right);
		viewFlipper.showPrevious();
	}

	@Override
	public void onLocationChanged(Location location) {
		IMPP.getInstance().getMapManager().getLocationManager().removeUpdates(this);
		GeoPoint point = new GeoPoint((int) (location.getLatitude() * 1E6 ),
				(int) (location.getLongitude() * 1E6 ));
		addressMapView.getController().setCenter(point);
		addressMapView.getController().animateTo(point);
		addressMapView.invalidate();
	}
	

}
