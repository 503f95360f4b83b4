/*
 * One-shot layout listener: it copies the header content's measured height into refreshThreshold,
 * then unregisters itself.
 */
package com.valnovio.impp.view;

import android.view.ViewTreeObserver;

class XListViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final XListView listView;
	
	XListViewLayoutListener(XListView listView) {
		this.listView = listView;
	}
	
	@Override
	public void onGlobalLayout() {
		listView.refreshThreshold = listView.mHeaderContent.getHeight();
		// Removing the listener keeps later layouts from overwriting the threshold.
		listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}

}
