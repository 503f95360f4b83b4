/*
 * Pages the week record list ten records at a time; refresh resets the list to page 1, load-more
 * asks for weekPage plus one, taps are ignored.
 */
package com.valnovio.impp.business.pupa;

class WeekPageListener implements PupaPageListener {
	final PupaMainActivity activity;

	WeekPageListener(PupaMainActivity activity) {
		this.activity = activity;
	}

	public void onRefresh() {
		activity.resetList(false);
		activity.weekPage = 1;
		activity.weekPresenter.getRecords(activity.appCardId, "WEEK", String.valueOf(activity.weekPage), "10");
	}

	public void onItemClick(int position) {
	}

	public void onLoadMore() {
		// WeekRecordCallback undoes this raise when the request fails.
		activity.weekPage += 1;
		activity.weekPresenter.getRecords(activity.appCardId, "WEEK", String.valueOf(activity.weekPage), "10");
	}
}
