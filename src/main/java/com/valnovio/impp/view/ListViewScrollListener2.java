/*
 * Adds to the list scroll callbacks one that receives the scrolled view.
 */
package com.valnovio.impp.view;

import android.view.View;
import android.widget.AbsListView;

public interface ListViewScrollListener2 extends AbsListView.OnScrollListener {
	public void onListScrolled(View view);
}
