/*
 * Selects charge item 1 in PupaMainActivity, passing along the view that was tapped.
 */
package com.valnovio.impp.business.pupa;

import android.view.View;

class SecondTabClickListener implements View.OnClickListener {
	final PupaMainActivity activity;

	SecondTabClickListener(PupaMainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.selectChargeItem(v, 1);
	}
}
