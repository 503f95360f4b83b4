/*
 * Dialog button listener that closes its dialog by cancelling it, which fires any cancel listener,
 * and then dismissing it.
 */
package com.valnovio.impp.helper;

import android.content.DialogInterface;

public class DismissOnClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		dialog.dismiss();
	}
}
