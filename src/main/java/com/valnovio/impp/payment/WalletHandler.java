/*
 * Routes WalletProcessor replies by message code and the processor's requestType. Code 2 carries
 * balance results (types 5 and 7), passed on as strings. Code 200 carries bill and script results
 * (types 8 and 9), passed on unchanged. Codes 3 and 300 are failures forwarded through sendError.
 * A success whose requestType does not match its code is dropped.
 */
package com.valnovio.impp.payment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

//钱包的支付回调处理函数
class WalletHandler extends Handler {

	final WalletProcessor processor;

	public WalletHandler(WalletProcessor processor) {
		this.processor = processor;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Log.d("[IMPP]", "PurchaseHandler..." + msg.what);
		Object obj = msg.obj;

		switch (msg.what) {
		case 2:
			if (processor.requestType == 5) {
				Log.d("[IMPP]", "电子现金查询成功"+obj.toString());
				processor.sendSuccess(obj.toString());
			}
			else if (processor.requestType == 7) {
				Log.d("[IMPP]", "一卡通余额查询成功 "+obj.toString());
				processor.sendSuccess(obj.toString());
			}
			break;
		case 200:
			if (processor.requestType == 8) {
				Log.d("[IMPP]", "一卡通充值账单创建成功");
				processor.sendSuccess(obj);
			}
			else if (processor.requestType == 9) {
				Log.d("[IMPP]", "一卡通充值脚本下载成功");
				processor.sendSuccess(obj);
			}
			break;
		case 3:
			if (processor.requestType == 8) {
				Log.d("[IMPP]", "一卡通充值失败");
			}
			else if (processor.requestType == 7) {
				Log.d("[IMPP]", "一卡通余额查询失败");
			}
			else if (processor.requestType == 5) {
				Log.d("[IMPP]", "电子现金查询失败");
			}
			
			// An empty or null failure text is only logged, so the caller receives no message for
			// it.
			if (obj != null && !obj.toString().equals("")) {
				processor.sendError(obj.toString());
				Log.d("[IMPP]", "MESSAGE_TYPE_ERROR:" + obj.toString());
			} else {
				Log.d("[IMPP]", "返回错误信息为空");
			}
			break;
		case 300:
			// Code 300 is reported for any requestType, and obj must be non-null here.
			processor.sendError(obj.toString());
			Log.d("[IMPP]", "MESSAGE_TYPE_ERROR:" + obj.toString());
			break;
		default:
			Log.d("[IMPP]", "未接收到任何处理信息");
			break;
		}

	}
}
