/*
 * Highlights the clicked view through selectAmount, then stores 100 in rechargeAmount for
 * buildOrder to read.
 */
package com.valnovio.impp.business.game;

import android.view.View;

// 选择100面额对应的点击事件
class AmountClickListener implements View.OnClickListener {
	final GameRechargeActivity activity;
	AmountClickListener(GameRechargeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.selectAmount(view);
		activity.rechargeAmount = 100;
	}
}
