/*
 * Holds one charge record as strings, left-padding the amount in cents to at least three digits so
 * it can be split into a yuan part and a two-digit cents part.
 */
package com.valnovio.impp.business.pupa;

public class ChargeRecord {
	private String recordId = ""; // 充值记录ID
	private String status = ""; // 充值记录的状态：充值中、充值成功
	private String amountCents = ""; // 充值金额
	private String count = ""; // 充值数量 次，
	private String time = ""; // 充值时间

	public ChargeRecord(String recordId, String status, String amountCents,
			String count, String time) {

		this.recordId = recordId;
		this.status = status;
		this.count = count;
		// After padding the length is at least 3, so both substrings below stay in range; "5"
		// becomes "005" and "" becomes "000".
		if (amountCents.length() == 0) {
			this.amountCents = "000";
		} else if (1 == amountCents.length()) {
			this.amountCents = "00" + amountCents;
		} else if (2 == amountCents.length()) {
			this.amountCents = "0" + amountCents;
		} else {
			this.amountCents = amountCents;
		}
		this.time = time;
	}

	protected String getStatus() {
		return status;
	}

	protected String getAmountYuan() { // 得到充值金额中元的部分，后面两位数字默认为分，UI布局时可进行特殊显示
		// "12345" gives "123." and "005" gives "0.", so the cents digits never appear here.
		return (amountCents.substring(0, amountCents.length() - 2) + ".");
	}

	protected String getAmountCents() { // 得到充值金额中分的部分，后面两位数字默认为分
		return (amountCents.substring(amountCents.length() - 2));
	}

	protected String getCount() {
		return count;
	}

	protected String getTime() {
		return time;
	}

}
