/*
 * Handles a card row's update button: asks the adapter's card manager to download the app for the
 * card this listener was created with.
 */
package com.valnovio.impp.view;

import android.view.View;

import com.valnovio.impp.model.CardInfo;

class MyCardButtonListener implements View.OnClickListener {
	
	private final CardInfo card;
	final MyCardAdapter adapter;

	MyCardButtonListener(MyCardAdapter adapter, CardInfo card) {
		this.adapter = adapter;
		this.card = card;
	}

	@Override
	public void onClick(View v) {
		adapter.cardManager.requestDownloadApp(card);
	}
}
