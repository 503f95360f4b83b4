/*
 * Handles clicks on the market search screen; only the back button reacts, going back with left-in
 * and right-out animations.
 */
package com.valnovio.impp;

import android.view.View;

import com.valnovio.impp.framework.IMPP;

class MarketSearchClickListener implements View.OnClickListener {

	final MarketSearchActivity activity;

	MarketSearchClickListener(MarketSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btSearchBack:
			IMPP.getInstance().getNavigator().goBack(R.anim.in_from_left,
					R.anim.out_to_right);
			break;
		}
	}
}
