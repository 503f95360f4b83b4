/*
 * A posted task that flips the recommendation switcher to its second child unless that child is
 * already selected.
 */
package com.valnovio.impp;

class CardDetailFlipperRunnable implements Runnable {
	final CardDetailActivity activity;

	CardDetailFlipperRunnable(CardDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!this.activity.recommendSwitcher.getChildAt(1).isSelected()) {
			this.activity.recommendSwitcher.setDisplayedChild(1);
		}
	}
}
