/*
 * Plain holder for one card's loaded state: remaining days, name, points and balance, with the
 * balance kept as a string that its readers parse.
 */
package com.valnovio.impp.business.membercard;

public class MemberCardInfo {

	/**
	 * Value behind getRemainingDays and setRemainingDays; CardInfoViewUpdater treats 0 as expired
	 * and 1 to 10 as about to expire.
	 */
	private int expiredFlag;
	private String cardName;
	private int points;
	private String balance;

	public int getRemainingDays() {
		return expiredFlag;
	}

	public void setRemainingDays(int expiredFlag) {
		this.expiredFlag = expiredFlag;
	}

	public MemberCardInfo() {
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getBalance() {
		return balance;
	}

}
