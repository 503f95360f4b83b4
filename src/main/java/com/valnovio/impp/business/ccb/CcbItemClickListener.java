/*
 * Opens the activity stored as the target of the clicked grid entry, found by position in the
 * activity's appItems list, with no extras and request code -1, sliding in from the right.
 */
package com.valnovio.impp.business.ccb;

import android.view.View;
import android.widget.AdapterView;

import com.valnovio.impp.R;
import com.valnovio.impp.data.CardMenuItem;
import com.valnovio.impp.framework.IMPP;

// GridView的Item点击
class CcbItemClickListener implements AdapterView.OnItemClickListener {
	final CcbActivity activity;
	CcbItemClickListener(CcbActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		CardMenuItem selItem = (CardMenuItem) activity.appItems.get(position);
		IMPP.getInstance()
				.getNavigator()
				.open(selItem.getTarget(), null, -1, R.anim.in_from_right,
						R.anim.out_to_left);
	}
}
