/*
 * Caches the icon, name and amount views of one card-record row.
 */
package com.valnovio.impp.view;

import android.widget.ImageView;
import android.widget.TextView;

class CardRecordViewHolder {
	ImageView icon;
	TextView cardName;
	TextView consume;
}
