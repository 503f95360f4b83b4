package com.valnovio.impp.business.pupa;

import android.view.View;

/**
 * Switches the record view to the week tab.
 */
class CollapseClickListener implements View.OnClickListener {
	final PupaMainActivity activity;

	CollapseClickListener(PupaMainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.showRecordTab(false);
	}
}
