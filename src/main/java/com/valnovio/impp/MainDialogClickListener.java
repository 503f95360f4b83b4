/*
 * Does what the cancel listener does for any button: the which value is ignored, the update info
 * is cleared and startup moves on to the card app check.
 */
package com.valnovio.impp;

import android.content.DialogInterface;

import com.valnovio.impp.data.AppConfig;

class MainDialogClickListener implements DialogInterface.OnClickListener {
	
	final MainActivity activity;
	
	MainDialogClickListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (!this.activity.loadingDialog.isShowing())
			this.activity.loadingDialog.show();

		AppConfig.saveUpdateInfo("", "", "");

		this.activity.handler.sendEmptyMessage(MainActivity.CHECK_CARD_APP_MSG);
	}
}
