/*
 * Handles a tap on an amount button by letting the activity mark that view as selected, then
 * setting its recharge amount to 5.
 */
package com.valnovio.impp.business.game;

import android.view.View;

class Amount5ClickListener implements android.view.View.OnClickListener {

  final GameRechargeActivity activity;

  Amount5ClickListener(GameRechargeActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.selectAmount(v);
    activity.rechargeAmount = 5;
  }
}
