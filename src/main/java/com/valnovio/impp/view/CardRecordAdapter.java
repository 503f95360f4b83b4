/*
 * Binds a list of AppCard records to inflated rows that show an icon, the card name and a
 * formatted expense amount. Rows use a holder stored in the view tag, and every holder created is
 * also kept in a list so releaseImages can clear each icon. Icons come from ImageManager at
 * thumbnail height, with this adapter passed as the async callback.
 */
package com.valnovio.impp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnovio.impp.R;
import com.valnovio.impp.data.AppCard;
import com.valnovio.impp.helper.AmountFormat;
import com.valnovio.impp.helper.DensityUtil;
import com.valnovio.impp.storage.ImageManager;

import java.util.ArrayList;

public class CardRecordAdapter extends ImageListAdapter {

	private Context mContext;
	private ArrayList cards = null;
	/**
	 * Grows by one per inflated row and is never trimmed, so it covers every row view ever handed
	 * out.
	 */
	private ArrayList holders = new ArrayList();
	
	public CardRecordAdapter(Context context, ArrayList cards)
	{
		mContext = context;
		this.cards = cards;
	}
	
	@Override
	public void releaseImages()
	{
		for (int i = 0; i < holders.size(); i++)
		{
			CardRecordViewHolder holder = (CardRecordViewHolder)holders.get(i);
			holder.icon.setImageBitmap(null);
		}
	}
	
	@Override
	public int getCount() {
		return cards.size();
	}

	@Override
	public Object getItem(int position) {
		return cards.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CardRecordViewHolder holder = null;
		// Positions run from 0 to cards.size() - 1, matching getCount.
		AppCard card = (AppCard) cards.get(position);
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_record_listview_item, null);
			holder = new CardRecordViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.cardName = (TextView) convertView.findViewById(R.id.cardName);
			holder.consume = (TextView) convertView.findViewById(R.id.consume);

			convertView.setTag(holder);
			holders.add(holder);			
		} else {
			holder = (CardRecordViewHolder) convertView.getTag();
		}
			
		// Even and odd positions get different colour pairs, each made of a normal and a pressed
		// colour, giving striped rows. Both branches run on every bind because a recycled row
		// would otherwise keep its old background.
		if (position % 2 == 0) {
			convertView.setBackgroundDrawable(DensityUtil.createPressedDrawable(mContext, R.color.record_list_shu,
	           R.color.record_list_shu_select));

		} else {
      	convertView.setBackgroundDrawable(DensityUtil.createPressedDrawable(mContext, R.color.record_list_dan,
            R.color.record_list_dan_select));
		}
		
		// When the result is null the default bitmap stands in.
		Bitmap bitmap = ImageManager.getInstance().getBitmapAsync(card.getIcon(), this, ImageManager.thumbHeight);
		if (bitmap != null)
			holder.icon.setImageBitmap(bitmap);
		else
			holder.icon.setImageBitmap(ImageManager.getInstance().getDefaultBitmap());
        
      holder.cardName.setText(card.getName());
      holder.consume.setText(AmountFormat.formatAmount(card.getExpend()));
      
		return convertView;
	}
}
