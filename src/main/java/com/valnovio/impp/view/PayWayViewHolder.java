/*
 * Caches the icon, label and radio views of one pay-way row.
 */
package com.valnovio.impp.view;

import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

class PayWayViewHolder {
	ImageView icon = null;
	TextView name = null;
	RadioButton radio = null;
}
