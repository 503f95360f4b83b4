/*
 * Checks whether a card is personalized by replaying an APDU script fetched from the server.
 * checkPersonalization sends each command through CardReader while BankCardManager holds the card
 * lock, and it logs every command with its response. It then compares the last response with the
 * expected pattern and uploads the outcome with the log. Failures surface as ImppException.
 */
package com.valnovio.impp.check;

import android.os.Handler;
import android.text.TextUtils;

import com.valnovio.impp.bankcard.BankCardManager;
import com.valnovio.impp.exception.ImppException;
import com.valnovio.impp.framework.IMPP;
import com.dramenia.UnionPayLib.CardReader;
import com.dramenia.UnionPayLib.tlv.TlvUtils;
import com.dramenia.UnionPayLib.tlv.TlvNode;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人化状态检查，按返回的APDU脚本逐条执行，若Response报文与预期一致，则说明该卡已个人化<br>
 */

public class PersonalCheckManager {

	private static PersonalCheckManager instance = null;
	
	private PersonalCheckClient client;
	private Handler handler;
	
	private PersonalCheckManager() {
		client = new PersonalCheckClient();
		// The constructor reads IMPP's application context, so IMPP needs one before the first
		// getInstance call.
		this.handler = new Handler(IMPP.getInstance().getApplicationContext().getMainLooper());
	}
	
	public static PersonalCheckManager getInstance() {
		// Created on the first call and reused afterwards.
		if (instance == null) {
			instance = new PersonalCheckManager();
		}
		return instance;
	}
	
	public void checkPersonalization(
			final String appId,
			final String uid,
			final String pid
			) throws ImppException {
		try {
			CheckScript cs = client.fetchCheckScript(appId, uid, pid);
			
			Vector commands = cs.getCommands();
			// With no commands the method returns without touching the card or uploading anything.
			if (commands != null && commands.size() >= 1) {
				BankCardManager manager = BankCardManager.getInstance();
				CardReader reader = CardReader.getInstance();
				

				JSONArray detail = new JSONArray();
				String lastResponse = null;
				try {
					// The lock is taken before power-on and released after power-off in finally,
					// so the card is powered down and unlocked even when a transmit throws. That
					// exception then reaches the outer catch, and nothing is uploaded.
					manager.lockCard();
					
					reader.powerOn();
					
					for (int i = 0; i < commands.size(); i ++) {
						TlvNode tn = (TlvNode) commands.elementAt(i);
						String apdu = TlvUtils.bytesToHex(tn.getValue());
						String response;
						response = reader.transmitApdu(apdu);
						JSONObject item = new JSONObject();
						item.put("APDU", apdu);
						item.put("RESPONSE", response);
						
						detail.put(item);
						
						lastResponse = response;
					}
				} finally {
					// ！！！注意资源释放！！！
					reader.powerOff();

					manager.unlockCard();
				}
				//获取最后一条命令的响应报文，判断响应报文是否符合预期结果
				String expectedResult = cs.getExpectedResult();
				// matches needs the whole response to fit the pattern: AB.* accepts response AB01
				// but not 01AB. An empty or missing last response or pattern gives false, and an
				// invalid pattern throws and is wrapped below.
				boolean isChecked = (!TextUtils.isEmpty(lastResponse)
						&& !TextUtils.isEmpty(expectedResult)
						&&lastResponse.matches(expectedResult)); 
				
				// The outcome is uploaded whether it passed or not; the method itself returns
				// nothing.
				client.uploadCheckResult(appId, uid, pid, isChecked, detail);
			}
		} catch (ImppException e) {
			// An ImppException from the request layer is rethrown as is.
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			// Any other failure, including TLV, JSON, crypto, card reader and pattern errors, is
			// replaced by an ImppException with a fixed message.
			e.printStackTrace();
			throw new ImppException("检查卡片是否个人化失败！");
		}
	}
}
