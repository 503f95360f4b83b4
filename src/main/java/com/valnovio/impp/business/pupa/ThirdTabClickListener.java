/*
 * Each tap calls selectChargeItem with the tapped view and index 2.
 */
package com.valnovio.impp.business.pupa;

import android.view.View;

class ThirdTabClickListener implements View.OnClickListener {
	final PupaMainActivity activity;

	ThirdTabClickListener(PupaMainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.selectChargeItem(v, 2);
	}
}
