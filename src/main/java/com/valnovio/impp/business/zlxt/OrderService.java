/*
 * Starts the card service's order and script-download requests, each on a new background thread,
 * and reports results to the caller through an Android Handler. Each request builds a RequestTask,
 * which calls back into sendSuccess or sendFailure. Those post message code 200 with the result,
 * or 300 with an error message.
 */
package com.valnovio.impp.business.zlxt;

import android.os.Handler;
import android.os.Message;

import com.valnovio.impp.model.PaymentOrder;
import com.valnovio.impp.net.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderService {

	private static OrderService instance;

	/**
	 * Creates one shared instance the first time it is called and returns that same instance
	 * afterwards.
	 */
	public static OrderService getInstance() {
		if (instance == null) {
			instance = new OrderService();
		}
		return instance;
	}

	/**
	 * Message what 200 means success, and obj carries the data built in RequestTask.
	 */
	final void sendSuccess(Handler handler, Object data) {
		Message msg = handler.obtainMessage(200, data);
		handler.sendMessage(msg);
	}

	final void sendFailure(Handler handler, Object data) {
		Message msg = handler.obtainMessage(300, data);
		handler.sendMessage(msg);
	}

	protected PaymentOrder toOrderResult(ApiResponse response) {
		return new PaymentOrder(response.getActionInfo());
	}

	/**
	 * Returns at once, and the outcome arrives later on the handler's thread as a 200 or 300
	 * message.
	 */
	public void downloadScript(int orderId, String balance, Handler handler) {
		JSONObject params = new JSONObject();
		try {
			params.put("ORDER_ID", orderId);
			params.put("BALANCE", balance);
			Thread thread = new Thread(new RequestTask(this, handler, params,
					"DOWNLOAD_SCRIPT"));
			thread.start();
		} catch (JSONException e) {
			sendFailure(handler, e.getMessage());
		}
	}

	public void sendOrder(String actualAmount, int cardId, Handler handler) {
		JSONObject params = new JSONObject();
		try {
			params.put("AMOUNT", actualAmount);
			params.put("APPCARD_ID", cardId);
			Thread thread = new Thread(new RequestTask(this, handler, params,
					"SEND_ORDER"));
			thread.start();
		} catch (JSONException e) {
			sendFailure(handler, e.getMessage());
		}
	}
}
