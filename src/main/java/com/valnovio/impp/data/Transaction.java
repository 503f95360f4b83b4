/*
 * Serializable record of one past payment built from server JSON. Order id, name, amount and pay
 * time are required, and the constructor throws JSONException when any of them is missing.
 */
package com.valnovio.impp.data;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Transaction implements Serializable {

	private int orderId;
	private String transName;
	private String[] descriptions;
	private String amount;
	private String payTime;

	public Transaction() {

	}

	public Transaction(JSONObject tranJson) throws JSONException {
		orderId = tranJson.getInt("ORDER_ID");
		transName = tranJson.getString("TRANS_NAME");
		amount = tranJson.getString("AMOUNT");
		payTime = tranJson.getString("PAY_TIME");

		JSONArray array;
		// DESCRIPTION is a JSON array encoded as a string, so ["a","b"] yields two descriptions.
		// An empty or missing value, or an empty array, leaves descriptions null rather than
		// empty, and text that does not parse as an array throws JSONException.
		String desc = tranJson.optString("DESCRIPTION");
		if (desc.equals("")) {
			array = new JSONArray();
		} else {
			array = new JSONArray(desc);
		}

		if (array.length() > 0) {
			descriptions = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				descriptions[i] = array.getString(i);
			}
		}
	}

	public int getOrderId() {
		return orderId;
	}

	public String getAmount() {
		return amount;
	}

	public String getPayTime() {
		return payTime;
	}

	public String getTransName() {
		return transName;
	}

	public String[] getDescriptions() {
		return descriptions;
	}

}
