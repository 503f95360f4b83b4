/*
 * Turns payment and install messages into a single PayCallback call. Code 1 carries the service's
 * result string and code 3 means the install failed. Code 4 means an install finished: it restarts
 * the payment with the saved order and waits for that payment's code 1. The finally block
 * unregisters the install receiver and closes the progress dialog, also on the code 4 return.
 */
package com.valnovio.impp.alipay;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class PayResultHandler extends Handler {
	
	final AlipayPayer payer;
	
	PayResultHandler(AlipayPayer payer) {
		this.payer = payer;
	}
	
	@Override
	public void handleMessage(Message msg) {
		boolean isSuccess = false;
		String reason = null;
		try {
	        String retString = (String) msg.obj;
			Log.d("IMPP", "AlipayServer handleMessage what:" + msg.what + " retString " +
					(retString == null ? "null" : retString));
			switch (msg.what) {
			case 1: {
				Log.d("IMPP", "AlipayServer pay over");
				try {
					// In text like resultStatus={...};memo={reason};result={...}, the memo value
					// lies between memo= and ;result=. When ;result= is missing, as in exception
					// text from PayRunnable, e is -1. substring then throws, reason stays null,
					// and the generic failure message is used.
					int b = retString.indexOf("memo=");
					int e = retString.indexOf(";result=");
					int ee = "memo=".length();
					reason = retString.substring(b + ee, e);
					PayResult payResult = new PayResult(retString);
					if (payResult.isSuccess()) {
						isSuccess = true;
					}
					else {
						// Braces are stripped only from a failure reason, since on success reason
						// is not passed on.
						reason = reason.replace("{", "");
						reason = reason.replace("}", "");
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			} break;
			case 3: {
				reason = "安装支付宝失败";
			} break;
			case 4: {
				Log.d("IMPP", "AlipayServer install success");
				// A true return means the retry is running and its code 1 will call the callback,
				// so this message skips the callback. A false return falls through to the generic
				// failure.
				if (new AlipayServiceClient().pay(this.payer.payInfo, this.payer.handler, 1, this.payer.context)) {
					// 重新发起支付，结果由下一条消息回调
					return;
				}
			} break;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (this.payer.installReceiver != null) {
				this.payer.context.unregisterReceiver(this.payer.installReceiver);
				this.payer.installReceiver = null;
			}
			this.payer.launcher.closeProgress();
		}
		// Any other code, or a caught exception, ends in onFailure with the parsed reason or the
		// generic message.
		if (this.payer.callback != null) {
			if (isSuccess) {
				Log.d("IMPP", "AlipayServer pay success!");
				this.payer.callback.onSuccess();
			}
			else {
				if (reason != null) {
					Log.d("IMPP", "AlipayServer pay failed(!" + reason + ")");
					this.payer.callback.onFailure(reason);
				}
				else {
					Log.d("IMPP", "AlipayServer pay failed!");
					this.payer.callback.onFailure("支付失败！");
				}
			}
		}
	}
}
