/*
 * Opens the screen for a tapped card menu entry. The row position indexes activity.cardItems, and
 * that CardMenuItem's target is opened through the navigator with the position passed as
 * CARD_ITEM. MerchantInfoActivity reads this key, showing the member card for 0 and the merchant
 * list for any other value.
 */
package com.valnovio.impp.business.membercard;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.valnovio.impp.R;
import com.valnovio.impp.data.CardMenuItem;
import com.valnovio.impp.framework.IMPP;

class MemberCardItemClickListener implements AdapterView.OnItemClickListener {
	final MemberCardDetailActivity activity;
	MemberCardItemClickListener(MemberCardDetailActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onItemClick(AdapterView<?> parent,	View view, int position, long id) {

		Bundle bundle = new Bundle();
		bundle.putInt("CARD_ITEM", position);
		IMPP.getInstance().getNavigator().open(((CardMenuItem) activity.cardItems.get(position)).getTarget(), bundle, -1, R.anim.in_from_right, R.anim.out_to_left);
	}
}
