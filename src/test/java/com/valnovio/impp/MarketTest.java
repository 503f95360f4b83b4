/*
 * Robolectric tests of the card market screens: keyword and category search, card detail, free
 * download with install, the paid card's payment start, the update badge and list, and the detail
 * screen's listener cleanup. Every test first logs in through the inherited start chain, then
 * builds each screen by hand and waits on the main looper for the StubServer answers. The tests
 * share state through singletons (CardStorageManager, AppService) and through the listener lists
 * that CardAppManager and CardServerBase keep, so cards or listeners one test adds stay for the
 * next. The nested MarketTabHost shadow is turned on only for the badge test.
 */
package com.valnovio.impp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Implementation;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valnovio.impp.app.cache.CardStorageManager;
import com.valnovio.impp.appstore.AppListListener;
import com.valnovio.impp.appstore.CardAppManager;
import com.valnovio.impp.appstore.AppService;
import com.valnovio.impp.appstore.CardServerBase;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.model.AdvertList;
import com.valnovio.impp.model.AppInfo;
import com.valnovio.impp.model.CardInfo;
import com.valnovio.impp.model.PaymentOrder;
import com.valnovio.impp.payment.PaywayActivity;

public class MarketTest extends AppTest {

	@Before
	public void logIn() throws Exception {
		login();
	}

	private static Intent search(String keyword, String sortId) {
		// All five extras are always put; only the keyword and sort id vary, and the titles and
		// subject id stay empty unless a test overrides one afterwards.
		return new Intent().putExtra("MarketSearchKeyWord", keyword).putExtra("MarketSearchSortID", sortId).putExtra("MarketSearchSortTitle", "")
				.putExtra("MarketSearchSubjectID", "").putExtra("MarketSearchSubjectTitle", "");
	}

	/** The names a list shows once its results came (header rows left out). */
	private static List<String> names(ListView list) throws Exception {
		// Waiting for more rows than headers keeps an adapter that so far holds only its header
		// rows from passing: with one header and two cards the count is 3 and the loop below reads
		// positions 1 and 2.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
		List<String> names = new ArrayList<>();
		Adapter adapter = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++)
			names.add(((AppInfo) adapter.getItem(i)).getName());
		return names;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The download progress the card store reports from now on. */
	private static List<Integer> progress() {
		List<Integer> degrees = new ArrayList<>();
		// The listener is registered globally and is not removed here, so it must be added before
		// the download starts; the tests read 100 as done and -1 as failed.
		CardAppManager.addListener(new AppListListener() {
			public void onAppListLoaded(Vector list) {
			}

			public void onAppStatusChanged(CardInfo card, int degree) {
				degrees.add(degree);
			}
		});
		return degrees;
	}

	private static CardDetailActivity detail(String appId) throws Exception {
		CardDetailActivity detail = Robolectric.buildActivity(CardDetailActivity.class, new Intent().putExtra("MarketCardDetailAppID", appId)).setup().get();
		// The card field is filled once the detail answer has arrived, so the fields checked
		// afterwards are already shown.
		waitUntil(() -> detail.card != null);
		return detail;
	}

	@Test
	public void keywordSearchFindsTheMatchingCardsOnly() throws Exception {
		MarketSearchActivity screen = Robolectric.buildActivity(MarketSearchActivity.class, search("会员", "")).setup().get();
		// The keyword alone selects these two cards, in this order.
		assertEquals(Arrays.asList("咖啡会员卡", "健身会员卡"), names(screen.findViewById(R.id.lvMarketSearchCardList)));
		TextView box = screen.findViewById(R.id.etSearchBox);
		assertEquals("共计2张卡", box.getHint().toString());
		// a keyword over 20 characters is refused before any request
		box.setText("充值充值充值充值充值充值充值充值充值充值充");
		// Calling the screen's editor callback directly stands in for the keyboard's go key; the
		// null event is accepted.
		screen.onEditorAction(box, EditorInfo.IME_ACTION_GO, null);
		assertEquals("输入字符不能大于20", ShadowToast.getTextOfLatestToast());
		box.setText("游戏");
		screen.onEditorAction(box, EditorInfo.IME_ACTION_GO, null);
		// The hint is rewritten by the second search, so waiting on it confirms that the list was
		// replaced.
		waitUntil(() -> "共计1张卡".equals(box.getHint().toString()));
	}

	@Test
	public void categoryListsItsCards() throws Exception {
		ClassifyActivity classify = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
		ListView types = classify.findViewById(R.id.lvMarketClassifyCardList);
		// Four categories must be listed before position 2 can be clicked.
		waitUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() == 4);
		types.performItemClick(null, 2, 2);
		// Robolectric only records the started intent, so the search screen it names is built from
		// that intent by hand.
		Intent intent = shadowOf(classify).getNextStartedActivity();
		MarketSearchActivity screen = Robolectric.buildActivity(MarketSearchActivity.class, intent).setup().get();
		assertEquals(Arrays.asList("噗啪次卡", "咖啡会员卡", "健身会员卡"), names(screen.findViewById(R.id.lvMarketSearchCardList)));
		// The keyword label shows the chosen category's title rather than a typed keyword.
		assertEquals("会员", text(screen, R.id.tvsearchKeyWord));
	}

	@Test
	public void detailShowsTheCardsFields() throws Exception {
		// The same paid card is used in the payment and listener tests.
		CardDetailActivity detail = detail("2345260");
		assertEquals("健身会员卡", text(detail, R.id.tvDetailCardName));
		assertEquals("充值金额:", text(detail, R.id.detailPrice_tip));
		assertEquals("10.00", text(detail, R.id.tvDetailCardPrice));
		assertEquals("活力健身", text(detail, R.id.tvDetailProviderInfo));
		assertEquals("1.1", text(detail, R.id.tvDetailVersion));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.gyDetailCardView).getVisibility());
		// a header row and the card's one merchant
		assertEquals(2, ((TableLayout) detail.findViewById(R.id.tbMerchantList)).getChildCount());
		assertEquals("下 载", detail.downloadButton.getText().toString());
	}

	@Test
	public void freeCardDownloadsInstallsAndLandsInTheStore() throws Exception {
		List<Integer> progress = progress();
		CardDetailActivity detail = detail("1");
		// A free card shows a spaced label in place of a price.
		assertEquals("免 费", text(detail, R.id.tvDetailCardPrice));
		// The progress list has to exist before this click, otherwise the first value, 5, would be
		// missed.
		detail.downloadButton.performClick();
		waitUntil(() -> progress.contains(100));
		assertEquals(Integer.valueOf(5), progress.get(0));
		assertEquals("打 开", detail.downloadButton.getText().toString());
		CardInfo stored = CardStorageManager.getInstance().getCard("1");
		// The card counts as taken only once it is installed, active and has an app card id from
		// the server.
		assertTrue(stored.isInstalled() && stored.isActive() && !stored.getAppCardId().isEmpty());
		assertEquals("ZLXT.NATIVE", stored.getLaunchType());
		// The download also leaves a certificate file in the card's own folder.
		assertTrue(new File(CardStorageManager.getInstance().getAppDir("1"), "app.pfx").exists());
	}

	@Test
	public void paidCardOpensThePaywayScreenWithItsOrder() throws Exception {
		CardDetailActivity detail = detail("2345260");
		detail.downloadButton.performClick();
		// The peek waits without consuming the started intent; the get on the next line then takes
		// it.
		waitUntil(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(PaywayActivity.class.getName(), started.intent.getComponent().getClassName());
		// The payment screen is started for a result with request code 500.
		assertEquals(500, started.requestCode);
		PaymentOrder order = (PaymentOrder) started.intent.getSerializableExtra("PAYMENT_ORDER");
		assertEquals("1000", order.getAmount());
		// unpaid: the card is not the user's yet
		assertFalse(AppService.getInstance().getCardApp("2345260", "MIDDLE", null, "1").isActive());
	}

	/** Robolectric's TabHost puts the indicators beside the tab strip; the market reads them from it, as on a device. */
	@Implements(TabHost.class)
	public static class MarketTabHost extends ShadowTabHost {
		@Implementation
		protected void addTab(TabHost.TabSpec spec) {
			super.addTab(spec);
			// ShadowTabSpec holds the indicator view that the spec was given.
			View indicator = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getIndicatorAsView();
			((ViewGroup) indicator.getParent()).removeView(indicator);
			getTabWidget().addView(indicator);
		}

		@Implementation
		protected View getCurrentTabView() {
			// This index only matches because addTab appended each indicator to the widget in tab
			// order.
			return getTabWidget().getChildTabViewAt(getCurrentTab());
		}
	}

	@Test
	@Config(shadows = MarketTabHost.class)
	public void updateBadgeCountsTheCardsToUpdate() throws Exception {
		// Three stored cards with statuses 1, 2 and 6; the badge below counts two of them.
		int[] states = { 1, 2, 6 };
		for (int i = 0; i < states.length; i++) {
			CardInfo card = new CardInfo();
			// The ids become 900, 901 and 902.
			card.setAppId("90" + i);
			card.setStatus(states[i]);
			CardStorageManager.getInstance().addCard(card, false);
		}
		MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
		TextView badge = market.findViewById(R.id.tvcardUpdateNum);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());
		// Moving to the fourth tab hides the badge.
		market.switchTab(3);
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void updateTabListsPurchasedCardsNotInstalled() throws Exception {
		// The logged-in user's id, 0 if none is stored, as a string for the server call.
		String uid = IMPP.getInstance().getServiceManager().getInt("USER_ID", 0) + "";
		// Both cards are activated for the user on the server, but only card 4 is stored locally
		// next, so the update list should show card 1 and leave card 4 out.
		for (String id : new String[] { "1", "4" }) {
			CardInfo card = new CardInfo();
			card.setAppId(id);
			AppService.getInstance().activateFreeApp(card, uid, "1");
		}
		CardInfo present = new CardInfo();
		present.setAppId("4");
		CardStorageManager.getInstance().addCard(present, false);
		UpdateAcitivity update = Robolectric.buildActivity(UpdateAcitivity.class).setup().get();
		List<String> shown = names(update.listView);
		assertTrue(shown.contains("掌上一卡通") && !shown.contains("建行电子现金"));
	}

	@Test
	public void downloadOfAWithdrawnCardFails() throws Exception {
		List<Integer> progress = progress();
		CardInfo card = new CardInfo();
		card.setAppId("2345261");
		// The download is asked for without any screen, straight through a new manager.
		new CardAppManager().requestDownloadApp(card);
		waitUntil(() -> progress.contains(-1));
		assertFalse(progress.contains(100));
	}

	@Test
	public void detailShownAgainListsItsMerchantsOnceAndLeavesNoListenerWhenClosed() throws Exception {
		ActivityController<CardDetailActivity> controller = Robolectric.buildActivity(CardDetailActivity.class,
				new Intent().putExtra("MarketCardDetailAppID", "2345260")).setup();
		CardDetailActivity detail = controller.get();
		waitUntil(() -> detail.card != null);
		// Handing the same answer in a second time must not add its merchant rows again: still a
		// header plus one row.
		detail.notifyResult("getCardDetail", detail.card); // the detail comes again
		assertEquals(2, ((TableLayout) detail.findViewById(R.id.tbMerchantList)).getChildCount());
		// destroy runs the whole teardown chain, which is where the detail has to unregister.
		controller.destroy();
		// the closed screen leaves none of its listeners in the card store's list
		Field listeners = CardServerBase.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		for (Object listener : (Vector) listeners.get(null))
			assertFalse(listener instanceof CardDetailProgressListener && ((CardDetailProgressListener) listener).activity == detail);
	}

	@Test
	public void keywordTypedWhileATopicLoadsShowsTheKeywordsCards() throws Exception {
		MarketSearchActivity screen = Robolectric.buildActivity(MarketSearchActivity.class,
				search("", "").putExtra("MarketSearchSubjectID", "201")).create().get();
		TextView box = screen.findViewById(R.id.etSearchBox);
		box.setText("会员");
		screen.onEditorAction(box, EditorInfo.IME_ACTION_GO, null);
		Thread.sleep(1000); // both answers come meanwhile and wait in the main queue
		// names() runs the queued answers in the order they arrived; the keyword's cards must be
		// what is left shown.
		assertEquals(Arrays.asList("咖啡会员卡", "健身会员卡"), names(screen.findViewById(R.id.lvMarketSearchCardList)));
	}

	@Test
	public void recommendTabWithoutAdvertsShowsAnEmptyGallery() throws Exception {
		RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class).setup().get();
		Gallery special = recommend.findViewById(R.id.gySpecial);
		// The gallery has an adapter once the first advert answer is in.
		waitUntil(() -> special.getAdapter() != null);
		// An empty advert answer is handed in directly, replacing whatever the server sent.
		recommend.notifyResult("getAdvert", new AdvertList(new JSONObject("{\"FULL_LIST\":[],\"SPECIAL_LIST\":[]}")));
		// Runs what the empty answer posted to the main thread before counting the gallery's
		// children.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, special.getChildCount());
	}
}
