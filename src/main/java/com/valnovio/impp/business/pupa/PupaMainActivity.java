/*
 * Runs the card screen as three pages in one view switcher: an index page with the remaining
 * balance, a charge page with four price tiles, and a charge-record page with week and month
 * lists. onCreate builds the first two pages and asks the presenter to check the card, and the
 * CHECK_PERSONAL reply reveals the index, starts the balance load and wires the charge page.
 * Choosing a tile sets selectedCount, and sureCharge creates an order whose reply opens the
 * payment screen with request code 500. A result of 0 from that screen returns to the index and
 * posts this Runnable to reload the balance ten seconds later. Each reply arrives as a key in one
 * of the two onResult methods, one for success and one for errors, and each hides the spinner it
 * belongs to.
 */
package com.valnovio.impp.business.pupa;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnovio.impp.R;
import com.valnovio.impp.model.PaymentOrder;
import com.valnovio.impp.business.ChargeCallback;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.framework.IMPPActivity;
import com.valnovio.impp.framework.IMPPViewManager;
import com.valnovio.impp.helper.DensityUtil;
import com.valnovio.impp.net.ApiResponse;
import com.valnovio.impp.payment.PaywayActivity;
import com.valnovio.impp.storage.StorageManager;
import com.valnovio.impp.view.DialogHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements four roles at once: the dialog listener that closes the screen after a failed card
 * check, the click listener for every page's buttons, the callback for the main presenter's
 * replies, and the Runnable posted for the delayed balance reload.
 */
public class PupaMainActivity extends IMPPActivity implements DialogInterface.OnClickListener, View.OnClickListener, ChargeCallback, Runnable {
	private String appId;
	String appCardId;
	private IMPPViewManager viewManager;
	/**
	 * recordView is null until the record page is first opened, and it is replaced by a new
	 * inflation on every later opening.
	 */
	private View indexView, chargeView, recordView = null;
	private ScrollView indexScroll, chargeScroll;
	private RelativeLayout indexLoadingWrap, chargeLoadingWrap, chargeNetError;
	private ImageView indexLoading, chargeLoading;
	private PupaCardManager presenter;
	private LinearLayout chargeLayout1, chargeLayout2;
	private View chargeItemView1, chargeItemView2, chargeItemView3, chargeItemView4;
	/**
	 * An empty string means no tile is chosen, and sureCharge refuses to create an order while it
	 * is empty; it is filled from the chosen tile's number text and emptied again after each price
	 * list load.
	 */
	private String selectedCount = "";
	private TextView balanceText;
	private ImageView balanceLoading;
	private LayoutInflater inflater;
	/**
	 * True only for the first balance load, so a failed delayed reload stays silent instead of
	 * showing a toast.
	 */
	private boolean loadingEnabled;
	/**
	 * Created in initChargeView, so it stays null until the card check succeeds; onDestroy checks
	 * for that.
	 */
	private Handler handler;
	/**
	 * Backing lists shared with the two adapters; initRecordLists empties them whenever the record
	 * page is rebuilt.
	 */
	ArrayList<ChargeRecord> weekRecords = new ArrayList<ChargeRecord>(), monthRecords = new ArrayList<ChargeRecord>();
	RelativeLayout recordLoadingWrap, recordNetError, recordNoData;
	ImageView recordLoading;
	PupaListView weekList, monthList;
	ChargeRecordAdapter weekAdapter, monthAdapter;
	private ProgressDialog progressDialog;
	PupaCardManager weekPresenter, monthPresenter;
	/**
	 * Page counters hold the next page to request and start at 1 in initPresenters; the totals
	 * come from TOTAL on each tab's first page.
	 */
	int weekPage, monthPage, weekTotal, monthTotal;
	/**
	 * initViews must run before the spinner and the check, because it creates the spinner views
	 * and the presenter with this activity as its callback.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewManager = new IMPPViewManager(this);
		this.setContentView(viewManager);
		initViews();
		indexLoadingWrap.setVisibility(View.VISIBLE);
		indexLoading.setAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_repeat_quick));
		// The index content stays hidden behind the spinner until CHECK_PERSONAL answers, whether
		// it succeeds or fails.
		presenter.checkPersonal(appCardId);
	}

	/**
	 * On the index page, back leaves the screen; on the charge or record page it slides back to
	 * the index with reversed animations. Back is consumed in both cases, and any other key goes
	 * to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(viewManager.getDisplayedChild() == 0)
				IMPP.getInstance().getNavigator().goBack(R.anim.hold, R.anim.zoom_exit);
			else {
				viewManager.setInAnimation(this, R.anim.in_from_left);
				viewManager.setOutAnimation(this, R.anim.out_to_right);
				viewManager.setDisplayedChild(0);
			}
			handled = true;
		}
		else
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}
	/**
	 * Removes the pending balance reload and clears the callback of each presenter that exists, so
	 * replies arriving after destruction do not reach this activity's views.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(handler != null)
			handler.removeCallbacks(this);
		if(presenter != null)
			presenter.clearCallback();
		if(weekPresenter != null)
			weekPresenter.clearCallback();
		if(monthPresenter != null)
			monthPresenter.clearCallback();
	}
	/**
	 * Dispatches successful replies by key; any key not listed is ignored.
	 */
	@Override
	public void onResult(String key, Object obj) {
		if(key.equals("CHECK_PERSONAL")) {
			indexLoadingWrap.setVisibility(View.GONE);
			indexLoading.clearAnimation();
			indexScroll.setVisibility(View.VISIBLE);
			// The balance and the charge-page wiring start only after a successful check, so until
			// then the index buttons other than back have no listener.
			loadBalance(true);
			initChargeView();
		}
		else if(key.equals("GET_PRICE_LIST"))
			updatePriceList(obj);
		else if(key.equals("CREATE_ORDER")) {
			if(progressDialog != null)
				progressDialog.dismiss();
			// The order is built from the reply's action info and opened with request code 500,
			// which onActivityResult matches; any exception while parsing or opening shows the
			// failure toast instead.
			ApiResponse response = (ApiResponse)obj;
			try {
				JSONObject json = response.getActionInfo();
				PaymentOrder order = new PaymentOrder(json);
				order.setTransName("pupa卡充值");
				Bundle data = new Bundle();
				data.putString("APP_ID", appId);
				data.putSerializable("PAYMENT_ORDER", order);
				data.putBoolean("PAYMENT_ISDEFINEDSUC", false);
				IMPP.getInstance().getNavigator().open(PaywayActivity.class, data, 500, R.anim.in_from_right, R.anim.out_to_left);
			}catch(Exception e){
				e.printStackTrace();
				showToast("创建订单失败！");
			}			
		}
		else if(key.equals("GET_BALANCE")) {
			balanceLoading.setVisibility(View.GONE);
			balanceLoading.clearAnimation();
			balanceText.setVisibility(View.VISIBLE);
			ApiResponse response = (ApiResponse)obj;
			try {
				// An empty AMOUNT is shown as 0 rather than as a blank field.
				if(response.getActionInfoString("AMOUNT").equals(""))
					balanceText.setText("0");
				else
					balanceText.setText(response.getActionInfoString("AMOUNT"));
			}
			catch(JSONException e) {
				e.printStackTrace();
				// The failure toast appears only on the first load, because loadingEnabled is
				// false for delayed reloads.
				if(loadingEnabled)
					showToast("获取pupa剩余次数失败！");
			}
		}
	}

	/**
	 * Error counterpart of the other onResult: each branch undoes the loading state that its
	 * request started.
	 */
	@Override
	public void onResult(String key, String errorMsg) {
		if(key.equals("CHECK_PERSONAL")) {
			indexLoadingWrap.setVisibility(View.GONE);
			indexLoading.clearAnimation();
			indexScroll.setVisibility(View.VISIBLE);
			// The dialog is given this activity as its button listener, so confirming it leaves
			// the screen through onClick(DialogInterface, int).
			DialogHelper.createDialog(this, null, errorMsg, "确定", null, this, null, false);
		}
		else if(key.equals("GET_PRICE_LIST")) {
			// A failed price list covers the charge page with the network error view and stops the
			// spinner.
			chargeNetError.setVisibility(View.VISIBLE);
			chargeLoadingWrap.setVisibility(View.GONE);
			chargeLoading.clearAnimation();
		}
		else if(key.equals("CREATE_ORDER")) {
			if(progressDialog != null)
				progressDialog.dismiss();
			showToast("创建订单失败！");
		}
		else if(key.equals("GET_BALANCE")) {
			balanceLoading.setVisibility(View.GONE);
			balanceLoading.clearAnimation();
			balanceText.setVisibility(View.VISIBLE);
			if(loadingEnabled)
				showToast("获取pupa剩余次数失败！");
		}
	}

	/**
	 * The only dialog wired to this listener is the failed-check dialog, so any button closes it
	 * and leaves the screen.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		IMPP.getInstance().getNavigator().goBack(R.anim.hold, R.anim.zoom_exit);
	}
	
	/**
	 * Every page has a backBtn, and all of them route to the same branch here.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.sureCharge:
			if(selectedCount.equals("")) {
				showToast("请选择充值次数！");
				break;
			}
			// The progress dialog stays up until CREATE_ORDER answers, since both onResult
			// branches for that key dismiss it.
			progressDialog.show();
			presenter.createOrder(appCardId, selectedCount);
			break;
		case R.id.backBtn:
			if(viewManager.getDisplayedChild() == 0)
				IMPP.getInstance().getNavigator().goBack(R.anim.hold, R.anim.zoom_exit);
			else {
				viewManager.setInAnimation(this, R.anim.in_from_left);
				viewManager.setOutAnimation(this, R.anim.out_to_right);
				viewManager.setDisplayedChild(0);
			}
			break;
		case R.id.merchant:
			IMPP.getInstance().getNavigator().open(PupaMerchantActivity.class, null, -1, R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.record:
			showRecordView();
			break;
		// Every entry to the charge page reloads the price list: old tiles and any previous error
		// are hidden until updatePriceList or the error branch shows a result.
		case R.id.chargeBtn:
			viewManager.setInAnimation(this, R.anim.in_from_right);
			viewManager.setOutAnimation(this, R.anim.out_to_left);
			viewManager.setDisplayedChild(1);
			chargeScroll.setVisibility(View.GONE);
			chargeNetError.setVisibility(View.GONE);
			chargeLoadingWrap.setVisibility(View.VISIBLE);
			chargeLoading.setAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_repeat_quick));
			presenter.getPriceList();
			break;
		}
	}
	/**
	 * The index is added as child 0 and the charge page as child 1; the record page is added later
	 * as child 2. The presenter is created last, and onCreate depends on it.
	 */
	private void initViews() {
		progressDialog = DialogHelper.createLoadingDialog(this, "请稍候...", false);
		// appCardId and appId come from the current card in storage and are fixed for the life of
		// this screen.
		appCardId = StorageManager.getInstance().getCurrentCard().getAppCardId();
		// Both ids are read once here and reused for every request on this screen.
		appId = StorageManager.getInstance().getCurrentCard().getAppId();
		inflater = this.getLayoutInflater();
		indexView = inflater.inflate(R.layout.pupa_index, null);
		chargeView = inflater.inflate(R.layout.pupa_charge, null);
		viewManager.addView(indexView);
		viewManager.addView(chargeView);
		viewManager.setDisplayedChild(0);
		indexScroll = (ScrollView)indexView.findViewById(R.id.indexScroll);
		indexLoadingWrap = (RelativeLayout)indexView.findViewById(R.id.loadingWrap);
		indexLoading = (ImageView)indexView.findViewById(R.id.loading);
		final ImageButton backBtn = (ImageButton)indexView.findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		
		presenter = new PupaCardManager();
		presenter.setCallback(this);
	}
	/**
	 * Wires the index links and the charge page, and inflates four tiles from one layout, placing
	 * two in each row. Each tile gets its own listener class, built with this activity.
	 */
	private void initChargeView() {
		final TextView merchant = (TextView)indexView.findViewById(R.id.merchant);
		merchant.setOnClickListener(this);
		final TextView record = (TextView)indexView.findViewById(R.id.record);
		record.setOnClickListener(this);
		final Button chargeBtn = (Button)indexView.findViewById(R.id.chargeBtn);
		chargeBtn.setOnClickListener(this);

		chargeScroll = (ScrollView)chargeView.findViewById(R.id.chargeScroll);
		
		chargeNetError = (RelativeLayout)chargeView.findViewById(R.id.netError);
		chargeLoadingWrap = (RelativeLayout)chargeView.findViewById(R.id.loadingWrap);
		chargeLoading = (ImageView)chargeView.findViewById(R.id.loading);

		final Button sureCharge = (Button)chargeView.findViewById(R.id.sureCharge);
		sureCharge.setOnClickListener(this);
		final ImageButton backBtn = (ImageButton)chargeView.findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		final TextView title = (TextView)chargeView.findViewById(R.id.title);
		title.setText("次数充值");

		chargeLayout1 = (LinearLayout)chargeView.findViewById(R.id.chargeItem);
		chargeLayout2 = (LinearLayout)chargeView.findViewById(R.id.chargeItem1);		
		chargeItemView1 = inflater.inflate(R.layout.pupa_charge_item, null);
		chargeItemView2 = inflater.inflate(R.layout.pupa_charge_item, null);
		chargeItemView3 = inflater.inflate(R.layout.pupa_charge_item, null);
		chargeItemView4 = inflater.inflate(R.layout.pupa_charge_item, null);
		
		// With a weight of 1, the two tiles in each row share its width equally; the same params
		// object is reused for all four tiles.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
		// Converts 7 dp to pixels for the current screen density, so the gap between tiles looks
		// the same on every device.
		int margin = DensityUtil.dpToPx(this, 7f);
		params.setMargins(margin, margin, margin, margin);
		
		chargeLayout1.addView(chargeItemView1, params);
		chargeLayout1.addView(chargeItemView2, params);
		chargeLayout2.addView(chargeItemView3, params);
		chargeLayout2.addView(chargeItemView4, params);

		chargeItemView1.setOnClickListener(new FirstTabClickListener(this));
		chargeItemView2.setOnClickListener(new SecondTabClickListener(this));
		chargeItemView3.setOnClickListener(new ThirdTabClickListener(this));
		chargeItemView4.setOnClickListener(new FourthTabClickListener(this));
		
		// Created here, on the UI thread, so the delayed run() also runs on the UI thread.
		handler = new Handler();
	}
	/**
	 * Repaints all four tiles: the tile whose index equals which gets the highlighted background
	 * and white text, and the rest get the normal background and colours. For example, which = 2
	 * highlights the third tile. Calling it with null and -1 highlights none of them and leaves
	 * selectedCount alone. When v is given, its background is highlighted as well and
	 * selectedCount is taken from its number text.
	 */
	void selectChargeItem(View v, int which) {
		View[] views = {chargeItemView1, chargeItemView2, chargeItemView3, chargeItemView4};
		for(int i = 0; i < 4; i++) {
			TextView fontMark1 = (TextView)views[i].findViewById(R.id.fontMark1);
			TextView fontMark2 = (TextView)views[i].findViewById(R.id.fontMark2);
			TextView fontMark3 = (TextView)views[i].findViewById(R.id.fontMark3);
			TextView chargeItemNum = (TextView)views[i].findViewById(R.id.chargeItemNum);
			TextView chargeItemPrice = (TextView)views[i].findViewById(R.id.chargeItemPrice);
			TextView chargeItemPrice1 = (TextView)views[i].findViewById(R.id.chargeItemPrice1);
			if(i == which) {
				views[i].setBackgroundResource(R.drawable.pupa_main_bg_);
				fontMark1.setTextColor(Color.WHITE);
				fontMark2.setTextColor(Color.WHITE);
				fontMark3.setTextColor(Color.WHITE);
				chargeItemNum.setTextColor(Color.WHITE);
				chargeItemPrice.setTextColor(Color.WHITE);
				chargeItemPrice1.setTextColor(Color.WHITE);
			}
			else {
				views[i].setBackgroundResource(R.drawable.pupa_main_bg);
				fontMark1.setTextColor(0xff6496e1);
				fontMark2.setTextColor(0xff6496e1);
				fontMark3.setTextColor(0xff969696);
				chargeItemNum.setTextColor(0xff6496e1);
				chargeItemPrice.setTextColor(0xff969696);
				chargeItemPrice1.setTextColor(0xff969696);
			}
		}
		if(v != null) {
			v.setBackgroundResource(R.drawable.pupa_main_bg_);
			selectedCount = ((TextView)v.findViewById(R.id.chargeItemNum)).getText().toString();
		}
	}
	/**
	 * Fills the tiles in order from PRICE_LIST with the recharge count and the price. Tiles
	 * without a matching entry keep the text they already had.
	 */
	private void updatePriceList(Object obj) {
		ApiResponse response = (ApiResponse)obj;
		try {
			JSONObject data = response.getActionInfo();
			JSONArray priceList = data.getJSONArray("PRICE_LIST");
			TextView chargeItemNum = null, chargeItemPrice = null, chargeItemPrice1 = null;
			// Only the first four entries are used, because there are only four tiles.
			for(int i = 0; i < priceList.length() && i < 4; i++) {
				String num = priceList.getJSONObject(i).getString("RECHARGE_NUM");
				String price = priceList.getJSONObject(i).getString("PRICE");
				if(i == 0) {
					chargeItemNum = (TextView)chargeItemView1.findViewById(R.id.chargeItemNum);
					chargeItemPrice = (TextView)chargeItemView1.findViewById(R.id.chargeItemPrice);
					chargeItemPrice1 = (TextView)chargeItemView1.findViewById(R.id.chargeItemPrice1);
				}
				else if(1 == i) {
					chargeItemNum = (TextView)chargeItemView2.findViewById(R.id.chargeItemNum);
					chargeItemPrice = (TextView)chargeItemView2.findViewById(R.id.chargeItemPrice);
					chargeItemPrice1 = (TextView)chargeItemView2.findViewById(R.id.chargeItemPrice1);
				}
				else if(2 == i) {
					chargeItemNum = (TextView)chargeItemView3.findViewById(R.id.chargeItemNum);
					chargeItemPrice = (TextView)chargeItemView3.findViewById(R.id.chargeItemPrice);
					chargeItemPrice1 = (TextView)chargeItemView3.findViewById(R.id.chargeItemPrice1);
				}
				else if(3 == i) {
					chargeItemNum = (TextView)chargeItemView4.findViewById(R.id.chargeItemNum);
					chargeItemPrice = (TextView)chargeItemView4.findViewById(R.id.chargeItemPrice);
					chargeItemPrice1 = (TextView)chargeItemView4.findViewById(R.id.chargeItemPrice1);
				}
				chargeItemNum.setText(num);
				// price is in cents; pad to at least three digits before splitting off the decimals
				if(price.length() == 0)
					price = "000";
				else if(1 == price.length())
					price = "00" + price;
				else if(2 == price.length())
					price = "0" + price;
				// The last two digits become the decimals after the padding above. For example,
				// "1250" shows 12. and 50, and "7" becomes "007", which shows 0. and 07.
				chargeItemPrice.setText("金额 " + price.substring(0, price.length() - 2) + ".");
				chargeItemPrice1.setText(price.substring(price.length() - 2));
			}
		}catch(Exception e) {
			chargeNetError.setVisibility(View.VISIBLE);
			chargeLoadingWrap.setVisibility(View.GONE);
			chargeLoading.clearAnimation();
		}
		// The selection is cleared after every load, so a choice made against an earlier list
		// cannot be ordered.
		selectChargeItem(null, -1);
		selectedCount = "";
		chargeScroll.setVisibility(View.VISIBLE);
		chargeLoadingWrap.setVisibility(View.GONE);
		chargeLoading.clearAnimation();
	}
	void showToast(String msg) {
		Toast.makeText(this, msg, 3000).show();
	}
	/**
	 * When firstLoad is true, finds the balance spinner and starts it. For the delayed reload
	 * (false) the spinner stays hidden, so the old value remains visible until the reply arrives.
	 * balanceText is looked up on every call because both reply branches use it.
	 */
	private void loadBalance(boolean firstLoad) {
		balanceText = (TextView)indexView.findViewById(R.id.balanceTextView);
		if(firstLoad) {
			balanceLoading = (ImageView)indexView.findViewById(R.id.gvloading);
			balanceLoading.setAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_repeat_quick));
		}
		loadingEnabled = firstLoad;
		presenter.getBalance(appCardId);
	}
	/**
	 * Runs when the handler fires, ten seconds after a return from payment with result 0.
	 */
	@Override
	public void run() {
		loadBalance(false);
	}
	/**
	 * Animations are cleared so the jump back happens instantly, then restored to the forward
	 * slide used elsewhere. Result 0 shows the index, and result 1 stays on the charge page; any
	 * other result leaves the current page as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(500 == requestCode) {
			viewManager.setInAnimation(null);
			viewManager.setOutAnimation(null);
			switch(resultCode) {
			case 0:
				viewManager.setDisplayedChild(0);
				// Removing the pending run first keeps a single reload queued even if payment
				// returns several times within ten seconds.
				handler.removeCallbacks(this);
				handler.postDelayed(this, 10000);
				break;
			case 1:
				viewManager.setDisplayedChild(1);
				break;
			}
			viewManager.setInAnimation(this, R.anim.in_from_right);
			viewManager.setOutAnimation(this, R.anim.out_to_left);
		}
	}
	/**
	 * Every opening rebuilds the record page from scratch: the old view is removed, and the lists,
	 * records, totals and presenters are reset. Because the index and charge pages hold children 0
	 * and 1, the new view lands at child 2.
	 */
	private void showRecordView() {
		if(recordView != null)
			viewManager.removeView(recordView);
		recordView = inflater.inflate(R.layout.pupa_record_list, null);
		recordLoadingWrap = (RelativeLayout)recordView.findViewById(R.id.loadingWrap);
		recordLoading = (ImageView)recordView.findViewById(R.id.loading);
		recordNetError = (RelativeLayout)recordView.findViewById(R.id.netError);
		recordNoData = (RelativeLayout)recordView.findViewById(R.id.nodata);
		
		final ImageButton backBtn = (ImageButton)recordView.findViewById(R.id.backBtn);
		final TextView title = (TextView)recordView.findViewById(R.id.title);
		title.setText("充值记录");
		backBtn.setOnClickListener(this);

		recordLoadingWrap.setVisibility(View.VISIBLE);
		recordLoading.setAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_repeat_quick));
		
		initRecordLists();
		initPresenters();
		
		viewManager.addView(recordView);
		viewManager.setInAnimation(this, R.anim.in_from_right);
		viewManager.setOutAnimation(this, R.anim.out_to_left);
		viewManager.setDisplayedChild(2);
		
		// The week tab loads first, starting at page 1 with 10 records per page.
		weekPresenter.getRecords(appCardId, "WEEK", String.valueOf(weekPage), "10");
	}
	/**
	 * Each list gets a header with two tab buttons, and the highlighted drawable marks the active
	 * tab. The month button in the week header switches forward, and the week button in the month
	 * header switches back. Pull refresh and pull load start disabled, and the month list starts
	 * hidden.
	 */
	private void initRecordLists() {
		weekList = (PupaListView)recordView.findViewById(R.id.weekList);
		weekList.setPullRefreshEnable(false);
		weekList.setPullLoadEnable(false);
		
		LinearLayout parent = new LinearLayout(this);
		parent.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, DensityUtil.dpToPx(this, 14f), 0, DensityUtil.dpToPx(this, 14f));
		Button week = new Button(this);
		week.setBackgroundResource(R.drawable.pupa_week_);
		Button month = new Button(this);
		month.setBackgroundResource(R.drawable.pupa_month);
		parent.addView(week, params);
		parent.addView(month, params);
		month.setOnClickListener(new ExpandClickListener(this));
		
		weekList.addHeaderView(parent);
		weekList.setXListViewListener(new WeekPageListener(this));
		
		weekAdapter = new ChargeRecordAdapter(this, weekRecords);
		
		monthList = (PupaListView)recordView.findViewById(R.id.monthList);
		monthList.setPullRefreshEnable(false);
		monthList.setPullLoadEnable(false);
		
		LinearLayout parent1 = new LinearLayout(this);
		parent1.setGravity(Gravity.CENTER);
		Button week1 = new Button(this);
		week1.setBackgroundResource(R.drawable.pupa_week);
		Button month1 = new Button(this);
		month1.setBackgroundResource(R.drawable.pupa_month_);
		parent1.addView(week1, params);
		parent1.addView(month1, params);
		week1.setOnClickListener(new CollapseClickListener(this));
		
		monthList.addHeaderView(parent1);
		monthList.setVisibility(View.GONE);
		monthList.setXListViewListener(new MonthPageListener(this));
		
		monthAdapter = new ChargeRecordAdapter(this, monthRecords);

		// The shared lists are emptied and the totals zeroed before the adapters are attached, so
		// the new page never shows records from an earlier opening.
		weekRecords.clear();
		monthRecords.clear();
		weekTotal = 0;
		monthTotal = 0;
		weekList.setAdapter(weekAdapter);
		monthList.setAdapter(monthAdapter);
	}
	private void initPresenters() {
		// Separate presenters keep week and month responses routed to their own callbacks. Those of
		// an earlier record view are let go first, so their late responses fill no new list.
		if(weekPresenter != null)
			weekPresenter.clearCallback();
		if(monthPresenter != null)
			monthPresenter.clearCallback();
		weekPresenter = new PupaCardManager();
		monthPresenter = new PupaCardManager();
		// Resetting the pages to 1 makes the first request for each tab a first-page request, and
		// that request is where parseRecordList reads TOTAL.
		monthPage = 1;
		weekPage = 1;
		weekPresenter.setCallback(new WeekRecordCallback(this));
		monthPresenter.setCallback(new MonthRecordCallback(this));
	}
	/**
	 * Hides the spinner and the error and empty views, then swaps which list is visible. If the
	 * target tab has no records yet, it resets that list, shows the spinner, requests the tab's
	 * current page and keeps pull refresh off until data arrives. Otherwise it turns pull refresh
	 * on. For example, the first switch to the month tab requests month page 1.
	 */
	final void showRecordTab(boolean month) {
		if(recordLoadingWrap.getVisibility() == View.VISIBLE) {
			recordLoadingWrap.setVisibility(View.GONE);
			recordLoading.clearAnimation();
		}
		recordNetError.setVisibility(View.GONE);
		recordNoData.setVisibility(View.GONE);
		if(month) {
			weekList.setVisibility(View.GONE);
			monthList.setVisibility(View.VISIBLE);
			if(monthRecords.size() == 0) {
				monthList.reset();
				recordLoadingWrap.setVisibility(View.VISIBLE);
				recordLoading.setAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_repeat_quick));
				monthPresenter.getRecords(appCardId, "MONTH", String.valueOf(monthPage), "10");
				monthList.setPullRefreshEnable(false);
			}
			else
				monthList.setPullRefreshEnable(true);
		}else {
			weekList.setVisibility(View.VISIBLE);
			monthList.setVisibility(View.GONE);
			if(weekRecords.size() == 0) {
				weekList.reset();
				recordLoadingWrap.setVisibility(View.VISIBLE);
				recordLoading.setAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_repeat_quick));
				weekPresenter.getRecords(appCardId, "WEEK", String.valueOf(weekPage), "10");
				weekList.setPullRefreshEnable(false);
			}
			else
				weekList.setPullRefreshEnable(true);
		}
	}
	/**
	 * Clears the error and empty views before a list reloads its first page.
	 */
	void resetList(boolean loading) {
		recordNetError.setVisibility(View.GONE);
		recordNoData.setVisibility(View.GONE);
	}
	/**
	 * Builds a new list from RECORD_LIST, creating each record from five string fields. A
	 * JSONException ends parsing, and the records read up to that point are returned, possibly
	 * none.
	 */
	ArrayList<ChargeRecord> parseRecordList(Object object, Boolean month) {
		ArrayList<ChargeRecord> temp = new ArrayList<ChargeRecord>();
		ApiResponse resp = (ApiResponse)object;
		try {
			JSONObject root = resp.getActionInfo();
			JSONArray recordList = root.getJSONArray("RECORD_LIST");
			// TOTAL is taken only while the response's tab is on its first page. An empty TOTAL
			// counts as 0.
			if(!month && 1 == weekPage)
				weekTotal = resp.getActionInfoString("TOTAL").equals("") ? 0 : Integer.parseInt(resp.getActionInfoString("TOTAL"));
			if(month && 1 == monthPage)
				monthTotal = resp.getActionInfoString("TOTAL").equals("") ? 0 : Integer.parseInt(resp.getActionInfoString("TOTAL"));
			// Each entry needs all five keys, because getString throws on a missing key and that
			// ends the loop.
			for(int i = 0; i < recordList.length(); i++) {
				String recordId = recordList.getJSONObject(i).getString("RECORD_ID");
				String recordStatus = recordList.getJSONObject(i).getString("STATUS");
				String amount = recordList.getJSONObject(i).getString("AMOUNT");
				String rechargeType = recordList.getJSONObject(i).getString("RECHARGE_NUM");
				String dateTime = recordList.getJSONObject(i).getString("DATE_TIME");
				temp.add(new ChargeRecord(recordId, recordStatus, amount, rechargeType, dateTime));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return temp;
	}
}
