/*
 * Posted by ImageLoadTask when a load ends; it hands the same bitmap to each listener in the list
 * gathered during that load, in the order they were added. The bitmap is null if loading failed.
 */
package com.valnovio.impp.storage;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Vector;

class CallbackDispatchTask implements Runnable {
	final ImageLoadTask owner;
	private final String imageKey;
	private final Vector callbacks;
	private final Bitmap bitmap;

	CallbackDispatchTask(ImageLoadTask o, Vector listener, String imageUrl, Bitmap image) {
		owner = o;
		callbacks = listener;
		imageKey = imageUrl;
		bitmap = image;
	}

	public void run() {
		for (int i = 0; i < callbacks.size(); i++) {
			ImageLoadListener callback = (ImageLoadListener) callbacks.get(i);

			Log.d("IMPP", "[ImageManager]getBitMap post " + imageKey
					+ " callback:" + callback);

			callback.onImageLoaded(imageKey, bitmap);
		}
	}
}
