/*
 * Clears the activity's back flag, so the next back press only shows the hint again.
 */
package com.valnovio.impp.framework;

class ActivityExitReset implements Runnable {
	final IMPPActivity activity;

	ActivityExitReset(IMPPActivity a) {
		activity = a;
	}

	public void run() {
		activity.backPressed = false;
	}
}
