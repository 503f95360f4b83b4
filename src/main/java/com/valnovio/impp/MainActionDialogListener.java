/*
 * Handles the main screen's startup prompt: the positive button resumes initialisation according
 * to the mode given at construction, and the negative button exits the app.
 */
package com.valnovio.impp;

import android.content.DialogInterface;

import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.user.UserService;

class MainActionDialogListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	private int mode;

	public MainActionDialogListener(MainActivity activity, int mode) {
		this.activity = activity;
		this.mode = mode;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:// 确定
			// Mode 1 rechecks card apps, mode 0 retries auto login and then checks the result, and
			// mode 2 finishes init, all after 100 ms except mode 2. Any other mode sends nothing
			// but still shows the loading dialog.
			if (1 == mode) {
				this.activity.handler.sendEmptyMessageDelayed(MainActivity.CHECK_CARD_APP_MSG, 100L);
			} else if (mode == 0) {
				UserService.getInstance().autoLogin();
				this.activity.handler.sendEmptyMessageDelayed(MainActivity.CHECK_AUTO_LOGIN_MSG, 100L);
			} else if (2 == mode) {
				this.activity.handler.sendEmptyMessage(MainActivity.FINISH_INIT_MSG);
			}

			dialog.dismiss();
			// Checked first, so a loading dialog already on screen is not shown again.
			if (!this.activity.loadingDialog.isShowing())
				this.activity.loadingDialog.show();
			break;
		case DialogInterface.BUTTON_NEGATIVE:// 取消
			IMPP.getInstance().exitApp();
			break;
		}
	}
}
