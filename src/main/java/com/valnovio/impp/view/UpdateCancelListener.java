/*
 * Dialog button handler that exits the whole app through IMPP, whatever button code it receives.
 */
package com.valnovio.impp.view;

import android.content.DialogInterface;

import com.valnovio.impp.framework.IMPP;

class UpdateCancelListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		IMPP.getInstance().exitApp();
	}
}
