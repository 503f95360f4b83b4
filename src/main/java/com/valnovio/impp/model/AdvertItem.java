/*
 * Holds one advert parsed once from JSON into immutable fields.
 */
package com.valnovio.impp.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertItem {
	private final String advertId;
	private final String appId;
	private final String url;
	
	public AdvertItem(JSONObject json) throws JSONException {
		advertId = json.getString("ADVERT_ID");
		// APP_ID is optional and becomes an empty string when absent; ADVERT_ID and URL are
		// required and throw JSONException if missing.
		if (json.has("APP_ID"))
			appId = json.getString("APP_ID");
		else
			appId = "";
		url = json.getString("URL");
	}

	public String getAdvertId() {
		return advertId;
	}

	public String getAppId() {
		return appId;
	}

	public String getUrl() {
		return url;
	}
}
