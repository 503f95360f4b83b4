/*
 * PaymentClickListener posts this 200 ms after the top info area starts shrinking, to restore the
 * drop label's more-info prompt text.
 */
package com.valnovio.impp.payment;

class ExpandLabelTask implements Runnable {
	
final PaymentClickListener clickListener;
	
	ExpandLabelTask(PaymentClickListener clickListener){
		this.clickListener = clickListener;
	}

	@Override
	public void run() {
		clickListener.activity.dropText.setText("点击查看更多");
	}
}
