/*
 * Turns a plain view click into a dialog positive-button callback: each click calls the stored
 * listener with the stored dialog and BUTTON_POSITIVE as the button code.
 */
package com.valnovio.impp.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

class DialogClickListener implements View.OnClickListener {
	private final android.content.DialogInterface.OnClickListener listener;
	private final AlertDialog dialog;
	
	DialogClickListener(DialogInterface.OnClickListener listener, AlertDialog dialog) {
		this.listener = listener;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
	}
}
