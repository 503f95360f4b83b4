/*
 * Runnable run on a fresh thread that makes one blocking service call and posts the outcome to the
 * manager handler chosen by the action name. A returned response is posted with what 200; any
 * exception is posted with what 300 and its message. The action must be one of the three names
 * compared here, otherwise neither branch posts and the caller never hears back.
 */
package com.valnovio.impp.business.membercard;

import org.json.JSONObject;

import com.valnovio.impp.net.ApiClient;
import com.valnovio.impp.net.ApiResponse;

class RequestTask implements Runnable {
    final MembershipCardManager manager;
    private JSONObject requestParams;
    private String action;

    public RequestTask(MembershipCardManager owner, JSONObject requestParams, String action) {
        manager = owner;
        this.requestParams = requestParams;
        this.action = action;
    }

    @Override
    public void run() {
        try {
            // The service name is fixed, so only the action and parameters vary between requests.
            ApiResponse response = ApiClient.getInstance().request(action, "MEMBERSHIP_CARD", requestParams);
            if (action.equals("GET_CARD_INFO")) {
                manager.cardInfoHandler.sendMessage(manager.cardInfoHandler.obtainMessage(200, response));
            } else if (action.equals("GET_MERCHANT_LIST")) {
                manager.merchantListHandler.sendMessage(manager.merchantListHandler.obtainMessage(200, response));
            } else if (action.equals("MERCHANT_UPLOAD")) {
                manager.uploadHandler.sendMessage(manager.uploadHandler.obtainMessage(200, response));
            }
        } catch (Exception e) {
            if (action.equals("GET_CARD_INFO")) {
                manager.cardInfoHandler.sendMessage(manager.cardInfoHandler.obtainMessage(300, e.getMessage()));
            } else if (action.equals("GET_MERCHANT_LIST")) {
                manager.merchantListHandler.sendMessage(manager.merchantListHandler.obtainMessage(300, e.getMessage()));
            } else if (action.equals("MERCHANT_UPLOAD")) {
                manager.uploadHandler.sendMessage(manager.uploadHandler.obtainMessage(300, e.getMessage()));
            }
        }
    }
}
