package com.valnovio.impp.business.pupa;

import android.view.View;

/**
 * Switches the record view to the month tab.
 */
class ExpandClickListener implements View.OnClickListener {
	final PupaMainActivity activity;

	ExpandClickListener(PupaMainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.showRecordTab(true);
	}
}
