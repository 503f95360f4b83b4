/*
 * Performs one PUPA request as a Runnable and reports through the owner's dispatchResult: code 200
 * with the response, or 300 with the exception message if anything throws.
 */
package com.valnovio.impp.business.pupa;

import com.valnovio.impp.net.ApiClient;
import com.valnovio.impp.net.ApiResponse;

import org.json.JSONObject;

class PersonalRequestTask implements Runnable {
	final PupaCardManager owner;
	private String action;
	private JSONObject params;

	public PersonalRequestTask(PupaCardManager owner, JSONObject params,
			String action) {
		this.owner = owner;
		this.params = params;
		this.action = action;
	}

	public void run() {
		try {
			ApiClient client;
			ApiResponse response = null;
			// For the CHECK_PERSONAL action the smart card is initialised from params instead of
			// calling the API, and a null response is dispatched.
			if (this.action == "CHECK_PERSONAL") {
				owner.initSmartCard(this.params);
			} else {
				client = ApiClient.getInstance();
				response = client.request(this.action, "PUPA", this.params);
			}
			owner.dispatchResult(action, 200, response);
		} catch (Exception e) {
			owner.dispatchResult(action, 300, e.getMessage());
		}
	}
}
