/*
 * Posted 3000 ms after a first back press to clear the map screen's flag.
 */
package com.valnovio.impp.framework;

class MapActivityExitReset implements Runnable {
	final IMPPMapActivity activity;

	MapActivityExitReset(IMPPMapActivity a) {
		activity = a;
	}

	public void run() {
		activity.backPressed = false;
	}
}
