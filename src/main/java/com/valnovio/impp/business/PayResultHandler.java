/*
 * Handles payOrder replies from DelayedRetryTask and RetryDialogListener. Code 0 marks the payment
 * done and re-queries the balance, and ChargeHandler then toasts and closes the dialog. Code 1
 * closes the dialog and offers retry or a call.
 */
package com.valnovio.impp.business;

import android.os.Handler;
import android.os.Message;

class PayResultHandler extends Handler {

	private final CashChargeActivity activity;

	PayResultHandler(CashChargeActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void dispatchMessage(final Message msg) {
		switch (msg.what) {
		case 0:// 查询
			this.activity.isPaied = true;
			this.activity.queryBalance();
			break;
		case 1: // 重试失败
			if (this.activity.topUpWaitingDialog != null) {
				this.activity.topUpWaitingDialog.dismiss();
			}
			this.activity.showErrorDialog("充值失败，请联系客服4000-123-456");

			break;
		}
	}
}
