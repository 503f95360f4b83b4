/*
 * Any tap hands the tapped view to PupaMainActivity to select charge item 0.
 */
package com.valnovio.impp.business.pupa;

import android.view.View;

class FirstTabClickListener implements View.OnClickListener {
	final PupaMainActivity activity;

	FirstTabClickListener(PupaMainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.selectChargeItem(v, 0);
	}
}
