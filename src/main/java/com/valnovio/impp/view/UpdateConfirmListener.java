/*
 * Confirm handler for the app update dialog: it creates a shown, non-cancelable progress dialog
 * with DialogHelper. It then passes that dialog, the stored download URL and IMPP's current
 * activity to ConfigManager to download the update.
 */
package com.valnovio.impp.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valnovio.impp.helper.ConfigManager;
import com.valnovio.impp.framework.IMPP;

class UpdateConfirmListener implements  DialogInterface.OnClickListener {
	private final Context context;
	private final String downloadUrl;
	
	UpdateConfirmListener(Context context, String downloadUrl) {
		this.context = context;
		this.downloadUrl = downloadUrl;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ProgressDialog progress = DialogHelper.createProgressDialog(context);
		ConfigManager.getInstance().downloadUpdate(downloadUrl, progress, IMPP.getInstance().getCurrentActivity());
	}
}
