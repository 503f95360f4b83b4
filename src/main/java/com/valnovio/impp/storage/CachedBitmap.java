/*
 * Holds a bitmap, two widths supplied by whoever creates it, and a reference to the owning
 * ImageManager; only the bitmap has a getter.
 */
package com.valnovio.impp.storage;

import android.graphics.Bitmap;

class CachedBitmap {
	final ImageManager owner;
	private final Bitmap bitmap;
	int width;
	int originWidth;

	public CachedBitmap(final ImageManager o, final Bitmap bitmap, final int originWidth, final int width) {
		owner = o;
		this.bitmap = bitmap;
		this.width = width;
		this.originWidth = originWidth;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

}
