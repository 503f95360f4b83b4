/*
 * Click handler for the error dialog's second button. It closes the dialog and starts a direct
 * phone call with ACTION_CALL. Any exception from this, such as a refused call permission, is only
 * logged.
 */
package com.valnovio.impp.business;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

class CallServiceListener implements DialogInterface.OnClickListener {

	private final CashChargeActivity activity;

	CallServiceListener(CashChargeActivity activity) {
		super();
		this.activity = activity;
	}

	public void onClick(final DialogInterface dialog, final int which) {
		try {
			dialog.dismiss();
			Uri uri = Uri.parse("tel:4000123456");
			Intent it = new Intent(Intent.ACTION_CALL, uri);
			this.activity.startActivity(it);
		} catch (Exception ex) {
			Log.d("[IMPP]", "拨打客服异常：" + ex.getMessage());
		}
	}
}
