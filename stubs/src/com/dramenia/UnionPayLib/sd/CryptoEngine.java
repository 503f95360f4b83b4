// Stand-in for the smart-SD card's crypto engine: values are DES-encrypted (ECB, PKCS5) under a
// key of the submit time's first 8 bytes and sent as upper-case hex; the MAC is the last 8 bytes
// of the source's ciphertext under the same key.
package com.dramenia.UnionPayLib.sd;

import com.dramenia.UnionPayLib.CardReader;
import com.dramenia.UnionPayLib.exception.SdCardException;
import com.dramenia.UnionPayLib.message.CardInfo;
import com.dramenia.UnionPayLib.util.CryptoUtil;
import com.dramenia.UnionPayLib.util.HexUtil;

import java.io.IOException;
import java.util.Arrays;

public class CryptoEngine {
	private static CryptoEngine instance = new CryptoEngine();

	public static CryptoEngine getInstance() {
		return instance;
	}

	public void setPin(String pin) {
	}

	/** 1 token, 0 without token */
	public void setMode(int mode) {
	}

	public void open() {
	}

	public void close() {
	}

	public void initialize() {
	}

	public void checkCard() {
	}

	public String getCardSerialNumber() throws SdCardException, IOException {
		return CardReader.getInstance().readSerialNumber();
	}

	public CardInfo readCardInfo(int index, String submitTime) {
		return new CardInfo(CardReader.PAN, null, null, null);
	}

	public String encrypt(String value, String submitTime) throws SdCardException {
		try {
			return HexUtil.toHex(CryptoUtil.encrypt(value.getBytes("UTF-8"),
					Arrays.copyOf(submitTime.getBytes(), 8), "DES/ECB/PKCS5Padding"));
		} catch (Exception e) {
			throw new SdCardException(21);
		}
	}

	public String encryptPin(String pin, String submitTime) throws SdCardException {
		return encrypt(pin, submitTime);
	}

	public String calculateMac(String source, String submitTime) throws SdCardException {
		String cipher = encrypt(source, submitTime);
		return cipher.substring(cipher.length() - 16);
	}
}
