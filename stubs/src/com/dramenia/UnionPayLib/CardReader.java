// Stand-in for the smart-SD card reader: one card, always present, holding a serial number, a
// PBOC application (card number, track 2, expiry, sequence number and an e-cash balance) and a
// small store of data records that APDUs write and read.
package com.dramenia.UnionPayLib;

import com.dramenia.UnionPayLib.exception.SdCardErrorException;
import com.dramenia.UnionPayLib.exception.SdCardException;
import com.dramenia.UnionPayLib.message.DisplayItem;
import com.dramenia.UnionPayLib.message.TlvCache;
import com.dramenia.UnionPayLib.tlv.TlvException;
import com.dramenia.UnionPayLib.tlv.TlvNode;
import com.dramenia.UnionPayLib.tlv.TlvParser;
import com.dramenia.UnionPayLib.util.HexUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class CardReader {
	public static final String PAN = "6228480000000000001";

	/** 5A card number, 57 track 2, 5F24 expiry, 5F34 sequence number */
	private static final String PBOC_RECORD = "5A0A" + PAN + "F" + "5713" + PAN + "D25122010000000000F"
			+ "5F2403251231" + "5F340101";

	private static CardReader instance = new CardReader();

	private static final String SERIAL_NUMBER = "86A1000000000001";

	/** e-cash balance in fen */
	private long balance = 10000;

	private int slot = 11;

	/** data records by P1P2: 0001 the transit purse (4 bytes, little-endian fen); A1A2 written by personalisation */
	private Hashtable records = new Hashtable();

	private CardReader() {
		records.put("0001", "10270000");
	}

	public static CardReader getInstance() {
		return instance;
	}

	public void powerOn() throws SdCardException, IOException {
	}

	public void powerOff() {
	}

	public void reset() {
	}

	public String getAtr() throws SdCardException, IOException {
		return "3B6D00000081318065B0";
	}

	public String readSerialNumber() throws SdCardException, IOException {
		return SERIAL_NUMBER;
	}

	public void selectSlot(int index) throws SdCardException {
		slot = index;
	}

	/** the selected card slot */
	public int getRemainingTries() throws SdCardException {
		return slot;
	}

	public void verifyPin(String pin) throws SdCardException {
	}

	public boolean selectProbe() throws SdCardException {
		return true;
	}

	public Vector readCardDetails() throws SdCardException {
		Vector items = new Vector();
		items.add(new DisplayItem(11, PAN));
		return items;
	}

	/** the e-cash balance in fen */
	public String readAccountId() throws SdCardException {
		return "" + balance;
	}

	/**
	 * Puts the application's card data in TlvCache and returns the DC data: 9F79 the e-cash
	 * balance, then 9F02 the amount when one is given (both 12 digits).
	 */
	public String readCardInfo(String amount) throws SdCardException, IOException {
		Vector nodes = parse(PBOC_RECORD);
		for (int i = 0; i < nodes.size(); i++)
			TlvCache.cacheTlvNode((TlvNode) nodes.get(i));
		String dcData = "9F7906" + n12("" + balance);
		return amount == null ? dcData : dcData + "9F0206" + n12(amount);
	}

	/** Writes the issuer's DC data: its 9F79 becomes the e-cash balance. */
	public void activate(String dcData) throws SdCardException {
		Vector nodes = parse(dcData);
		for (int i = 0; i < nodes.size(); i++) {
			TlvNode node = (TlvNode) nodes.get(i);
			if ("9F79".equals(node.getTag())) {
				balance = Long.parseLong(HexUtil.toHex(node.getValue()));
				return;
			}
		}
		throw new SdCardException(24);
	}

	/**
	 * SELECT (A4) answers 9000; D6 stores its data under P1P2; B0 and C6 read it back. Answers are
	 * hex with the status word last; another status word throws SdCardErrorException.
	 */
	public String transmitApdu(String apdu) throws SdCardException, IOException {
		if (apdu.length() < 8)
			throw new SdCardErrorException(0x6700);
		String ins = apdu.substring(2, 4);
		String record = apdu.substring(4, 8);
		if (ins.equals("A4"))
			return "9000";
		if (ins.equals("D6")) {
			records.put(record, apdu.substring(10));
			return "9000";
		}
		if (!ins.equals("B0") && !ins.equals("C6"))
			throw new SdCardErrorException(0x6D00);
		if (!records.containsKey(record))
			throw new SdCardErrorException(0x6A82);
		return records.get(record) + "9000";
	}

	private static Vector parse(String hex) throws SdCardException {
		try {
			return new TlvParser(new ByteArrayInputStream(HexUtil.hexToBytes(hex))).parseAll();
		} catch (TlvException e) {
			throw new SdCardException(22);
		}
	}

	private static String n12(String digits) {
		String padded = "000000000000" + digits;
		return padded.substring(padded.length() - 12);
	}
}
