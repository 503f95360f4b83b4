/*
 * Counts down the resend wait for the login code by posting the seconds left to the activity's
 * handler once a second, then re-enabling the button. Because it blocks in one-second sleeps, it
 * must not run on the main thread.
 */
package com.valnovio.impp;

import android.os.SystemClock;

class LoginCountdownRunnable implements Runnable {
	final LoginActivity activity;

	LoginCountdownRunnable(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		int time = this.activity.countdownSeconds;
		// Ends early once getCodeEnabled turns true, as after a failed send; a start of 60 posts
		// 60 down to 1, then 0.
		while (time > 0 && !this.activity.getCodeEnabled) {
			this.activity.handler.sendMessage(this.activity.handler
					.obtainMessage(1, time, time));
			SystemClock.sleep(1000L);
			time--;
		}
		this.activity.handler.sendMessage(this.activity.handler.obtainMessage(
				1, 0, 0));

		this.activity.getCodeEnabled = true;
		this.activity.handler.sendEmptyMessage(0);
	}
}
