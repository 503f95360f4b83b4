/*
 * Scrolls the payment form after the keyboard popup opens, by a fixed step of the confirm button's
 * height plus 20dp, or back to the top when the form cannot scroll that far.
 */
package com.valnovio.impp.payment;

import com.valnovio.impp.helper.DensityUtil;

class ScrollToInputTask implements Runnable {

	final PaymentClickListener clickListener;

	ScrollToInputTask(PaymentClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void run() {
		int overScolledHeight = clickListener.activity.contentLayout
				.getMeasuredHeight()
				- clickListener.activity.scrollView.getHeight();
		int scolledHeight = clickListener.activity.surePaymentButton
				.getHeight()
				+ DensityUtil.dpToPx(clickListener.activity,
						20.0F);
		// Example: 1500 px of content in a 1000 px scroll view leaves 500 px to scroll. A 120 px
		// button plus 60 px (20dp at density 3) gives 180, so the view scrolls to 180. With only
		// 150 px to scroll, it goes to 0.
		if (overScolledHeight <= scolledHeight) {
			clickListener.activity.scrollView.scrollTo(0, 0);
		} else {
			clickListener.activity.scrollView.scrollTo(0, scolledHeight);
		}
	}
}
