/*
 * Forwards a click on its view to the recharge activity's showQqInfo.
 */
package com.valnovio.impp.business.game;

import android.view.View;

class QqGameClickListener implements View.OnClickListener {
	final GameRechargeActivity activity;
	QqGameClickListener(GameRechargeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.showQqInfo();
	}
}
