/*
 * Serializes a request as a one-element JSON array such as
 * [{"ACTION_NAME":"GET_RSA_KEY","ACTION_MODULE":"SES","ACTION_INFO":{}}].
 */
package com.valnovio.impp.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 请求报文类型							
public class ActionRequest extends ActionMessage {

	protected String toRequestString() throws JSONException {
		JSONObject json = super.toJson();
		JSONArray array = new JSONArray();
		array.put(json);
		return array.toString();
	}
}
