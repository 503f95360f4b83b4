/*
 * Click handler that opens the card's renew URL through InputHelper, reading the URL from the
 * activity's card at click time.
 */
package com.valnovio.impp.business.membercard;

import android.view.View;

import com.valnovio.impp.helper.InputHelper;

class MemberCardShareClickListener implements View.OnClickListener{
	final MemberCardDetailActivity activity;
	MemberCardShareClickListener(MemberCardDetailActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View arg0) {
		new InputHelper().openUrl(activity.card.getRenewUrl());	
	}
}
