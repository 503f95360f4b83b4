/*
 * Handles the payway screen's two buttons: back reports failure to the activity with empty text,
 * and next confirms the selected payway. Other views are ignored.
 */
package com.valnovio.impp.payment;

import android.view.View;

import com.valnovio.impp.R;

class PaywayClickListener implements View.OnClickListener {

	final PaywayActivity activity;

	PaywayClickListener(PaywayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPayway_Back:
			activity.onFailure("");
			break;
		case R.id.btnNextPayment:
			activity.confirmSelection();
			break;
		default:
			break;
		}
	}
}
