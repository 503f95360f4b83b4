/*
 * Holds the APDU commands and the expected response pattern for a personalization check, and only
 * fromJson builds it. SCRIPT is a hex string of TLV nodes, all parsed into commands, whose values
 * PersonalCheckManager sends one by one. EXPECTED_RESULT is matched as a regular expression
 * against the last response.
 */
package com.valnovio.impp.check;

import android.text.TextUtils;

import com.dramenia.UnionPayLib.tlv.TlvUtils;
import com.dramenia.UnionPayLib.tlv.TlvException;
import com.dramenia.UnionPayLib.tlv.TlvParser;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import org.json.JSONObject;

/**
 * 检查按照APDU脚本逐条执行后，最后一条命令的响应报文是否符合预期结果<br>
 */

public class CheckScript {

	private Vector commands;
	private String expectedResult;
	
	private CheckScript() {
		
	}
	
	protected static CheckScript fromJson(JSONObject script) throws TlvException {
		CheckScript result = new CheckScript();
		String scriptHex = script.optString("SCRIPT");
		// A missing or empty SCRIPT leaves commands null, which the manager treats as nothing to
		// check. A missing EXPECTED_RESULT reads as an empty string through optString, so the
		// check cannot pass.
		if (!TextUtils.isEmpty(scriptHex)) {
			ByteArrayInputStream scriptIs = new ByteArrayInputStream(TlvUtils.hexToBytes(scriptHex));
			TlvParser parser = new TlvParser(scriptIs);
			result.commands = parser.parseAll();
		}
		result.expectedResult = script.optString("EXPECTED_RESULT");
		
		return result;
	}
	
	public Vector getCommands() {
		return commands;
	}
	
	public String getExpectedResult() {
		return expectedResult;
	}
}
