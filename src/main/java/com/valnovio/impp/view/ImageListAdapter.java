package com.valnovio.impp.view;

import android.widget.BaseAdapter;

import com.valnovio.impp.storage.ImageLoadListener;

/**
 * Base of the adapters whose rows show images loaded by ImageManager: a paused adapter requests
 * no images, and each image that arrives redraws the list.
 */
public abstract class ImageListAdapter extends BaseAdapter implements ImageLoadListener {
	protected boolean paused = false;

	public abstract void releaseImages();

	/**
	 * Unpausing redraws so the rows skipped while paused now request their images. Pausing does
	 * not redraw.
	 */
	public void setPaused(boolean paused) {
		this.paused = paused;
		if (!paused) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Any arrival redraws the whole list; the URL and catalog are not used. Images that arrive
	 * while paused appear at the next setPaused(false).
	 */
	public void onImageLoaded(String imageUrl, Object catalog) {
		if (!paused) {
			notifyDataSetChanged();
		}
	}
}
