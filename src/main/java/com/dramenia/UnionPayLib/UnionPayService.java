package com.dramenia.UnionPayLib;

import com.dramenia.UnionPayLib.message.CardState;
import com.dramenia.UnionPayLib.message.TransactionRequest;
import com.dramenia.UnionPayLib.message.BankResponse;
import com.dramenia.UnionPayLib.exception.SdCardException;
import com.dramenia.UnionPayLib.util.HexUtil;

import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.xmlpull.v1.XmlPullParserException;

/**
 *
 * UnionPay service interface
 *
 */

public class UnionPayService {

	/**
	 * All card access goes through this one shared reader.
	 */
	private CardReader session = CardReader.getInstance();

	private static UnionPayService instance = new UnionPayService();
	
	/**
	 * Serializes every public operation so card access and CardState reads and writes do not
	 * interleave across threads.
	 */
	private Lock lock = new ReentrantLock();

	private static final byte[] PREFIX_BYTES = { (byte) 0x97, 0x10 };

	private static final byte[] SUFFIX_BYTES = { (byte) 0xDF, 0x43, 0x01, 0x01,
			(byte) 0xDF, 0x54, 0x01, 0x02 }; // {-33, 67, 1, 1, -33, 84, 1, 2};
	
	/**
	 * Protected so a subclass can override getDefaultValue.
	 */
	protected UnionPayService() {	}

	public static UnionPayService getInstance() {
		return instance;
	}
	
	private void initSession() throws SdCardException, IOException {
		// Powering off first makes sure an already powered card is restarted.
		session.powerOff();
		session.powerOn();
	}
	
	// gen DcData for Load reversal or Result advice request
	private String generateSerial() throws SdCardException {
		// Example: the tag becomes "DF3105". If the stored value lacks it, the account id is
		// right-padded with '0' to 10 characters and appended. Account id 1234 appends
		// "DF31051234000000". The result is saved, so later calls return it unchanged.
		String dcData = CardState.getDcData();
		if (!HexUtil.isValid(dcData))
			throw new SdCardException(1);
		String tag = Integer.toString(5);
		if (tag.length() < 2)
			tag = "0" + tag;
		tag = "DF31" + tag;
		if (-1 == dcData.indexOf(tag)) {
			// A value already 10 characters or longer is appended as is, neither padded nor cut.
			String seq = session.readAccountId() + "";
			for (int i = seq.length(); i < 2 * 5; i++)
				seq += "0";
			dcData += tag + seq;
			CardState.setDcData(dcData);
		}
		return dcData;
	}

	public String payWithResponse(int indexId, String pin, String message, String spId, String sysProvide)
			throws SdCardException, IOException, XmlPullParserException {
		if (!HexUtil.isValid(pin) || !HexUtil.isValid(message) || !HexUtil.isValid(spId) || !HexUtil.isValid(sysProvide))
			throw new SdCardException(2);
		// The card is read, and powered off afterwards, only when indexId is above 10.
		boolean flag = (indexId > 10);
		try {
			lock.lock();
			BankResponse response = XmlMessageParser.parse(message);
			TransactionRequest transaction = buildRequest(response);
			if(flag)
				transaction.setDcData(session.readCardInfo(response.getAmount()));
			transaction.setIndex(indexId);
			transaction.setSpId(spId);
			transaction.setSysProvide(sysProvide);
			transaction.setPin(pin);
			return transaction.buildXml(flag);
		}finally {
			// Runs even when building fails, but only if the card was read; the lock is released
			// even when powering off throws.
			try {
				if(flag)
					session.powerOff();
			} finally {
				lock.unlock();
			}
		}
	}
	
	private TransactionRequest buildRequest(BankResponse response) {
		TransactionRequest req = new TransactionRequest();
		String tmp = response.getTransactionType();
		// The business type is the transaction type up to its first dot: "Purchase.1" gives
		// "Purchase". A value with no dot is used whole. A message without that entry throws
		// NullPointerException here.
		int dotIndex = tmp.indexOf(".");
		req.setBusinessType(dotIndex >= 0 ? tmp.substring(0, dotIndex) : tmp);
		req.setMerchantId(response.getMerchantId());
		req.setMerchantName(response.getMerchantName());
		req.setMerchantCountry(response.getMerchantCountry());
		req.setOrderId(response.getOrderId());
		tmp = response.getSubmitTime();
		// Only an empty submit time falls back to the current time. A missing one stays null.
		if ("".equals(tmp))
			req.setSubmitTime(getDefaultValue());
		else
			req.setSubmitTime(tmp);
		req.setTerminalId(response.getTerminalId());
		req.setTransAmount(response.getAmount());
		req.setTransAmountCurrency(response.getCurrency());
		return req;
	}
	
	/**
	 * Current-time hook used for every submit time.
	 */
	protected String getDefaultValue(){
		return HexUtil.currentTime();
	}

	/**
	 * Method for Load
	 * indexId must be above 10, the card is always read
	 * 
	 * @param indexId
	 *            The method's selection index
	 * @param amount
	 *            The amount of transaction
	 * @param pin
	 *            The user input pin data
	 * @param spId
	 *            Unionpay defined field
	 * @param terminalId
	 *            the terminal id of the request
	 * @return the request XML data
	 * @throws SdCardException
	 *             UnionPay defined exception
	 * @throws IOException
	 *             Exception thrown from read card
	 */
	public String load(int indexId, String amount, String pin, String spId, String terminalId) throws SdCardException, IOException {
		if(!HexUtil.isValid(amount) || !HexUtil.isValid(pin) || !HexUtil.isValid(spId) || !HexUtil.isValid(terminalId))
			throw new SdCardException(2);
		// load accepts only indexes above 10 and rejects the rest with error code 2.
		if(indexId <= 10)
			throw new SdCardException(2);
		// Always true, so the built XML always carries card data.
		boolean flag = true;
		try {
			lock.lock();
			// Resets the reader, power-cycles the card, then probes. A failed probe raises error
			// code 23.
			session.reset();
			initSession();
			if (!session.selectProbe()) {
				throw new SdCardException(23);
			}
			TransactionRequest transaction = new TransactionRequest();
			transaction.setDcData(session.readCardInfo(amount));
			transaction.setIndex(indexId);
			transaction.setSubmitTime(getDefaultValue());
			transaction.setTransAmount(amount);
			transaction.setPin(pin);
			transaction.setBusinessType("Load");
			transaction.setSpId(spId);
			transaction.setTerminalId(terminalId);
			return transaction.buildXml(flag);
		} finally {
			lock.unlock();
		}
	}

	public String enquireBalance(int indexId, String pin, String spId) throws SdCardException, IOException {
		if(!HexUtil.isValid(pin) || !HexUtil.isValid(spId))
			throw new SdCardException(2);
	    boolean flag = (indexId > 10);
	    try {
	      lock.lock();
	      TransactionRequest transaction = new TransactionRequest();
	      if (flag) {
	        // The card is read with no amount.
	        transaction.setDcData(session.readCardInfo(null));
	      }
		  transaction.setIndex(indexId);
	      transaction.setSubmitTime(getDefaultValue());
	      transaction.setPin(pin);
	      transaction.setBusinessType("BalanceEnquiry");
	      transaction.setSpId(spId);
	      return transaction.buildXml(flag);
	    } finally {
	      try {
	        if (flag)
	          session.powerOff();
	      } finally {
	        lock.unlock();
	      }
	    }
	}

	/**
	 * Method for Purchase
	 * an incIndexId above 10 reads the card
	 * 
	 * @param incIndexId
	 *            The method's selection index
	 * @param amount
	 *            The amount of transaction
	 * @param pin
	 *            The user input pin data
	 * @param accountNumber2
	 *            Unionpay defined field, the second account number
	 * @param spId
	 *            Unionpay defined field
	 * @param sysProvide
	 *            Unionpay defined field, the system provider
	 * @param terminalId
	 *            Unionpay defined field, the terminal id
	 * @param serviceInfo
	 *            Unionpay defined field, Service Information
	 * @return the request XML data
	 * @throws SdCardException
	 *             UnionPay defined exception
	 * @throws IOException
	 *             Exception thrown from read card
	 */
	public String purchase(int incIndexId, String amount, String pin, String accountNumber2, String spId,
						   String sysProvide, String terminalId, String serviceInfo) throws SdCardException, IOException {
		if(!HexUtil.isValid(amount) || !HexUtil.isValid(pin) || !HexUtil.isValid(accountNumber2)
				|| !HexUtil.isValid(spId) || !HexUtil.isValid(sysProvide) || !HexUtil.isValid(terminalId))
			throw new SdCardException(2);
		// The card is read only for indexes above 10.
		boolean flag = incIndexId > 10;
		try {
			lock.lock();
			TransactionRequest transaction = new TransactionRequest();
			if(flag)
				transaction.setDcData(session.readCardInfo(amount));
			transaction.setIndex(incIndexId);
			transaction.setTransAmount(amount);
			transaction.setSubmitTime(getDefaultValue());
			transaction.setPin(pin);
			transaction.setBusinessType("Purchase");
			transaction.setTerminalId(terminalId);
			transaction.setAccountNumber2(accountNumber2);
			transaction.setServiceInfo(serviceInfo);
			transaction.setSpId(spId);
			transaction.setSysProvide(sysProvide);
			return transaction.buildXml(flag);
		} finally {
			try {
				if(flag)
					session.powerOff();
			} finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Method for Load Reversal
	 * 
	 * @param resultAdviceSettleDate
	 *            Result advice response settle date
	 * @param resultAdviceTransSerialNumber
	 *            Result advice response trans serial number
	 * @param spId
	 *            Unionpay defined field
	 * @return the request XML data
	 * @throws SdCardException
	 *             UnionPay defined exception
	 * @throws IOException
	 *             Exception thrown from read card
	 */
	public String reverseLoad(String resultAdviceSettleDate,
			String resultAdviceTransSerialNumber, String spId) throws SdCardException,
			IOException {
		if(!HexUtil.isValid(resultAdviceSettleDate) || !HexUtil.isValid(resultAdviceTransSerialNumber)
				|| !HexUtil.isValid(spId))
			throw new SdCardException(2);
		try {
			lock.lock();
			// May append the tag and save the longer issue date to CardState before the request is
			// built.
			String dcData = generateSerial();
			TransactionRequest req = new TransactionRequest();
			// Reversal and advice requests use index -1 and never read the card.
			req.setIndex(-1);
			req.setSubmitTime(getDefaultValue());
			req.setTerminalId(CardState.getTerminalId());
			req.setSettleDate(resultAdviceSettleDate);
			req.setTransAmount(CardState.getTransAmount());
			req.setAccountNumber1(CardState.getAccountNumber1());
			req.setOrigSubmitTime(CardState.getSubmitTime());
			req.setTransSerialNumber(resultAdviceTransSerialNumber);
			req.setIcNumber(CardState.getIcNumber());
			req.setDcData(dcData);
			req.setBusinessType("LoadReversal");
			req.setSpId(spId);
			return req.buildXml(false);
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Method for Result Advice
	 * 
	 * @param settleDate
	 *            the settle date
	 * @param transSerialNumber
	 *            the trans serial number
	 * @param spId
	 *            Unionpay defined field
	 * @return the request XML data
	 * @throws SdCardException
	 *             UnionPay defined exception
	 * @throws IOException
	 *             Exception thrown from read card
	 */
	public String sendResultAdvice(String settleDate,
			String transSerialNumber, String spId) throws SdCardException,
			IOException {
		if(!HexUtil.isValid(settleDate) || !HexUtil.isValid(transSerialNumber)
				|| !HexUtil.isValid(spId))
			throw new SdCardException(2);
		try {
			lock.lock();
			// Keeps everything after the first 22 characters and saves that back as the issue
			// date, so later calls see the shorter value. A 38-character value leaves 16. A value
			// under 22 characters throws StringIndexOutOfBoundsException.
			String dcData = generateSerial().substring(22);
			CardState.setDcData(dcData);
			TransactionRequest req = new TransactionRequest();
			req.setIndex(-1);
			req.setSubmitTime(getDefaultValue());
			req.setTerminalId(CardState.getTerminalId());
			req.setSettleDate(settleDate);
			req.setTransAmount(CardState.getTransAmount());
			req.setAccountNumber1(CardState.getAccountNumber1());
			req.setOrigSubmitTime(CardState.getSubmitTime());
			req.setTransSerialNumber(transSerialNumber);
			req.setIcNumber(CardState.getIcNumber());
			req.setDcData(dcData);
			req.setBusinessType("ResultAdvice");
			req.setSpId(spId);
			return req.buildXml(false);
		} finally {
			lock.unlock();
		}
	}
}
