/*
 * Fills the detail screen's gallery with one image view per preview URL in the activity's list.
 * Each bitmap is loaded through the shared image manager, and a default preview is shown until the
 * bitmap is ready. Every holder it creates is kept in a list, so releaseImages can clear the
 * bitmaps of all views handed out so far.
 */
package com.valnovio.impp;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.valnovio.impp.storage.ImageManager;
import com.valnovio.impp.helper.DensityUtil;
import com.valnovio.impp.view.ImageListAdapter;

import java.util.ArrayList;

class CardDetailGalleryAdapter extends ImageListAdapter {
	final CardDetailActivity activity;

	/**
	 * Gains one entry per newly created view and nothing here removes entries, so releaseImages
	 * reaches every view ever returned.
	 */
	private ArrayList holders;
	private Context context;

	public CardDetailGalleryAdapter(CardDetailActivity activity, Context context) {
		super();
		this.activity = activity;
		this.context = context;
		this.holders = new ArrayList();
	}

	@Override
	public void releaseImages() {
		// Only the bitmaps are cleared; the holders stay, so getView can refill recycled views
		// later.
		for (int i = 0; i < this.holders.size(); i++) {
			CardImageHolder holder = (CardImageHolder) this.holders.get(i);
			holder.image.setImageBitmap(null);
		}
	}

	@Override
	public int getCount() {
		return this.activity.previewUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return this.activity.previewUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CardImageHolder holder = null;

		// A null convertView means nothing can be recycled, so a new ImageView is built and
		// becomes its holder's image; otherwise the holder kept in the tag is reused.
		if (convertView == null) {
			holder = new CardImageHolder(this.activity);
			convertView = new ImageView(this.activity);
			holder.image = (ImageView) convertView;
			convertView.setTag(holder);
			this.holders.add(holder);
		} else {
			holder = (CardImageHolder) convertView.getTag();
		}

		// The id follows the position, so a recycled view carries the index of the item it now
		// shows.
		holder.image.setId(position);
		holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// 给图片加边框
		holder.image.setBackgroundResource(R.drawable.card_view_bg);

		ImageManager manager = ImageManager.getInstance();
		// A null result means the bitmap is not available yet; this adapter is passed along with
		// the request.
		Bitmap bitmap = manager.getBitmapAsync(
				(String) this.activity.previewUrls.get(position), this, ImageManager.largeHeight);

		if (bitmap == null) {
			holder.image.setImageResource(R.drawable.defaultpreview);
		} else {
			holder.image.setImageBitmap(bitmap);
		}

		// Fixed 214 by 320 dp cell, converted to pixels for the device density.
		holder.image.setLayoutParams(new Gallery.LayoutParams(DensityUtil
				.dpToPx(activity, 214.0F), DensityUtil.dpToPx(activity, 320.0F)));

		return convertView;
	}
}
