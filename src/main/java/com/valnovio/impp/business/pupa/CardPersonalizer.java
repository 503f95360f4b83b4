/*
 * Runs command sessions on the card reader under the secure channel's card lock: each method
 * locks, powers on and sends one fixed select command before its own work, and a finally block
 * powers off and unlocks whatever happened. runPersonalization sends a "|"-separated command list
 * in order, verifyCard reports whether the select succeeds, and checkCardState returns false only
 * when its second command is rejected.
 */
package com.valnovio.impp.business.pupa;

import com.valnovio.impp.bankcard.BankCardManager;
import com.valnovio.impp.exception.ImppException;
import com.dramenia.UnionPayLib.CardReader;
import com.dramenia.UnionPayLib.exception.SdCardErrorException;
import com.dramenia.UnionPayLib.exception.SdCardException;

import java.io.IOException;
import java.util.StringTokenizer;

public class CardPersonalizer {
	private BankCardManager secureChannel;
	private CardReader unionPayCard;
	protected CardPersonalizer() {
		secureChannel = BankCardManager.getInstance();
		unionPayCard = CardReader.getInstance();
	}

	protected void runPersonalization(String cmds) throws ImppException {
		// Each token is trimmed before sending; an empty string sends only the select command.
		StringTokenizer st = new StringTokenizer(cmds, "|");
		try {
			secureChannel.lockCard();
			unionPayCard.powerOn();
			// LABLE_APDU
			unionPayCard.transmitApdu("00A4040010A133AC018324032CD6733A244680000000");
			while (st.hasMoreElements()) {
				String apdu = st.nextToken().trim();
				unionPayCard.transmitApdu(apdu);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from locking, powering or sending ends here as one ImppException,
			// after which finally still powers off and unlocks.
			throw new ImppException("个人化失败！");
		}finally{
			unionPayCard.powerOff();
			secureChannel.unlockCard();
		}
	}

	protected boolean verifyCard() {
		try {
			secureChannel.lockCard();
			unionPayCard.powerOn();
			unionPayCard.transmitApdu("00A4040010A133AC018324032CD6733A244680000000");
		} catch (SdCardException e1) {
			e1.printStackTrace();
			return false;//初始化失败
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}finally{
			unionPayCard.powerOff();
			secureChannel.unlockCard();
		}
		return true;
	}

	protected boolean checkCardState() {
		try {
			secureChannel.lockCard();
			unionPayCard.powerOn();
			// LABLE_APDU
			unionPayCard.transmitApdu("00A4040010A133AC018324032CD6733A244680000000");
			try {
				unionPayCard.transmitApdu("00C6A1A214");
			} catch (SdCardErrorException e) {
				e.printStackTrace();
				return false;
			}
		} catch (SdCardException e1) {
			// Other reader or I/O failures, even before the select, still report true here, unlike
			// verifyCard.
			e1.printStackTrace();
			return true;//初始化失败
		} catch (IOException e1) {
			e1.printStackTrace();
			return true;
		}finally{
			unionPayCard.powerOff();
			secureChannel.unlockCard();
		}
		return true;
	}
}
