/*
 * Closes the dialog when it is cancelled and shows the loading dialog if hidden. It then clears
 * the stored update info with three empty strings and moves startup on to the card app check.
 */
package com.valnovio.impp;

import android.content.DialogInterface;

import com.valnovio.impp.data.AppConfig;

class MainDialogCancelListener implements DialogInterface.OnCancelListener {
	
	final MainActivity activity;
	
	MainDialogCancelListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		if (!this.activity.loadingDialog.isShowing())
			this.activity.loadingDialog.show();

		AppConfig.saveUpdateInfo("", "", "");

		this.activity.handler.sendEmptyMessage(MainActivity.CHECK_CARD_APP_MSG);
	}
}
