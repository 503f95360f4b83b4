/*
 * Receives the result of loading a member card's info: the loaded info, or an error message.
 */
package com.valnovio.impp.business.membercard;

public interface CardInfoCallback {

	void onCardInfoLoaded(MemberCardInfo cardInfo);

	void onCardInfoFailed(String errorMessage);
}
