/*
 * After the first layout, copies headerContent's measured height into pullRefreshHeight, then
 * unregisters itself, since heights read before layout are still 0.
 */
package com.valnovio.impp.view;

import android.view.ViewTreeObserver;

class RecordDetailsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

   final MyRecordDetailsView detailsView;
	RecordDetailsLayoutListener(MyRecordDetailsView detailsView) {
	  this.detailsView = detailsView;
  }

	@SuppressWarnings("deprecation")
  @Override
  public void onGlobalLayout() {
		detailsView.pullRefreshHeight = detailsView.headerContent.getHeight();
		detailsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
}
