/*
 * Passes back-key presses on the dialog to the main activity's onKeyDown. Since true is returned
 * for every key, including back key releases, the dialog never handles a key itself.
 */
package com.valnovio.impp;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MainKeyListener implements DialogInterface.OnKeyListener {
	final MainActivity activity;
	
	MainKeyListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (KeyEvent.KEYCODE_BACK == keyCode)) {
			this.activity.onKeyDown(keyCode, event);
		}
		return true;
	}
}
