/*
 * PaymentClickListener posts this 200 ms after the top info area starts growing, to switch the
 * drop label to its collapse text.
 */
package com.valnovio.impp.payment;

class CollapseLabelTask implements Runnable {

	final PaymentClickListener clickListener;

	CollapseLabelTask(PaymentClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void run() {
		clickListener.activity.dropText.setText("收起");
	}
}
