/*
 * Scrolls the balance-query activity's scroll view to its top, reaching the view through the click
 * listener that posted it.
 */
package com.valnovio.impp.payment;

class ScrollToTopRunnable implements Runnable {

	final QueryBalanceClickListener clickListener;

	ScrollToTopRunnable(QueryBalanceClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void run() {
		clickListener.activity.scrollView.scrollTo(0, 0);
	}
}
