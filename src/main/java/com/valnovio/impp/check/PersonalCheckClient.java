/*
 * Network side of the personalization check. Both calls send APP_ID, UID and PID through the
 * shared ApiClient, with TSM as the second request argument. fetchCheckScript sends CHECK_PERSONAL
 * and builds a CheckScript from the response's action info. uploadCheckResult sends
 * UPLOAD_CHECK_PERSONAL with the boolean outcome and the APDU log.
 */
package com.valnovio.impp.check;

import com.valnovio.impp.exception.ImppException;
import com.valnovio.impp.net.ApiClient;
import com.dramenia.UnionPayLib.tlv.TlvException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCheckClient {
	
	private ApiClient http;

	/**
	 * Protected, so only this package or subclasses create it; PersonalCheckManager holds the one
	 * it uses.
	 */
	protected PersonalCheckClient() {
		http = ApiClient.getInstance();
	}

	protected CheckScript fetchCheckScript(String appId, String uid, String pid) throws ImppException, TlvException, UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		JSONObject jsonData = new JSONObject();
		
		jsonData.put("APP_ID", appId);
		jsonData.put("UID", uid);
		jsonData.put("PID", pid);
		
		// Exceptions from the request or from the script parse pass through unchanged;
		// PersonalCheckManager wraps all but ImppException.
		JSONObject result = http.request("CHECK_PERSONAL", "TSM", jsonData).getActionInfo();
		
		return CheckScript.fromJson(result);
	}
	
	protected void uploadCheckResult(
			String appId,
			String uid,
			String pid,
			boolean result,
			JSONArray detail
			) throws ImppException, UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		JSONObject jsonData = new JSONObject();
		jsonData.put("APP_ID", appId);
		jsonData.put("UID", uid);
		jsonData.put("PID", pid);
		jsonData.put("RESULT", result);
		// detail holds one object per sent command, with its APDU and RESPONSE, in sending order.
		jsonData.put("DETAIL", detail);
		
		// The response is discarded; errors surface only as exceptions from request.
		http.request("UPLOAD_CHECK_PERSONAL", "TSM", jsonData);
	}
}
