/*
 * Shows the feedback submission result: code 200 clears the input and thanks the user, 300 asks
 * for a resubmit, other codes do nothing.
 */
package com.valnovio.impp;

import android.os.Handler;
import android.os.Message;

class FeedBackHandler extends Handler {
	final FeedBack feedBack;

	FeedBackHandler(FeedBack feedBack) {
		this.feedBack = feedBack;
	}

	@Override
	public void handleMessage(Message msg) {

		if (msg.what == 200) {
			this.feedBack.inputText.setText("");
			this.feedBack.showToast("您的意见已收到，感谢您的支持", 3000);
		} else if (msg.what == 300) {
			this.feedBack.showToast("意见未提交成功，请重新提交", 3000);
		}
	}
}
