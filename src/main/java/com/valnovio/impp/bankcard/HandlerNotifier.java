/*
 * Posts bank card results to a handler, using what 1 for progress, 2 for a result and 3 for an
 * error, with the payload as the message's obj.
 */
package com.valnovio.impp.bankcard;

import android.os.Handler;

/**
 * 银行卡操作结果通知：what 1 进度、2 结果、3 错误。
 */
class HandlerNotifier {

    static void sendProgress(Handler handler, String message) {
        // sendToTarget delivers the message on the handler's own thread, so callers may call these
        // methods from any thread.
        handler.obtainMessage(1, message).sendToTarget();
    }

    static void sendResult(Handler handler, Object result) {
        handler.obtainMessage(2, result).sendToTarget();
    }

    static void sendError(Handler handler, String message) {
        handler.obtainMessage(3, message).sendToTarget();
    }
}
