/*
 * Handles a tap by asking the activity to show its game selector.
 */
package com.valnovio.impp.business.game;

import android.view.View;

class ShowGameSelectorClickListener implements android.view.View.OnClickListener {

  final GameRechargeActivity activity;

  ShowGameSelectorClickListener(GameRechargeActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.showGameSelector();
  }

}
