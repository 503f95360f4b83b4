/*
 * Opens the market search for the tapped category through the activity's validator, passing its
 * sort id and name, with empty strings for the other three arguments.
 */
package com.valnovio.impp;

import android.view.View;
import android.widget.AdapterView;

import com.valnovio.impp.model.AppType;

class ClassifyItemClickListener implements AdapterView.OnItemClickListener {
	final ClassifyActivity activity;

	ClassifyItemClickListener(ClassifyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		
		this.activity.validator.openMarketSearch("", ((AppType)activity.cards.get(position)).getSortId(), ((AppType)activity.cards.get(position)).getName(), "", "");

		
	}
}
