/*
 * Runs one remote API request off the main thread and turns the response into a Handler message.
 * The action string picks the result. SEND_ORDER gives a PaymentOrder, and DOWNLOAD_SCRIPT hands
 * the returned script to the bank card manager for a top-up and gives "success". Any other action
 * sends success with null data.
 */
package com.valnovio.impp.business.zlxt;

import android.os.Handler;

import com.valnovio.impp.bankcard.BankCardManager;
import com.valnovio.impp.net.ApiClient;
import com.valnovio.impp.net.ApiResponse;

import org.json.JSONObject;

class RequestTask implements Runnable {

	final OrderService service;
	private Handler handler;
	private JSONObject params;
	private String action;

	public RequestTask(OrderService orderService, Handler handler,
			JSONObject params, String action) {
		this.service = orderService;
		this.handler = handler;
		this.params = params;
		this.action = action;
	}

	/**
	 * 网络请求处理
	 */
	public void run() {
		try {
			ApiResponse response = ApiClient.getInstance().request(action, "ZLXTYKT",
					params);
			Object data = null;
			if (action.equals("SEND_ORDER")) {
				data = service.toOrderResult(response);
			} else if (action.equals("DOWNLOAD_SCRIPT")) {
				String script = response.getActionInfoString("SCRIPT_FILE");
				BankCardManager.getInstance().topUpCard(
						script);

				data = "success";
			}
			service.sendSuccess(handler, data);
		} catch (Exception e) {
			service.sendFailure(handler, e.getMessage());
		}

	}
}
