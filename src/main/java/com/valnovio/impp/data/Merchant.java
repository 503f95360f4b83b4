/*
 * Merchant record read from JSON with lenient lookups. Missing text fields become empty strings
 * and missing or non-numeric coordinates become 0, so absent keys never make the constructor
 * throw.
 */
package com.valnovio.impp.data;

import org.json.JSONObject;

public class Merchant { 

	private String name = "";
	private String phone = "";
	private String appName = "";

	private double longitude = 0;
	private double latitude = 0;

	public Merchant(JSONObject json) {
		this.name = json.optString("NAME");
		this.phone = json.optString("PHONE");
		this.longitude = json.optDouble("LONGITUDE", 0);
		this.latitude = json.optDouble("LATITUDE", 0);
		this.appName = json.optString("APP_NAME");
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getAppName() {
		return appName;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

}
