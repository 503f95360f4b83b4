/*
 * Feeds the category grid with one cell per AppType in the activity's cards list. Each cell is
 * inflated from the layout and gets an alternating row background. It also gets the category name
 * and a thumbnail loaded through the shared image manager. Holders are collected as cells are
 * made, so releaseImages can clear every thumbnail. While the inherited paused flag is set, or an
 * item has no image URL, the default bitmap is shown instead.
 */
package com.valnovio.impp;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnovio.impp.model.AppType;
import com.valnovio.impp.storage.ImageManager;
import com.valnovio.impp.view.ImageListAdapter;

import java.util.ArrayList;

public class ClassifyGridAdapter extends ImageListAdapter {
	
	final ClassifyActivity activity;

	private Context context = null;
	
	public ClassifyGridAdapter(ClassifyActivity activity, Context ctx) {
		super();
		
		this.activity = activity;
		
		context = ctx;
		 holders = new ArrayList();
	}

	/**
	 * Assigned in the constructor even though it is declared below it; each newly inflated cell
	 * adds its holder here.
	 */
	private ArrayList holders;

	@Override
	public void releaseImages() {
		for (int i = 0; i < holders.size(); i++) {
			ClassifyCardHolder holder = (ClassifyCardHolder)holders.get(i);
			holder.image.setImageBitmap(null);
		}		
	}
	
	@Override
	public int getCount() {
		return this.activity.cards.size();
	}

	@Override
	public Object getItem(int position) {
		return this.activity.cards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClassifyCardHolder holder = null;

		// The three child views are looked up once, when the cell is inflated; recycled cells take
		// their holder from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.market_classify_card_view, null);
			holder = new ClassifyCardHolder(activity);
			holder.container = (LinearLayout) convertView
					.findViewById(R.id.llclassifyCardItem);
			holder.image = (ImageView) convertView
					.findViewById(R.id.marketClassifyCardImage);
			holder.label = (TextView) convertView
					.findViewById(R.id.marketClaasify);
			
			convertView.setTag(holder);
			holders.add(holder);
		} else {
			holder = (ClassifyCardHolder) convertView.getTag();
		}

		// alternate row backgrounds
		if(position%2==0)
			holder.container.setBackgroundResource(R.drawable.market_card_list_select);
		else
			holder.container.setBackgroundResource(R.drawable.market_card_list_odd_select);

		String url = ((AppType)this.activity.cards.get(position)).getImageUrl();

		Bitmap bitmap = null;
		// No load starts while paused or when the URL is null or empty, so the bitmap stays null.
		if(this.paused==false && !TextUtils.isEmpty(url)){
			ImageManager manager = ImageManager.getInstance();
			
			bitmap = manager.getBitmapAsync(url, this, ImageManager.thumbHeight);
		}
		// Any null bitmap, whether skipped or still loading, is replaced by the default one, so a
		// recycled cell never keeps the previous item's image.
		if (bitmap != null)
			holder.image.setImageBitmap(bitmap);
		else{
			holder.image.setImageBitmap(ImageManager.getInstance().getDefaultBitmap());
		}
		
		holder.label.setText(((AppType) this.activity.cards.get(position)).getName());

		return convertView;
	}

}
