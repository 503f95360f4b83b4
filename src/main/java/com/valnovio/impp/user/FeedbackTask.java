/*
 * Sends a feedback message for the stored user and reports the outcome to the caller's handler: a
 * 200 message on success, or a 300 message carrying the exception text on any failure.
 */
package com.valnovio.impp.user;

import android.os.Handler;

import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.net.ApiClient;

import org.json.JSONObject;

// 提交反馈意见
class FeedbackTask implements Runnable {
  private final String message;
  private final Handler handler;
  final UserService service;

  FeedbackTask(UserService userService, String message, Handler handler) {
    service = userService;
    this.message = message;
    this.handler = handler;
  }

  public void run() {
    JSONObject params = new JSONObject();
    try {
      // Falls back to 0 when no USER_ID has been stored, so feedback is still sent without a real
      // id.
      params.put("USER_ID", IMPP.getInstance().getServiceManager().getInt("USER_ID", 0));
      params.put("MSG", message);
      ApiClient.getInstance().request("FEED_BACK", "USER",
          params);
      service.sendSuccess(handler);
    } catch (Exception e) {
      service.sendError(handler, e.getMessage());
    }
  }
}
