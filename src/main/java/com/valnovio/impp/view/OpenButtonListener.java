/*
 * Handles a row's open button: launches the card's app through CardAppManager with zoom-enter and
 * hold animations, and on ImppException shows the exception message as a short toast using the
 * adapter's context.
 */
package com.valnovio.impp.view;

import android.view.View;
import android.widget.Toast;

import com.valnovio.impp.R;
import com.valnovio.impp.appstore.CardAppManager;
import com.valnovio.impp.model.CardInfo;
import com.valnovio.impp.exception.ImppException;

class OpenButtonListener implements View.OnClickListener {
	
	private final CardInfo card;
	final UpdateCardAdapter adapter;

	OpenButtonListener(UpdateCardAdapter adapter, CardInfo card) {
		this.adapter = adapter;
		this.card = card;
	}
	
	@Override
	public void onClick(View v) {
		try {
			CardAppManager.runCardApp(card, R.anim.zoom_enter, R.anim.hold);
		} catch (ImppException e) {
			Toast.makeText(adapter.context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
