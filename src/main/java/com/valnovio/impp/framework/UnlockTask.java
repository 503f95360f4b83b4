/*
 * Idle-timer task that opens the unlock screen without a request code and then stops the timer
 * until onUnlocked restarts it.
 */
package com.valnovio.impp.framework;

import com.valnovio.impp.R;
import com.valnovio.impp.UnlockActivity;

public class UnlockTask implements Runnable {
	public void run() {
		IMPP.getInstance()
				.getNavigator()
				.open(UnlockActivity.class, null, -1, R.anim.appear,
						R.anim.disappear);
		IMPP.getInstance().stopIdleTimer();
	}
}
