/*
 * Runs one USER request of the given action on a worker thread and posts the result to the
 * caller's handler with what 200. The action name picks which UserService parser shapes
 * message.obj, and paged actions also put the total count in arg1. Any exception, from the request
 * or from a parser, is logged and reported as a 300 message instead.
 */
package com.valnovio.impp.user;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valnovio.impp.appstore.CardAppManager;
import com.valnovio.impp.net.ApiClient;
import com.valnovio.impp.net.ApiResponse;

import org.json.JSONObject;

class RequestTask implements Runnable {

	private JSONObject params;
	private Handler handler;
	private String requestType;
	final UserService service;

	public RequestTask(UserService userService, Handler handler,
			JSONObject params, String requestType) {
		service = userService;
		this.params = params;
		this.handler = handler;
		this.requestType = requestType;
	}

	@Override
	public void run() {
		try {
			ApiResponse response = ApiClient.getInstance().request(
					requestType, "USER", params);
			Message message = this.handler.obtainMessage();
			// Action names not matched below, such as DELETE_EXPEND_DETAIL or GET_IDENTIFY_CODE,
			// still send this message, with obj left null.
			message.what = 200;

			if (requestType.equals("GET_EXPEND_RECORD_TOTAL")) {
				message.obj = service.parseRecordTotal(response);
			} else if (requestType.equals("GET_EXPEND_RECORD")) {
				JSONObject jsonObj = service.parseExpendRecords(response);
				// Both list actions get TOTAL and LIST wrapped in one object by the parser; the
				// total goes to arg1 and the list to obj.
				int total = jsonObj.getInt("TOTAL");
				Object obj = jsonObj.get("LIST");

				message.arg1 = total;
				message.obj = obj;
			} else if (requestType.equals("GET_EXPEND_DETAIL_TOTAL")) {
				message.obj = service.parseDetailTotal(response);
			} else if (requestType.equals("GET_EXPEND_DETAIL")) {
				JSONObject jsonObj = service.parseExpendDetails(response);
				
				int total = jsonObj.getInt("TOTAL");
				Object obj = jsonObj.get("LIST");

				message.arg1 = total;
				message.obj = obj;
			} else if (requestType.equals("GET_SUPPORT_MERCHANT")
					|| requestType.equals("GET_RANGE_MERCHANT")) {
				message.obj = service.parseMerchants(response);
			} else if (requestType.equals("LOGIN")) {

				// The user id becomes obj and the card list is applied here, but this task does
				// not store the id, unlike AutoLoginTask.
				Object obj = service.parseUserId(response);
				CardAppManager.applyAppList(response.getActionInfo()
						.getJSONArray("CARD_LIST"));

				message.obj = obj;
			}
			handler.sendMessage(message);

		} catch (Exception e) {
			Log.i("impp.UserService", "[" + requestType
					+ "]exception data --->" + e.toString());
			this.service.sendError(this.handler, e.getMessage());
		}
	}

}
