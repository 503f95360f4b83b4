/*
 * Drives the login screen's get code button: message 0 restores its background, and message 1
 * shows the seconds left from arg1, or the original label once arg1 reaches 0.
 */
package com.valnovio.impp;

import android.os.Handler;
import android.os.Message;

class LoginCaptchaHandler extends Handler {
	final LoginActivity activity;

	LoginCaptchaHandler(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			this.activity.getCodeButton.setBackgroundResource(R.drawable.login_btn);
		} else if (msg.what == 1) {
			int time = msg.arg1;
			if (time > 0)
				this.activity.getCodeButton.setText("重试(" + time + ")");
			else {
				this.activity.getCodeButton.setText("获取验证码");
			}
		}
	}
}
