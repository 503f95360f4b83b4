/*
 * Builds the update tab's list in code: a header that cannot be selected, then an adapter over the
 * shared cards list. onCreate first copies the stored cards whose status is 1 or 2. It then
 * registers the progress listener with CardAppManager's static listeners and requests the
 * purchased apps. notifyResult appends those apps to the same list after the stored cards.
 * onDestroy removes the progress listener again.
 */
package com.valnovio.impp;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnovio.impp.app.cache.CardStorageManager;
import com.valnovio.impp.appstore.AppListListener;
import com.valnovio.impp.appstore.AppResultListener;
import com.valnovio.impp.appstore.CardAppManager;
import com.valnovio.impp.framework.IMPPTabItemActivity;
import com.valnovio.impp.model.CardInfo;
import com.valnovio.impp.model.PurchasedAppList;
import com.valnovio.impp.view.UpdateCardAdapter;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Update tab: the stored cards that can or must be updated (state 1 or 2), then the purchased cards
 * not installed here. The list has one header view, which UpdateProgressListener skips.
 */
public class UpdateAcitivity extends IMPPTabItemActivity implements AppResultListener {

	ListView listView;
	private UpdateCardAdapter adapter;
	/**
	 * The adapter holds this same list, so every change to it must be followed by
	 * notifyDataSetChanged before the list shows it.
	 */
	private ArrayList cards = new ArrayList();
	private CardAppManager cardService;
	private AppListListener progressListener = new UpdateProgressListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = new ListView(this);
		TextView header = new TextView(this);
		header.setText("可更新及已购买的卡片");
		// The header takes position 0 in the ListView, so adapter rows sit one position lower than
		// their list positions.
		listView.addHeaderView(header, null, false);
		adapter = new UpdateCardAdapter(this, cards);
		listView.setAdapter(adapter);
		setContentView(listView);

		try {
			Vector stored = CardStorageManager.getInstance().getAllCards();
			for (int i = 0; i < stored.size(); i++) {
				CardInfo card = (CardInfo) stored.get(i);
				// Only cards with status 1 or 2 are listed; every other stored card is skipped.
				if (card.getStatus() == 1 || card.getStatus() == 2) {
					cards.add(card);
				}
			}
		} catch (Exception e) {
			// If reading storage fails, the list keeps the cards added so far, and the
			// purchased-app request below is still made.
			e.printStackTrace();
		}
		// This registration is static and is passed this activity, so it must be matched by the
		// removeListener call in onDestroy.
		CardAppManager.addListener(progressListener);
		cardService = new CardAppManager();
		cardService.setListener(this);
		// The result arrives at notifyResult and any error at notifyError, because of the
		// setListener call above.
		cardService.requestPurchasedApp("1", "10000", true);
	}

	@Override
	protected void onDestroy() {
		CardAppManager.removeListener(progressListener);
		super.onDestroy();
	}

	/**
	 * The row reads its card's state and progress, so the list is redrawn.
	 */
	void updateItemView(CardInfo card, int degree, int listPos) {
		// Redraws the whole list rather than one row, so each row rereads its card's state and
		// progress.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void notifyResult(String action, Object result) {
		// Purchased apps come after the stored cards already in the list.
		cards.addAll(((PurchasedAppList) result).getApps());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void notifyError(String action, String error) {
		Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void notifyProgress(String action, String message) {
	}

	@Override
	public void recoverResources() {
		adapter.setPaused(true);
	}

	@Override
	public void loadResources() {
		adapter.setPaused(false);
	}
}
