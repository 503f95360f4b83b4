/*
 * Holds the three fields that requests and responses share, and maps them to and from a JSON
 * object keyed ACTION_NAME, ACTION_MODULE and ACTION_INFO, of which only ACTION_INFO is optional.
 */
package com.valnovio.impp.net;

import org.json.JSONException;
import org.json.JSONObject;

// 请求和回应报文公共特性类						
public class ActionMessage {
	private String actionName;
	private String actionModule; // 服务模块
	private JSONObject actionInfo;

	/**
	 * Fills message from a parsed reply object. A missing name or module throws JSONException,
	 * while an absent ACTION_INFO leaves actionInfo as it was.
	 */
	protected static void parseFields(ActionMessage message, JSONObject object)
			throws JSONException {
		message.actionName = object
				.getString("ACTION_NAME");
		message.actionModule = object
				.getString("ACTION_MODULE");
		if (object.has("ACTION_INFO")) {
			message.actionInfo = object
					.getJSONObject("ACTION_INFO");
		}
	}

	protected String getActionName() {
		return actionName;
	}

	protected void setActionName(String actionName) {
		this.actionName = actionName;
	}

	protected void setActionInfo(JSONObject actionInfo) {
		this.actionInfo = actionInfo;
	}

	public JSONObject getActionInfo() {
		return actionInfo;
	}

	protected void setActionModule(String actionModule) {
		this.actionModule = actionModule;
	}

	/**
	 * Returns null when there is no info object at all, but throws JSONException when the info
	 * exists and lacks the named key.
	 */
	public String getActionInfoString(String name) throws JSONException {
		return (actionInfo == null) ? null : actionInfo.getString(name);
	}

	protected JSONObject toJson() throws JSONException {
		JSONObject jObj = new JSONObject();
		jObj.put("ACTION_NAME", actionName);
		jObj.put("ACTION_MODULE", actionModule);
		if (actionInfo != null) {
			jObj.put("ACTION_INFO", actionInfo);
		}
		return jObj;
	}

}
