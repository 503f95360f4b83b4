/*
 * A tap on the attached view makes the list start loading more again.
 */
package com.valnovio.impp.business.pupa;

import android.view.View;

class ListRetryClickListener implements View.OnClickListener {
	final PupaListView listView;

	ListRetryClickListener(PupaListView listView) {
		this.listView = listView;
	}

	public void onClick(View v) {
		listView.startLoadMore();
	}
}
