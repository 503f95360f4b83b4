/*
 * Parses the service's result string and decides success. The raw text is split on ';' into
 * key=value pairs, and resultStatus is stripped of quotes and braces. result has its outer
 * brackets removed and is split on '&' to read success. Any parse error leaves fields null, which
 * isSuccess reports as failure.
 */
package com.valnovio.impp.alipay;

import org.json.JSONObject;

public class PayResult {
	private String resultStatus;
	private String result;
	String resultString;

	public PayResult(String rawResult) {
		resultString = rawResult;
		try {
			JSONObject keyValues = AlipayUtils.parseKeyValues(resultString, ";");
			this.resultStatus = keyValues.getString("resultStatus");
			this.resultStatus = this.resultStatus.replace("\"", "");
			this.resultStatus = this.resultStatus.replace("{", "");
			this.resultStatus = this.resultStatus.replace("}", "");
			String resultJSONStr = keyValues.getString("result");
			// For result {a=1&success="true"} this leaves a=1&success="true", and success becomes
			// true once the quotes are removed.
			resultJSONStr = resultJSONStr.substring(1, resultJSONStr.length() - 1);
			JSONObject body = AlipayUtils.parseKeyValues(resultJSONStr, "&");
			this.result = body.getString("success");
			this.result = this.result.replace("\"", "");
		} catch (Exception e) {
			;
		}
	}

	public boolean isSuccess() {
		if (this.result == null || this.resultStatus == null) {
			return false;
		}
		return this.result.equalsIgnoreCase("true")
				&& this.resultStatus.equalsIgnoreCase("9000");
	}
}
