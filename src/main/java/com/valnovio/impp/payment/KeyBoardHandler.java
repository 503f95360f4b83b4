/*
 * Receives messages from the payment keyboard for PaymentActivity. Code 1 submits the payment by
 * the same path as the confirm button; other codes are only logged.
 */
package com.valnovio.impp.payment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class KeyBoardHandler extends Handler {
	
final PaymentActivity activity;
	
	KeyBoardHandler(PaymentActivity activity){
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Log.d("[IMPP]", "KeyBoardHandler:" + msg.what);
		switch (msg.what) {
		case 1:
			Log.d("[IMPP]", "键盘确定支付");
			activity.submitPayment();
			break;
		default:
			break;
		}
	}
}
