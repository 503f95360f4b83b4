/*
 * Loads one image and merges requests for the same key. Under the owner's lock, the first task for
 * a key registers a listener list and loads the image, while later tasks only join that list. When
 * the load ends, the list is taken out under the lock and all its listeners are served by one
 * posted task.
 */
package com.valnovio.impp.storage;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Vector;

class ImageLoadTask implements Runnable {
	final ImageManager owner;
	private final ImageLoadListener callback;
	private final String imageKey;
	private final int targetSize;

	ImageLoadTask(ImageManager o, String imageUrl, ImageLoadListener listener, int size) {
		owner = o;
		imageKey = imageUrl;
		callback = listener;
		targetSize = size;
	}

	public void run() {
		Bitmap bitmap = null;
		boolean needLoad = false;

		try {
			try {
				owner.lock.lock();
				if (owner.listenersByUrl.containsKey(imageKey)) {
					Log.d("IMPP", "[ImageManager]getBitMap add  " + imageKey
							+ " callback " + callback);

					Vector callbacks =  (Vector) owner.listenersByUrl.get(imageKey);

					if (!callbacks.contains(callback)) {
						callbacks.add(callback);
					}
					// a load for this key is already running; its result reaches this callback too
					return;
				} else {
					Vector callbacks = new Vector();
					callbacks.add(callback);
					Log.d("IMPP", "[ImageManager]getBitMap create " + imageKey
							+ " callback " + callback + ",Vector:" + callbacks);

					owner.listenersByUrl.put(imageKey, callbacks);

					needLoad = true;
				}

			} finally {
				owner.lock.unlock();
			}

			// Loading runs outside the lock so other tasks can join in the meantime; if it throws,
			// the stack trace is printed and a null bitmap is dispatched.
			bitmap = owner.loadBitmap(imageKey, targetSize);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (needLoad) {
			Vector callbacks = null;
			try {
				owner.lock.lock();

				// Removing the key closes the merge window, so a request that arrives after this
				// starts a new load.
				callbacks = (Vector) owner.listenersByUrl.remove(imageKey);
				Log.d("IMPP", "[ImageManager]getBitMap remove " + imageKey
						+ " from callback vector:"
						+ (callbacks != null ? callbacks : "null"));
			} finally {
				owner.lock.unlock();
			}

			owner.mainHandler.post(new CallbackDispatchTask(this, callbacks, imageKey, bitmap));
		} else {
			// Reached only when an exception was thrown before the key was registered; this
			// callback then receives a null bitmap.
			owner.mainHandler.post(new SingleCallbackTask(this, callback, imageKey, bitmap));
		}

	}
}
