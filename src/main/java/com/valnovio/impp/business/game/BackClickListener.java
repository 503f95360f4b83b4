/*
 * Handles a tap on the back control by asking the shared navigator to return to the previous
 * screen, using the hold and zoom-exit animations.
 */
package com.valnovio.impp.business.game;

import android.view.View;

import com.valnovio.impp.R;
import com.valnovio.impp.framework.IMPP;

class BackClickListener implements android.view.View.OnClickListener {

  final GameRechargeActivity activity;

  BackClickListener(GameRechargeActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    IMPP.getInstance().getNavigator().goBack(R.anim.hold, R.anim.zoom_exit);
  }
}
