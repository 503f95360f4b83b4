/*
 * Receives PIN-keyboard messages and submits the balance query through the activity on message 1;
 * every other code is only logged.
 */
package com.valnovio.impp.payment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 监听密码键盘
 * 
 */
class QueryBalanceKeyHandler extends Handler {

    final QueryBalanceActivity activity;

    QueryBalanceKeyHandler(QueryBalanceActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Log.d("[IMPP]", "KeyBoardHandler:" + msg.what);
        switch (msg.what) {
        case 1:
            Log.d("[IMPP]", "键盘确定支付");
            activity.submitQuery();
            break;
        default:
            break;
        }
    }
}
