/*
 * Forwards a click on its view to the recharge activity's showMoshouInfo.
 */
package com.valnovio.impp.business.game;

import android.view.View;

class MoshouGameClickListener implements View.OnClickListener {
	final GameRechargeActivity activity;
	MoshouGameClickListener(GameRechargeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.showMoshouInfo();
	}
}
