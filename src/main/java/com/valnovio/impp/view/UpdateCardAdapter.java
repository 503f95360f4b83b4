/*
 * Feeds the update and download list. Each row shows one CardInfo with developer, name, version
 * and publish date. A card already installed in CardStorageManager shows its stored image and an
 * update or open button. Any other card loads its thumbnail through ImageManager and offers a
 * download button. A downloading card shows a progress bar instead of buttons. Every holder ever
 * created is kept, so releaseImages can clear all row bitmaps. The button listeners read context
 * and cardManager back from this adapter.
 */
package com.valnovio.impp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnovio.impp.R;
import com.valnovio.impp.appstore.CardAppManager;
import com.valnovio.impp.model.CardInfo;
import com.valnovio.impp.app.cache.CardStorageManager;
import com.valnovio.impp.storage.ImageManager;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 用于显示“更新”列表时的适配器
 *
 */
public class UpdateCardAdapter extends ImageListAdapter {
	/**
	 * Package-visible so that OpenButtonListener can show its toast with it.
	 */
	Context context = null;
	private ArrayList cards = null;
	CardAppManager cardManager;
	private String versionPrefix = "版本号:";
	private String updateLabel = "更 新";
	private String downloadLabel = "下 载";
	/**
	 * Holds every UpdateCardHolder created by getView; recycled rows are not added again, so each
	 * one appears only once.
	 */
	private ArrayList holders;

	/**
	 * 构造函数
	 * @param context
	 * @param cards 要显示的卡片数组
	 */
	public UpdateCardAdapter(Context context, ArrayList cards) {
		super();
		this.context = context;
		this.cards = cards;
		this.cardManager = new CardAppManager();
		holders = new ArrayList();
	}
	
	/* (non-Javadoc)
	 * @see com.valnovio.impp.view.ImageListAdapter#releaseImages()
	 */
	@Override
	public void releaseImages() {
		// Clears the bitmap of every row built so far, including rows that are no longer on
		// screen.
		for(int i = 0; i < holders.size(); i++) {
			((UpdateCardHolder)holders.get(i)).cardImage.setImageBitmap(null);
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		UpdateCardHolder holder = null;
		if (convertView == null) {
			holder = new UpdateCardHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.update_list, null);
			holder.forText = (TextView) convertView
					.findViewById(R.id.updateCardFor);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.updateCardName);
			holder.versionText = (TextView) convertView
					.findViewById(R.id.updateCardVersion);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.updateCardTime);
			holder.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.updateItem);
			holder.cardImage = (ImageView)convertView.findViewById(R.id.updateCardImage);
			holder.updateButton = (ListItemButton)convertView.findViewById(R.id.updateBtn);
			holder.openButton = (ListItemButton)convertView.findViewById(R.id.openBtn);
			holder.progressBar = (ProgressBar)convertView.findViewById(R.id.updateProgressBar);
			convertView.setTag(holder);
			// Registered only for newly inflated rows; it is the only place where the list grows.
			holders.add(holder);
		} else {
			holder = (UpdateCardHolder) convertView.getTag();
		}
		
		final CardInfo card = (CardInfo)getItem(position);       
        // Even positions use one background and odd positions the other, as in MyCardAdapter.
        if ((position % 2) == 0) {
            holder.itemLayout.setBackgroundResource(R.drawable.market_card_list_select);
        } else {
           holder.itemLayout.setBackgroundResource(R.drawable.market_card_list_odd_select);
        }
        holder.forText.setText(card.getDeveloper());
        holder.nameText.setText(card.getName());
        holder.versionText.setText(versionPrefix + card.getVersion());
        holder.timeText.setText(card.formatPublishTime("yyyy-MM-dd"));
        holder.updateButton.setOnClickListener(new UpdateButtonListener(this, card));
		// Both listeners are rebuilt on every bind so that a recycled row acts on its current
		// card.
		holder.openButton.setOnClickListener(new OpenButtonListener(this, card));
		
		CardStorageManager manager = CardStorageManager.getInstance();
		
		// Whether a card counts as installed is taken from the stored copy, found by appId, not
		// from the list's own CardInfo.
		CardInfo installedCard = manager.getCard(card.getAppId());
		if(installedCard != null && installedCard.isInstalled()) {
			
			try {
				holder.cardImage.setImageBitmap(manager.getMainImage(card.getAppId()));
			} catch (IOException e) {
				// A stored image that fails to load is replaced by the default bitmap, so the row
				// never keeps a previous card's image.
				e.printStackTrace();
				holder.cardImage.setImageBitmap(ImageManager.getInstance().getDefaultBitmap());
			}
			
			if (card.isDownloading()) {
		         holder.updateButton.setVisibility(View.GONE);
		         holder.openButton.setVisibility(View.GONE);
		         holder.progressBar.setVisibility(View.VISIBLE);
		         holder.progressBar.setProgress(card.getProgress());
		        } else {
		        	holder.progressBar.setVisibility(View.GONE);
		        	// Status 1 or 2 shows the update button; any other status shows the open
		        	// button.
		        	if(1 == card.getStatus() || 2 == card.getStatus()) {
		        		holder.updateButton.setText(updateLabel);
		        		holder.updateButton.setVisibility(View.VISIBLE);
		        		holder.openButton.setVisibility(View.GONE);
		        	} else {
		        		holder.updateButton.setVisibility(View.GONE);
		        		holder.openButton.setVisibility(View.VISIBLE);
		        	}
		        }
		} else {
			String fileName = card.getImageUrl();
			Bitmap bitmap = null;
			// The thumbnail is requested only when the inherited paused flag is off and the card
			// has an image URL; this adapter is passed to the request.
			if(!paused && !TextUtils.isEmpty(fileName)) {
				bitmap = ImageManager.getInstance().getBitmapAsync(fileName, this, ImageManager.thumbHeight);
			}
			// A null result, whether from being paused, from an empty URL or from a load still
			// pending, shows the default bitmap.
			if(bitmap != null) {
				holder.cardImage.setImageBitmap(bitmap);
			} else {
				holder.cardImage.setImageBitmap(ImageManager.getInstance().getDefaultBitmap());
			}
			
			if (card.isDownloading()) {
		         holder.updateButton.setVisibility(View.GONE);
		         holder.openButton.setVisibility(View.GONE);
		         holder.progressBar.setVisibility(View.VISIBLE);
		         holder.progressBar.setProgress(card.getProgress());
		        } else {
		        	// A card that is not installed always offers download, whatever its status.
		        	holder.updateButton.setText(downloadLabel);
		        	holder.updateButton.setVisibility(View.VISIBLE);
		        	holder.openButton.setVisibility(View.GONE);
		        	holder.progressBar.setVisibility(View.GONE);
		        }
		}

		return convertView;
	}

}
