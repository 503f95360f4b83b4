package com.valnovio.impp;

import android.graphics.Bitmap;

import com.valnovio.impp.storage.ImageLoadListener;

class CardImageListener implements ImageLoadListener {
	final CardDetailActivity activity;

	CardImageListener(CardDetailActivity activity) {
		this.activity = activity;
	}

	/**
	 * Only the image of the card shown (the url kept in the view's tag) is set.
	 */
	@Override
	public void onImageLoaded(String imageUrl, Object catalog) {
		// A late load for a card no longer shown is dropped, and a null bitmap leaves the image as
		// it is.
		if (imageUrl.equals(activity.cardImage.getTag()) && catalog != null) {
			activity.cardImage.setImageBitmap((Bitmap) catalog);
		}
	}
}
