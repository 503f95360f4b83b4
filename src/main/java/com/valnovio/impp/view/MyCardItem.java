/*
 * Builds the tile view for one card: it inflates my_card_item, sets the stored main image as
 * background and shows the name, a state icon and an info line. The info line shows either a
 * balance (app ids 1 and 4), the remaining valid days, or an advertisement. It switches to a
 * progress bar while the card is downloading. The finished layout is handed out through
 * ViewProvider.getItemView.
 */
package com.valnovio.impp.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnovio.impp.R;
import com.valnovio.impp.model.CardInfo;
import com.valnovio.impp.app.cache.CardStorageManager;

import java.io.IOException;
import java.text.DecimalFormat;

public class MyCardItem implements ViewProvider {
	private RelativeLayout layout; // 布局
	private ImageView backgroundImage; // 背景图
	private TextView nameText;// 卡片名称
	private ImageView stateIcon;// 新装卡片，更新，停用 图标
	private CardInfo card;// 卡片信息

	public MyCardItem(CardInfo card, Context context) {// 创建卡
		try {
			layout = (RelativeLayout) View.inflate(context, R.layout.my_card_item, null);
			// If getMainImage throws, the rest of the constructor is skipped: the layout keeps its
			// inflated defaults and getCard returns null.
			BitmapDrawable bmpd = new BitmapDrawable(CardStorageManager.getInstance().getMainImage(card.getAppId()));
			backgroundImage = (ImageView) layout.findViewById(R.id.cardItem);
			backgroundImage.setBackgroundDrawable(bmpd);
			nameText = (TextView) layout.findViewById(R.id.cardName);
			nameText.setText(card.getName());

			stateIcon = (ImageView) layout.findViewById(R.id.cardState);
			// Status 0 gets the "new" icon, 1 and 2 the update icon, and 3 and 4 the dismount
			// icon; any other status sets no icon here.
			switch (card.getStatus()) {
				case 0:
					stateIcon.setImageResource(R.drawable.card_state_new);
					break;
				case 1:
					stateIcon.setImageResource(R.drawable.card_state_update);
					break;
				case 2:
					stateIcon.setImageResource(R.drawable.card_state_update);
					break;
				case 3:
					stateIcon.setImageResource(R.drawable.card_state_dismount);
					break;
				case 4:
					stateIcon.setImageResource(R.drawable.card_state_dismount);
					break;
			}
			// A card in state 3 or 4 keeps the dismount icon; any other card that is not installed,
			// or not active with an activate way other than 0, shows the onload icon.
			if ((card.getStatus() != 3 && card.getStatus() != 4)
					&& (!card.isInstalled() || !card.isActive() && card.getActivateWay() != 0)) {
				stateIcon.setImageResource(R.drawable.card_state_onload);
			}

			String appId = card.getAppId();
			// A non-empty appId must be numeric: parseInt throws NumberFormatException otherwise,
			// and that exception is not caught by the IOException handler.
			if (appId.length() > 0) {
				LinearLayout infoBar = (LinearLayout) layout.findViewById(R.id.infoBar);
				TextView infoNameText = (TextView) layout.findViewById(R.id.cardInfoName);
				TextView infoText = (TextView) layout.findViewById(R.id.cardInfo);
				TextView infoClassText = (TextView) layout.findViewById(R.id.cardInfoClass);
				switch (Integer.parseInt(appId)) {
					case 1:
						infoNameText.setText("余额：");// 剩余金额信息
						infoText.setText(formatBalance(card.getBalance()));
						infoClassText.setText("元");
						break;
					case 4:
						infoNameText.setText("余额：");// 剩余金额信息
						infoText.setText(formatBalance(card.getBalance()));
						infoClassText.setText("元");
						break;
					default:
						// The advertisement bar replaces the info bar when the card is inactive,
						// not installed, or has validDays of -1.
						if (!card.isActive() || !card.isInstalled() || card.getValidDays() == -1) {
							LinearLayout advertiseBar = (LinearLayout) layout.findViewById(R.id.advertiseBar);
							TextView adv = (TextView)advertiseBar.findViewById(R.id.advertiseInfo);
							adv.setText(card.getAdvertisement());
							advertiseBar.setVisibility(View.VISIBLE);
							infoBar.setVisibility(View.GONE);
						} else {
							infoNameText.setText("有效期：");// 有效期信息
							// A value of 0 shows the expired text with no unit; for example, 7
							// shows "7" followed by the days unit.
							if (card.getValidDays() == 0)
								infoText.setText("已过期");
							else {
								infoText.setText(card.getValidDays() + "");
								infoClassText.setText("天");
							}
							// Any value of 10 or less, including 0, is shown in the valid_days
							// color; 11 or more keeps the default color.
							if (card.getValidDays() <= 10)
								infoText.setTextColor(context.getResources().getColor(R.color.valid_days));
																										
						}
						break;
				}
			}
			
			// While downloading, the info bar is hidden and a determinate bar with a maximum of
			// 100 is shown; its progress value is not set here.
			if(card.isDownloading()) {
				LinearLayout cardinfoBar = (LinearLayout) layout.findViewById(R.id.cardinfoBar);
				LinearLayout progressBarLayout = (LinearLayout) layout.findViewById(R.id.progressBar);
				ProgressBar progressBar = (ProgressBar) progressBarLayout.findViewById(R.id.updateProgressBar);
				progressBar.setIndeterminate(false);
				progressBar.setMax(100);
				cardinfoBar.setVisibility(View.GONE);
				progressBarLayout.setVisibility(View.VISIBLE);
			}
			this.card = card;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Treats the string as an amount whose last two digits are the fraction. Null or "" gives
	 * "0.00", "5" gives "0.05", "42" gives "0.42", and "1234567" splits into "12345" and "67",
	 * giving "12,345.67". A non-numeric leading part makes parseDouble throw.
	 */
	private String formatBalance(String balance) {
		String result;
		if(balance == null || balance.length() < 1) {
			result = "0.00";
		} else if(balance.length() == 1) {
			result = "0.0" + balance;
		} else if(balance.length() == 2) {
			result = "0." + balance;
		} else {
			String cents = balance.substring(balance.length() - 2, balance.length());
			String pre = balance.substring(0, balance.length() - 2);
			double d = Double.parseDouble(pre);
			DecimalFormat df = new DecimalFormat("###,###");
			pre = df.format(d);
			result = pre + "." + cents;
		}
		return result;
	}
	
	@Override
	public View getItemView() {
		return layout;
	}

	public CardInfo getCard() {
		return card;
	}
}
