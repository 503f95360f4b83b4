/*
 * Mirrors the month callback for the week tab, updating weekRecords, weekPage, weekList and
 * weekAdapter on PupaMainActivity. Each answer hides the error, no-data and spinner views first;
 * for GET_RECORD, success fills or extends the list and decides whether more can load, while
 * failure steps weekPage back and shows either the error view or a toast.
 */
package com.valnovio.impp.business.pupa;

import android.view.View;

import com.valnovio.impp.business.ChargeCallback;
import com.valnovio.impp.helper.AmountFormat;

import java.util.ArrayList;

class WeekRecordCallback implements ChargeCallback {
	final PupaMainActivity activity;

	WeekRecordCallback(PupaMainActivity activity) {
		this.activity = activity;
	}

	public void onResult(String method, Object obj) {
		activity.recordNetError.setVisibility(View.GONE);
		activity.recordNoData.setVisibility(View.GONE);
		if (activity.recordLoadingWrap.getVisibility() == View.VISIBLE) {
			activity.weekList.setPullRefreshEnable(true);
			activity.recordLoadingWrap.setVisibility(View.GONE);
			activity.recordLoading.clearAnimation();
		}
		if (method.equals("GET_RECORD")) {
			ArrayList newCRAry = activity.parseRecordList(obj, false);
			// Page 1 means a refresh, so old rows are dropped; later pages append.
			if (activity.weekPage == 1) {
				activity.weekRecords.clear();
				activity.weekRecords.addAll(newCRAry);
			} else {
				activity.weekRecords.addAll(newCRAry);
			}
			activity.weekAdapter.notifyDataSetChanged();
			activity.weekList.stopRefresh();
			activity.weekList.stopLoadMore();
			activity.weekList.setRefreshTime(AmountFormat
					.getCurrentTime());
			activity.weekList.setPullRefreshEnable(true);
			activity.weekList.setPullLoadEnable(true);

			// Example: weekTotal 15 is reached after pages of 10 and 5, so pulling for more is
			// switched off; an empty result also shows the no-data view.
			if (activity.weekTotal == activity.weekRecords.size()) {
				activity.weekList.setPullLoadEnable(false);
			} else {
				activity.weekList.setPullLoadEnable(true);
			}
			if (activity.weekRecords.size() == 0) {
				activity.recordNoData.setVisibility(View.VISIBLE);
				activity.weekList.setPullLoadEnable(false);
			}

		}
	}

	public void onResult(String method, String msg) {
		activity.recordNetError.setVisibility(View.GONE);
		activity.recordNoData.setVisibility(View.GONE);
		if (activity.recordLoadingWrap.getVisibility() == View.VISIBLE) {
			activity.weekList.setPullRefreshEnable(true);
			activity.recordLoadingWrap.setVisibility(View.GONE);
			activity.recordLoading.clearAnimation();
		}
		if (method.equals("GET_RECORD")) {
			// A failed page 2 request sets weekPage back to 1, matching the rows still shown.
			if (activity.weekPage != 1) {
				activity.weekPage -= 1;
			}
			// Only an empty list gets the network-error view; otherwise the toast below reports
			// it.
			if (activity.weekRecords.size() == 0) {
				activity.recordNetError.setVisibility(View.VISIBLE);
				activity.weekList.setPullLoadEnable(false);
			}
			activity.weekList.setPullRefreshEnable(true);
			activity.weekList.stopRefresh();
			activity.weekList.stopLoadMore();
			if (activity.weekRecords.size() != 0)
				activity.showToast("获取最近一星期充值记录失败！");
		}
	}
}
