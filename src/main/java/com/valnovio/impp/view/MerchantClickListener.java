/*
 * Handles taps on a merchant row's phone and arrow buttons, using the position fixed when the row
 * was bound.
 */
package com.valnovio.impp.view;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.valnovio.impp.business.membercard.Merchant;

class MerchantClickListener implements View.OnClickListener {
	final MerchantListAdapter adapter;
	private	int position;
	
	MerchantClickListener(MerchantListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Matching by id works for any row, since every row is inflated from the same layout as
		// the holder's buttons.
		if(id == adapter.holder.phoneButton.getId()){
			try {
				Intent intent = new Intent("android.intent.action.CALL", Uri
						.parse("tel:" + ((Merchant)adapter.items.get(position)).getPhone()));
				adapter.context.startActivity(intent);
			} catch (Exception e) {
				// Starting the call may fail; the error is only logged.
				Log.e("IMPP", e.getMessage());
			}
		} else if(id == adapter.holder.arrowButton.getId()){
			adapter.listener.onPullProgress(position);
		}

	}

}
