/*
 * Forwards pay-type list messages to PaywayActivity. Message 0 passes the payload to
 * loadPaywayList; message 1 closes any loading dialog and shows the payload's text as a long
 * message. Other codes are only logged.
 */
package com.valnovio.impp.payment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.valnovio.impp.helper.AmountFormat;

/**
 * 支付方式Handler
 * 
 */
class PayTypeHandler extends Handler {

    final PaywayActivity activity;

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so this must be
     * created on a thread that has one, normally the activity's UI thread.
     */
    PayTypeHandler(PaywayActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Log.d("[IMPP]", "payTypeHandler:" + msg.what);
        Object obj = msg.obj;
        switch (msg.what) {
        case 0:
            activity.loadPaywayList(obj);
            Log.d("[IMPP]", "payTypeHandler obj:" + obj.toString());
            break;
        case 1:
            Log.d("[IMPP]", "payTypeHandler obj:" + obj.toString());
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
