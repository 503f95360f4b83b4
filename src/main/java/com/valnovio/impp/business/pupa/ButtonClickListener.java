/*
 * Click listener that sends any click on its view back to the activity's previous page.
 */
package com.valnovio.impp.business.pupa;

import android.view.View;

/** 按钮点击事件监听类 */
class ButtonClickListener implements View.OnClickListener {
	final PupaMerchantActivity activity;

	ButtonClickListener(PupaMerchantActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showPreviousPage();
	}

}
