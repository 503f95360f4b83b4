// Stand-in for the app's backend (SES/MainServer): one handler per action of every module, computed
// from the catalog and business data files and from the users, app cards and orders it holds in memory.
package stubserver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Backend {

	private static final long DAY = 24L * 3600 * 1000;
	private static final String[] ORDER_KEYS = { "ORDER_ID", "TRANS_ID", "APPCARD_ID", "AMOUNT", "CREATE_TIME", "BOLISH_TIME", "TRANS_NAME",
			"DESCRIPTION", "ADDITION" };
	static JSONObject catalog, business;
	static List<JSONObject> apps, merchants;
	static final Map<String, String> codes = new HashMap<>();
	private static final Map<String, Integer> sessionUsers = new HashMap<>();
	static final List<JSONObject> users = new ArrayList<>(), cards = new ArrayList<>(), orders = new ArrayList<>(),
			downloads = new ArrayList<>(), feedback = new ArrayList<>(), checks = new ArrayList<>();
	private static int nextId;

	static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	static synchronized void load(JSONObject catalogJson, JSONObject businessJson) throws Exception {
		catalog = catalogJson;
		business = businessJson;
		apps = list(catalog.getJSONArray("apps"));
		merchants = list(catalog.getJSONArray("merchants"));
		for (List<?> l : new List<?>[] { users, cards, orders, downloads, feedback, checks })
			l.clear();
		codes.clear();
		sessionUsers.clear();
		nextId = 1000;
	}

	static synchronized JSONArray handle(JSONObject req, String sid) throws Exception {
		String action = req.getString("ACTION_NAME"), module = req.getString("ACTION_MODULE");
		JSONObject in = req.optJSONObject("ACTION_INFO");
		try {
			return StubServer.envelope(action, module, "0", "", dispatch(module, action, in == null ? new JSONObject() : in, sid));
		} catch (Fail f) {
			return StubServer.envelope(action, module, f.code, f.getMessage(), new JSONObject());
		} catch (JSONException e) {
			return StubServer.envelope(action, module, "000400", "请求参数不正确", new JSONObject());
		}
	}

	/** The handler is the method named after module and action: "HUA_FEI"/"CREATE_BILL" is huaFeiCreateBill(in, sid). */
	private static JSONObject dispatch(String module, String action, JSONObject in, String sid) throws Exception {
		StringBuilder name = new StringBuilder();
		for (String word : (module + "_" + action).toLowerCase().split("_"))
			name.append(name.length() == 0 ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1));
		Method handler;
		try {
			handler = Backend.class.getDeclaredMethod(name.toString(), JSONObject.class, String.class);
		} catch (NoSuchMethodException e) {
			throw new Fail("000404", "不支持的请求：" + module + "/" + action);
		}
		try {
			return (JSONObject) handler.invoke(null, in, sid);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	// ---- USER ----

	private static JSONObject userTerminalSnLogin(JSONObject in, String sid) throws Exception {
		String sn = in.optString("TERMINAL_SN");
		if (sn.isEmpty())
			throw new Fail("001001", "请登录");
		JSONObject user = find(users, "SN", sn);
		if (user == null)
			users.add(user = new JSONObject().put("USER_ID", ++nextId).put("SN", sn));
		return loggedIn(user, in, sid);
	}

	private static JSONObject userLogin(JSONObject in, String sid) throws Exception {
		String phone = in.getString("PHONE_NUMBER");
		if (!in.getString("PASSWORD").equals(codes.get(phone)))
			throw new Fail("001002", "验证码不正确");
		JSONObject user = find(users, "PHONE", phone);
		if (user == null)
			users.add(user = new JSONObject().put("USER_ID", ++nextId).put("PHONE", phone));
		if (!in.optString("TERMINAL_SN").isEmpty()) {
			for (JSONObject other : users)
				if (in.getString("TERMINAL_SN").equals(other.optString("SN")))
					other.remove("SN");
			user.put("SN", in.getString("TERMINAL_SN"));
		}
		return loggedIn(user, in, sid);
	}

	/** Binds the session to the user, gives the free pre-installed apps, and lists the user's cards. */
	private static JSONObject loggedIn(JSONObject user, JSONObject in, String sid) throws Exception {
		int id = user.getInt("USER_ID");
		sessionUsers.put(sid, id);
		JSONArray pre = in.optJSONArray("PRE_APPCARD_LIST");
		for (int i = 0; pre != null && i < pre.length(); i++) {
			JSONObject app = find(apps, "APP_ID", pre.getJSONObject(i).optString("APP_ID"));
			if (app != null && app.getInt("ACTIVATE_WAY") == 3 && !card(id, app, true).getBoolean("ACTIVE"))
				activate(card(id, app, true));
		}
		JSONArray list = new JSONArray();
		for (JSONObject card : cards)
			if (card.getInt("USER_ID") == id && card.getBoolean("ACTIVE"))
				list.put(cardInfo(find(apps, "APP_ID", card.getString("APP_ID")), card, ""));
		return new JSONObject().put("USER_ID", id).put("CARD_LIST", list);
	}

	private static JSONObject userGetIdentifyCode(JSONObject in, String sid) throws Exception {
		String phone = in.getString("PHONE_NUMBER");
		if (!phone.matches("1\\d{10}"))
			throw new Fail("001003", "手机号码不正确");
		String code = String.format("%04d", StubServer.random.nextInt(10000));
		codes.put(phone, code);
		System.out.println("[stub-server] identify code for " + phone + ": " + code);
		return new JSONObject();
	}

	private static JSONObject userFeedBack(JSONObject in, String sid) throws Exception {
		feedback.add(new JSONObject().put("USER_ID", in.getInt("USER_ID")).put("MSG", in.getString("MSG")).put("TIME", time(now())));
		System.out.println("[stub-server] feedback from " + in.getInt("USER_ID") + ": " + in.getString("MSG"));
		return new JSONObject();
	}

	/** Merchants whose name, place or card name holds the keyword, nearest the given point first, those with no place last. */
	private static JSONObject userGetSupportMerchant(JSONObject in, String sid) throws Exception {
		String key = in.optString("NAME");
		double lng = in.optDouble("LONGITUDE", 0), lat = in.optDouble("LATITUDE", 0);
		List<JSONObject> found = where(merchants, m -> (m.optString("NAME") + m.optString("CITY") + m.optString("AREA") + m.optString("STREET") + appName(m)).contains(key));
		found.sort(Comparator.comparingDouble(m -> m.optString("LONGITUDE").isEmpty() ? Double.MAX_VALUE : Math.hypot(m.optDouble("LONGITUDE") - lng, m.optDouble("LATITUDE") - lat)));
		return mapMerchants(found);
	}

	private static JSONObject userGetRangeMerchant(JSONObject in, String sid) throws Exception {
		double lng1 = in.getDouble("LONGITUDE_TOP"), lng2 = in.getDouble("LONGITUDE_BOTTOM"), lat1 = in.getDouble("LATITUDE_TOP"), lat2 = in.getDouble("LATITUDE_BOTTOM");
		return mapMerchants(where(located(), m -> m.optDouble("LONGITUDE") >= Math.min(lng1, lng2) && m.optDouble("LONGITUDE") <= Math.max(lng1, lng2)
				&& m.optDouble("LATITUDE") >= Math.min(lat1, lat2) && m.optDouble("LATITUDE") <= Math.max(lat1, lat2)));
	}

	private static List<JSONObject> located() {
		return where(merchants, m -> !m.optString("LATITUDE").isEmpty() && !m.optString("LONGITUDE").isEmpty());
	}

	private static JSONObject mapMerchants(List<JSONObject> found) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject m : found)
			list.put(new JSONObject().put("NAME", m.getString("NAME")).put("PHONE", m.getString("PHONE")).put("LONGITUDE", m.optString("LONGITUDE"))
					.put("LATITUDE", m.optString("LATITUDE")).put("APP_NAME", appName(m)));
		return new JSONObject().put("MERCHANT_LIST", list);
	}

	private static String appName(JSONObject m) {
		return find(apps, "APP_ID", m.optString("APP_ID")).optString("NAME");
	}

	/** Paid orders of one user (or -1: any) and one app card (or -1: any), paid within START_DATE..END_DATE when given; deleted ones left out. */
	private static List<JSONObject> paid(int user, int appCard, JSONObject in) throws Exception {
		String from = day(in.optString("START_DATE")), to = day(in.optString("END_DATE"));
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject o : orders) {
			String d = day(o.optString("PAY_TIME"));
			if (o.getBoolean("PAID") && (user == -1 || o.getInt("USER_ID") == user) && (appCard == -1 || o.getInt("APPCARD_ID") == appCard)
					&& (from.isEmpty() || d.compareTo(from) >= 0) && (to.isEmpty() || d.compareTo(to) <= 0) && !o.has("HIDDEN"))
				list.add(o);
		}
		return list;
	}

	private static JSONObject userGetExpendRecordTotal(JSONObject in, String sid) throws Exception {
		return expendTotal(paid(in.getInt("USER_ID"), -1, in));
	}

	private static JSONObject userGetExpendDetailTotal(JSONObject in, String sid) throws Exception {
		return expendTotal(paid(-1, in.getInt("APPCARD_ID"), in));
	}

	private static JSONObject expendTotal(List<JSONObject> paid) throws Exception {
		long sum = 0;
		for (JSONObject o : paid)
			sum += o.getLong("AMOUNT");
		return new JSONObject().put("TOTAL_EXPEND", String.valueOf(sum));
	}

	/** Spending per app card, named after the card's app (or the order when the card is unknown). */
	private static JSONObject userGetExpendRecord(JSONObject in, String sid) throws Exception {
		Map<Integer, JSONObject> records = new LinkedHashMap<>();
		for (JSONObject o : paid(in.getInt("USER_ID"), -1, in)) {
			JSONObject card = find(cards, "APPCARD_ID", o.getInt("APPCARD_ID")), app = card == null ? null : app(card.getString("APP_ID"));
			JSONObject record = records.computeIfAbsent(o.getInt("APPCARD_ID"), id -> new JSONObject());
			record.put("APPCARD_NAME", app == null ? o.getString("TRANS_NAME") : app.getString("NAME")).put("APPCARD_ID", o.getInt("APPCARD_ID"))
					.put("APP_ICON", StubServer.image("app_" + (app == null ? "" : app.getString("APP_ID")))).put("EXPEND", String.valueOf(record.optLong("EXPEND") + o.getLong("AMOUNT")));
		}
		return new JSONObject().put("TOTAL", records.size()).put("RECORD_LIST", new JSONArray(page(new ArrayList<>(records.values()), in.optString("PAGE_POS"), in.optString("PAGE_SIZE"))));
	}

	private static JSONObject userGetExpendDetail(JSONObject in, String sid) throws Exception {
		List<JSONObject> paid = paid(-1, in.getInt("APPCARD_ID"), in);
		JSONArray list = new JSONArray();
		for (JSONObject o : page(paid, in.optString("PAGE_POS"), in.optString("PAGE_SIZE")))
			list.put(new JSONObject(o, new String[] { "ORDER_ID", "TRANS_NAME", "AMOUNT", "DESCRIPTION" }).put("PAY_TIME", o.getString("PAY_TIME").replaceAll("\\D", "")));
		return new JSONObject().put("TOTAL", paid.size()).put("EXPEND_LIST", list);
	}

	private static JSONObject userDeleteExpendDetail(JSONObject in, String sid) throws Exception {
		order(in.getInt("ORDER_ID")).put("HIDDEN", true);
		return new JSONObject();
	}

	// ---- APS ----

	private static JSONObject apsGetAppAmount(JSONObject in, String sid) throws Exception {
		return new JSONObject().put("APP_AMOUNT", listed().size());
	}

	private static List<JSONObject> listed() {
		return where(apps, app -> app.optInt("STATUS", 6) != 3 && app.optInt("STATUS", 6) != 4);
	}

	static JSONObject appInfo(JSONObject app) throws Exception {
		return new JSONObject(app, new String[] { "APP_ID", "NAME", "DEVELOPER", "SORT", "ACTIVATE_FEE", "KEYWORDS" }).put("IMAGE_URL",
				StubServer.image("app_" + app.getString("APP_ID")));
	}

	/** The app's detail; with an app card, this user's activation and card numbers. */
	static JSONObject cardInfo(JSONObject app, JSONObject card, String clientVersion) throws Exception {
		String id = app.getString("APP_ID");
		JSONObject info = appInfo(app);
		for (String key : new String[] { "APP_DES", "VERSION", "VERSION_DES", "PUBLISH_TIME", "ACTIVATE_WAY", "LAUNCHTYPE" })
			info.put(key, app.get(key));
		info.putOpt("RENEW_URL", app.opt("RENEW_URL"));
		info.put("STATUS", status(app, clientVersion)).put("PREVIEW_IMG", new JSONArray().put(StubServer.image("preview_" + id + "_1"))
				.put(StubServer.image("preview_" + id + "_2")));
		JSONArray shops = new JSONArray();
		for (JSONObject m : merchants)
			if (m.getString("APP_ID").equals(id))
				shops.put(new JSONObject().put("NAME", m.getString("NAME")).put("PHONE", m.getString("PHONE")).put("ADDRESS",
						m.getString("CITY") + m.getString("AREA") + m.getString("STREET") + m.getString("STREET_NUMBER")));
		info.put("MERCHANTS", shops);
		if (card != null)
			info.put("IS_ACTIVE", card.getBoolean("ACTIVE") ? "1" : "0").put("APPCARD_ID", card.getString("APPCARD_ID")).put("ACSN", card.getString("ACSN"));
		return info;
	}

	/** Withdrawn states stand; an older client copy must (FORCE_UPDATE) or may update; else the app's status. */
	private static int status(JSONObject app, String clientVersion) throws Exception {
		int status = app.optInt("STATUS", 6);
		if (status != 3 && status != 4 && !clientVersion.isEmpty() && version(clientVersion) < version(app.getString("VERSION")))
			return app.optBoolean("FORCE_UPDATE") ? 2 : 1;
		return status;
	}

	private static JSONObject appList(List<JSONObject> apps, JSONObject in, boolean detail, int user) throws Exception {
		int size = num(in.optString("PAGE_SIZE"), 0);
		JSONArray list = new JSONArray();
		for (JSONObject app : page(apps, in.optString("PAGE_NO"), in.optString("PAGE_SIZE")))
			list.put(detail ? cardInfo(app, card(user, app, false), "") : appInfo(app));
		return new JSONObject().put("LIST_SIZE", list.length()).put("PAGE_TOTAL", size > 0 ? (apps.size() + size - 1) / size : 1)
				.put("APP_TOTAL", apps.size()).put("APP_LIST", list);
	}

	private static JSONArray appInfos(List<JSONObject> apps) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject app : apps)
			list.put(appInfo(app));
		return list;
	}

	private static JSONObject apsGetAppTypes(JSONObject in, String sid) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject type : list(catalog.getJSONArray("types")))
			list.put(new JSONObject(type, new String[] { "SORT_ID", "NAME" }).put("IMAGE_URL", StubServer.image("type_" + type.getString("SORT_ID")))
					.put("AMOUNT", String.valueOf(where(listed(), app -> app.optString("SORT").equals(type.optString("SORT_ID"))).size())));
		return new JSONObject().put("TYPE_LIST", list);
	}

	private static JSONObject apsGetSortApp(JSONObject in, String sid) throws Exception {
		return appList(where(listed(), app -> app.optString("SORT").equals(in.optString("SORT_ID"))), in, false, 0);
	}

	private static JSONObject apsSearchApp(JSONObject in, String sid) throws Exception {
		String key = in.optString("KEYWORDS").trim().toLowerCase();
		return appList(where(listed(), app -> (app.optString("NAME") + " " + app.optString("KEYWORDS") + " " + app.optString("DEVELOPER")).toLowerCase().contains(key)),
				in, false, 0);
	}

	private static JSONObject apsGetSpecialApp(JSONObject in, String sid) throws Exception {
		JSONObject advert = find(list(catalog.getJSONArray("adverts")), "ADVERT_ID", in.getString("ADVERT_ID"));
		if (advert == null || !advert.has("APPS"))
			throw new Fail("000301", "专题不存在");
		String ids = advert.getJSONArray("APPS").toString();
		return new JSONObject().put("NAME", advert.getString("NAME")).put("APP_LIST", appInfos(where(listed(), app -> ids.contains("\"" + app.optString("APP_ID") + "\""))));
	}

	private static JSONObject apsGetRecommendApp(JSONObject in, String sid) throws Exception {
		return new JSONObject().put("APP_LIST", appInfos(where(listed(), app -> app.optBoolean("RECOMMEND"))));
	}

	/** Apps by downloads within the period: SORT "WEEK", "MONTH" or a number of days; anything else counts all. */
	private static JSONObject apsGetChartsApp(JSONObject in, String sid) throws Exception {
		String sort = in.optString("SORT");
		int days = sort.equalsIgnoreCase("WEEK") ? 7 : sort.equalsIgnoreCase("MONTH") ? 30 : num(sort, 0);
		Map<String, Integer> counts = new HashMap<>();
		for (JSONObject d : downloads)
			if (days <= 0 || d.getLong("TIME") >= now() - days * DAY)
				counts.merge(d.getString("APP_ID"), 1, Integer::sum);
		List<JSONObject> ranked = listed();
		ranked.sort(Comparator.comparingInt(app -> -counts.getOrDefault(app.optString("APP_ID"), 0)));
		return new JSONObject().put("APP_LIST", appInfos(ranked));
	}

	private static JSONObject apsGetAdvertList(JSONObject in, String sid) throws Exception {
		JSONArray full = new JSONArray(), special = new JSONArray();
		for (JSONObject advert : list(catalog.getJSONArray("adverts"))) {
			JSONObject item = new JSONObject(advert, new String[] { "ADVERT_ID", "APP_ID" }).put("URL", StubServer.image("advert_" + advert.getString("ADVERT_ID")));
			(advert.getString("TYPE").equals("FULL") ? full : special).put(item);
		}
		return new JSONObject().put("FULL_LIST", full).put("SPECIAL_LIST", special);
	}

	private static JSONObject apsGetCardApp(JSONObject in, String sid) throws Exception {
		JSONObject app = app(in.getString("APP_ID"));
		return cardInfo(app, card(user(in, sid), app, false), in.optString("VERSION"));
	}

	private static JSONObject apsGetPurchasedApp(JSONObject in, String sid) throws Exception {
		List<JSONObject> bought = new ArrayList<>();
		for (JSONObject card : cards)
			if (card.getInt("USER_ID") == user(in, sid) && card.getBoolean("ACTIVE"))
				bought.add(app(card.getString("APP_ID")));
		return appList(bought, in, true, user(in, sid));
	}

	/** Per reported app: its status against the client's version, this user's activation, card numbers and days left. */
	private static JSONObject apsGetAppStatus(JSONObject in, String sid) throws Exception {
		JSONArray list = new JSONArray(), client = in.getJSONArray("CLIENT_APP_LIST");
		for (int i = 0; i < client.length(); i++) {
			JSONObject app = find(apps, "APP_ID", client.getJSONObject(i).optString("APP_ID"));
			if (app == null)
				continue;
			JSONObject card = card(user(in, sid), app, false);
			int status = status(app, client.getJSONObject(i).optString("VERSION"));
			JSONObject item = new JSONObject().put("APP_ID", app.getString("APP_ID")).put("STATUS", status)
					.put("IS_ACTIVE", card != null && card.getBoolean("ACTIVE") ? 1 : 0).put("ACTIVATE_FEE", app.getInt("ACTIVATE_FEE"));
			if (card != null)
				item.put("APPCARD_ID", card.getString("APPCARD_ID")).put("ACSN", card.getString("ACSN"));
			if (card != null && card.getBoolean("ACTIVE") && app.has("VALID_DAYS"))
				item.put("VALID_DAY", daysLeft(app, card));
			if (status == 1 || status == 2)
				item.put("UPGRADE_APP", app.getString("VERSION"));
			list.put(item);
		}
		return new JSONObject().put("APP_LIST", list);
	}

	private static JSONObject apsAppDownload(JSONObject in, String sid) throws Exception {
		JSONObject app = app(in.getString("APP_ID"));
		if (app.optInt("STATUS", 6) == 4)
			throw new Fail("000302", "该应用已下架");
		return installed(app, card(loggedUser(in, sid), app, true));
	}

	private static JSONObject apsFreeAppActivation(JSONObject in, String sid) throws Exception {
		JSONObject app = app(in.getString("APP_ID"));
		if (app.getInt("ACTIVATE_WAY") != 3)
			throw new Fail("000303", "该应用需付费激活");
		JSONObject card = card(loggedUser(in, sid), app, true);
		if (!card.getBoolean("ACTIVE"))
			activate(card);
		return installed(app, card);
	}

	private static JSONObject installed(JSONObject app, JSONObject card) throws Exception {
		downloads.add(new JSONObject().put("APP_ID", app.getString("APP_ID")).put("TIME", now()));
		return new JSONObject().put("APPCARD_ID", card.getString("APPCARD_ID")).put("ACSN", card.getString("ACSN")).put("VERSION", app.getString("VERSION"))
				.put("URL", StubServer.base + "/files/cards/" + app.getString("APP_ID") + ".zip").put("DES", app.getString("VERSION_DES"))
				.put("IMAGE_URL", StubServer.image("app_" + app.getString("APP_ID")));
	}

	/** Paid activation: an unpaid order for the fee; the card becomes active when the gateway pays it. */
	private static JSONObject apsAppActivation(JSONObject in, String sid) throws Exception {
		JSONObject app = app(in.getString("APP_ID"));
		JSONObject card = card(loggedUser(in, sid), app, true);
		if (app.getInt("ACTIVATE_WAY") == 3 || card.getBoolean("ACTIVE"))
			throw new Fail("000304", card.getBoolean("ACTIVE") ? "该应用已激活" : "该应用可免费激活");
		return order(1, card.getInt("APPCARD_ID"), app.getLong("ACTIVATE_FEE"), "应用激活", new JSONArray().put("应用：" + app.getString("NAME")), "APP", 0);
	}

	/** 1 up to date, 3 older than the oldest supported version, else 2 (optional update). */
	private static JSONObject apsClientUpdateCheck(JSONObject in, String sid) throws Exception {
		JSONObject client = business.getJSONObject("client");
		double v = version(in.getString("VERSION"));
		int status = v >= version(client.getString("VERSION")) ? 1 : v < version(client.getString("MIN_VERSION")) ? 3 : 2;
		return new JSONObject().put("STATUS", status).put("DES", client.getString("DES")).put("VERSION", client.getString("VERSION"))
				.put("URL", StubServer.base + "/files/impp.apk");
	}

	// ---- PAYMENT and TSM ----

	private static JSONObject paymentGetPaymentTypes(JSONObject in, String sid) throws Exception {
		return new JSONObject().put("LIST", new JSONArray()
				.put(new JSONObject().put("NAME", "UNIONPAY").put("CH_NAME", "银联卡支付").put("URL", StubServer.gatewayUrl()).put("DESCRIPTION", "使用手机中的银行卡支付"))
				.put(new JSONObject().put("NAME", "ALIPAY").put("CH_NAME", "支付宝").put("URL", "").put("DESCRIPTION", "使用支付宝账户支付")));
	}

	/** UNIONPAY: a cupMobile payment activation whose unique submitTime names the order when the Purchase comes back. */
	private static JSONObject paymentGetPayData(JSONObject in, String sid) throws Exception {
		JSONObject order = order(in.getInt("ORDER_ID"));
		if (order.getBoolean("PAID"))
			throw new Fail("000501", "订单已支付");
		String script;
		if (in.getString("NAME").equals("UNIONPAY")) {
			if (!order.has("SUBMIT_TIME")) {
				long t = Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
				while (orderBySubmitTime(String.valueOf(t)) != null)
					t++;
				order.put("SUBMIT_TIME", String.valueOf(t));
			}
			script = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><cupMobile application=\"UPCards\" version=\"1.01\"><paymentActivation type=\"Purchase.PARReq\"><submitTime>"
					+ order.getString("SUBMIT_TIME") + "</submitTime><order id=\"" + order.getInt("ORDER_ID") + "\">" + order.getString("TRANS_NAME")
					+ "</order><transAmount currency=\"156\">" + order.getString("AMOUNT") + "</transAmount><terminal id=\"T0000001\"/><merchant country=\"156\" id=\"898320100000001\" name=\""
					+ merchantName(order) + "\"/></paymentActivation></cupMobile>";
		} else if (in.getString("NAME").equals("ALIPAY")) {
			script = "partner=\"2088000000000001\"&out_trade_no=\"" + order.getInt("ORDER_ID") + "\"&subject=\"" + order.getString("TRANS_NAME") + "\"&total_fee=\""
					+ yuan(order.getLong("AMOUNT")) + "\"&notify_url=\"" + StubServer.base + StubServer.ALIPAY_NOTIFY_PATH + "\"";
		} else
			throw new Fail("000502", "不支持的支付方式");
		return new JSONObject().put("PAY_SCRIPT", script);
	}

	/** TLV nodes (tag C0) holding the APDUs that read the personal record back; the reply must show this card's record. */
	private static JSONObject tsmCheckPersonal(JSONObject in, String sid) throws Exception {
		JSONObject card = card(user(in, sid), app(in.getString("APP_ID")), false);
		if (card == null)
			throw new Fail("000503", "没有该应用卡");
		StringBuilder script = new StringBuilder();
		for (String apdu : new String[] { "00A4040010A133AC018324032CD6733A244680000000", "00C6A1A214" })
			script.append("C0").append(String.format("%02X", apdu.length() / 2)).append(apdu);
		return new JSONObject().put("SCRIPT", script.toString()).put("EXPECTED_RESULT", "(?i)^" + personalRecord(card) + "(9000)?$");
	}

	private static JSONObject tsmUploadCheckPersonal(JSONObject in, String sid) throws Exception {
		checks.add(new JSONObject(in.toString()).put("TIME", time(now())));
		return new JSONObject();
	}

	private static String personalRecord(JSONObject card) throws Exception {
		return String.format("%040d", card.getInt("APPCARD_ID"));
	}

	// ---- HUA_FEI, YXZC, ZLXTYKT ----

	/** Place and carrier from the number's segment (first 7 digits) and prefix (first 3), and the six face values' prices. */
	private static JSONObject huaFeiGetFeeInfo(JSONObject in, String sid) throws Exception {
		return feeInfo(in.getString("PHONE_NUMBER"));
	}

	private static JSONObject feeInfo(String phone) throws Exception {
		JSONObject table = business.getJSONObject("phone");
		JSONObject place = phone.length() < 7 ? null : table.getJSONObject("segments").optJSONObject(phone.substring(0, 7));
		String carrier = phone.length() < 3 ? "" : table.getJSONObject("carriers").optString(phone.substring(0, 3));
		if (place == null || carrier.isEmpty())
			throw new Fail("000601", "暂不支持该号段");
		JSONArray prices = new JSONArray(), faces = table.getJSONArray("faces");
		for (int i = 0; i < faces.length(); i++)
			prices.put(new JSONObject().put("PAR_VALUE", String.valueOf(faces.getInt(i))).put("ACTURE_VALUE", yuan(phonePrice(faces.getInt(i), carrier))));
		return new JSONObject(place.toString()).put("TYPE", carrier).put("PAR_VALUE_INFO", prices);
	}

	private static long phonePrice(int face, String carrier) throws Exception {
		return Math.round(face * 100 * business.getJSONObject("phone").getJSONObject("rates").getDouble(carrier));
	}

	private static JSONObject huaFeiCreateBill(JSONObject in, String sid) throws Exception {
		String phone = in.getString("PHONE_NUMBER"), face = in.getString("PAR_VALUE");
		JSONObject info = feeInfo(phone);
		if (!info.getJSONArray("PAR_VALUE_INFO").toString().contains("\"" + face + "\""))
			throw new Fail("000602", "不支持的充值面值");
		return order(2, in.getInt("APPCARD_ID"), phonePrice(Integer.parseInt(face), info.getString("TYPE")), "话费充值", new JSONArray().put("充值号码：" + phone)
				.put("面值：" + face + "元").put("归属地：" + info.getString("PROVINCE") + info.getString("CITY") + info.getString("TYPE")), "PHONE", user(in, sid));
	}

	private static JSONObject yxzcCreateBill(JSONObject in, String sid) throws Exception {
		long price = business.getJSONObject("games").optLong(in.getString("PRODUCT_CODE"));
		if (price <= 0)
			throw new Fail("000701", "不支持的游戏商品");
		return order(3, in.getInt("APPCARD_ID"), price, "游戏充值", new JSONArray().put(in.getString("CATEGORY_NAME") + " " + in.getString("PRODUCT_NAME"))
				.put("充值账号：" + in.getString("CHARGE_ACCOUNT")), "GAME", user(in, sid));
	}

	private static JSONObject zlxtyktSendOrder(JSONObject in, String sid) throws Exception {
		long amount = num(in.getString("AMOUNT"), 0);
		if (amount <= 0)
			throw new Fail("000801", "充值金额不正确");
		return order(4, in.getInt("APPCARD_ID"), amount, "一卡通充值", new JSONArray().put("充值金额：" + yuan(amount) + "元"), "ZLXT", user(in, sid));
	}

	/** After payment: one UPDATE BINARY of the purse record 0001 with the new balance (the first reported balance plus the amount), 4 bytes little-endian. */
	private static JSONObject zlxtyktDownloadScript(JSONObject in, String sid) throws Exception {
		JSONObject order = order(in.getInt("ORDER_ID"));
		if (!order.getBoolean("PAID"))
			throw new Fail("000802", "订单还未支付");
		if (!order.has("TARGET"))
			order.put("TARGET", num(in.optString("BALANCE"), 0) + order.getLong("AMOUNT"));
		long target = order.getLong("TARGET");
		return new JSONObject().put("SCRIPT_FILE", String.format("00D6000104%02X%02X%02X%02X", target & 0xFF, target >> 8 & 0xFF, target >> 16 & 0xFF, target >> 24 & 0xFF));
	}

	// ---- MEMBERSHIP_CARD and PUPA ----

	private static JSONObject membershipCardGetCardInfo(JSONObject in, String sid) throws Exception {
		JSONObject card = appCard(in);
		JSONObject app = app(card.getString("APP_ID"));
		boolean dated = app.has("VALID_DAYS") && card.getBoolean("ACTIVE");
		return new JSONObject().put("EXPIRY_DAY", dated ? time(card.getLong("SINCE") + app.getInt("VALID_DAYS") * DAY).substring(0, 10) : "")
				.put("VALID_DAYS", dated ? String.valueOf(daysLeft(app, card)) : "").put("VALID_COUNT", card.optString("COUNT", "0"))
				.put("BALANCE", card.optString("BALANCE", "0"));
	}

	private static JSONObject membershipCardGetMerchantList(JSONObject in, String sid) throws Exception {
		String appId = appCard(in).getString("APP_ID");
		List<JSONObject> shops = where(merchants, m -> m.optString("APP_ID").equals(appId));
		return new JSONObject().put("TOTAL", String.valueOf(shops.size())).put("MERCHANT_LIST", new JSONArray(page(shops, in.optString("PAGE_POS"), in.optString("PAGE_SIZE"))));
	}

	private static JSONObject membershipCardMerchantUpload(JSONObject in, String sid) throws Exception {
		JSONObject m = find(merchants, "MERCHANT_ID", in.getString("MERCHANT_ID"));
		if (m == null)
			throw new Fail("000901", "商户不存在");
		m.put("LATITUDE", String.valueOf(in.getDouble("LATITUDE"))).put("LONGITUDE", String.valueOf(in.getDouble("LONGITUDE")));
		return new JSONObject();
	}

	/** Personalisation: UPDATE BINARY of the 20-byte record A1A2 that the card's probe 00C6A1A214 reads back. */
	private static JSONObject pupaCardInit(JSONObject in, String sid) throws Exception {
		return new JSONObject().put("SCRIPT", "00D6A1A214" + personalRecord(appCard(in)));
	}

	private static JSONObject pupaGetPriceList(JSONObject in, String sid) throws Exception {
		return new JSONObject().put("PRICE_LIST", business.getJSONArray("pupa"));
	}

	private static JSONObject pupaCreateOrder(JSONObject in, String sid) throws Exception {
		JSONObject price = find(list(business.getJSONArray("pupa")), "RECHARGE_NUM", in.getString("RECHARGE_NUM"));
		if (price == null)
			throw new Fail("001101", "不支持的充值次数");
		JSONObject order = order(5, in.getInt("APPCARD_ID"), price.getLong("PRICE"), "次卡充值", new JSONArray().put("充值次数：" + in.getString("RECHARGE_NUM") + "次"),
				"PUPA", user(in, sid));
		orders.get(orders.size() - 1).put("RECHARGE_NUM", in.getString("RECHARGE_NUM"));
		return order;
	}

	private static JSONObject pupaGetBalance(JSONObject in, String sid) throws Exception {
		long uses = 0;
		for (JSONObject o : orders)
			if (o.getString("KIND").equals("PUPA") && o.getBoolean("PAID") && o.getString("APPCARD_ID").equals(in.getString("APPCARD_ID")))
				uses += o.getLong("RECHARGE_NUM");
		return new JSONObject().put("AMOUNT", String.valueOf(uses));
	}

	/** This card's top-ups of the last 7 (WEEK) or 30 (MONTH) days, newest first. */
	private static JSONObject pupaGetRecord(JSONObject in, String sid) throws Exception {
		long since = now() - (in.getString("TYPE").equals("WEEK") ? 7 : 30) * DAY;
		List<JSONObject> records = new ArrayList<>();
		for (JSONObject o : orders)
			if (o.getString("KIND").equals("PUPA") && o.getString("APPCARD_ID").equals(in.getString("APPCARD_ID")) && o.getLong("CREATED") >= since)
				records.add(0, new JSONObject().put("RECORD_ID", o.getString("ORDER_ID")).put("STATUS", o.getBoolean("PAID") ? "充值成功" : "充值中")
						.put("AMOUNT", o.getString("AMOUNT")).put("RECHARGE_NUM", o.getString("RECHARGE_NUM")).put("DATE_TIME", o.getString("CREATE_TIME")));
		return new JSONObject().put("TOTAL", String.valueOf(records.size())).put("RECORD_LIST", new JSONArray(page(records, in.optString("PAGE_NO"), in.optString("PAGE_SIZE"))));
	}

	// ---- users, app cards and orders ----

	private static int user(JSONObject in, String sid) {
		int user = in.optInt("UID", in.optInt("USER_ID", 0));
		return user != 0 ? user : sessionUsers.getOrDefault(sid, 0);
	}

	private static int loggedUser(JSONObject in, String sid) {
		int user = user(in, sid);
		if (find(users, "USER_ID", user) == null)
			throw new Fail("001004", "请先登录");
		return user;
	}

	private static JSONObject app(String appId) {
		JSONObject app = find(apps, "APP_ID", appId);
		if (app == null)
			throw new Fail("000300", "应用不存在");
		return app;
	}

	/** The user's app card for the app, made (not yet active) on request. */
	private static JSONObject card(int user, JSONObject app, boolean create) throws Exception {
		for (JSONObject card : cards)
			if (card.getInt("USER_ID") == user && card.getString("APP_ID").equals(app.getString("APP_ID")))
				return card;
		if (!create)
			return null;
		int id = ++nextId;
		JSONObject card = new JSONObject().put("APPCARD_ID", id).put("APP_ID", app.getString("APP_ID")).put("USER_ID", user)
				.put("ACSN", String.format("%016d", id)).put("ACTIVE", false);
		cards.add(card);
		return card;
	}

	private static JSONObject appCard(JSONObject in) throws Exception {
		JSONObject card = find(cards, "APPCARD_ID", in.getString("APPCARD_ID"));
		if (card == null)
			throw new Fail("001005", "应用卡不存在");
		return card;
	}

	private static void activate(JSONObject card) throws Exception {
		JSONObject member = app(card.getString("APP_ID")).optJSONObject("MEMBER");
		card.put("ACTIVE", true).put("SINCE", now());
		if (member != null)
			card.put("COUNT", member.getInt("COUNT")).put("BALANCE", member.getInt("BALANCE"));
	}

	private static int daysLeft(JSONObject app, JSONObject card) throws Exception {
		return (int) Math.max(0, app.getInt("VALID_DAYS") - (now() - card.getLong("SINCE")) / DAY);
	}

	/** A new unpaid order; the user is the app card's owner when the card is known. */
	private static JSONObject order(int transId, int appCardId, long amount, String name, JSONArray description, String kind, int user) throws Exception {
		JSONObject card = find(cards, "APPCARD_ID", appCardId);
		JSONObject order = new JSONObject().put("ORDER_ID", ++nextId).put("TRANS_ID", transId).put("APPCARD_ID", appCardId).put("AMOUNT", String.valueOf(amount))
				.put("CREATED", now()).put("CREATE_TIME", time(now())).put("BOLISH_TIME", time(now() + 30 * 60000)).put("TRANS_NAME", name)
				.put("DESCRIPTION", description.toString()).put("KIND", kind).put("PAID", false).put("USER_ID", card != null ? card.getInt("USER_ID") : user);
		order.put("ADDITION", new JSONObject().put("MERCHANT_NAME", merchantName(order)).put("TERMINAL_ID", "T0000001"));
		orders.add(order);
		return new JSONObject(order, ORDER_KEYS);
	}

	private static String merchantName(JSONObject order) throws Exception {
		JSONObject card = find(cards, "APPCARD_ID", order.getInt("APPCARD_ID"));
		return card == null ? "掌上生活" : app(card.getString("APP_ID")).getString("NAME");
	}

	private static JSONObject order(int orderId) {
		JSONObject order = find(orders, "ORDER_ID", orderId);
		if (order == null)
			throw new Fail("000500", "订单不存在");
		return order;
	}

	static synchronized JSONObject orderBySubmitTime(String submitTime) {
		return submitTime == null ? null : find(orders, "SUBMIT_TIME", submitTime);
	}

	/** Called by the gateway and by Alipay's notice alone, when they have taken the money. */
	static synchronized void markPaid(JSONObject order) throws Exception {
		order.put("PAID", true).put("PAY_TIME", time(now()));
		if (order.getString("KIND").equals("APP"))
			activate(find(cards, "APPCARD_ID", order.getInt("APPCARD_ID")));
	}

	/** Alipay's notice that it took the money (out_trade_no=ORDER_ID&trade_status=TRADE_SUCCESS): the order is paid, once. */
	static synchronized boolean alipayPaid(String notice) throws Exception {
		Matcher trade = Pattern.compile("out_trade_no=(\\d+)&trade_status=TRADE_SUCCESS").matcher(notice);
		JSONObject order = trade.find() ? find(orders, "ORDER_ID", trade.group(1)) : null;
		if (order != null && !order.getBoolean("PAID"))
			markPaid(order);
		return order != null;
	}

	// ---- shared helpers ----

	static JSONObject find(List<JSONObject> list, String key, Object value) {
		for (JSONObject o : list)
			if (String.valueOf(value).equals(o.optString(key, null)))
				return o;
		return null;
	}

	static List<JSONObject> where(List<JSONObject> list, Predicate<JSONObject> test) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject o : list)
			if (test.test(o))
				found.add(o);
		return found;
	}

	static List<JSONObject> list(JSONArray array) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++)
			list.add(array.getJSONObject(i));
		return list;
	}

	/** One page (numbered from 1); a missing or non-numeric size gives everything on page 1. */
	static <T> List<T> page(List<T> list, String pageNo, String pageSize) {
		int size = num(pageSize, 0) > 0 ? num(pageSize, 0) : Math.max(list.size(), 1);
		int from = Math.min(list.size(), (Math.max(num(pageNo, 1), 1) - 1) * size);
		return list.subList(from, Math.min(list.size(), from + size));
	}

	static int num(String s, int def) {
		return s != null && s.trim().matches("-?\\d{1,9}") ? Integer.parseInt(s.trim()) : def;
	}

	private static double version(String v) {
		try {
			return Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String day(String s) {
		String digits = s.replaceAll("\\D", "");
		return digits.length() > 8 ? digits.substring(0, 8) : digits;
	}

	private static long now() {
		return System.currentTimeMillis();
	}

	static String time(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	private static String yuan(long fen) {
		return String.format("%d.%02d", fen / 100, fen % 100);
	}
}
