/*
 * Runs wallet requests (cash balance, card balance, top-up bill creation and script download) and
 * reports each outcome to the caller's handler, as what 0 with the result or what 1 with error
 * text. Like PaymentProcessor, it keeps one callbackHandler and one requestType (5 cash balance, 7
 * card balance, 8 bill, 9 script), which WalletHandler reads to route replies. A new request
 * therefore replaces a pending one's handler and type. A request that throws while being sent is
 * only printed, and the caller gets no message.
 */
package com.valnovio.impp.payment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valnovio.impp.bankcard.BankCardManager;
import com.valnovio.impp.business.zlxt.OrderService;

public class WalletProcessor {

	/**
	 * This is the default target until a request supplies its own handler; new Handler() binds to
	 * the constructing thread's Looper, so that thread must have one.
	 */
	private Handler callbackHandler = new Handler();
	int requestType = 0;
	private WalletHandler responseHandler = null;

	public WalletProcessor() {
		this.responseHandler = new WalletHandler(this);
	}

	void sendSuccess(Object result) {
		try {
			Log.d("[IMPP]", "操作成功");
			Message msg = new Message();
			msg.what = 0;
			msg.obj = result;
			callbackHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void sendError(String strError) {
		try {
			Log.d("[IMPP]", "操作失败");
			Message msg = new Message();
			msg.what = 1;
			msg.obj = strError;
			callbackHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void createTopUpBill(String cardStoredValue, int cardId, Handler handler) {
		try {
			callbackHandler = handler;
			requestType = 8;
			// The stored value is parsed as a whole number and multiplied by 100 before sending,
			// so "50" becomes "5000". A non-numeric string throws NumberFormatException, which is
			// caught below, and values above 21474836 wrap around in int arithmetic.
			OrderService.getInstance().sendOrder(
					String.valueOf(Integer.parseInt(cardStoredValue) * 100),
					cardId, responseHandler);
			Log.d("[IMPP]","createBill:"+Integer.parseInt(cardStoredValue) * 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void payOrder(int cardId,String tokenId,Handler handler) {
		try {
			callbackHandler = handler;
			requestType = 9;
			Log.d("[IMPP]", "orderid:"+cardId+" "+tokenId);
			// cardId and tokenId go to downloadScript; success comes back to WalletHandler as code
			// 200 with requestType 9.
			OrderService.getInstance().downloadScript(cardId, tokenId, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 电子现金余额查询
	 */
	public void queryEcashBalance(Handler handler) {
		try {
			callbackHandler = handler;
			requestType = 5;
			BankCardManager.getInstance().requestCashBalance(responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 一卡通卡余额查询
	 */
	public void queryCardBalance(Handler handler) {
		try {
			callbackHandler = handler;
			requestType = 7;
			BankCardManager.getInstance().requestM1Balance(responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
