/*
 * Click listener for the card page's back button; it leaves through the navigator with the same
 * hold and zoom_exit animations as the page's back key.
 */
package com.valnovio.impp.business.ccb;

import android.view.View;

import com.valnovio.impp.R;
import com.valnovio.impp.framework.IMPP;

// 返回按钮点击
class CcbBackClickListener implements View.OnClickListener {
	final CcbActivity activity;
	CcbBackClickListener(CcbActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		IMPP.getInstance().getNavigator()
				.goBack(R.anim.hold, R.anim.zoom_exit);
	}
}
