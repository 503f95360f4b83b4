/*
 * Selects the 30 amount on the moshou info page: it stores 30 in rechargeAmount and shows the 30
 * image as selected and the 15 image as unselected.
 */
package com.valnovio.impp.business.game;

import android.view.View;

import com.valnovio.impp.R;

class Option30ClickListener implements View.OnClickListener {
	final GameRechargeActivity activity;
	Option30ClickListener(GameRechargeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.rechargeAmount = 30;
		activity.option15View.setImageResource(R.drawable.game_money_15);
		activity.option30View.setImageResource(R.drawable.game_money_30_);
	}
}
