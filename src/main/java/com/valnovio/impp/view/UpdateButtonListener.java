/*
 * Handles a row's update or download button: asks the adapter's card manager to download the app
 * for this listener's card.
 */
package com.valnovio.impp.view;

import android.view.View;

import com.valnovio.impp.model.CardInfo;

class UpdateButtonListener implements View.OnClickListener {
	
	private final CardInfo card;
	final UpdateCardAdapter adapter;

	UpdateButtonListener(UpdateCardAdapter adapter, CardInfo card) {
		this.adapter = adapter;
		this.card = card;
	}
	
	@Override
	public void onClick(View v) {
		adapter.cardManager.requestDownloadApp(card);
	}
}
