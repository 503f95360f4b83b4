/*
 * Dispatches the main screen's startup steps by message id, so each step can queue the next one by
 * sending a message. The login case opens LoginActivity with request code 1. The first user init
 * message starts the data load, and later ones check user init instead; unknown ids are ignored.
 */
package com.valnovio.impp;

import android.os.Handler;
import android.os.Message;

import com.valnovio.impp.framework.IMPP;

class MainMessageHandler extends Handler {
	final MainActivity activity;

	/**
	 * Held per handler instance, so a new handler would start the data load again.
	 */
	private boolean dataLoadStarted = false;

	MainMessageHandler(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// 自动登录
		case MainActivity.CHECK_AUTO_LOGIN_MSG:
			this.activity.checkAutoLogin();
			break;
		// 用户登录
		case MainActivity.CHECK_LOGIN_STATUS_MSG:
			IMPP.getInstance().getNavigator().open(LoginActivity.class, null, 1,
					R.anim.appear, R.anim.disappear);
			break;
		// 加载应用
		case MainActivity.CHECK_USER_INIT_MSG:
			if (dataLoadStarted) {
				this.activity.checkUserInit();
			} else {
				dataLoadStarted = true;
				this.activity.startDataLoad();
			}
			break;
		// 选择更新
		case MainActivity.CHECK_MOBILE_APP_MSG:
			this.activity.checkOptionalUpdate();
			break;
		// 更新卡包应用
		case MainActivity.CHECK_CARD_APP_MSG:
			this.activity.updateCardAppStatus();
			break;
		// 选择保护密码
		case MainActivity.CHECK_SECURITY_PASSWORD_MSG:
			this.activity.checkSecurityPassword();
			break;
		// 储存卡检查
		case MainActivity.CHECK_SD_CARD_MSG:
			this.activity.checkSdCard();
			break;
		case MainActivity.FINISH_INIT_MSG:
			this.activity.finishInit();
			break;
		default:
			break;
		}
	}
}
