package com.valnovio.impp.storage;

import android.graphics.Bitmap;

class CachedBitmap {
	final ImageManager owner;
	private final Bitmap bitmap;
	int width;
	int height;

	public CachedBitmap(final ImageManager o, final Bitmap bitmap, final int width, final int height) {
		owner = o;
		this.bitmap = bitmap;
		this.width = height;
		this.height = width;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

}
