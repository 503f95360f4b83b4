/*
 * Robolectric tests of the Pupa screens against the stub server. All but the last test log in,
 * make the user's Pupa card current, then build PupaMainActivity or PupaMerchantActivity and poll
 * with waitUntil until the asynchronous answers show. Orders are made through ApiClient and paid
 * by posting straight to the gateway, so the expected counts follow from the server's paid orders
 * rather than from the screens. The last test drives a PupaListView alone with synthetic touch
 * events and counts listener calls.
 */
package com.valnovio.impp.business.pupa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.dramenia.UnionPayLib.CardReader;
import com.valnovio.impp.AppTest;
import com.valnovio.impp.R;
import com.valnovio.impp.appstore.AppService;
import com.valnovio.impp.model.CardInfo;
import com.valnovio.impp.model.PaymentOrder;
import com.valnovio.impp.net.ApiClient;
import com.valnovio.impp.payment.PaywayActivity;
import com.valnovio.impp.storage.StorageManager;

import stubserver.StubServer;

public class PupaTest extends AppTest {

	/**
	 * Set by currentCard; order() and the personal-record check read its app card id.
	 */
	private CardInfo card;

	/** Logs in and makes the user's Pupa card current, as runCardApp does once its certificate passes. */
	private void currentCard() throws Exception {
		login();
		// The returned CardInfo carries the app card id that every order and record query of these
		// tests names.
		card = AppService.getInstance().getCardApp("2345253", "MIDDLE", null, "1");
		StorageManager.getInstance().setCurrentCard(card);
	}

	private PupaMainActivity open() throws Exception {
		PupaMainActivity pupa = Robolectric.buildActivity(PupaMainActivity.class).setup().get();
		// Callers read the balance text only after this wait, so open() returns once the view is
		// shown.
		waitUntil(() -> pupa.findViewById(R.id.balanceTextView).getVisibility() == View.VISIBLE);
		return pupa;
	}

	private static String balance(PupaMainActivity pupa) {
		return ((TextView) pupa.findViewById(R.id.balanceTextView)).getText().toString();
	}

	/**
	 * Leaves an unpaid order; count must be a RECHARGE_NUM of the server's price list, or the
	 * server answers with an error instead of an ORDER_ID.
	 */
	private int order(String count) throws Exception {
		JSONObject in = new JSONObject().put("APPCARD_ID", card.getAppCardId()).put("RECHARGE_NUM", count);
		return ApiClient.getInstance().request("CREATE_ORDER", "PUPA", in).getActionInfo().getInt("ORDER_ID");
	}

	/** Pays the order at the bank gateway with the card, as the payment screens do. */
	private static void pay(int orderId) throws Exception {
		// Switches the gateway to approving; PaymentTest shows it declining with error 01 until
		// this is set.
		StubServer.setPaymentsPay(true);
		JSONObject in = new JSONObject().put("ORDER_ID", orderId).put("NAME", "UNIONPAY");
		String script = ApiClient.getInstance().request("GET_PAY_DATA", "PAYMENT", in).getActionInfoString("PAY_SCRIPT");
		// The submitTime in the pay script is what the gateway uses to find the order when the
		// purchase comes back, so it must be echoed unchanged. If the script holds none, group(1)
		// below throws and the test fails there.
		Matcher time = Pattern.compile("<submitTime>(\\d+)").matcher(script);
		time.find();
		HttpURLConnection http = (HttpURLConnection) new URL(StubServer.gatewayUrl()).openConnection();
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(("<cupMobile><transaction type=\"Purchase.APReq\"><submitTime>" + time.group(1)
					+ "</submitTime><cardSerialNumber>86A1000000000001</cardSerialNumber></transaction></cupMobile>").getBytes(StandardCharsets.UTF_8));
		}
		// Response code 00 is the gateway's approval; any other code fails the test here.
		assertTrue(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<responseCode>00<"));
	}

	@Test
	public void openingPersonalisesTheCardAndShowsTheServersCount() throws Exception {
		currentCard();
		pay(order("10"));
		PupaMainActivity pupa = open();
		// The server's count is the sum of RECHARGE_NUM over this card's paid PUPA orders, here
		// the single paid order of 10.
		assertEquals("10", balance(pupa));
		// CARD_INIT's record is on the card: the probe reads it back
		assertEquals(String.format("%040d9000", Integer.parseInt(card.getAppCardId())), CardReader.getInstance().transmitApdu("00C6A1A214"));
	}

	@Test
	public void aBoughtCountIsPaidOnThePaywayScreenAndRefreshesTheCount() throws Exception {
		currentCard();
		PupaMainActivity pupa = open();
		// A new card has no paid orders, so the count starts at 0.
		assertEquals("0", balance(pupa));
		pupa.findViewById(R.id.chargeBtn).performClick();
		View tile = ((ViewGroup) pupa.findViewById(R.id.chargeItem)).getChildAt(1);
		// The second tile is used once its count has loaded; 20 is the count whose price is
		// checked below.
		waitUntil(() -> ((TextView) tile.findViewById(R.id.chargeItemNum)).getText().toString().equals("20"));
		tile.performClick();
		pupa.findViewById(R.id.sureCharge).performClick();
		// Peek waits without consuming; the get below then takes the started intent.
		waitUntil(() -> shadowOf(pupa).peekNextStartedActivityForResult() != null);
		IntentForResult payway = shadowOf(pupa).getNextStartedActivityForResult();
		assertEquals(PaywayActivity.class.getName(), payway.intent.getComponent().getClassName());
		PaymentOrder order = (PaymentOrder) payway.intent.getSerializableExtra("PAYMENT_ORDER");
		// The order's amount is the price of the 20-use entry.
		assertEquals("1900", order.getAmount());
		ViewAnimator pages = (ViewAnimator) ((ViewGroup) pupa.findViewById(android.R.id.content)).getChildAt(0);
		// unpaid: back on the charge page; paid: the index, whose count is read again 10 s later
		shadowOf(pupa).receiveResult(payway.intent, 1, null);
		assertEquals(1, pages.getDisplayedChild());
		// Paying before result 0 arrives means the delayed re-read finds a paid order; without it
		// the count would stay 0.
		pay(order.getOrderId());
		shadowOf(pupa).receiveResult(payway.intent, 0, null);
		assertEquals(0, pages.getDisplayedChild());
		// Advancing the main looper's clock by 10 s runs the delayed re-read without a real wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitUntil(() -> balance(pupa).equals("20"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void weekRecordsPageAndTheMonthKeepsItsOwnTotal() throws Exception {
		currentCard();
		// Thirteen unpaid orders; the record query lists unpaid ones as well, so none need paying.
		for (int i = 0; i < 13; i++)
			order("10");
		// two of them were made 10 days ago: 11 this week, 13 this month
		Field orders = Class.forName("stubserver.Backend").getDeclaredField("orders");
		orders.setAccessible(true);
		for (JSONObject o : ((List<JSONObject>) orders.get(null)).subList(0, 2))
			o.put("CREATED", o.getLong("CREATED") - 10 * 24 * 3600 * 1000L);
		PupaMainActivity pupa = open();
		pupa.findViewById(R.id.record).performClick();
		// The first page of the week's 11 records holds 10, so the paging below has one more to
		// fetch.
		waitUntil(() -> pupa.weekRecords.size() == 10);
		((ViewGroup) row(pupa.weekList, 1)).getChildAt(1).performClick();
		waitUntil(() -> pupa.monthRecords.size() == 10);
		// Month has 13 records with 10 loaded, so its footer still offers more.
		assertTrue(row(pupa.monthList, -1).hasOnClickListeners());
		((ViewGroup) row(pupa.monthList, 1)).getChildAt(0).performClick();
		// After switching back to the week list, tapping its footer loads the 11th record.
		row(pupa.weekList, -1).performClick();
		waitUntil(() -> pupa.weekRecords.size() == 11);
		// the week's own total ends its paging
		assertFalse(row(pupa.weekList, -1).hasOnClickListeners());
	}

	/** A row of the list, headers and footer included; negative counts from the end. */
	private static View row(PupaListView list, int i) {
		ListAdapter adapter = list.getAdapter();
		// Each call builds a new row (no view to reuse), so listener checks reflect the adapter's
		// state at that moment. Example: i = -1 with 14 rows gives position 13, the footer.
		return adapter.getView(i < 0 ? adapter.getCount() + i : i, null, list);
	}

	@Test
	public void servicePointsShowMyPositionFromTheMap() throws Exception {
		currentCard();
		PupaMerchantActivity points = Robolectric.buildActivity(PupaMerchantActivity.class).setup().get();
		waitUntil(() -> points.locatingText != null && points.locatingText.getText().toString().equals("我的位置：北纬32.0500 东经118.7800"));
		// The wrapped adapter counts merchants only, without the list's header and footer rows.
		assertEquals(2, ((HeaderViewListAdapter) ((PupaListView) points.findViewById(R.id.merchantList)).getAdapter()).getWrappedAdapter().getCount());
	}

	@Test
	public void leavingBeforeAMerchantsGeocodeAnswersDoesNotCrash() throws Exception {
		currentCard();
		ActivityController<PupaMerchantActivity> screen = Robolectric.buildActivity(PupaMerchantActivity.class).setup();
		PupaListView list = (PupaListView) screen.get().findViewById(R.id.merchantList);
		// Rows 2 and 3 of the full list are then the two merchants.
		waitUntil(() -> list.getAdapter() != null && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
		// 噗啪洗车仙林店 has no stored position, so its address goes to geocoding
		row(list, 3).findViewById(R.id.gps).performClick();
		// Destroying the screen and then draining the main looper runs any geocode reply after the
		// activity is gone; the test passes if nothing throws.
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anEarlierMerchantsLateGeocodeLeavesTheNextMerchantsMap() throws Exception {
		currentCard();
		PupaMerchantActivity points = Robolectric.buildActivity(PupaMerchantActivity.class).setup().get();
		PupaListView list = (PupaListView) points.findViewById(R.id.merchantList);
		waitUntil(() -> list.getAdapter() != null && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
		// 仙林店 goes to geocoding; back before it answers, then 龙江店, stored at 32.0560, 118.7520
		row(list, 3).findViewById(R.id.gps).performClick();
		points.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		row(list, 2).findViewById(R.id.gps).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GeoPoint centre = ((MapView) points.findViewById(R.id.mapView)).getMapCenter();
		// The map centre is in microdegrees, so dividing by 1e6 gives degrees; the centre matching
		// the second merchant shows the late geocode did not move the map.
		assertEquals(32.0560, centre.getLatitudeE6() / 1e6, 1e-5);
		assertEquals(118.7520, centre.getLongitudeE6() / 1e6, 1e-5);
	}

	@Test
	public void aSecondPullWhileTheFirstIsRunningStartsNoSecondRequest() throws Exception {
		int[] refreshes = {0}, loads = {0};
		// A bare Activity gives the list a context without any Pupa screen around it.
		PupaListView list = new PupaListView(Robolectric.buildActivity(Activity.class).setup().get());
		list.setXListViewListener(new PupaPageListener() {
			public void onRefresh() { refreshes[0]++; }
			public void onItemClick(int position) {}
			public void onLoadMore() { loads[0]++; }
		});
		list.setPullLoadEnable(true);
		list.setAdapter(new ArrayAdapter<String>(list.getContext(), android.R.layout.simple_list_item_1, Collections.nCopies(50, "row")));
		// The list needs a 200 × 300 layout before touches, so that drags have rows and sizes to
		// act on.
		layout(list);
		// A downward drag from the top asks for a refresh; the second pull comes while the first
		// is still running and must not call onRefresh again.
		pull(list, 0, 400);
		pull(list, 0, 400);
		assertEquals(1, refreshes[0]);
		// Moves to the end of the 50 rows so that an upward drag (300 to 100) asks for more.
		list.setSelection(51);
		layout(list);
		pull(list, 300, 100);
		pull(list, 300, 100);
		assertEquals(1, loads[0]);
	}

	private static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 200, 300);
	}

	/** One finger drag from y to y, laid out, then released there. */
	private static void pull(PupaListView list, float from, float to) {
		// Each event is made with zero times and x = 10; only the y values differ between calls.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, from, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, to, 0));
		layout(list);
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, to, 0));
	}
}
