/*
 * Delivers card-info replies from the request thread to the manager's card-info callback, and does
 * nothing once that callback is cleared. What 200 carries an ApiResponse, which is parsed through
 * the manager, and a parse exception becomes a fixed error message. Other codes carry the error
 * text, which is passed on unchanged.
 */
package com.valnovio.impp.business.membercard;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valnovio.impp.net.ApiResponse;

class CardInfoHandler extends Handler {
    final MembershipCardManager manager;

    CardInfoHandler(MembershipCardManager owner) {
        manager = owner;
    }

    @Override
    public void handleMessage(Message message) {
        if (manager.cardInfoCallback != null) {
            if (message.what == 200) {
                try {
                    ApiResponse rsp = (ApiResponse) message.obj;
                    MemberCardInfo cardInfo = manager.parseCardInfo(rsp);
                    manager.cardInfoCallback.onCardInfoLoaded(cardInfo);
                } catch (Exception e) {
                    Log.d("IMPP", "解析报文错误");
                    manager.cardInfoCallback.onCardInfoFailed("解析报文错误");
                }
            } else {
                String errorMessage = (String) message.obj;
                manager.cardInfoCallback.onCardInfoFailed(errorMessage);
            }
        }
    }
}
