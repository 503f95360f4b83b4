package com.valnovio.impp.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Adapts a view click on the custom negative button into a DialogInterface callback with
 * BUTTON_NEGATIVE. It does not dismiss the dialog itself.
 */
class NegativeButtonListener implements View.OnClickListener {
	private final DialogInterface.OnClickListener listener;
	private final AlertDialog dialog;

	NegativeButtonListener(DialogInterface.OnClickListener listener, AlertDialog dialog) {
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// listener must not be null. It receives this dialog as its DialogInterface.
		listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}
}
