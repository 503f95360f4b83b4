/*
 * Holds one app category read from JSON; SORT_ID, NAME, AMOUNT and IMAGE_URL are all required, a
 * missing key throws JSONException, and AMOUNT is kept as a string.
 */
package com.valnovio.impp.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AppType {
	private final String sortId;
	private final String name;
	private final String amount;
	private final String imageUrl;
	
	public AppType(JSONObject json) throws JSONException {
		sortId = json.getString("SORT_ID");
		name = json.getString("NAME");
		amount = json.getString("AMOUNT");
		imageUrl = json.getString("IMAGE_URL");
	}

	public String getSortId() {
		return sortId;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
