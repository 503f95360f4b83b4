/*
 * Selects the 15 amount on the moshou info page: it stores 15 in rechargeAmount and shows the 15
 * image as selected and the 30 image as unselected.
 */
package com.valnovio.impp.business.game;

import android.view.View;

import com.valnovio.impp.R;

class Option15ClickListener implements View.OnClickListener {
	final GameRechargeActivity activity;
	Option15ClickListener(GameRechargeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.rechargeAmount = 15;
		activity.option15View.setImageResource(R.drawable.game_money_15_);
		activity.option30View.setImageResource(R.drawable.game_money_30);
	}
}
