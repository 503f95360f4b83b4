/*
 * Called with the requested key and its result, which may be null.
 */
package com.valnovio.impp.storage;

public interface ImageLoadListener {
	void onImageLoaded(String imageUrl, Object image);
}
