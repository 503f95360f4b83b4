package com.valnovio.impp.view;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a row's child views so a recycled row skips findViewById.
 */
class ViewHolder{
	final MerchantListAdapter adapter;

	ViewHolder(MerchantListAdapter adapter) {
		this.adapter = adapter;
	}
	TextView nameView;
	TextView districtView;
	TextView roadView;
	ImageView phoneButton;
	ImageView arrowButton;
}
