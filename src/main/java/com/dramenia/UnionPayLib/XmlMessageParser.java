/*
 * Turns a bank XML message into a BankResponse in two passes: parseXml flattens the document into
 * a string table, then buildMessage copies chosen keys into the response fields. Attribute values
 * are keyed by element name followed by attribute name, and text is keyed by its enclosing element
 * name, so a key such as "merchantid" can come from either form. A key the message lacks leaves
 * the matching field null.
 */
package com.dramenia.UnionPayLib;

import android.util.Xml;

import com.dramenia.UnionPayLib.message.BankResponse;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlMessageParser {
	public static BankResponse parse(String message)throws UnsupportedEncodingException, XmlPullParserException {
		Hashtable table = parseXml(message);
		// parse always builds the payment form, so transaction type, scdata, digest and signature
		// come from their payment keys.
		boolean isPayment = true;
		BankResponse bankResponse = buildMessage(table, isPayment);
		return bankResponse;
	}
	
	private static BankResponse buildMessage(Hashtable table, boolean isPayment) {
		BankResponse bankResponse = new BankResponse();
		bankResponse.setApplication((String) table.get("cupMobileapplication"));
		bankResponse.setVersion((String) table.get("cupMobileversion"));
		bankResponse.setSubmitTime((String) table.get("submitTime"));
		bankResponse.setOrderId((String) table.get("orderid"));
		bankResponse.setOrder((String) table.get("order"));
		bankResponse.setAmount((String) table.get("transAmount"));
		bankResponse.setCurrency((String) table.get("transAmountcurrency"));
		bankResponse.setTerminalId((String) table.get("terminalid"));
		bankResponse.setMerchantCountry((String) table.get("merchantcountry"));
		bankResponse.setMerchantId((String) table.get("merchantid"));
		bankResponse.setMerchantName((String) table.get("merchantname"));
		bankResponse.setServiceInfo((String) table.get("serviceInfo"));
		bankResponse.setResultUrl((String) table.get("resultURL"));
		if (isPayment) {
			bankResponse.setTransactionType((String) table.get("paymentActivationtype"));
			bankResponse.setScData((String) table.get("scdata"));
			bankResponse.setDigest((String) table.get("digest"));
			bankResponse.setSignature((String) table.get("signature"));
		} else {
			bankResponse.setTransactionType((String) table.get("transactiontype"));
			bankResponse.setSignature((String) table.get("senderSignature"));
		}
		return bankResponse;
	}


	/**
	 * Builds the flat table in one pass over the pull events; a later element or attribute with
	 * the same key replaces the earlier value.
	 */
	@SuppressWarnings("rawtypes")
	public static Hashtable parseXml(String xmlString)
			throws UnsupportedEncodingException, XmlPullParserException {
		XmlPullParser xmlPullParser = Xml.newPullParser();
		InputStreamReader inputStreamReader = new InputStreamReader(
				new ByteArrayInputStream(xmlString.getBytes()), "UTF-8");
		xmlPullParser.setInput(inputStreamReader);
		String tagName = "";
		Hashtable hashtable = new Hashtable();
		xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,
				true);
		try {
			// Moves to the first start tag, so the loop begins on the root element; non-whitespace
			// text before it makes this throw.
			xmlPullParser.nextTag();
			for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser
					.next()) {
				if (eventType == XmlPullParser.START_DOCUMENT) {
					xmlPullParser.nextTag();
					continue;
				}
				if (eventType == XmlPullParser.START_TAG) {
					tagName = xmlPullParser.getName();
					for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
						String attributeName = xmlPullParser
								.getAttributeName(i);
						// Example: <cupMobile application="x"> stores "x" under
						// "cupMobileapplication".
						hashtable.put(tagName + attributeName,
								xmlPullParser.getAttributeValue(i));
					}
					continue;
				}
				if (eventType == XmlPullParser.TEXT) {
					char[] xmlCharArray = xmlPullParser.getText().toCharArray();
					String value = "";

					for (int i = 0; i < xmlCharArray.length; i++) {
						// Only newlines and tabs are dropped, so "\t\tabc\n" gives "abc" and
						// indentation made only of tabs and newlines is skipped, while spaces are
						// kept.
						if ((xmlCharArray[i] != '\n') && (xmlCharArray[i] != '\t')) {
							value = value + xmlCharArray[i];
						}
					}

					if (value.length() != 0)
						hashtable.put(tagName, value);
				}

				else if (eventType == XmlPullParser.END_TAG) {
					// Clearing the name after a closing tag keeps text that follows it from being
					// filed under the element just closed.
					tagName = "";
				}
			}
		} catch (Exception e) {
			// A parse error is thrown on to the caller, so no partial table is returned.
			e.printStackTrace();
			throw new XmlPullParserException(e.getMessage(), xmlPullParser, e);
		}

		return hashtable;
	}
}
