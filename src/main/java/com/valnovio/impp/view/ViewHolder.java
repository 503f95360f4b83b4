/*
 * Caches one merchant row's views so rebinding skips findViewById.
 */
package com.valnovio.impp.view;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder{
	TextView nameView;
	TextView districtView;
	TextView roadView;
	ImageView phoneButton;
	ImageView arrowButton;
}
