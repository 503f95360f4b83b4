/*
 * Builds game-recharge API requests and turns their JSON responses into model objects. createBill
 * packs the order's fields into a params object and starts a new thread running a BillRequestTask.
 * That task calls back into the parse methods and then into sendSuccessMessage or
 * sendErrorMessage. Results therefore reach the caller only as Handler messages, with what set to
 * 200 on success and 300 on failure.
 */
package com.valnovio.impp.business.game;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.valnovio.impp.model.PaymentOrder;
import com.valnovio.impp.net.ApiResponse;

public class GameRechargeService {

  public GameRechargeService() {

  }

  final void sendSuccessMessage(final Handler handler, final Object data) {
    // obtainMessage sets both what and obj, so the receiver tells the two outcomes apart by what
    // alone and finds the payload in obj.
    final Message message = handler.obtainMessage(200, data);
    handler.sendMessage(message);
  }

  final void sendErrorMessage(final Handler handler, final Object data) {
    final Message message = handler.obtainMessage(300, data);
    handler.sendMessage(message);
  }

  protected List parseCategories(ApiResponse resp)
      throws JSONException {
    List categories = new ArrayList();
    // getJSONArray throws JSONException if CATEGORY_LIST is missing, and BillRequestTask turns
    // that into an error message. An empty array yields an empty list.
    JSONArray categoriesObj = resp.getActionInfo().getJSONArray(
        "CATEGORY_LIST");
    for (int i = 0; i < categoriesObj.length(); i++) {
      categories.add(new GameCategory(categoriesObj.getJSONObject(i)));
    }
    return categories;
  }

  protected Map parseProductsAndRegions(ApiResponse resp)
      throws JSONException {
    // Both PRODUCT_LIST and REGION_LIST must be present; if either is missing, a JSONException is
    // thrown and no map is returned.
    List products = new ArrayList();
    JSONArray productsObj = resp.getActionInfo().getJSONArray("PRODUCT_LIST");
    for (int i = 0; i < productsObj.length(); i++) {
      products.add(new GameProduct(productsObj.getJSONObject(i)));
    }
    List regions = new ArrayList();
    JSONArray regionObjs = resp.getActionInfo().getJSONArray("REGION_LIST");
    for (int i = 0; i < regionObjs.length(); i++) {
      regions.add(new Region(regionObjs.getJSONObject(i)));
    }
    // The keys are the literal strings "product" and "resion", and readers of this map must use
    // exactly those spellings.
    Map map = new HashMap();
    map.put("product", products);
    map.put("resion", regions);
    return map;
  }

  /**
   * Wraps the whole action-info object; no field is checked here.
   */
  protected PaymentOrder parseBill(ApiResponse resp) {
    return new PaymentOrder(resp.getActionInfo());
  }

  public void createBill(int appCardId,
                         GameOrder order,
                         Handler handler) {
    final String action = "CREATE_BILL";

    final JSONObject params = new JSONObject();
    try {
      params.put("APPCARD_ID", appCardId);
      params.put("CATEGORY_CODE", order.getCategory().getCode());
      params.put("CATEGORY_NAME", order.getCategory().getName());
      params.put("PRODUCT_CODE", order.getProduct().getCode());
      params.put("PRODUCT_NAME", order.getProduct().getName());
      params.put("REGION_CODE", order.getRegion().getRegionCode());
      params.put("SERVER_CODE", order.getServer().getServerCode());
      params.put("CHARGE_ACCOUNT", order.getAccount());
      params.put("CHATGE_EXT1", order.getGameAccount());
      params.put("CHATGE_EXT2", order.getContact());
      params.put("CHATGE_EXT3", order.getRemark());
      // A fresh thread is started for each call, so createBill returns at once and the Handler
      // receives the result later.
      new Thread(new BillRequestTask(this, handler, params, action))
          .start();
    } catch (JSONException e) {
      // A JSONException while building params is reported through the same Handler, synchronously
      // on the calling thread, and no request is sent.
      sendErrorMessage(handler, e.getMessage());
    }
  }
}
