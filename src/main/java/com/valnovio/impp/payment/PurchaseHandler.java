/*
 * Receives BankCardManager replies for PaymentProcessor and routes them by the processor's current
 * requestType: code 2 is success, code 3 is failure, and anything else is only logged. Successes
 * go to handleBankCardList (type 1), sendSuccess unchanged (type 2), onResult (type 3),
 * sendSuccess as a string (type 4) or sendSuccess with null (type 6). Other types, including the
 * initial 0, are ignored.
 */
package com.valnovio.impp.payment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

//支付回调函数处理
class PurchaseHandler extends Handler {

	final PaymentProcessor processor;

	public PurchaseHandler(PaymentProcessor processor) {
		this.processor = processor;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Log.d("[IMPP]", "PurchaseHandler..." + msg.what);
		Object obj = msg.obj;

		switch (msg.what) {
		case 2:		
			if (processor.requestType == 1) {
				Log.d("[IMPP]", "获取银行卡列表成功");
				processor.handleBankCardList(obj);
			}
			else if (processor.requestType == 2) { 
				Log.d("[IMPP]", "消费成功" + processor.payMode);
				processor.sendSuccess(obj);
			} else if(processor.requestType == 3){
				Log.d("[IMPP]", "获取支付方式成功");
				processor.onResult(obj);
			}
			else if (processor.requestType == 4) {
				Log.d("[IMPP]", "余额查询成功");
				Log.d("[IMPP]", "ret:"+obj.toString());
				processor.sendSuccess(obj.toString());
			}
			// 充值交易
			else if (processor.requestType == 6) {
				Log.d("[IMPP]", "电子现金充值成功");
				processor.sendSuccess(null);
			}
			break;
		case 3:
			// The log text depends on requestType, and any type other than 1, 3, 4 or 6 is logged
			// as a failed payment. Reporting to the caller is the same for every type.
			if (processor.requestType == 6) {
				Log.d("[IMPP]", "电子现金充值失败");
			} else if (processor.requestType == 4) {
				Log.d("[IMPP]", "余额查询失败");
			} else if (processor.requestType == 3) {
				Log.d("[IMPP]", "获取支付方式失败");
			} else if (processor.requestType == 1) {
				Log.d("[IMPP]", "银行卡获取失败");	
			} else {
				Log.d("[IMPP]", "支付失败");
			}

			// Empty or null error text is logged and reported to the caller as 操作失败.
			if (obj != null && !obj.toString().equals("")) {
				processor.notifyError(obj.toString());
				Log.d("[IMPP]", "MESSAGE_TYPE_ERROR:" + obj.toString());
			} else {
				Log.d("[IMPP]", "返回错误信息为空");
				processor.notifyError("操作失败");
			}
			break;

		default:
			Log.d("[IMPP]", "未接收到任何处理信息");
			break;
		}

	}
}
