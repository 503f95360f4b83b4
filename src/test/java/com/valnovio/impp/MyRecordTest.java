/*
 * Tests the record tab against the test server, from the server's bills through to the screen.
 * Helpers log in by terminal serial, create top-up orders and pay them or not, and count what the
 * server still lists. Each test then builds MyRecordActivity and polls its views with waitUntil. A
 * bill takes three calls in a fixed order: the order, its pay data, then the gateway post. Both
 * the card list and a card's payment list hold two rows beyond the data, with the first data row
 * at position 1, so expected counts are data plus two. Amounts go in as fen and show as yuan with
 * two decimals.
 */
package com.valnovio.impp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valnovio.impp.appstore.CardAppManager;
import com.valnovio.impp.data.AppCard;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.net.ApiClient;
import com.valnovio.impp.storage.ImageManager;
import com.valnovio.impp.view.CardRecordAdapter;
import com.valnovio.impp.view.DateWidgetDayCell;

import stubserver.StubServer;

public class MyRecordTest extends AppTest {

	/** The logged-in user's app cards, as the server lists them at login. */
	private static JSONArray cards() throws Exception {
		// The login request pairs the stored TERMINAL_SN with the app ids held locally, and the
		// reply carries the user's cards under CARD_LIST.
		JSONObject in = new JSONObject().put("TERMINAL_SN", IMPP.getInstance().getServiceManager().getString("TERMINAL_SN"))
				.put("PRE_APPCARD_LIST", CardAppManager.getAppIdsJson());
		return ApiClient.getInstance().request("TERMINAL_SN_LOGIN", "USER", in).getActionInfo().getJSONArray("CARD_LIST");
	}

	/** A one-card top-up bill made by the server for the app card, and (when paid) its UnionPay purchase taken by the gateway. */
	private static void bill(JSONObject card, long fen, boolean paid) throws Exception {
		// The amount goes as a string of fen, so 500 is a 5.00 bill; the ORDER_ID returned here
		// feeds the pay-data request.
		JSONObject order = ApiClient.getInstance().request("SEND_ORDER", "ZLXTYKT",
				new JSONObject().put("APPCARD_ID", card.getInt("APPCARD_ID")).put("AMOUNT", String.valueOf(fen))).getActionInfo();
		// Only the submitTime element of the returned pay script is reused below.
		String script = ApiClient.getInstance().request("GET_PAY_DATA", "PAYMENT",
				new JSONObject().put("ORDER_ID", order.getInt("ORDER_ID")).put("NAME", "UNIONPAY")).getActionInfo().getString("PAY_SCRIPT");
		// Sets whether the gateway accepts the purchase posted next; with false the order stays
		// unpaid, so the 900 fen bill in the totals test adds nothing.
		StubServer.setPaymentsPay(paid);
		HttpURLConnection gateway = (HttpURLConnection) new URL(StubServer.gatewayUrl()).openConnection();
		gateway.setDoOutput(true);
		try (OutputStream out = gateway.getOutputStream()) {
			// replaceAll keeps only the submitTime element of the script, which is then wrapped in
			// a purchase request body.
			out.write(("<cupMobile><transaction type=\"Purchase.PARReq\">" + script.replaceAll(".*(<submitTime>\\d+</submitTime>).*", "$1")
					+ "</transaction></cupMobile>").getBytes("UTF-8"));
		}
		// Asking for the response is what completes the POST and waits for the gateway's answer;
		// the stream is closed unread.
		gateway.getInputStream().close();
	}

	/** The payments of the app card that the server still lists. */
	private static int listed(JSONObject card) {
		try {
			// TOTAL counts all of the card's payments on the server, not one page; any failure is
			// rethrown unchecked so callers need no throws clause.
			return ApiClient.getInstance().request("GET_EXPEND_DETAIL", "USER", new JSONObject().put("APPCARD_ID", card.getInt("APPCARD_ID")))
					.getActionInfo().getInt("TOTAL");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The tab opened on its cards, then the first card's payments. */
	private static MyRecordActivity openFirstCard(int payments) throws Exception {
		// setup() runs create through resume; the lists fill later, hence the waits.
		MyRecordActivity record = Robolectric.buildActivity(MyRecordActivity.class).setup().get();
		ListView cards = record.findViewById(R.id.cardList);
		// Three rows is one card with payments plus the two extra rows, so callers must bill only
		// card 0.
		waitUntil(() -> cards.getAdapter().getCount() == 3);
		// Position 1 is the first card row; the view passed is a fresh one from the adapter.
		cards.performItemClick(cards.getAdapter().getView(1, null, cards), 1, 0);
		ListView details = record.findViewById(R.id.detailList);
		// Row 0 holds no payment and the last row is load-more, so ten payments give twelve rows.
		waitUntil(() -> details.getAdapter().getCount() == payments + 2);
		return record;
	}

	private static void tap(MyRecordActivity record, Calendar day) {
		// Row 0 of the calendar is skipped; each later row holds seven day cells.
		ViewGroup calendar = record.findViewById(R.id.calendar);
		for (int row = 1; row < calendar.getChildCount(); row++)
			for (int i = 0; i < 7; i++) {
				DateWidgetDayCell cell = (DateWidgetDayCell) ((ViewGroup) calendar.getChildAt(row)).getChildAt(i);
				// The match is on exact milliseconds, so the day must be midnight with
				// milliseconds cleared; a day absent from the grid gets no tap and raises no
				// error.
				if (cell.getDate().getTimeInMillis() == day.getTimeInMillis())
					cell.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			}
	}

	@Test
	public void totalsAndCardsMatchThePaidOrdersInTheRange() throws Exception {
		login();
		JSONArray cards = cards();
		// Card 0 gets 5.00 and 3.00, card 1 gets 2.00 paid and 9.00 refused, so rows read 8.00 and
		// 2.00 and the tab total is 10.00.
		bill(cards.getJSONObject(0), 500, true);
		bill(cards.getJSONObject(0), 300, true);
		bill(cards.getJSONObject(1), 200, true);
		bill(cards.getJSONObject(1), 900, false);
		MyRecordActivity record = Robolectric.buildActivity(MyRecordActivity.class).setup().get();
		View screen = record.findViewById(R.id.recordFlipper);
		ListView list = record.findViewById(R.id.cardList);
		// Four rows are the two cards with payments plus the two extra rows.
		waitUntil(() -> text(screen, R.id.totalExpend).endsWith("消费总额：10.00元") && list.getAdapter().getCount() == 4);
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i + 1, null, list);
			assertEquals(cards.getJSONObject(i).getString("NAME"), text(row, R.id.cardName));
			assertEquals(i == 0 ? "8.00" : "2.00", text(row, R.id.consume));
		}
		// the first day of last month alone holds nothing; from it to today holds all
		Calendar today = Calendar.getInstance(), first = Calendar.getInstance();
		// clear() zeroes the time fields; in January MONTH − 1 is −1, which the lenient Calendar
		// turns into December of the year before.
		first.clear();
		first.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH) - 1, 1);
		// Moves the grid back a month so the first of last month has a cell to tap.
		record.findViewById(R.id.prevMonth).performClick();
		tap(record, first);
		// A single tap gives a one-day range, and no bill falls on that day.
		waitUntil(() -> text(screen, R.id.totalExpend).endsWith("消费总额：0.00元"));
		record.findViewById(R.id.nextMonth).performClick();
		// set() leaves milliseconds alone, hence the next line, or tap would match no cell.
		today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		today.set(Calendar.MILLISECOND, 0);
		tap(record, today);
		waitUntil(() -> text(screen, R.id.totalExpend).endsWith("消费总额：10.00元"));
		// The label starts with the range start in year-month-day form, so the second tap extended
		// the range from the first.
		assertTrue(text(screen, R.id.totalExpend).startsWith(String.format("%tF 至 ", first)));
	}

	@Test
	public void detailsPageThroughLoadMoreAndBackReturnsToTheCards() throws Exception {
		login();
		JSONObject card = cards().getJSONObject(0);
		// Bills of 1.00 up to 12.00 sum to 78.00; the first page lists ten of them.
		for (int i = 1; i <= 12; i++)
			bill(card, i * 100, true);
		MyRecordActivity record = openFirstCard(10);
		View screen = record.findViewById(R.id.recordFlipper);
		// 78.00 covers all twelve payments, not just the ten listed.
		waitUntil(() -> text(screen, R.id.detailTotal).endsWith("消费总额：78.00元"));
		ListView details = record.findViewById(R.id.detailList);
		// Row 11 follows the ten payment rows and is load-more; clicking it fetches the last two.
		details.getAdapter().getView(11, null, details).performClick();
		waitUntil(() -> details.getAdapter().getCount() == 14);
		// Row 12 holds the 1200 fen bill, shown as 12.00.
		assertEquals("金额:12.00", text(details.getAdapter().getView(12, null, details), R.id.consumeSum));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first Back is consumed and flips to the card list, child 0; the second returns
		// false, leaving Back to the system.
		assertTrue(record.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(0, ((ViewFlipper) record.findViewById(R.id.recordFlipper)).getDisplayedChild());
		assertFalse(record.onKeyDown(KeyEvent.KEYCODE_BACK, back));
	}

	@Test
	public void swipedPaymentDeletedLeavesTheListAndTheServer() throws Exception {
		login();
		JSONObject card = cards().getJSONObject(0);
		bill(card, 100, true);
		bill(card, 200, true);
		MyRecordActivity record = openFirstCard(2);
		View screen = record.findViewById(R.id.recordFlipper);
		// 1.00 plus 2.00 gives 3.00 on both the card page and the tab.
		waitUntil(() -> text(screen, R.id.detailTotal).endsWith("消费总额：3.00元") && text(screen, R.id.totalExpend).endsWith("消费总额：3.00元"));
		ListView details = record.findViewById(R.id.detailList);
		// The swipe needs real tops and heights, so it waits for laid-out children; with all rows
		// on screen, child index equals adapter position.
		waitUntil(() -> details.getChildCount() == 4);
		View row = details.getChildAt(1);
		// The vertical middle of the first payment row, so the whole gesture stays in that row.
		int y = row.getTop() + row.getHeight() / 2;
		long now = SystemClock.uptimeMillis();
		// A 190 px drag across at constant y, all at one timestamp, which the list takes as a
		// swipe on that row.
		details.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		details.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 200, y, 0));
		details.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, y, 0));
		waitUntil(() -> details.getChildAt(1).findViewById(R.id.deleteButton).isShown());
		details.getChildAt(1).findViewById(R.id.deleteButton).performClick();
		// The server's count proves the delete reached it; the list keeps one payment plus the two
		// extra rows.
		waitUntil(() -> listed(card) == 1);
		assertEquals(3, details.getAdapter().getCount());
		// The 1.00 payment is gone and the 2.00 one now sits at position 1.
		assertEquals("金额:2.00", text(details.getAdapter().getView(1, null, details), R.id.consumeSum));
		// the card's total and the tab's leave the deleted payment out
		waitUntil(() -> text(screen, R.id.detailTotal).endsWith("消费总额：2.00元") && text(screen, R.id.totalExpend).endsWith("消费总额：2.00元"));
	}

	@Test
	public void mostlyVerticalDragPutsNoPaymentIntoDeleteMode() throws Exception {
		login();
		JSONObject card = cards().getJSONObject(0);
		bill(card, 100, true);
		bill(card, 200, true);
		ListView details = openFirstCard(2).findViewById(R.id.detailList);
		waitUntil(() -> details.getChildCount() == 4);
		View first = details.getChildAt(1), second = details.getChildAt(2);
		long now = SystemClock.uptimeMillis();
		details.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, second.getTop() + second.getHeight() / 2, 0));
		// The pointer starts mid second row and ends 2 px below the first row's top, moving only
		// 110 px across.
		details.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 120, first.getTop() + 2, 0));
		details.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 120, first.getTop() + 2, 0));
		// Runs what is queued on the main looper, so a late delete button would already show.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(details.getChildAt(1).findViewById(R.id.deleteButton).isShown());
	}

	@Test
	public void cardRowReusedForACardWithoutIconShowsTheDefaultImage() throws Exception {
		login();
		bill(cards().getJSONObject(0), 100, true);
		MyRecordActivity record = Robolectric.buildActivity(MyRecordActivity.class).setup().get();
		ListView list = record.findViewById(R.id.cardList);
		waitUntil(() -> list.getAdapter().getCount() == 3);
		// A raw list of the first listed card and a built card with an empty APP_ICON, so one row
		// can be bound to each in turn.
		ArrayList cards = new ArrayList(Arrays.asList(list.getAdapter().getItem(1),
				new AppCard(new JSONObject().put("APPCARD_NAME", "无图标").put("APPCARD_ID", 0).put("APP_ICON", "").put("EXPEND", "100"))));
		CardRecordAdapter adapter = new CardRecordAdapter(record, cards);
		View row = adapter.getView(0, null, list);
		ImageView icon = row.findViewById(R.id.icon);
		Supplier<Bitmap> shown = () -> icon.getDrawable() == null ? null : ((BitmapDrawable) icon.getDrawable()).getBitmap();
		Bitmap none = ImageManager.getInstance().getDefaultBitmap();
		// Waits until the row is reused and shows a loaded bitmap other than the default, so the
		// rebind below starts from another card's image.
		waitUntil(() -> adapter.getView(0, row, list) == row && shown.get() != null && shown.get() != none);
		adapter.getView(1, row, list);
		// Binding the iconless card into that reused row must swap the image for the default
		// bitmap.
		assertEquals(none, shown.get());
	}
}
