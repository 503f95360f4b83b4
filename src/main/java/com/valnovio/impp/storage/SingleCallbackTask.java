/*
 * Delivers a load result to a single listener, for the case where no shared listener list was
 * registered.
 */
package com.valnovio.impp.storage;

import android.graphics.Bitmap;

class SingleCallbackTask implements Runnable {
	final ImageLoadTask owner;
	private final String imageKey;
	private final Bitmap bitmap;
	private final ImageLoadListener callback;

	SingleCallbackTask(ImageLoadTask o, ImageLoadListener listener, String imageUrl, Bitmap image) {
		owner = o;
		callback = listener;
		imageKey = imageUrl;
		bitmap = image;
	}

	public void run() {
		callback.onImageLoaded(imageKey, bitmap);
	}
}
