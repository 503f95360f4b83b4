/*
 * Refresh, load-more and item-tap callbacks implemented by the month, week and merchant list
 * handlers.
 */
package com.valnovio.impp.business.pupa;

public interface PupaPageListener {
	public void onRefresh();

	public void onItemClick(int position);

	public void onLoadMore();
}
