/*
 * Back-button listener for the info pages: it closes the soft keyboard when a focused view with a
 * window token exists, then steps back one page.
 */
package com.valnovio.impp.business.game;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardBackClickListener implements View.OnClickListener {
	final GameRechargeActivity activity;
	HideKeyboardBackClickListener(GameRechargeActivity activity) {
		this.activity = activity;
	}

	@Override
	// 填写信息界面收回软键盘
	public void onClick(View view) {

		// 若软键盘显示，则关闭软键盘
		if ((activity.getCurrentFocus() != null)
				&& (activity.getCurrentFocus().getWindowToken() != null)) {
			// The null checks above ensure a focused view and its token exist before the token is
			// passed here.
			activity.inputMethodManager.hideSoftInputFromWindow(
					activity.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);// 参数1：当前界面的token，参数2：关闭的flag

		}
		activity.showPreviousPage();
	}
}
