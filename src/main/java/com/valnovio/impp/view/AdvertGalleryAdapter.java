/*
 * Feeds a gallery an endless strip of advert images. Every position maps to item position % size,
 * and each view shows that item's bitmap, fetched through ImageManager with this adapter as the
 * async callback, or the default bitmap. One ImageHolder is kept per item index, and the holder
 * whose index matches the wrapped position is reused, so releaseImages can blank every image
 * handed out. setItems must run before rows are requested.
 */
package com.valnovio.impp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.valnovio.impp.model.AdvertItem;
import com.valnovio.impp.storage.ImageManager;

import java.util.ArrayList;

/**
 * Endless gallery: the count is Integer.MAX_VALUE (0 without items) and positions wrap by modulo over the items.
 */
public class AdvertGalleryAdapter extends ImageListAdapter {
	private ArrayList viewHolders = null;
	private ArrayList items = null;	
	private Context mContext = null;
	private int itemCount = 0;
	
	public AdvertGalleryAdapter(Context context) {
		mContext = context;
		if (viewHolders != null)
			viewHolders.clear();
		else
			viewHolders = new ArrayList();
	}
	
	@Override
	public void releaseImages()
	{
		for (int i = 0; i < viewHolders.size(); i++)
		{
			ImageHolder holder = (ImageHolder)viewHolders.get(i);
			holder.imageView.setImageBitmap(null);
		}
	}
	public void setItems(ArrayList items) {
		this.items = items;
		// items must be non-null; an empty list drops getCount to 0.
		itemCount = items.size();
	}

	/*
	 * use Integer.MAX_VALUE to make infinite looping
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return itemCount > 0 ? Integer.MAX_VALUE : 0;
	}

	@Override
	public Object getItem(int position) {
		// With 3 items, position 7 wraps to 7 % 3 = 1.
		return items.get(position % items.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageHolder holder = null;
		ImageView imageView = null;
		// New views are made only until there is one holder per item index; after that the holder
		// list is searched instead.
		if (convertView == null && viewHolders.size() < itemCount) {
			holder = new ImageHolder();
			imageView = new ImageView(mContext);
			convertView = imageView;
			holder.imageView = imageView;
			viewHolders.add(holder);
		} else {
			for (int i = 0; i < viewHolders.size(); i++) {
				if (i == position % items.size()) {
					holder = (ImageHolder)viewHolders.get(i);
					imageView = holder.imageView;
					convertView = imageView;
					break;
				}
			}
		}
		String imgURL = ((AdvertItem)items.get(position % items.size())).getUrl();
		Bitmap bitmap = null;
		// While paused, or with an empty URL, no fetch is started and the default bitmap is shown.
		if (!paused && !TextUtils.isEmpty(imgURL)) {
			bitmap = ImageManager.getInstance().getBitmapAsync(imgURL, this, ImageManager.screenWidth);
		}
		if (bitmap == null) {
			bitmap = ImageManager.getInstance().getDefaultBitmap();
		}
		imageView.setImageBitmap(bitmap);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new Gallery.LayoutParams(
                Gallery.LayoutParams.FILL_PARENT,
                Gallery.LayoutParams.FILL_PARENT));
		return convertView;
	}
}
