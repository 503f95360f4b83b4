/*
 * Result callback taking a method name plus a String or Object argument.
 */
package com.valnovio.impp.business;

public interface ChargeCallback {

	public void onResult(String method, String arg);

	public void onResult(String method, Object arg);

}
