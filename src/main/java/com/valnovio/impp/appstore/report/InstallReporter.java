package com.valnovio.impp.appstore.report;

import android.util.Log;

/**
 * Notes each card download or free activation (app id, user id, product id) before it starts.
 */
public class InstallReporter {
	private static final InstallReporter instance = new InstallReporter();

	public static InstallReporter getInstance() {
		return instance;
	}

	/**
	 * Only writes a debug line under the tag "IMPP"; nothing is sent or stored.
	 */
	public void report(String appId, String uid, String pid) {
		Log.d("IMPP", "[InstallReporter]install " + appId + " uid:" + uid + " pid:" + pid);
	}
}
