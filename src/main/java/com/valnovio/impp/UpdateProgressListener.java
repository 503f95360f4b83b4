/*
 * Sends card status changes to the update screen, redrawing every list row whose card has the same
 * app id as the reported one; list loads are ignored.
 */
package com.valnovio.impp;

import android.widget.HeaderViewListAdapter;

import com.valnovio.impp.appstore.AppListListener;
import com.valnovio.impp.model.CardInfo;

import java.util.Vector;

class UpdateProgressListener implements AppListListener {
	final UpdateAcitivity activity;

	UpdateProgressListener(UpdateAcitivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAppStatusChanged(CardInfo card,int degree) {

		HeaderViewListAdapter adapter = (HeaderViewListAdapter) this.activity.listView.getAdapter();
		
		// position 0 is the header view
		for(int i=1;i<adapter.getCount();i++){
			
			// Adapter positions count the header, so the index passed to updateItemView includes
			// it; a card listed twice updates both rows.
			CardInfo item = (CardInfo)adapter.getItem(i);
			
			if(item.getAppId().equals(card.getAppId()))
				this.activity.updateItemView(card,degree,i);
		}
	}

	@Override
	public void onAppListLoaded(Vector vector) {
	}
}
