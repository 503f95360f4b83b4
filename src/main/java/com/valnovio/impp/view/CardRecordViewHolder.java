package com.valnovio.impp.view;

import android.widget.ImageView;
import android.widget.TextView;

class CardRecordViewHolder {
   /**
    * Holds one row's views for reuse through the row's tag.
    */
   final CardRecordAdapter adapter;
	ImageView icon;
	TextView cardName;
	TextView consume;
	
	CardRecordViewHolder(CardRecordAdapter adapter) {
	  this.adapter = adapter;
  }
}
