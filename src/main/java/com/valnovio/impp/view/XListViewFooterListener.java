/*
 * Click handler that calls startLoadMore on the XListView it was created with.
 */
package com.valnovio.impp.view;

import android.view.View;

class XListViewFooterListener implements View.OnClickListener {
	final XListView listView;
	
	XListViewFooterListener(XListView listView) {
		this.listView = listView;
	}
	
	@Override
	public void onClick(View v) {
		listView.startLoadMore();
	}
}
