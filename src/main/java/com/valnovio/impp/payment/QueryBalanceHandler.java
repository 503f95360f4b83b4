/*
 * Delivers balance-query outcomes to QueryBalanceActivity. Message 0 passes the payload to
 * handleQueryResult, and message 1 shows its text as a long message.
 */
package com.valnovio.impp.payment;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.valnovio.impp.helper.AmountFormat;

/**
 * 余额查询Handler
 * 
 */
class QueryBalanceHandler extends Handler {

    final QueryBalanceActivity activity;

    QueryBalanceHandler(QueryBalanceActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Object obj = msg.obj;
        switch (msg.what) {
        case 0:
            activity.handleQueryResult(obj);
            break;
        case 1:
            AmountFormat.showMessage(activity, obj.toString(),
                    Toast.LENGTH_LONG);
            break;
        default:
            break;
        }
        // This sits after the switch, so the loading dialog closes for every message, unknown
        // codes included.
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
        }
    }
}
