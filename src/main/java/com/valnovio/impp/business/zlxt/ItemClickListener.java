/*
 * Opens the screen for a tapped grid item by sliding it in from the right.
 */
package com.valnovio.impp.business.zlxt;

import android.view.View;
import android.widget.AdapterView;

import com.valnovio.impp.R;
import com.valnovio.impp.data.CardMenuItem;
import com.valnovio.impp.framework.IMPP;

class ItemClickListener implements AdapterView.OnItemClickListener {

	final ZlxtActivity activity;

	ItemClickListener(ZlxtActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The click position indexes the activity's menuItems, so the list order must match the
		// order the adapter shows.
		IMPP.getInstance().getNavigator().open(((CardMenuItem) activity.menuItems.get(position)).getTarget(),
				null, -1, R.anim.in_from_right, R.anim.out_to_left);
	}
}
