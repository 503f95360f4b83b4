/*
 * Reports true to the manager's upload callback for what 200 and false for any other code,
 * ignoring the message body, and sends nothing when no callback is set.
 */
package com.valnovio.impp.business.membercard;

import android.os.Handler;
import android.os.Message;

class MerchantUploadHandler extends Handler {
    final MembershipCardManager manager;

    MerchantUploadHandler(MembershipCardManager owner) {
        manager = owner;
    }

    @Override
    public void handleMessage(Message message) {
        if (manager.uploadCallback != null) {
            if (message.what == 200) {
                manager.uploadCallback.onUploadResult(true);
            } else {
                manager.uploadCallback.onUploadResult(false);
            }
        }
    }
}
