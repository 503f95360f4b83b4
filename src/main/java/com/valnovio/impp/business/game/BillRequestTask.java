/*
 * Performs one API request and reports the outcome to a Handler. run() sends the action with its
 * params, picks the service parser that matches the action name, and posts the parsed result as a
 * success message. Any exception from the call or from the parser is posted as an error message
 * carrying the exception text.
 */
package com.valnovio.impp.business.game;

import android.os.Handler;

import org.json.JSONObject;

import com.valnovio.impp.net.ApiClient;
import com.valnovio.impp.net.ApiResponse;

/**
 * Execute actions.
 *
 * @see GameRechargeService#createBill(int, GameOrder, Handler)
 */
class BillRequestTask implements Runnable {

  final GameRechargeService service;

  private JSONObject params;
  private String action;
  private Handler handler;

  public BillRequestTask(GameRechargeService service,
                         Handler handler,
                         JSONObject params,
                         String action) {
    this.service = service;
    this.handler = handler;
    this.params = params;
    this.action = action;
  }

  @Override
  public void run() {
    try {
      ApiResponse resp = ApiClient.getInstance().request(action, "YXZC",
          params);
      Object rs = null;
      // An action other than these three still posts success, with a null result.
      if (action.equals("GET_GAMES")) {
        rs = service.parseCategories(resp);
      } else if (action.equals("SELECT_GAME")) {
        rs = service.parseProductsAndRegions(resp);
      } else if (action.equals("CREATE_BILL")) {
        rs = service.parseBill(resp);
      }
      service.sendSuccessMessage(handler, rs);
    } catch (Exception e) {
      service.sendErrorMessage(handler, e.getMessage());
    }
  }
}
