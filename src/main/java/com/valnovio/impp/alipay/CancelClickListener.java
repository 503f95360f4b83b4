/*
 * On a dialog click, sends code 3 to the launcher's callbackHandler; PayResultHandler treats code
 * 3 as a failed install.
 */
package com.valnovio.impp.alipay;

import android.content.DialogInterface;
import android.os.Message;

class CancelClickListener implements DialogInterface.OnClickListener {

	final AlipayLauncher launcher;
	
	CancelClickListener(AlipayLauncher launcher) {
		this.launcher = launcher;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Message msg = this.launcher.callbackHandler.obtainMessage();
		msg.what = 3;
		this.launcher.callbackHandler.sendMessage(msg);
	}
}
