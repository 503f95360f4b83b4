/*
 * Main-thread handler for the bill-creation result. On 200 it stores the PaymentOrder on the
 * activity, closes the loading dialog and shows the confirm view. On 300 it closes the dialog and
 * toasts the error text.
 */
package com.valnovio.impp.business.phonecharge;

import android.os.Handler;
import android.os.Message;

import com.valnovio.impp.model.PaymentOrder;

/**
 * 支付请求返回Handler
 */
class PaymentHandler extends Handler {
    final PhoneRechargeActivity activity;

    PaymentHandler(PhoneRechargeActivity activity) {
	this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
	if (200 == msg.what) {
	    activity.paymentOrder = (PaymentOrder) msg.obj;
	    activity.loadingDialog.dismiss();
	    activity.showSureView();
	} else if (300 == msg.what) {
	    String errorMsg = (String) msg.obj;
	    // The dialog is dismissed in both the success and the error branch.
	    activity.loadingDialog.dismiss();
	    activity.showToast(errorMsg);
	}
    };
}
