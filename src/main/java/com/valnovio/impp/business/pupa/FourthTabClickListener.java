/*
 * A tap passes the tapped view and index 3 to PupaMainActivity.selectChargeItem.
 */
package com.valnovio.impp.business.pupa;

import android.view.View;

class FourthTabClickListener implements View.OnClickListener {
	final PupaMainActivity activity;

	FourthTabClickListener(PupaMainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.selectChargeItem(v, 3);
	}
}
