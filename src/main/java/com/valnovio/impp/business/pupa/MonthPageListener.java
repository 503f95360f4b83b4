/*
 * Pages the month record list: refresh clears it and requests page 1, load-more requests the next
 * page, ten records each; item taps do nothing.
 */
package com.valnovio.impp.business.pupa;

class MonthPageListener implements PupaPageListener {
	final PupaMainActivity activity;

	MonthPageListener(PupaMainActivity activity) {
		this.activity = activity;
	}

	public void onRefresh() {
		activity.resetList(false);
		activity.monthPage = 1;
		activity.monthPresenter.getRecords(activity.appCardId, "MONTH", String.valueOf(activity.monthPage), "10");
	}

	public void onItemClick(int position) {
	}

	public void onLoadMore() {
		// MonthRecordCallback rolls this back if the request fails.
		activity.monthPage += 1;
		activity.monthPresenter.getRecords(activity.appCardId, "MONTH", String.valueOf(activity.monthPage), "10");
	}
}
