/*
 * Holds a named group of apps parsed from JSON: APP_LIST is required and each entry becomes an
 * AppInfo, while a missing NAME becomes an empty string.
 */
package com.valnovio.impp.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialApp {
	private String name;
	private ArrayList apps;

	public SpecialApp(JSONObject json) throws JSONException {
		JSONArray jsons = json.getJSONArray("APP_LIST");
		this.apps = new ArrayList();
		for (int idx = 0; idx < jsons.length(); idx++) {
			apps.add(new AppInfo(jsons.getJSONObject(idx)));
		}
		if (json.has("NAME")) {
			this.name = json.getString("NAME");
		} else {
			this.name = "";
		}
	}

	public String getName() {
		return name;
	}

	public ArrayList getApps() {
		return apps;
	}
}
