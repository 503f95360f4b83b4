/*
 * Listener for the moshou submit page button; it opens payment through goPayment, as
 * SubmitPayClickListener does for the qq path.
 */
package com.valnovio.impp.business.game;

import android.view.View;

class MoshouPayClickListener implements View.OnClickListener {
	final GameRechargeActivity activity;
	MoshouPayClickListener(GameRechargeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		activity.goPayment();
	}
}
