/*
 * Click handler whose only action is asking the owning details view to start loading more.
 */
package com.valnovio.impp.view;

import android.view.View;

class RecordDetailsClickListener implements View.OnClickListener {

   final MyRecordDetailsView detailsView;
	RecordDetailsClickListener(MyRecordDetailsView detailsView) {
	  this.detailsView = detailsView;
  }

	@Override
	public void onClick(View v) {
		detailsView.startLoadMore();
	}
}
