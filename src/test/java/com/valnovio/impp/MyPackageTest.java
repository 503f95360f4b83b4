package com.valnovio.impp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnovio.impp.app.cache.CardStorageManager;
import com.valnovio.impp.appstore.AppService;
import com.valnovio.impp.appstore.CardAppManager;
import com.valnovio.impp.model.CardInfo;
import com.valnovio.impp.user.UserStore;

public class MyPackageTest extends AppTest {

	private MyPackageActivity tab;

	/** As in a new process: the card store holds no cards in memory from another test. */
	@Before
	public void forgetCards() throws Exception {
		// Setting the private list to null drops the cards held in memory. restart() then reads
		// them again with init.
		Field cache = CardStorageManager.class.getDeclaredField("cards");
		cache.setAccessible(true);
		cache.set(CardStorageManager.getInstance(), null);
		// Edit mode's endless wobble: frames run only as the clock advances.
		ShadowChoreographer.setPaused(true);
	}

	/**
	 * Logs in, opens the tab and takes the free stand-in cards as the market does (activation, download, install), until
	 * the request threads have ended and their last card-list updates have rebuilt the tiles: a late one would rebuild
	 * them under a finger.
	 */
	private MainActivity openTab(String... appIds) throws Exception {
		MainActivity main = login();
		tab = Robolectric.buildActivity(MyPackageActivity.class).setup().get();
		List<CardInfo> cards = new ArrayList<>();
		for (String id : appIds) {
			// The card's details come from the server by id.
			CardInfo card = AppService.getInstance().getCardApp(id, "MIDDLE", "", "1");
			new CardAppManager().requestActiveFreeApp(card);
			cards.add(card);
		}
		// Waits until every card is installed and no thread runs a store request. One more idle
		// then applies the card-list updates those requests posted.
		waitUntil(() -> cards.stream().allMatch(card -> card.isInstalled() && !card.isDownloading()) && !requestRunning());
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Whether a thread still runs a request of the card store (ServerActionTask), which may yet post a card-list update. */
	private static boolean requestRunning() {
		// Scans the stacks of all live threads; a matching class name in any frame counts as a
		// running request.
		return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.anyMatch(frame -> frame.getClassName().equals("com.valnovio.impp.appstore.ServerActionTask"));
	}

	/** The tiles in screen order (the add tile aside). */
	private List<View> tiles() {
		// The grid is the first child of scrollDragView. Each tile is the first child of a frame
		// ViewGroup, and the add tile is not a ViewGroup.
		ViewGroup grid = (ViewGroup) ((ViewGroup) tab.findViewById(R.id.scrollDragView)).getChildAt(0);
		List<View> tiles = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++)
			if (grid.getChildAt(i) instanceof ViewGroup)
				tiles.add(((ViewGroup) grid.getChildAt(i)).getChildAt(0));
		// Frames are sorted by their ids, which the tests take as screen order.
		tiles.sort((a, b) -> ((View) a.getParent()).getId() - ((View) b.getParent()).getId());
		return tiles;
	}

	private List<String> tileNames() {
		List<String> names = new ArrayList<>();
		for (View tile : tiles())
			names.add(((TextView) tile.findViewById(R.id.cardName)).getText().toString());
		return names;
	}

	private static List<String> names(Vector cards) {
		List<String> names = new ArrayList<>();
		for (Object card : cards)
			names.add(((CardInfo) card).getName());
		return names;
	}

	/** A finger on a tile at (x, y) in grid coordinates. */
	private static void touch(View tile, int action, int x, int y) {
		View frame = (View) tile.getParent();
		// Event coordinates are relative to the tile's frame. A grid x of 150 in a frame whose
		// left edge is 100 becomes 50.
		tile.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x - frame.getLeft(), y - frame.getTop(), 0));
	}

	private static int centerX(View tile) {
		return ((View) tile.getParent()).getLeft() + tile.getWidth() / 2;
	}

	private static int centerY(View tile) {
		return ((View) tile.getParent()).getTop() + tile.getHeight() / 2;
	}

	/** A long press on the tile: edit mode, the tile lifted for a drag (the view times a tap by the wall clock). */
	private static void press(View tile) throws InterruptedException {
		touch(tile, MotionEvent.ACTION_DOWN, centerX(tile), centerY(tile));
		// 600 ms on the looper clock passes the long-press delay, and the real sleep covers the
		// view's wall-clock timing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Thread.sleep(300);
	}

	/** The next start of the app: the store read again from its files. */
	private Vector restart() throws Exception {
		forgetCards();
		CardStorageManager.getInstance().init(UserStore.getInstance().getUserDir());
		return CardStorageManager.getInstance().getAllCards();
	}

	@Test
	public void tabShowsTheStoredCards() throws Exception {
		openTab("1", "4");
		assertEquals(names(CardStorageManager.getInstance().getAllCards()), tileNames());
		assertEquals(true, tileNames().containsAll(List.of("掌上一卡通", "建行电子现金")));
	}

	@Test
	public void deleteRemovesTheCardFromStoreAndScreen() throws Exception {
		openTab("1", "4");
		int count = tiles().size();
		View tile = tiles().get(tileNames().indexOf("掌上一卡通"));
		press(tile);
		// Lifting the finger after the long press keeps edit mode, with the delete badge shown.
		touch(tile, MotionEvent.ACTION_UP, centerX(tile), centerY(tile));
		View delete = ((View) tile.getParent()).findViewById(R.id.base_delete_image);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// The confirmation dialog's positive button carries out the delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitUntil(() -> CardStorageManager.getInstance().getCard("1") == null && tiles().size() == count - 1);
		assertEquals(false, tileNames().contains("掌上一卡通"));
		assertEquals(false, names(restart()).contains("掌上一卡通"));
	}

	@Test
	public void dragSavesTheNewOrder() throws Exception {
		openTab("1", "4");
		List<String> before = tileNames();
		View first = tiles().get(0), second = tiles().get(1);
		press(first);
		// The first tile is dropped on the second tile's centre, so the first two swap places.
		touch(first, MotionEvent.ACTION_MOVE, centerX(second), centerY(second));
		touch(first, MotionEvent.ACTION_UP, centerX(second), centerY(second));
		List<String> after = new ArrayList<>(before);
		// For example, [A, B, C] becomes [B, A, C].
		after.add(1, after.remove(0));
		assertEquals(after, names(CardStorageManager.getInstance().getAllCards()));
		assertEquals(after, names(restart()));
	}

	@Test
	public void cardFailingItsCertificateShowsTheErrorAndOpensNothing() throws Exception {
		MainActivity main = openTab("1");
		View tile = tiles().get(tileNames().indexOf("掌上一卡通"));
		// A plain tap opens the card. This card fails its certificate check, so only a toast
		// appears.
		touch(tile, MotionEvent.ACTION_DOWN, centerX(tile), centerY(tile));
		touch(tile, MotionEvent.ACTION_UP, centerX(tile), centerY(tile));
		assertEquals("验证应用证书失败，请删除\"掌上一卡通\"应用并重新下载！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void addTileOpensTheMarket() throws Exception {
		MainActivity main = openTab();
		ViewGroup grid = (ViewGroup) ((ViewGroup) tab.findViewById(R.id.scrollDragView)).getChildAt(0);
		// The add tile is the grid's last child.
		grid.getChildAt(grid.getChildCount() - 1).performClick();
		assertEquals(MarketActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withdrawnCardNotYetInstalledShowsTheDismountMark() throws Exception {
		openTab();
		// The list is handed to the tab directly, in place of a store answer.
		tab.onAppListLoaded(new Vector(List.of(AppService.getInstance().getCardApp("2345261", "MIDDLE", "", "1"))));
		ImageView state = tiles().get(0).findViewById(R.id.cardState);
		assertEquals(R.drawable.card_state_dismount, shadowOf(state.getDrawable()).getCreatedFromResId());
	}

	/** In edit mode a tile lifted and moved, then let go at once, is dropped: it wobbles with its delete badge again. */
	@Test
	public void quickDragInEditModeDropsTheTile() throws Exception {
		openTab("1");
		View tile = tiles().get(tileNames().indexOf("掌上一卡通"));
		press(tile);
		touch(tile, MotionEvent.ACTION_UP, centerX(tile), centerY(tile));
		// A second press in edit mode, held for 300 ms, then moved 20 px and released at once.
		touch(tile, MotionEvent.ACTION_DOWN, centerX(tile), centerY(tile));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		touch(tile, MotionEvent.ACTION_MOVE, centerX(tile) + 20, centerY(tile));
		touch(tile, MotionEvent.ACTION_UP, centerX(tile) + 20, centerY(tile));
		assertEquals(View.VISIBLE, ((View) tile.getParent()).findViewById(R.id.base_delete_image).getVisibility());
	}

	/** A drag held for a while moves a tile one slot; the finger going back at once moves nothing before the pause. */
	@Test
	public void reorderPausesBeforeTheNextOne() throws Exception {
		openTab("1", "4");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the tiles' pending layout runs
		List<String> after = tileNames();
		after.add(1, after.remove(0));
		View first = tiles().get(0), second = tiles().get(1);
		int x0 = centerX(first), x1 = centerX(second), y = centerY(first);
		// Every MOVE shares this down time, so they form one gesture.
		long down = SystemClock.uptimeMillis();
		press(first);
		// The first move reaches the second tile's centre and the second comes straight back 50 ms
		// later. Only the first may reorder.
		for (int x : new int[] { x1, x0 }) {
			View frame = (View) first.getParent();
			first.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x - frame.getLeft(), y - frame.getTop(), 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		touch(first, MotionEvent.ACTION_UP, x0, y);
		assertEquals(after, names(CardStorageManager.getInstance().getAllCards()));
	}
}
