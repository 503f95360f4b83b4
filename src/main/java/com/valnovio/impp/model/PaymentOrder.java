/*
 * Holds one payment order built from a JSON object in two independent steps: the core fields, then
 * a map of additional values. Each step catches its own JSONException, so a bad or missing key
 * stops only that step and leaves later fields at their defaults instead of failing construction.
 * getTerminalId reads the map and tolerates it being null.
 */
package com.valnovio.impp.model;

import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentOrder implements Serializable {
	/** 流水号 */
	private int orderId;
	/** 交易码 */
	private int transId;
	/** 应用卡片ID */
	private int appCardId;
	/** 交易金额 */
	private String amount;
	/** 交易创建时间 */
	private String createTime;
	private String publishTime;
	/** 交易名称 */
	private String transName;
	private HashMap additions;
	/** 商户名称，订单未给出时为空 */
	private String merchantName = "";
	private String orderNo;
	private int status;

	public PaymentOrder() {
	}

	public PaymentOrder(JSONObject orderJson) {
		// Fields are assigned in order, so a missing key leaves it and all later core fields at
		// null or 0; TRANS_NAME alone is optional.
		try {
			this.orderId = orderJson.getInt("ORDER_ID");
			this.transId = orderJson.getInt("TRANS_ID");
			this.appCardId = orderJson.getInt("APPCARD_ID");
			this.amount = orderJson.getString("AMOUNT");
			this.createTime = orderJson.getString("CREATE_TIME");
			this.publishTime = orderJson.getString("BOLISH_TIME");
			if (orderJson.has("TRANS_NAME")) {
				this.transName = orderJson.getString("TRANS_NAME");
			} else {
				this.transName = "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 业务逻辑字段
		try {
			JSONArray jsonArray = null;
			// optString gives an empty string for an absent DESCRIPTION, which is treated as an
			// empty array; a non-empty value must be JSON array text.
			if (orderJson.optString("DESCRIPTION").equals("")) {
				jsonArray = new JSONArray();
			} else {
				jsonArray = new JSONArray(orderJson.optString("DESCRIPTION"));
			}
			String[] valueItems = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				valueItems[i] = jsonArray.getString(i);
			}
			HashMap valueMap = new HashMap();
			// The map is filled from the ADDITION text only when DESCRIPTION is non-empty;
			// otherwise it stays empty but non-null.
			if (!orderJson.optString("DESCRIPTION").equals("")) {
				JSONObject json = new JSONObject(
						orderJson.optString("ADDITION"));
				Iterator iter = json.keys();
				while (iter.hasNext()) {
					String key = (String) iter.next();
					// Keys are lowercased so getTerminalId finds TERMINAL_ID or terminal_id alike;
					// keys differing only in case collapse to one entry.
					valueMap.put(key.toLowerCase(), json.get(key));
				}
			}

			this.additions = valueMap;

		} catch (JSONException e) {
			Log.e("impp.Order", e.getMessage());
		}
	}

	public int getOrderId() {
		return orderId;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	public int getTransId() {
		return transId;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getAmount() {
		return amount;
	}
	public void setTransName(String transName) {
		this.transName = transName;
	}
	public String getCreateTime() {
		return createTime;
	}
	public String getTransName() {
		return transName;
	}
	/** 终端号，取自订单附加信息 terminal_id */
	public String getTerminalId() {
		// Returns an empty string when the map is null, for example after a parse failure, or
		// lacks terminal_id; otherwise the value's toString.
		return additions == null || additions.get("terminal_id") == null ? "" : additions.get("terminal_id").toString();
	}
	public String getTerminal() {
		return getTerminalId();
	}
	public String getMerchantName() {
		return merchantName;
	}
	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
