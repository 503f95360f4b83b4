/*
 * Retry button of the error dialog. When an order exists, it reopens the top-up wait and resends
 * payOrder with the same order ID and last balance, with the reply going to PayResultHandler. It
 * then closes the dialog. Without an order the dialog stays open and nothing is sent.
 */
package com.valnovio.impp.business;

import android.content.DialogInterface;
import android.util.Log;

class RetryDialogListener implements DialogInterface.OnClickListener {

	private final CashChargeActivity activity;

	RetryDialogListener(CashChargeActivity activity) {
		super();
		this.activity = activity;
	}

	public void onClick(final DialogInterface dialog, final int which) {
		Log.d("[IMPP]", "重试");
		if (this.activity.order != null) {
			if (this.activity.topUpWaitingDialog != null) {
				if (!this.activity.topUpWaitingDialog.isShowing()) {
					this.activity.topUpWaitingDialog.show();
				}
			}

			this.activity.ecashPM.payOrder(this.activity.order.getOrderId(),
					this.activity.balance, this.activity.retryPayHandler);

			dialog.dismiss();
		}
	}
}
