/*
 * Marks the tapped row as the checked payway in both the list view and the adapter, then refreshes
 * the rows so the selection shows. Without an adapter it reports failure to the activity instead.
 */
package com.valnovio.impp.payment;

import android.view.View;
import android.widget.AdapterView;

class PaywayItemClickListener implements AdapterView.OnItemClickListener {

	final PaywayActivity activity;

	PaywayItemClickListener(PaywayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (activity.adapter != null) {
			activity.paywayList.setItemChecked(position, true);
			activity.adapter.setCheckedPosition(position);
			activity.adapter.notifyDataSetChanged();
		} else {
			activity.onFailure("列表适配器对象为空");
		}
	}
}
