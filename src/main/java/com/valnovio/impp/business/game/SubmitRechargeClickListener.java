/*
 * Handles a tap by asking the activity to submit the recharge.
 */
package com.valnovio.impp.business.game;

import android.view.View;

class SubmitRechargeClickListener implements android.view.View.OnClickListener {

  final GameRechargeActivity activity;

  SubmitRechargeClickListener(GameRechargeActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.submitRecharge();
  }

}
