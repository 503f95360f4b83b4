/*
 * Parses a server reply: a JSON array whose first object holds ACTION_RETURN_CODE, an optional
 * ACTION_RETURN_MESSAGE and the shared action fields.
 */
package com.valnovio.impp.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse extends ActionMessage {

	private String returnCode;
	private String returnMessage;

	private ApiResponse(String ret_code) {
		returnCode = ret_code;
		returnMessage = null;
	}
	private ApiResponse(String ret_code, String ret_msg) {
		returnCode = ret_code;
		returnMessage = ret_msg;
	}

	protected static ApiResponse parse(String responseString)
			throws JSONException {
		JSONArray jArray = new JSONArray(responseString);
		// Only element 0 is read. An empty array or a missing return code throws JSONException.
		JSONObject object = jArray.getJSONObject(0);
		ApiResponse response;
		if(object.has("ACTION_RETURN_MESSAGE")) {
			response = new ApiResponse(
					object.getString("ACTION_RETURN_CODE"),
					object.getString("ACTION_RETURN_MESSAGE"));
		} else {
			response = new ApiResponse(
					object.getString("ACTION_RETURN_CODE"));
		}

		parseFields(response, object);
		return response;
	}

	protected String getReturnCode() {
		return returnCode;
	}

	protected String getReturnMessage() {
		return returnMessage;
	}

	/**
	 * Only the exact string "0" counts as success, so "00" or "000000" fails.
	 */
	protected boolean isSuccess() {
		return returnCode.equals("0");
	}
}
