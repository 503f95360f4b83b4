/*
 * Copies the header content's measured height into the list's refreshHeight after layout, then
 * unregisters itself so this happens only once.
 */
package com.valnovio.impp.business.pupa;

import android.view.ViewTreeObserver;

class HeaderHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final PupaListView listView;

	HeaderHeightListener(PupaListView listView) {
		this.listView = listView;
	}

	public void onGlobalLayout() {
		listView.refreshHeight = listView.headerContent.getHeight();
		listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
}
