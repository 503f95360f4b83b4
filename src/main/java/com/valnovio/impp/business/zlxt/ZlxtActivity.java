/*
 * Shows the detail screen for the current card, with its image, name, balance, provider and
 * description, and a grid of two actions that open cash top-up or merchant lookup. onCreate reads
 * the card and builds the menu list before it creates the adapter and listeners, because both read
 * that list. onResume reads the card again by app id, so the balance shows changes made on screens
 * opened from here. The hardware back key and the back button leave with the same animations.
 */
package com.valnovio.impp.business.zlxt;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnovio.impp.InqueryMerchantActivity;
import com.valnovio.impp.R;
import com.valnovio.impp.app.cache.CardStorageManager;
import com.valnovio.impp.model.CardInfo;
import com.valnovio.impp.business.CashChargeActivity;
import com.valnovio.impp.data.CardMenuItem;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.framework.IMPPActivity;
import com.valnovio.impp.storage.StorageManager;
import com.valnovio.impp.helper.AmountFormat;
import com.valnovio.impp.view.MenuAdapter;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class ZlxtActivity extends IMPPActivity {
	
	private CardInfo card;
	private GridView gridView;
	private MenuAdapter adapter;
	
	/**
	 * Package-private so ItemClickListener can map a grid position to its CardMenuItem, and its
	 * order is the grid order.
	 */
	ArrayList menuItems;	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.my_card_detail_zlxt);
		
		// Must run first because it sets card, which onResume needs; a null current card throws
		// NullPointerException at getName.
		bindCardInfo();
		loadMenuItems();
		adapter = new MenuAdapter(this,menuItems);
		gridView = (GridView) findViewById(R.id.appsview);
		gridView.setAdapter(adapter);
		bindListeners();
	}
    
	private void bindListeners() {
		gridView.setOnItemClickListener(new ItemClickListener(this));

		ImageButton bb = (ImageButton) findViewById(R.id.backButton);
		bb.setOnClickListener(new BackClickListener(this));
	}
	
    private void bindCardInfo() {
		card = StorageManager.getInstance().getCurrentCard();

		TextView title = (TextView) findViewById(R.id.pageTitle);
		title.setText(card.getName());
		
		ImageView cardImage = (ImageView) findViewById(R.id.cardImage);
		TextView cardName = (TextView) findViewById(R.id.cardName);
		TextView cardBalance = (TextView) findViewById(R.id.cardBalance);
		TextView cardProvider = (TextView) findViewById(R.id.cardProvider);
		TextView cardDesc = (TextView) findViewById(R.id.tvDetailCardDes); 
		
		try {
			cardImage.setImageDrawable(new BitmapDrawable(CardStorageManager.getInstance().getMainImage(card.getAppId())));
		} catch (IOException e) {
			e.printStackTrace();
		}
		cardName.setText(card.getName());

		cardBalance.setText("电子现金余额：" + AmountFormat.format(card.getBalance()));
		cardProvider.setText(card.getDeveloper());
		cardDesc.setText(card.getDescription());
    }
    
	private void loadMenuItems() {
		menuItems = new ArrayList();
		
		CardMenuItem menuItem = new CardMenuItem();
		menuItem.setType(0);
		menuItem.setTitle("电子现金充值");
		menuItem.setIcon(R.drawable.balancerechange);
		menuItem.setIconPressed(R.drawable.balancerechange_);
		menuItem.setTarget(CashChargeActivity.class);
		menuItems.add(menuItem);
		
		menuItem = new CardMenuItem();
		menuItem.setType(2);
		menuItem.setTitle("网点查询");
		menuItem.setIcon(R.drawable.location);
		menuItem.setIconPressed(R.drawable.location_);
		menuItem.setTarget(InqueryMerchantActivity.class);
		menuItems.add(menuItem);		
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the first back event is consumed; auto-repeat events fall through to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			IMPP.getInstance().getNavigator().goBack(R.anim.hold, R.anim.zoom_exit);
			handled = true;
		}

		if (!handled)
			handled = super.onKeyDown(keyCode, event);

		return handled;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Refreshes only the balance from the cached copy for the same app id, while the other
		// fields keep what onCreate set.
		if(card != null) {
				card = CardStorageManager.getInstance().getCard(card.getAppId());
				
				TextView cardBalance = (TextView) findViewById(R.id.cardBalance);
				cardBalance.setText("电子现金余额：" + AmountFormat.format(card.getBalance()));
		}
	}

}
