/*
 * Delivers bank card results to PaymentActivity on the handler's thread. Code 0 passes the result
 * object to handleCardResult, code 1 shows its text, and the loading dialog is dismissed after
 * every message.
 */
package com.valnovio.impp.payment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class BankCardHandler extends Handler {
	
final PaymentActivity activity;
	
	BankCardHandler(PaymentActivity activity){
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Log.d("[IMPP]", "BankCardNoHandler:" + msg.what);
		Object obj = msg.obj;
		// These codes match PaymentProcessor's callbacks: 0 from sendSuccess, 1 from notifyError.
		switch (msg.what) {
		case 0:
			activity.handleCardResult(obj);
			break;
		case 1:
			activity.showMessage(obj.toString());
			break;
		default:
			break;
		}
		if (activity.loadingDialog != null) {
			activity.loadingDialog.dismiss();
		}

	}

}
