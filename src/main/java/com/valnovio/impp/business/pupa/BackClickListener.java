/*
 * Goes back one screen through the app's navigator on any tap, the previous screen sliding in from
 * the left while this one leaves to the right.
 */
package com.valnovio.impp.business.pupa;

import android.view.View;

import com.valnovio.impp.R;
import com.valnovio.impp.framework.IMPP;

class BackClickListener implements View.OnClickListener {
	final PupaMerchantActivity activity;
	
	BackClickListener(PupaMerchantActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		IMPP.getInstance().getNavigator().goBack(R.anim.in_from_left, R.anim.out_to_right);		
	}
}
