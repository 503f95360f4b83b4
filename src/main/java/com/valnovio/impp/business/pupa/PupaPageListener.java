package com.valnovio.impp.business.pupa;

/**
 * Events from the list: pull-to-refresh, item tap and load-more.
 */
public abstract interface PupaPageListener {
	public abstract void onRefresh();

	public abstract void onItemClick(int position);

	public abstract void onLoadMore();
}
