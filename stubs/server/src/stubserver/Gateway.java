// Stand-in for the bank gateway (Gateway/MobilePayment): answers cupMobile XML from its own
// accounts, keyed by the card serial number. Purchases and loads are declined (code 01) unless a
// test's own call sets StubServer.setPaymentsPay(true); advices and reversals are recorded.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

class Gateway {

	static volatile boolean pay;
	private static long openingBalance;
	private static final Map<String, Long> accounts = new HashMap<>();
	static final List<JSONObject> records = new ArrayList<>();
	private static int serial;

	static synchronized void load(JSONObject data) throws Exception {
		pay = false;
		accounts.clear();
		records.clear();
		serial = 0;
		openingBalance = data.getLong("OPENING_BALANCE");
	}

	static void serve(HttpExchange ex) throws IOException {
		String xml = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String reply;
		synchronized (Gateway.class) {
			try {
				reply = answer(xml);
			} catch (Exception e) {
				e.printStackTrace();
				reply = reply(value(xml, "transaction", "type"), value(xml, "submitTime", null), "96", "");
			}
		}
		StubServer.send(ex, "text/xml; charset=UTF-8", reply);
	}

	private static String answer(String xml) throws Exception {
		String type = value(xml, "transaction", "type");
		String business = type.substring(0, type.indexOf('.'));
		String time = value(xml, "submitTime", null);
		String card = value(xml, "cardSerialNumber", null);
		Long balance = accounts.get(card);
		if (balance == null)
			balance = openingBalance;
		JSONObject record = new JSONObject().put("TYPE", business).put("CARD", card).put("SUBMIT_TIME", time);
		records.add(record);
		if (business.equals("BalanceEnquiry")) {
			accounts.put(card, balance);
			return reply(type, time, "00", "<accountBalance currency=\"156\">" + String.format("%012d", balance) + "</accountBalance>");
		}
		if (business.equals("Purchase") || business.equals("Load")) {
			JSONObject order = business.equals("Purchase") ? Backend.orderBySubmitTime(time) : null;
			long amount = order != null ? order.getLong("AMOUNT") : amount(xml);
			record.put("AMOUNT", amount);
			String code = business.equals("Purchase") && order == null ? "04" : order != null && order.getBoolean("PAID") ? "94"
					: amount <= 0 ? "13" : !pay ? "01" : amount > balance ? "51" : "00";
			record.put("CODE", code);
			if (!code.equals("00"))
				return reply(type, time, code, "");
			accounts.put(card, balance - amount);
			if (order != null) {
				Backend.markPaid(order);
				return reply(type, time, code, "");
			}
			String settle = new SimpleDateFormat("MMdd").format(new Date()), number = String.format("%06d", ++serial);
			record.put("SERIAL", number).put("STATE", "LOADED");
			// The issuer data the card writes on activate: its new e-cash balance (9F79, the one it reported plus the amount) and the amount (9F02).
			return reply(type, time, code, "<transSerialNumber>" + number + "</transSerialNumber><settleDate>" + settle + "</settleDate><DCData>9F7906"
					+ String.format("%012d", tag(xml, "9F79") + amount) + "9F0206" + String.format("%012d", amount) + "</DCData>");
		}
		// ResultAdvice confirms a load, LoadReversal gives its amount back; both name it by serial number.
		String number = value(xml, "transSerialNumber", null);
		for (JSONObject load : records) {
			if (number != null && number.equals(load.optString("SERIAL")) && load.getString("STATE").equals("LOADED")) {
				load.put("STATE", business.equals("LoadReversal") ? "REVERSED" : "CONFIRMED");
				if (business.equals("LoadReversal"))
					accounts.put(load.getString("CARD"), accounts.get(load.getString("CARD")) + load.getLong("AMOUNT"));
				return reply(type, time, "00", "");
			}
		}
		return reply(type, time, "04", "");
	}

	/** The load amount: the card's amount tag 9F02 in DCData, else a plain transAmount. */
	private static long amount(String xml) {
		String plain = value(xml, "transAmount", null);
		return tag(xml, "9F02") > 0 ? tag(xml, "9F02") : plain != null && plain.matches("\\d{1,12}") ? Long.parseLong(plain) : 0;
	}

	/** A 12-digit amount tag (9F02, 9F79) in the card's DCData, or 0. */
	private static long tag(String xml, String tag) {
		Matcher m = Pattern.compile("(?i)" + tag + "06(\\d{12})").matcher(String.valueOf(value(xml, "DCData", null)));
		return m.find() ? Long.parseLong(m.group(1)) : 0;
	}

	private static String reply(String type, String time, String code, String extra) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><cupMobile version=\"1.01\" application=\"UPCards\"><transaction type=\""
				+ String.valueOf(type).replace("APReq", "APRes") + "\"><submitTime>" + time + "</submitTime><responseCode>" + code
				+ "</responseCode>" + extra + "</transaction></cupMobile>";
	}

	/** Text of the first element with that name, or one of its attributes. */
	private static String value(String xml, String element, String attribute) {
		Matcher m = Pattern.compile("<" + element + "(\\s[^>]*)?>([^<]*)").matcher(xml);
		if (!m.find())
			return null;
		if (attribute == null)
			return m.group(2).trim();
		Matcher a = Pattern.compile(attribute + "=[\"']([^\"']*)").matcher(String.valueOf(m.group(1)));
		return a.find() ? a.group(1) : null;
	}
}
