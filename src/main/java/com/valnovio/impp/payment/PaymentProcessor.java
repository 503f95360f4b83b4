/*
 * Sends bank card requests (card list, pay types, purchase, balance, cash top-up) through the
 * BankCardManager singleton and turns the replies into two callback codes for the screen that
 * asked: what 0 with the result, or what 1 with error text. Each request first stores the caller's
 * handler in callbackHandler and a requestType (1 card list, 2 purchase, 3 pay types, 4 balance, 6
 * top-up), which PurchaseHandler reads to route the reply. Both are single fields, so a new
 * request replaces the handler and type of any pending one. payMode selects startPayment's action:
 * 0 purchase, 1 balance, 2 top-up.
 */
package com.valnovio.impp.payment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valnovio.impp.R;
import com.valnovio.impp.model.PaymentOrder;
import com.valnovio.impp.bankcard.BankCardManager;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.helper.AmountFormat;
import com.valnovio.impp.storage.StorageManager;
import com.dramenia.UnionPayLib.message.DisplayItem;

import java.util.Vector;

public class PaymentProcessor {
	/**
	 * Request code passed to requestPurchase. The same value 11 appears as a literal for balance
	 * and top-up requests and as the card code looked for in the card list.
	 */
	private int purchaseCode = 11;
	public PaymentOrder paymentOrder = null;
	public boolean definedSuccess = false;
	public int payMode = 0;
	/**
	 * With status 0, handleBankCardList parses the list; with any other value it passes the list
	 * straight to sendSuccess.
	 */
	public int status = 0;
	/**
	 * Masked, decoded value of the card list entry with code 11; it stays empty until a list
	 * containing such an entry arrives.
	 */
	public String protectCardNo = "";
	private PurchaseHandler purchaseHandler = null;
	/**
	 * This is the default target until a request supplies its own handler. new Handler() binds to
	 * the constructing thread's Looper, so that thread must have one.
	 */
	private Handler callbackHandler = new Handler();
	int requestType = 0;
	private AmountFormat cipher = null;
	public Dialog loadingDialog = null;

	public PaymentProcessor(Context context, PaymentOrder paymentOrder) {
		Log.d("[IMPP]", "new PaymentProcessor");
		this.paymentOrder = paymentOrder;
		this.purchaseHandler = new PurchaseHandler(this);
		this.cipher = new AmountFormat();

		setPayMode(0);
	}

	/**
	 * Opens QueryBalanceActivity with request code 600 and the masked card number. Any exception
	 * is printed and not reported to a callback.
	 */
	private void showQueryBalance() {
		try {
			Log.d("[IMPP]", "showQueryBalanceView ing...");
			Bundle data = new Bundle();
			data.putString("toQueryProtectCardNo", protectCardNo.toString());
			IMPP.getInstance().getNavigator()
					.open(QueryBalanceActivity.class, data, 600,
							R.anim.in_from_right, R.anim.out_to_left);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pay-type replies (requestType 3) arrive here and are passed on unchanged as a success.
	 */
	void onResult(Object ret) {
		sendSuccess(ret);
	}

	void notifyError(String strError) {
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

	/**
	 * Expects obj to be a Vector<DisplayItem>. Only the first entry with code 11 is taken; without
	 * one, protectCardNo keeps its previous value. The dialog dismissal is posted 300 ms ahead,
	 * then the list is either reported to the caller or, in pay mode 1, used to open the balance
	 * screen.
	 */
	void handleBankCardList(Object obj) {
		if(status == 0){
			@SuppressWarnings("unchecked")
			Vector<DisplayItem> cardlist = (Vector<DisplayItem>) obj;
			for (int i = 0; i < cardlist.size(); i++) {
				Log.d("[IMPP]",
						"index:" + cardlist.get(i).getCode() + " "
								+ cipher.maskCardNo(cardlist.get(i).getValue().toString()));
				if (cardlist.get(i).getCode() == 11) {
					protectCardNo = cipher.maskCardNo(cipher.decode(cardlist.get(i)
							.getValue().toString()));
					break;
				}
			}
			if (loadingDialog != null)
				new Handler().postDelayed(new DismissDialogTask(this), 300);
			
			//如果是支付付款模式，查询余额
			finishOrResult(obj);
		}else{
			sendSuccess(obj);
		}
	}
	
	/**
	 * In pay mode 1 no callback message is sent; the balance screen opens instead.
	 */
	private void finishOrResult(Object result){
		if (payMode == 1)
			showQueryBalance();
		// 返回结果给IMPP调用者
		else {
			sendSuccess(result);
		}
	}
	final void sendSuccess(Object result) {
		try {
			Log.d("[IMPP]", "操作成功");
			Log.d("[IMPP]", "retobj:" + result);
			Message msg = new Message();
			msg.what = 0;
			msg.obj = result;
			callbackHandler.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置支付模式
	 */
	public void setPayMode(int payMode) {
		this.payMode = payMode;
	}

	/**
	 * 查询银行卡列表
	 */
	public void queryBankList(Handler handler) {
		try {
			Log.d("[IMPP]", "getBankList ing...");
			callbackHandler = handler;
			// requestType 1 makes PurchaseHandler hand the reply to handleBankCardList.
			requestType = 1;
			BankCardManager.getInstance().refreshCard(purchaseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询余额
	 */
	public void queryBalance(String cardNo,Handler handler) {
		try {
			callbackHandler = handler;
			// The reply comes back to the caller as its string form, through PurchaseHandler's
			// type 4 branch.
			requestType = 4;
			BankCardManager.getInstance().requestBalance(purchaseHandler,
					11,cardNo);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens PaymentActivity with request code 500. The bundle carries the order, the two vendor
	 * strings under PAYMENT_PAA and PAYMENT_URL, pay type 0 and the current definedSuccess.
	 */
	public void startPaymentActivity(String vendorId,String vendorCode) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("PAYMENT_ORDER", paymentOrder);
		bundle.putString("PAYMENT_PAA", vendorId);
		bundle.putString("PAYMENT_URL", vendorCode);
		bundle.putInt("PAYMENT_PAYTYPE", 0);
		bundle.putBoolean("PAYMENT_ISDEFINEDSUC", definedSuccess);
		IMPP.getInstance().getNavigator()
				.open(PaymentActivity.class, bundle, 500,
						R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 电子现金充值
	 */
	public void chargeCash(String d_prodId, String fromAcctId,Handler handler) {
		// Unlike the query methods, a failure to send here is also reported to the caller as an
		// error message. A success reaches the caller with a null result.
		try {
			callbackHandler = handler;
			requestType = 6;
			BankCardManager.getInstance().requestLoadSimple(purchaseHandler,
					11, d_prodId, fromAcctId);
		} catch (Exception e) {
			e.printStackTrace();
			notifyError("电子现金充值失败");
		}
	}

	/**
	 * 发送支付请求
	 * 
	 * @param pwd
	 *            : 钱包支付密码
	 * @param purtype
	 *            : 支付方式
	 */
	public void startPayment(String pwd, String purtype, String proBackTitle,
			Handler handler) {
		// pwd carries a different value in each mode: the account id for top-up (mode 2), the card
		// number for balance (mode 1) and the password for purchase. In top-up mode the order
		// amount is passed as the product id.
		Log.d("[IMPP]", "mpaymentHandler:" + payMode + " " + handler);
		if (payMode == 2)
			chargeCash(paymentOrder.getAmount(), pwd, handler);
		// 余额查询
		else if (this.payMode == 1) {
			queryBalance(pwd,handler);
		} else {
			// Purchase mode reads the current card from StorageManager for this log line, so a
			// current card must be set.
			Log.d("[IMPP]",
					"start toPurchaseServer:"
							+ handler
							+ " "
							+ cipher.maskCardNo(StorageManager.getInstance()
									.getCurrentCard().getCardNumber()));
			purchaseOnServer(pwd, purtype, proBackTitle, handler);
		}
	}

	public void setDefinedSuccess(boolean bol) {
		definedSuccess = bol;
	}

	public void setStatus(int istatus) {
		status = istatus;
	}

	/**
	 * 获取支付方式
	 */
	public void queryPayTypes(String mProtectCardNo,Handler handler) {
		// There is no try block, so exceptions from sending this request reach the caller instead
		// of being printed.
		Log.d("[IMPP]", "getPayTypes ing...");
		callbackHandler = handler;
		requestType = 3;
		BankCardManager.getInstance().requestPayTypeList(purchaseHandler,
				String.valueOf(paymentOrder.getTransId()), mProtectCardNo);
	}

	/**
	 * 进行支付
	 */
	public void purchaseOnServer(String pwd, String purtype,
			String proBackTitle, Handler handler) {
		try {
			requestType = 2;
			callbackHandler = handler;
			// An empty purtype sends nothing and produces no callback; a null purtype throws and
			// is reported below as a failed payment.
			if (!purtype.equals(""))
				BankCardManager.getInstance().requestPurchase(purchaseHandler,
						purchaseCode, pwd, purtype, proBackTitle);
		} catch (Exception e) {
			e.printStackTrace();
			notifyError("支付失败");
		}
	}
	
}
