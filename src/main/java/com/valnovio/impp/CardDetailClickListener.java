package com.valnovio.impp;

import android.view.View;
import android.widget.Toast;

import com.valnovio.impp.appstore.CardAppManager;
import com.valnovio.impp.exception.ImppException;
import com.valnovio.impp.framework.IMPP;

class CardDetailClickListener implements View.OnClickListener {
	final CardDetailActivity activity;

	CardDetailClickListener(CardDetailActivity activity) {
		this.activity = activity;
	}

	/**
	 * Back leaves the screen; the card button updates an owned card in state 1, opens an owned and
	 * purchased one, activates one not purchased, and otherwise downloads.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btDetailBack:
			IMPP.getInstance().getNavigator().goBack(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.btDetailCardDown:
			// Tested first, so an owned card in state 1 is updated even when it is purchased and
			// enabled.
			if (activity.owned && activity.card.getStatus() == 1) {
				activity.startDownload();
			} else if (activity.owned && activity.purchased && activity.card.isEnabled()) {
				try {
					CardAppManager.runCardApp(activity.card, R.anim.zoom_enter, R.anim.hold);
				} catch (ImppException e) {
					Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else if (!activity.purchased) {
				activity.activateCard(activity.card);
			} else {
				// Reached by a purchased card that is not owned, or that is owned but not enabled.
				activity.startDownload();
			}
			break;
		}
	}
}
