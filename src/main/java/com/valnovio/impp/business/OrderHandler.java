/*
 * Handles order-creation replies for type-3 top-ups. Code 0 passes the PaymentOrder to
 * onOrderReceived, which shows the confirmation page and closes the wait dialog. Code 1 closes the
 * dialog and shows the message text. Other codes are ignored.
 */
package com.valnovio.impp.business;

import android.os.Handler;
import android.os.Message;

import com.valnovio.impp.helper.AmountFormat;

class OrderHandler extends Handler {

	private final CashChargeActivity activity;

	OrderHandler(CashChargeActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void dispatchMessage(final Message msg) {
		Object obj = msg.obj;
		switch (msg.what) {
		case 0: // 收到订单
			this.activity.onOrderReceived(obj);
			break;
		case 1: // 订单失败
			if (this.activity.balanceWaitingDialog != null) {
				this.activity.balanceWaitingDialog.dismiss();
			}

			AmountFormat.showMessage(this.activity, obj.toString(),
					0);
			break;
		}
	}
}
