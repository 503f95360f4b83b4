/*
 * Feeds the "my cards" list: each row shows one CardInfo from the supplied Vector, with its image
 * from CardStorageManager, developer, name, version, publish date and either an update button or a
 * download progress bar. Rows are recycled through MyCardHolder kept in the view tag. Each update
 * button gets a MyCardButtonListener, which reaches back into this adapter's cardManager to
 * request the download.
 */
package com.valnovio.impp.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnovio.impp.R;
import com.valnovio.impp.model.CardInfo;
import com.valnovio.impp.app.cache.CardStorageManager;

import java.io.IOException;
import java.util.Vector;

/**
 * “我的卡包”页面列表的Adapter
 * 
 */
public class MyCardAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * Every element is cast to CardInfo in getView, so the Vector must hold only CardInfo objects.
	 */
	private Vector cards = null;
	/**
	 * Left package-visible so that MyCardButtonListener can call requestDownloadApp on it.
	 */
	com.valnovio.impp.appstore.CardAppManager cardManager;
	private String versionPrefix = "版本号:";
	private String updateLabel = "更 新";

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param cardManager
	 * @param cards 要显示的卡片数组
	 */
	public MyCardAdapter(Context context,
			com.valnovio.impp.appstore.CardAppManager cardManager, Vector cards) {
		super();
		this.context = context;
		this.cards = cards;
		this.cardManager = cardManager;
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
		// The row position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyCardHolder holder = null;
		// A new row inflates update_list once and caches its child views in the tag; a recycled
		// row reads the same holder back instead of calling findViewById again.
		if (convertView == null) {
			holder = new MyCardHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.update_list, null);
			holder.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.updateItem);
			holder.forText = (TextView) convertView
					.findViewById(R.id.updateCardFor);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.updateCardName);
			holder.versionText = (TextView) convertView
					.findViewById(R.id.updateCardVersion);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.updateCardTime);
			holder.cardImage = (ImageView) convertView
					.findViewById(R.id.updateCardImage);
			holder.updateButton = (ListItemButton) convertView
					.findViewById(R.id.updateBtn);
			holder.openButton = (ListItemButton) convertView
			.findViewById(R.id.openBtn);
			holder.progressBar = (ProgressBar)convertView.findViewById(R.id.updateProgressBar);
			convertView.setTag(holder);
		} else {
			holder = (MyCardHolder) convertView.getTag();
		}

        // Rows alternate backgrounds by position: rows 0, 2 and 4 use the even drawable, and rows
        // 1, 3 and 5 use the odd one.
        if ((position % 2) == 0) {
            holder.itemLayout.setBackgroundResource(R.drawable.market_card_list_select);
        } else {
           holder.itemLayout.setBackgroundResource(R.drawable.market_card_list_odd_select);
        }
		
		// On IOException the stack trace is printed and the image view keeps the bitmap it already
		// had.
		try {
			holder.cardImage
					.setImageBitmap(CardStorageManager.getInstance().getMainImage(
							((CardInfo) cards.get(position)).getAppId()));
		} catch (IOException e) {
			e.printStackTrace();
		}
		holder.updateButton.setText(updateLabel);
		// A downloading card swaps the update button for a progress bar set to the card's
		// progress; otherwise the button shows and the bar hides.
		if(((CardInfo) cards.get(position)).isDownloading()) {
			holder.updateButton.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress(((CardInfo)cards.get(position)).getProgress());
		} else {
			holder.updateButton.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
		}
		holder.forText.setText(((CardInfo) cards.get(position)).getDeveloper());
		holder.nameText.setText(((CardInfo) cards.get(position)).getName());
		holder.versionText.setText(versionPrefix
				+ ((CardInfo) cards.get(position)).getVersion());
		holder.timeText.setText(((CardInfo) cards.get(position)).formatPublishTime("yyyy-MM-dd"));

		// 设置按钮响应事件
		final CardInfo card = (CardInfo) cards.get(position);
		// A fresh listener is attached on every bind, so a recycled row's button always acts on
		// the card now shown in it.
		holder.updateButton.setOnClickListener(new MyCardButtonListener(this, card));
		return convertView;
	}
}
