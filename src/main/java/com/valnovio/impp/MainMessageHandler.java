package com.valnovio.impp;

import android.os.Handler;
import android.os.Message;

import com.valnovio.impp.framework.IMPP;

class MainMessageHandler extends Handler {
	final MainActivity activity;

	private boolean handled = false;

	MainMessageHandler(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// 自动登录
		case 1:
			this.activity.checkAutoLogin();
			break;
		// 用户登录
		case 2:
			IMPP.getInstance().getNavigator().open(LoginActivity.class, null, 1,
					R.anim.appear, R.anim.disappear);
			break;
		// 加载应用
		case 3:
			// The first message 3 starts the data load; every later one checks user init instead.
			if (handled) {
				this.activity.checkUserInit();
			} else {
				handled = true;
				this.activity.startDataLoad();
			}
			break;
		// 选择更新
		case 4:
			this.activity.checkOptionalUpdate();
			break;
		// 更新卡包应用
		case 5:
			this.activity.updateCardAppStatus();
			break;
		// 选择保护密码
		case 6:
			this.activity.checkSecurityPassword();
			break;
		// 储存卡检查
		case 7:
			this.activity.checkSdCard();
			break;
		// 8 ends initialization.
		case 8:
			this.activity.finishInit();
			break;
		default:
			break;
		}
	}
}
