/*
 * Handles the login reply. On 200 it caches the user id and keeps or wipes the saved phone and
 * password. It then returns RESULT_OK to the calling screen. On 300 it re-enables the code button
 * and shows the server's message.
 */
package com.valnovio.impp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.valnovio.impp.data.AppConfig;
import com.valnovio.impp.framework.IMPP;

class LoginResultHandler extends Handler {
	final LoginActivity activity;

	private final ProgressDialog progressDialog;
	private final String phone;
	private final String password;

	LoginResultHandler(LoginActivity activity, ProgressDialog progressDialog,String phone,String password) {
		this.activity = activity;
		
		this.progressDialog = progressDialog;
		this.phone = phone;
		this.password = password;
	}

	@Override
	public void handleMessage(Message msg) {

		// Dismissed before the code is checked, so the dialog closes on every reply, including
		// codes neither branch handles.
		progressDialog.dismiss();

		if (msg.what == 200) {
			// msg.obj must hold the user id as decimal text, or parseInt throws.
			activity.showMessage("登录成功");
			// 将用户的UID进行缓存
			IMPP
					.getInstance()
					.getServiceManager()
					.putInt("USER_ID",
							Integer.parseInt(msg.obj.toString()));

			String sn = IMPP.getInstance().getServiceManager().getString(
					"TERMINAL_SN");
			// 如果不是通过终端进入,则在登录成功后保存用户名及密码
			if (sn == null || sn.equals("")) {
				AppConfig.saveUserPhone(this.phone);
				AppConfig.saveUserPassword(this.password);
			} else {
				AppConfig.saveUserPhone("");
				AppConfig.saveUserPassword("");
			}

			IMPP
					.getInstance()
					.getNavigator()
					.goBackWithResult(Activity.RESULT_OK, null,
							R.anim.appear,
							R.anim.disappear);
		} else if (msg.what == 300) {
			// Setting the flag also stops any running countdown loop, and message 0 restores the
			// button background.
			activity.getCodeEnabled = true;
			activity.handler.sendEmptyMessage(0);
			activity.showMessage(msg.obj.toString());
		}
	}
}
