/*
 * Forwards payment-data messages to the owning PaywayActivity on the thread whose Looper the
 * handler was built on. Message 2 hands the payload to startPay; message 3 closes the loading
 * dialog and shows the payload's text with Toast.LENGTH_LONG.
 */
package com.valnovio.impp.payment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.valnovio.impp.helper.AmountFormat;

/**
 * 支付数据Handler
 * 
 */
class PayDataHandler extends Handler {

	final PaywayActivity activity;

	PayDataHandler(PaywayActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Log.d("[IMPP]", "PayDataHandler:" + msg.what);
		Object obj = msg.obj;
		switch (msg.what) {
		// Success leaves the loading dialog open here; only the failure branch dismisses it.
		case 2:
			activity.startPay(obj);
			Log.d("[IMPP]", "obj:" + obj.toString());
			break;
		case 3:
			Log.d("[IMPP]", "obj:" + obj.toString());
			if (activity.loadingDialog != null) {
				activity.loadingDialog.dismiss();
			}
			AmountFormat.showMessage(activity, obj.toString(),
					Toast.LENGTH_LONG);
			break;
		default:
			break;
		}
	}
}
