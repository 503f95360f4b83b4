/*
 * Handles the card screen's back button by asking the app navigator to go back with hold and
 * zoom-exit animations.
 */
package com.valnovio.impp.business.zlxt;

import android.view.View;

import com.valnovio.impp.R;
import com.valnovio.impp.framework.IMPP;

class BackClickListener implements View.OnClickListener {

	final ZlxtActivity activity;

	BackClickListener(ZlxtActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		IMPP.getInstance().getNavigator().goBack(R.anim.hold, R.anim.zoom_exit);
	}

}
