/*
 * Runnable posted 5000 ms after a type-3 payment returns. It requests the payment result for the
 * current order ID and last balance, and the reply goes to PayResultHandler.
 */
package com.valnovio.impp.business;

import android.util.Log;

class DelayedRetryTask implements Runnable {

	private final CashChargeActivity activity;

	DelayedRetryTask(CashChargeActivity activity) {
		super();
		this.activity = activity;
	}

	public void run() {
		Log.d("[IMPP]", "开始下载脚本");
		this.activity.ecashPM.payOrder(this.activity.order.getOrderId(),
				this.activity.balance, this.activity.retryPayHandler);
	}
}
