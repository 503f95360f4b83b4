/*
 * Listener for the qq submit page button, bound in showQqSubmit; it hands off to goPayment, which
 * opens PaywayActivity with the stored order.
 */
package com.valnovio.impp.business.game;

import android.view.View;

// 点击的是提交按钮，跳转到支付界面里面去
class SubmitPayClickListener implements View.OnClickListener {
	final GameRechargeActivity activity;
	SubmitPayClickListener(GameRechargeActivity activity) {
		this.activity = activity;
	}

	// 点击提交，转到付款这边来
	@Override
	public void onClick(View view) {
		activity.goPayment();

	}
}
