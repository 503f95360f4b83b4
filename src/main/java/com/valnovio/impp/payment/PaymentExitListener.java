/*
 * Dialog button handler used by PaymentActivity.showMessage: any click leaves the current screen
 * through the navigator with result code 5, whichever dialog or button fired it.
 */
package com.valnovio.impp.payment;

import android.content.DialogInterface;

import com.valnovio.impp.R;
import com.valnovio.impp.framework.IMPP;

class PaymentExitListener implements DialogInterface.OnClickListener {

	final PaymentActivity activity;

	PaymentExitListener(PaymentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		IMPP.getInstance().getNavigator()
				.goBackWithResult(5, null,
						R.anim.in_from_left, R.anim.out_to_right);
	}

}
