/*
 * Shows the card that StorageManager reports as current, with its image, name, formatted balance,
 * provider and description, above a grid of two menu entries that each open an activity. onCreate
 * fills the card header, builds appItems, wraps them in a MenuAdapter and binds listeners last,
 * because bindListeners needs appGrid to be assigned. onResume reloads the card through
 * CardStorageManager to refresh the balance line. The back key and the back button both leave
 * through the navigator with the same animations.
 */
package com.valnovio.impp.business.ccb;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnovio.impp.R;
import com.valnovio.impp.app.cache.CardStorageManager;
import com.valnovio.impp.model.CardInfo;
import com.valnovio.impp.business.CashChargeActivity;
import com.valnovio.impp.data.CardMenuItem;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.framework.IMPPActivity;
import com.valnovio.impp.helper.AmountFormat;
import com.valnovio.impp.payment.QueryBalanceActivity;
import com.valnovio.impp.storage.StorageManager;
import com.valnovio.impp.view.MenuAdapter;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class CcbActivity extends IMPPActivity {
	private GridView appGrid;
	private MenuAdapter appAdapter;
	private CardInfo card;
	/**
	 * Package-visible because CcbItemClickListener reads the clicked entry from it; list index
	 * equals grid position, since the adapter wraps this same list.
	 */
	ArrayList appItems;

	// 绑定按钮事件
	private void bindListeners() {
		appGrid.setOnItemClickListener(new CcbItemClickListener(this));
		ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
		// 按回退和点击渐隐动画效果
		backButton.setOnClickListener(new CcbBackClickListener(this));

	}

	// 显示卡信息
	private void showCardDetail() {
		card = StorageManager.getInstance().getCurrentCard();
		TextView title = (TextView) findViewById(R.id.pageTitle);
		title.setText(card.getName());
		// 得到一卡通中的相关控件
		ImageView image = (ImageView) findViewById(R.id.cardImage);
		TextView cardName = (TextView) findViewById(R.id.cardName);
		TextView cardBalance = (TextView) findViewById(R.id.cardBalance);
		TextView cardProvider = (TextView) findViewById(R.id.cardProvider);
		TextView cardDescription = (TextView) findViewById(R.id.tvDetailCardDes);
		// 显示图片，文字和金额
		try {
			// If the image cannot be read, the exception is only printed, and the text fields
			// below are still filled.
			image.setImageDrawable(new BitmapDrawable(CardStorageManager
					.getInstance().getMainImage(card.getAppId())));
		} catch (IOException e) {
			e.printStackTrace();
		}
		cardName.setText(card.getName());
		cardBalance.setText("电子现金余额：" + AmountFormat.format(card.getBalance()));
		cardProvider.setText(card.getDeveloper());
		cardDescription.setText(card.getDescription());
	}

	// 载入应用
	private void loadApps() {
		// The order of the add calls fixes the grid order: the cash charge entry sits at position
		// 0 and the balance query at position 1.
		appItems = new ArrayList();

		CardMenuItem item = null;

		item = new CardMenuItem();
		item.setType(0);
		item.setTitle("电子现金充值");
		item.setIcon(R.drawable.balancerechange);
		item.setIconPressed(R.drawable.balancerechange_);
		item.setTarget(CashChargeActivity.class);
		appItems.add(item);

		item = new CardMenuItem();
		item.setType(1);
		item.setTitle("余额查询");
		item.setIcon(R.drawable.query_balance);
		item.setIconPressed(R.drawable.query_balance_);
		item.setTarget(QueryBalanceActivity.class);
		appItems.add(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_card_detail_ccb);

		showCardDetail();
		loadApps();

		appAdapter = new MenuAdapter(this, appItems);
		appGrid = (GridView) findViewById(R.id.appsview);
		appGrid.setAdapter(appAdapter);

		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每当返回原来页面时，用最新的一卡通信息更新原页面，主要更新余额
		if (card != null) {
				card = CardStorageManager.getInstance().getCard(
						card.getAppId());
				TextView cardBalance = (TextView) findViewById(R.id.cardBalance);
				cardBalance.setText("电子现金余额："
						+ AmountFormat.format(card.getBalance()));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeated events from a held key fall through to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			IMPP.getInstance().getNavigator()
					.goBack(R.anim.hold, R.anim.zoom_exit);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
