/*
 * Bound to the submit page's back button; it steps the page stack back one page with the backward
 * animations.
 */
package com.valnovio.impp.business.game;

import android.view.View;

class BackClickListener2 implements View.OnClickListener {

	
	
	// 按钮回退动画效果
	final GameRechargeActivity activity;
	BackClickListener2(GameRechargeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.showPreviousPage();
	}
}
