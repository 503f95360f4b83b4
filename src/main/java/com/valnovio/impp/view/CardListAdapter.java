/*
 * Lists market cards. setItems swaps in the whole list, and getView fills each row with the app's
 * name, developer, price and image. Images come from ImageManager only when the adapter is not
 * paused, and the default bitmap is used otherwise. The ImageListAdapter base redraws the list
 * when an image arrives.
 */
package com.valnovio.impp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnovio.impp.R;
import com.valnovio.impp.helper.AmountFormat;
import com.valnovio.impp.model.AppInfo;
import com.valnovio.impp.storage.ImageManager;

import java.util.ArrayList;

/**
 * 市场卡片列表：卡面、名称、开发商、价格
 */
public class CardListAdapter extends ImageListAdapter {
	private Context context;
	/**
	 * Starts empty, so getCount is 0 until setItems is called.
	 */
	private ArrayList items = new ArrayList();

	public CardListAdapter(Context context) {
		this.context = context;
	}

	public void setItems(ArrayList items) {
		// The given list is kept by reference, not copied.
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public void releaseImages() {
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows are reused, and every field below is reset, so no stale data from
			// another card remains.
			convertView = LayoutInflater.from(context).inflate(R.layout.market_card_list_item, null);
		}
		AppInfo app = (AppInfo) items.get(position);
		((TextView) convertView.findViewById(R.id.cardListName)).setText(app.getName());
		((TextView) convertView.findViewById(R.id.cardListDeveloper)).setText(app.getDeveloper());
		((TextView) convertView.findViewById(R.id.cardListPrice)).setText(app.getActivateFee() == 0 ? "免费"
				: AmountFormat.formatPrice(String.valueOf(app.getActivateFee())) + "元");
		Bitmap bitmap = null;
		// An empty image URL or a paused adapter leaves bitmap null, and the default image is
		// shown.
		if (!paused && !TextUtils.isEmpty(app.getImageUrl())) {
			// A null result also falls back to the default image; onImageLoaded then redraws the
			// list, and getView asks again.
			bitmap = ImageManager.getInstance().getBitmapAsync(app.getImageUrl(), this, ImageManager.thumbHeight);
		}
		((ImageView) convertView.findViewById(R.id.cardListImage))
				.setImageBitmap(bitmap != null ? bitmap : ImageManager.getInstance().getDefaultBitmap());
		return convertView;
	}
}
