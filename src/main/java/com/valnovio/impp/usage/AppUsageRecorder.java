package com.valnovio.impp.usage;

import android.util.Log;

import com.valnovio.impp.model.CardInfo;

/**
 * Records each card app launch (app id and time).
 */
public class AppUsageRecorder {
	private static final AppUsageRecorder instance = new AppUsageRecorder();

	public static AppUsageRecorder getInstance() {
		return instance;
	}

	/**
	 * Only writes a debug line. card must not be null.
	 */
	public void recordLaunch(CardInfo card) {
		Log.d("IMPP", "[AppUsageRecorder]launch " + card.getAppId() + " at " + System.currentTimeMillis());
	}
}
