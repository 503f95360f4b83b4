/*
 * Clears a tab screen's back flag 3000 ms after the first press, which closes the exit window.
 */
package com.valnovio.impp.framework;

class TabActivityExitReset implements Runnable {
	final IMPPTabActivity activity;

	TabActivityExitReset(IMPPTabActivity a) {
		activity = a;
	}

	public void run() {
		activity.backPressed = false;
	}
}
