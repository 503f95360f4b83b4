/*
 * Click handler that leaves the member card screen by asking the app-wide navigator to go back,
 * with the hold and zoom-exit animations; the clicked view is ignored.
 */
package com.valnovio.impp.business.membercard;

import android.view.View;

import com.valnovio.impp.R;
import com.valnovio.impp.framework.IMPP;

class MemberCardExitClickListener implements View.OnClickListener {
	final MemberCardDetailActivity activity;
	MemberCardExitClickListener(MemberCardDetailActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View arg0) {
		IMPP.getInstance().getNavigator().goBack(
				R.anim.hold,
				R.anim.zoom_exit);
	}		
}
