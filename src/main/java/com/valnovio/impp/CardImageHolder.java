/*
 * Holds the image view of one gallery item, so the adapter can find it again through the view's
 * tag.
 */
package com.valnovio.impp;

import android.widget.ImageView;

class CardImageHolder {

	ImageView image;
	final CardDetailActivity activity;
	
	CardImageHolder(CardDetailActivity activity) {
		this.activity = activity;
	}
	
}
