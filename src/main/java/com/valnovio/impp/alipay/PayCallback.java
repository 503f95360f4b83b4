/*
 * Receives the payment outcome from PayResultHandler and from AlipayPayer.onCancel.
 */
package com.valnovio.impp.alipay;

public interface PayCallback {
	/** 支付成功 */
	public void onSuccess();
	/** 支付失败 */
	public void onFailure(String reason);
}
