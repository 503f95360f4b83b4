/*
 * Shows the recommend tab. onCreate wires two galleries and a card list to their adapters and
 * routes all three click paths to onItemClick. It then asks one CardAppManager for adverts and for
 * recommended apps, and both answers come back through notifyResult. A "getAdvert" result fills
 * both galleries from one AdvertList; any other result fills the card list. recoverResources and
 * loadResources pause and resume image loading in all three adapters together.
 */
package com.valnovio.impp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.Toast;

import com.valnovio.impp.appstore.AppResultListener;
import com.valnovio.impp.appstore.CardAppManager;
import com.valnovio.impp.framework.IMPPTabItemActivity;
import com.valnovio.impp.helper.InputHelper;
import com.valnovio.impp.model.AdvertItem;
import com.valnovio.impp.model.AdvertList;
import com.valnovio.impp.model.AppInfo;
import com.valnovio.impp.view.AdvertGalleryAdapter;
import com.valnovio.impp.view.CardListAdapter;

import java.util.ArrayList;

/**
 * Recommend tab: banner adverts, topic adverts and the recommended cards. An advert naming an app
 * opens its detail, any other advert opens its topic.
 */
public class RecommendActivity extends IMPPTabItemActivity implements AppResultListener, AdapterView.OnItemClickListener {

	private CardAppManager cardService;
	private Gallery advertGallery;
	private Gallery specialGallery;
	private AdvertGalleryAdapter advertAdapter;
	private AdvertGalleryAdapter specialAdapter;
	private CardListAdapter cardAdapter;
	private InputHelper helper = new InputHelper();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_recommend);

		advertGallery = (Gallery) findViewById(R.id.gyAdvert);
		specialGallery = (Gallery) findViewById(R.id.gySpecial);
		advertGallery.setOnItemClickListener(this);
		specialGallery.setOnItemClickListener(this);
		advertAdapter = new AdvertGalleryAdapter(this);
		specialAdapter = new AdvertGalleryAdapter(this);
		cardAdapter = new CardListAdapter(this);
		ListView cardList = (ListView) findViewById(R.id.lvRecommendList);
		cardList.setAdapter(cardAdapter);
		cardList.setOnItemClickListener(this);

		cardService = new CardAppManager();
		// The listener is set before the two requests so that their results and errors reach
		// notifyResult and notifyError.
		cardService.setListener(this);
		cardService.requestAdvert();
		cardService.requestRecommendedApps();
	}

	@Override
	public void notifyResult(String action, Object result) {
		if (action.equalsIgnoreCase("getAdvert")) {
			advertAdapter.setItems(((AdvertList) result).getFullList());
			// The galleries get their adapters only here, once the advert list has arrived; until
			// then they show nothing.
			advertGallery.setAdapter(advertAdapter);
			specialAdapter.setItems(((AdvertList) result).getSpecialList());
			specialGallery.setAdapter(specialAdapter);
		} else {
			// Any action other than "getAdvert" is taken to carry the recommended list, and
			// CardListAdapter casts each row to AppInfo.
			cardAdapter.setItems((ArrayList) result);
		}
	}

	@Override
	public void notifyError(String action, String error) {
		Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void notifyProgress(String action, String message) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (item instanceof AppInfo) {
			helper.openCardDetail(((AppInfo) item).getAppId());
		} else if (!TextUtils.isEmpty(((AdvertItem) item).getAppId())) {
			helper.openCardDetail(((AdvertItem) item).getAppId());
		} else {
			// An advert with no app id opens the market search, passing its advert id as the
			// fourth argument and empty strings for the rest.
			helper.openMarketSearch("", "", "", ((AdvertItem) item).getAdvertId(), "");
		}
	}

	@Override
	public void recoverResources() {
		// A paused adapter requests no images, so rows show the default image while the tab is in
		// the background.
		advertAdapter.setPaused(true);
		specialAdapter.setPaused(true);
		cardAdapter.setPaused(true);
	}

	@Override
	public void loadResources() {
		// Unpausing makes ImageListAdapter.setPaused call notifyDataSetChanged, so each list
		// redraws and requests its images again.
		advertAdapter.setPaused(false);
		specialAdapter.setPaused(false);
		cardAdapter.setPaused(false);
	}
}
