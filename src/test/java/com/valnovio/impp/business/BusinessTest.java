/*
 * Tests the card apps' own screens. Each test installs a free card from the server's market the
 * way the app does, makes it the current card, and opens that card's screen with no extras, so the
 * screen reads the current card. Phone and game top-up check areas, prices, bills and refused
 * input. The member card checks server state, the merchant list with paging and map geocoding, and
 * the cash charge screen checks amount input. Contacts come from a provider registered before the
 * phone screen opens, and one helper ages a card by editing the server's own list through
 * reflection.
 */
package com.valnovio.impp.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.valnovio.impp.AppTest;
import com.valnovio.impp.MyPackageActivity;
import com.valnovio.impp.R;
import com.valnovio.impp.app.cache.CardStorageManager;
import com.valnovio.impp.appstore.AppService;
import com.valnovio.impp.appstore.CardAppManager;
import com.valnovio.impp.business.ccb.CcbActivity;
import com.valnovio.impp.business.game.GameRechargeActivity;
import com.valnovio.impp.business.membercard.MemberCardDetailActivity;
import com.valnovio.impp.business.membercard.MemberCardDetailActivity2;
import com.valnovio.impp.business.membercard.MerchantInfoActivity;
import com.valnovio.impp.business.phonecharge.ContactItem;
import com.valnovio.impp.business.phonecharge.PhoneRechargeActivity;
import com.valnovio.impp.business.zlxt.ZlxtActivity;
import com.valnovio.impp.model.CardInfo;
import com.valnovio.impp.model.PaymentOrder;
import com.valnovio.impp.payment.QueryBalanceActivity;
import com.valnovio.impp.payment.PaywayActivity;
import com.valnovio.impp.storage.StorageManager;
import com.valnovio.stubs.ContactsStubProvider;

public class BusinessTest extends AppTest {

	/** The free card taken as the market's detail page does, then made current as runCardApp does after the certificate check. */
	private static CardInfo install(String appId) throws Exception {
		// Storage is mounted before login and install, so neither meets the no-SD state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login();
		Robolectric.buildActivity(MyPackageActivity.class).setup();
		// Fetches the card's market entry; requestActiveFreeApp then takes and installs it in the
		// background.
		CardInfo card = AppService.getInstance().getCardApp(appId, "MIDDLE", "", "1");
		new CardAppManager().requestActiveFreeApp(card);
		// A card still downloading is not finished, so both flags must settle.
		waitUntil(() -> card.isInstalled() && !card.isDownloading());
		// The current card is the locally stored copy, not the CardInfo the market returned.
		StorageManager.getInstance().setCurrentCard(CardStorageManager.getInstance().getCard(appId));
		return StorageManager.getInstance().getCurrentCard();
	}

	/** The card's screen opened as runCardApp opens it, with no extras. */
	private static <T extends Activity> T open(String appId, Class<T> screen) throws Exception {
		install(appId);
		// No intent extras: the screen finds its card through StorageManager's current card.
		return Robolectric.buildActivity(screen).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private PhoneRechargeActivity openPhone() throws Exception {
		// Registered before the screen opens, so its phone book reads these contacts.
		Robolectric.setupContentProvider(ContactsStubProvider.class, ContactsContract.AUTHORITY);
		return open("2345257", PhoneRechargeActivity.class);
	}

	@Test
	public void typedNumberShowsItsAreaAndPrices() throws Exception {
		PhoneRechargeActivity activity = openPhone();
		EditText input = (EditText) activity.findViewById(R.id.inputPhoneNumeber);
		input.setText("138001");
		// Six digits are set, then a seventh appended, so the watcher sees one added digit as in
		// typing.
		input.append("3");
		// The area lookup answers later; waiting on its text keeps the price checks from running
		// early.
		waitUntil(() -> text(activity, R.id.phoneAddress).contains("南京"));
		assertEquals("归属地:江苏南京移动", text(activity, R.id.phoneAddress));
		assertEquals("售价:49.75", text(activity, R.id.price1));
		assertEquals("售价:995.00", text(activity, R.id.price6));
	}

	@Test
	public void tileMakesBillShowsConfirmAndOpensPayway() throws Exception {
		PhoneRechargeActivity activity = openPhone();
		EditText input = (EditText) activity.findViewById(R.id.inputPhoneNumeber);
		input.setText("1380013800");
		// Eleven digits built the same way, the last one appended.
		input.append("0");
		// wrap2 is the 100 yuan tile, as the confirm page shows.
		activity.findViewById(R.id.wrap2).performClick();
		waitUntil(() -> activity.findViewById(R.id.sureNext).isShown());
		assertEquals("13800138000", text(activity, R.id.surePhone));
		assertEquals("充值面额:100元", text(activity, R.id.sureMarkRecharge));
		activity.findViewById(R.id.sureNext).performClick();
		Intent payway = shadowOf(activity).getNextStartedActivity();
		assertEquals(PaywayActivity.class.getName(), payway.getComponent().getClassName());
		// The bill amount is in fen: 9950 is 99.50 for the 100 yuan face value.
		assertEquals("9950", ((PaymentOrder) payway.getSerializableExtra("PAYMENT_ORDER")).getAmount());
	}

	@Test
	public void phoneBookSearchByInitialsFindsContact() throws Exception {
		PhoneRechargeActivity activity = openPhone();
		activity.findViewById(R.id.contactBookBtn).performClick();
		((EditText) activity.findViewById(R.id.searchInput)).setText("zs");
		ListView list = (ListView) activity.findViewById(R.id.contact);
		View row = list.getAdapter().getView(1, null, list);
		// The search leaves two rows; position 1 is clicked and fills in the number.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(row, 1, 1);
		assertEquals("13800138000", text(activity, R.id.inputPhoneNumeber));
	}

	@Test
	public void qqOrderCarriesChosenTile() throws Exception {
		GameRechargeActivity activity = open("2345254", GameRechargeActivity.class);
		activity.findViewById(R.id.game_qq).performClick();
		// Picks the game first, then its 30 tile; here the price and the face value are equal.
		activity.findViewById(R.id.thirty).performClick();
		((EditText) activity.findViewById(R.id.account)).setText("10001");
		activity.findViewById(R.id.submitButton).performClick();
		// payMoeny exists only once the confirm layout is shown.
		waitUntil(() -> activity.findViewById(R.id.payMoeny) != null);
		assertEquals("应付金额：30.00", text(activity, R.id.payMoeny));
		assertEquals("充值面额：30元", text(activity, R.id.chongzhiMoney));
	}

	@Test
	public void badEmailRefusedOnOtherGame() throws Exception {
		GameRechargeActivity activity = open("2345254", GameRechargeActivity.class);
		activity.findViewById(R.id.game_moshou).performClick();
		((EditText) activity.findViewById(R.id.account)).setText("player.example.com");
		((EditText) activity.findViewById(R.id.arginAccount)).setText("player");
		// The account has no @ and the confirm field differs, yet the refusal names the email
		// format.
		activity.findViewById(R.id.submitButton).performClick();
		assertEquals("战网账号输入的邮箱格式错误", ShadowToast.getTextOfLatestToast());
		// Refused input builds no confirm page.
		assertTrue(activity.findViewById(R.id.payMoeny) == null);
	}

	@Test
	public void zlxtPageShowsCardBalance() throws Exception {
		ZlxtActivity activity = open("1", ZlxtActivity.class);
		// The balance is read at open with no wait.
		assertEquals("电子现金余额：100.00", text(activity, R.id.cardBalance));
	}

	@Test
	public void ccbMenuOpensBalanceEnquiry() throws Exception {
		CcbActivity activity = open("4", CcbActivity.class);
		GridView menu = (GridView) activity.findViewById(R.id.appsview);
		// Menu position 1 is the balance enquiry entry.
		menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
		assertEquals(QueryBalanceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** The server's card as if taken 358 of its 365 days ago. */
	@SuppressWarnings("unchecked")
	private static void age(String appCardId) throws Exception {
		// Backend's private static card list is reached by name and edited in place, so the
		// server's next answer sees the older date.
		Field cards = Class.forName("stubserver.Backend").getDeclaredField("cards");
		cards.setAccessible(true);
		for (JSONObject card : (List<JSONObject>) cards.get(null))
			if (card.getString("APPCARD_ID").equals(appCardId))
				card.put("SINCE", System.currentTimeMillis() - 358L * 24 * 3600 * 1000);
	}

	@Test
	public void memberCardShowsServerStateAndExpiryNotice() throws Exception {
		// Installs first, then ages the server's copy before the detail screen asks for its state.
		age(install("2345255").getAppCardId());
		MemberCardDetailActivity2 activity = Robolectric.buildActivity(MemberCardDetailActivity2.class).setup().get();
		// The scroll view becomes visible once the server's answer is shown.
		waitUntil(() -> activity.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE);
		// Days left: 365 − 358 = 7.
		assertEquals("7", text(activity, R.id.infoDay));
		assertEquals("10", text(activity, R.id.infoNum));
		// The balance is split into whole and fraction views, joined here to read 50.00.
		assertEquals("50.00", text(activity, R.id.infoInt) + text(activity, R.id.infoFloat));
		// With 7 days left the renew notice shows, and its link opens a web page.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.noticeRenew).getVisibility());
		activity.findViewById(R.id.noticeRenewLink).performClick();
		assertEquals("https://www.example.com/renew", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals("街角咖啡中山路店", text(activity, R.id.merchantName));
	}

	/** The member card's merchant screen, opened from its card once the first page is listed. */
	private static ActivityController<MerchantInfoActivity> merchants() throws Exception {
		MemberCardDetailActivity2 card = open("2345255", MemberCardDetailActivity2.class);
		card.findViewById(R.id.merchantAddresLink).performClick();
		// The address link starts the merchant screen; that started intent is what builds it here.
		ActivityController<MerchantInfoActivity> screen = Robolectric.buildActivity(MerchantInfoActivity.class, shadowOf(card).getNextStartedActivity()).setup();
		ListView list = (ListView) screen.get().findViewById(R.id.merchantList);
		// Twelve rows make up the first page, a count the paging test builds on.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
		return screen;
	}

	@Test
	public void merchantListLoadsSecondPage() throws Exception {
		ListView list = (ListView) merchants().get().findViewById(R.id.merchantList);
		// Position 11, the last of the twelve rows, asks for the next page; one more row follows.
		list.getAdapter().getView(11, null, list).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 13);
	}

	@Test
	public void pastedAmountOfElevenDigitsKeepsTheLastAmount() throws Exception {
		EditText amount = (EditText) open("1", CashChargeActivity.class).findViewById(R.id.etOtherMoney);
		amount.setText("50");
		// 50 was accepted; the eleven-digit paste is refused whole and 50 stays rather than a
		// shortened number.
		amount.setText("12345678901");
		assertEquals("50", amount.getText().toString());
	}

	@Test
	public void leavingMerchantMapBeforeItsGeocodeAnswersDoesNotCrash() throws Exception {
		ActivityController<MerchantInfoActivity> screen = merchants();
		ListView list = (ListView) screen.get().findViewById(R.id.merchantList);
		// 街角咖啡河西店 has no stored position, so its address goes to geocoding
		list.getAdapter().getView(3, null, list).findViewById(R.id.arrowButton).performClick();
		// Starts geocoding that merchant's address.
		screen.get().findViewById(R.id.location).performClick();
		// The screen is torn down before the geocode answers.
		screen.pause().stop().destroy();
		// Runs the pending callbacks after destroy; the test passes if none of them throws.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void earlierMerchantsLateGeocodeLeavesTheNextMerchantsMap() throws Exception {
		MerchantInfoActivity activity = merchants().get();
		ListView list = (ListView) activity.findViewById(R.id.merchantList);
		// 河西店 goes to geocoding; back to the list before it answers, then 中山路店, stored at 32.0603, 118.7969
		list.getAdapter().getView(3, null, list).findViewById(R.id.arrowButton).performClick();
		activity.findViewById(R.id.location).performClick();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// Two Backs leave the map and then the merchant page, returning to the list.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// Row 1 has a stored position, so its map centres without geocoding.
		list.getAdapter().getView(1, null, list).findViewById(R.id.arrowButton).performClick();
		activity.findViewById(R.id.location).performClick();
		// Lets the earlier geocode's late answer arrive; the map must keep the second merchant's
		// centre.
		shadowOf(Looper.getMainLooper()).idle();
		GeoPoint centre = ((MapView) activity.findViewById(R.id.mapView)).getMapCenter();
		// E6 values are integer millionths of a degree, so dividing by 1e6 gives degrees, checked
		// to 1e-5.
		assertEquals(32.0603, centre.getLatitudeE6() / 1e6, 1e-5);
		assertEquals(118.7969, centre.getLongitudeE6() / 1e6, 1e-5);
	}

	@Test
	public void memberCardMenuShowsTheLoadedBalance() throws Exception {
		MemberCardDetailActivity activity = open("2345255", MemberCardDetailActivity.class);
		// The balance loads after open, so the test waits for its label before comparing.
		waitUntil(() -> text(activity, R.id.cardBalance).startsWith("余额"));
		assertEquals("余额：50.00", text(activity, R.id.cardBalance));
	}

	@Test
	public void pickedTwelveDigitNumberIsKeptWholeAfterAMobileNumber() throws Exception {
		PhoneRechargeActivity activity = openPhone();
		((EditText) activity.findViewById(R.id.inputPhoneNumeber)).setText("138");
		// The picked number has spaces and twelve digits and replaces the typed 138 whole.
		activity.onContactSelected(new ContactItem("李雷", "0251 8400 0001", "L"));
		// Spaces are removed and no digit is cut, though the field began with a mobile prefix.
		assertEquals("025184000001", text(activity, R.id.inputPhoneNumeber));
	}

	@Test
	public void letterBarTouchInALettersUpperHalfPicksThatLetter() throws Exception {
		PhoneRechargeActivity activity = openPhone();
		activity.findViewById(R.id.contactBookBtn).performClick();
		View bar = activity.findViewById(R.id.letterLin);
		// 27 slots of 10 px: y = 22 is in the upper half of the third, B
		bar.measure(View.MeasureSpec.makeMeasureSpec(24, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(270, View.MeasureSpec.EXACTLY));
		// A DOWN at x 5, inside the bar's width.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 22, 0));
		assertEquals("B", text(activity, R.id.displayLetter));
	}
}
