/*
 * Delivers merchant-list replies to the manager's list callback, skipping all of them when none is
 * registered. On what 200 it reads TOTAL as an integer and parses the list; a failure in either,
 * such as non-numeric TOTAL, reports a fixed parse error instead of a partial list. Other codes
 * pass their error string on.
 */
package com.valnovio.impp.business.membercard;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import com.valnovio.impp.net.ApiResponse;

class MerchantListHandler extends Handler {
    final MembershipCardManager manager;

    MerchantListHandler(MembershipCardManager owner) {
        manager = owner;
    }

    @Override
    public void handleMessage(Message message) {
        if (manager.merchantListCallback != null) {
            if (message.what == 200) {
                ApiResponse rsp = (ApiResponse) message.obj;
                try {
                    int total = Integer.parseInt(rsp.getActionInfoString("TOTAL"));
                    ArrayList merchantList = manager.parseMerchantList(rsp);
                    manager.merchantListCallback.onMerchantList(merchantList, total);
                } catch (Exception e) {
                    manager.merchantListCallback.onError("解析报文错误");
                }
            } else {
                String errorMessage = (String) message.obj;
                manager.merchantListCallback.onError(errorMessage);
            }
        }
    }
}
