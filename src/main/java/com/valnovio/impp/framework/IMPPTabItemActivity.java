/*
 * Base for tab pages that release resources once they have stayed paused for 1500 ms and reload
 * them on every resume; a resume within that window cancels the pending release.
 */
package com.valnovio.impp.framework;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

public abstract class IMPPTabItemActivity extends Activity implements Runnable {
	private Handler handler;

	public abstract void recoverResources();

	public abstract void loadResources();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handler = new Handler();
	}

	protected void onPause() {
		handler.postDelayed(this, 1500);

		super.onPause();

		// 请求gc 
		System.gc();
	}

	protected void onResume() {
		// loadResources runs on every resume, including the first, whether or not recoverResources
		// ran before it.
		handler.removeCallbacks(this);

		loadResources();

		super.onResume();
	}

	public void run() {
		Log.i("IMPP", "time to recoverResources");

		recoverResources();
	}
}
