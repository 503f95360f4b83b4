/*
 * Applies month record answers to PupaMainActivity's shared month state. Both results first hide
 * the error and no-data views and, on the first answer, the loading spinner; only GET_RECORD
 * answers change the list. A success replaces monthRecords on page 1 or appends on later pages,
 * then settles pull-refresh and load-more; a failure rolls monthPage back so the same page is
 * asked for again.
 */
package com.valnovio.impp.business.pupa;

import android.view.View;

import com.valnovio.impp.business.ChargeCallback;
import com.valnovio.impp.helper.AmountFormat;

import java.util.ArrayList;

class MonthRecordCallback implements ChargeCallback {
	final PupaMainActivity activity;

	MonthRecordCallback(PupaMainActivity activity) {
		this.activity = activity;
	}

	public void onResult(String method, Object obj) {
		this.activity.recordNetError.setVisibility(View.GONE);
		this.activity.recordNoData.setVisibility(View.GONE);
		if (this.activity.recordLoadingWrap.getVisibility() == View.VISIBLE) {
			this.activity.monthList.setPullRefreshEnable(true);
			this.activity.recordLoadingWrap.setVisibility(View.GONE);
			this.activity.recordLoading.clearAnimation();
		}
		if (method.equals("GET_RECORD")) {
			// The flag is true here, where the week callback passes false.
			ArrayList newCRAry = this.activity.parseRecordList(obj,
					true);
			if (this.activity.monthPage == 1) {
				this.activity.monthRecords.clear();
				this.activity.monthRecords.addAll(newCRAry);
			} else {
				this.activity.monthRecords.addAll(newCRAry);
			}
			this.activity.monthAdapter.notifyDataSetChanged();
			this.activity.monthList.stopRefresh();
			this.activity.monthList.stopLoadMore();
			this.activity.monthList.setRefreshTime(AmountFormat
					.getCurrentTime());
			this.activity.monthList.setPullRefreshEnable(true);
			this.activity.monthList.setPullLoadEnable(true);

			// Load-more stays on until the count reaches monthTotal: with 23 in all, pages of 10,
			// 10 and 3 reach 23 and turn it off.
			if (this.activity.monthTotal == this.activity.monthRecords.size()) {
				this.activity.monthList.setPullLoadEnable(false);
			} else {
				this.activity.monthList.setPullLoadEnable(true);
			}
			if (this.activity.monthRecords.size() == 0) {
				this.activity.recordNoData.setVisibility(View.VISIBLE);
				this.activity.monthList.setPullLoadEnable(false);
			}
		}
	}

	public void onResult(String method, String msg) {
		this.activity.recordNetError.setVisibility(View.GONE);
		this.activity.recordNoData.setVisibility(View.GONE);
		if (this.activity.recordLoadingWrap.getVisibility() == View.VISIBLE) {
			this.activity.monthList.setPullRefreshEnable(true);
			this.activity.recordLoadingWrap.setVisibility(View.GONE);
			this.activity.recordLoading.clearAnimation();
		}
		if (method.equals("GET_RECORD")) {
			// Example: a failed load of page 3 returns monthPage to 2, so the next load-more asks
			// for 3 again; page 1 is never lowered.
			if (this.activity.monthPage != 1) {
				this.activity.monthPage -= 1;
			}
			if (this.activity.monthRecords.size() == 0) {
				this.activity.recordNetError.setVisibility(View.VISIBLE);
				this.activity.monthList.setPullLoadEnable(false);
			}
			this.activity.monthList.setPullRefreshEnable(true);
			this.activity.monthList.stopRefresh();
			this.activity.monthList.stopLoadMore();
			// With records already shown, a toast reports the failure instead of the error view.
			if (this.activity.monthRecords.size() != 0)
				this.activity.showToast("获取最近一个月充值记录失败！");
		}
	}
}
