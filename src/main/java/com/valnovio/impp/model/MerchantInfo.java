/*
 * Holds one merchant's name, address and phone, either passed directly or read from JSON, with no
 * way to change them afterwards.
 */
package com.valnovio.impp.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantInfo implements Serializable {
	private final String name;
	private final String address;
	private final String phone;

	public MerchantInfo(String name, String address, String phone) {
		super();
		this.name = name;
		this.address = address;
		this.phone = phone;
	}

	/**
	 * All three keys are required; a missing one throws JSONException, which CardInfo lets
	 * propagate.
	 */
	public MerchantInfo(JSONObject json) throws JSONException {
		this.name = json.getString("NAME");
		this.address = json.getString("ADDRESS");
		this.phone = json.getString("PHONE");
	}

	public String getName() {
		return name;
	}
	public String getAddress() {
		return address;
	}
}
