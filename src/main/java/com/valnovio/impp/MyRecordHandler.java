package com.valnovio.impp;

import android.os.Handler;
import android.os.Message;

class MyRecordHandler extends Handler {
	final MyRecordActivity activity;
	/**
	 * Which of the activity's requests this reply answers (MyRecordActivity.TOTAL...DELETE).
	 */
	final int kind;

	MyRecordHandler(MyRecordActivity activity, int kind) {
		this.activity = activity;
		this.kind = kind;
	}

	@Override
	public void handleMessage(Message msg) {
		// The reply goes to the activity with the kind this handler was made for.
		activity.onResult(kind, msg);
	}
}
