/*
 * Standard list scroll callbacks plus onListScrolled, which receives a view.
 */
package com.valnovio.impp.business.pupa;

import android.view.View;
import android.widget.AbsListView;

public interface ListScrollListener extends AbsListView.OnScrollListener {
	public void onListScrolled(View view);
}
