/*
 * Reacts to the SMS code request: on 200 it confirms the send and moves focus to the code field;
 * on 300 it shows the error and makes the code button usable again.
 */
package com.valnovio.impp;

import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

class LoginSmsHandler extends Handler {
	final LoginActivity activity;

	LoginSmsHandler(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {

		if (msg.what == 200) {
			this.activity.showMessage("短信已经发送成功,请注意查收");

			EditText code = (EditText) this.activity.findViewById(R.id.txtLoginCode);
			code.requestFocus();
		} else if (msg.what == 300) {
			this.activity.showMessage(msg.obj.toString());
			// The flag ends a running countdown loop within a second, and message 0 restores the
			// button background.
			this.activity.getCodeEnabled = true;
			this.activity.handler.sendEmptyMessage(0);
		}
	}
}
