/*
 * Builds a type-2 order locally instead of requesting one. The amount string is multiplied by 100,
 * so "30" becomes "3000". The order number is empty and the status is 0, and the confirmation page
 * is shown afterwards.
 */
package com.valnovio.impp.business;

import com.valnovio.impp.model.PaymentOrder;

class StartPayTask implements Runnable {

	private final CashChargeActivity activity;
	private final String amount;

	StartPayTask(CashChargeActivity activity, String amount) {
		super();
		this.activity = activity;
		this.amount = amount;
	}

	public void run() {
		this.activity.order = new PaymentOrder();
		this.activity.order.setAmount(String
				.valueOf(Integer.parseInt(this.amount) * 100));
		this.activity.order.setMerchantName(this.activity.merchantName);
		this.activity.order.setOrderNo("");
		this.activity.order.setStatus(0);
		this.activity.showConfirmView();
	}
}
