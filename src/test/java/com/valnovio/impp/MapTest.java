package com.valnovio.impp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.valnovio.impp.map.BubbleOverlay;

public class MapTest extends AppTest {

	/** Merchants of the stand-in's data around its fixed position 32.0500,118.7800. */
	private static final GeoPoint XINJIEKOU = new GeoPoint(32041500, 118778100), GULOU = new GeoPoint(32065100, 118771900);

	private MapView map;
	private BubbleOverlay bubbles;

	private MyMapActivity open() throws InterruptedException {
		MyMapActivity activity = Robolectric.buildActivity(MyMapActivity.class).setup().get();
		map = activity.findViewById(R.id.mapView);
		// Index 1 follows the order in which the activity adds its overlays; the bubble overlay is
		// the second one.
		bubbles = (BubbleOverlay) map.getOverlays().get(1);
		TextView address = activity.findViewById(R.id.map_myAddress);
		// the first fix centres the map, reads its address and loads the merchants in view
		waitUntil(() -> address.getText().toString().equals("我的位置：北纬32.0500 东经118.7800") && bubbles.size() == 1);
		return activity;
	}

	private void tap(GeoPoint point) {
		// The touch goes 5 pixels above the marker's projected point. DOWN and UP at the same time
		// and place make a tap.
		Point at = map.getProjection().toPixels(point, null);
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y - 5, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.x, at.y - 5, 0));
	}

	/** Types the name in the search box and presses the keyboard's search key. */
	private static void search(MyMapActivity activity, String name) {
		EditText input = activity.findViewById(R.id.map_searchInput);
		shadowOf(activity).setCurrentFocus(input);
		input.setText(name);
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private String bubble() {
		TextView name = map.findViewById(R.id.name);
		// Null when no bubble view is in the map, that is, no marker is selected.
		return name == null ? null : name.getText() + "/" + ((TextView) map.findViewById(R.id.phone)).getText() + "/"
				+ ((TextView) map.findViewById(R.id.cardname)).getText();
	}

	@Test
	public void refreshShowsTheMerchantsInsideTheVisibleBox() throws Exception {
		MyMapActivity activity = open();
		// zoomed out, a second merchant comes into view; those farther away stay out
		map.getController().setZoom(14);
		activity.findViewById(R.id.refresh).performClick();
		waitUntil(() -> bubbles.size() == 2);
		tap(GULOU);
		assertEquals("活力健身鼓楼馆/025-85000001/健身会员卡", bubble());
	}

	@Test
	public void tappingAMarkerShowsItsMerchantsBubble() throws Exception {
		open();
		tap(XINJIEKOU);
		assertEquals("街角咖啡新街口店/025-84000002/咖啡会员卡", bubble());
		// 32050000,118780000 is the fixed position itself, where no merchant stands, so no bubble
		// is left.
		tap(new GeoPoint(32050000, 118780000));
		assertNull(bubble());
	}

	@Test
	public void searchByNameCentresOnTheNearestMatch() throws Exception {
		// three shops match; the nearest is centred, the one with no place is left off
		search(open(), "街角咖啡");
		// The centre moves only when the search answer arrives, so the test waits on the latitude
		// and then checks the longitude.
		waitUntil(() -> XINJIEKOU.getLatitudeE6() == map.getMapCenter().getLatitudeE6());
		assertEquals(XINJIEKOU.getLongitudeE6(), map.getMapCenter().getLongitudeE6());
		assertEquals(2, bubbles.size());
	}

	@Test
	public void searchRefusesAnEmptyNameAndShowsNoMerchantWithoutAPlace() throws Exception {
		MyMapActivity activity = open();
		search(activity, "");
		// The refusal comes at once with no wait, so it happens before any request is sent.
		assertEquals("请输入商户名称或地址", ShadowToast.getTextOfLatestToast());
		// the only match has no coordinates: nothing is marked and the map stays where it was
		GeoPoint centre = map.getMapCenter();
		search(activity, "河西");
		waitUntil(() -> "暂无结果".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, bubbles.size());
		assertEquals(centre, map.getMapCenter());
	}
}
