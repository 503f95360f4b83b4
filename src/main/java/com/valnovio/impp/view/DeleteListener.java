/*
 * onDelete receives a row index; the other two request refreshed or additional details.
 */
package com.valnovio.impp.view;

public interface DeleteListener {
	public void onDelete(int pos);
	public void onRefreshDetails();
	public void onLoadMoreDetails();
}
