package com.valnovio.impp;

class ClassifyShowResultsRunnable implements Runnable {

	final ClassifyActivity activity;

	ClassifyShowResultsRunnable(ClassifyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Switches to the second child only when it is not already displayed, so the loading view
		// is not reset twice.
		if (this.activity.recommendSwitcher.getDisplayedChild() != 1) {
			this.activity.recommendSwitcher.setDisplayedChild(1);
			this.activity.resetLoadingView();
		}
	}
}
