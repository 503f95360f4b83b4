/*
 * Runs on the UI handler and passes one progress value for a card to every AppListListener. After
 * all listeners have run, a value of 100 or more, or below 0, ends the card's downloading state.
 */
package com.valnovio.impp.appstore;

import android.util.Log;

import com.valnovio.impp.model.CardInfo;

class ProgressTask implements Runnable {
	private final CardInfo card;
	private final int degree;

	ProgressTask(CardInfo card, int degree) {
		this.card = card;
		this.degree = degree;
	}

	public void run() {
		Log.d("IMPP", "[CardServerBase]onProgress Card "+card.getName()+" degree " + degree);
		for(int i=0;i<CardServerBase.listeners.size();i++){
			AppListListener listener=(AppListListener) CardServerBase.listeners.elementAt(i);
			if(degree == 100){
				Log.i("", "-------------------："+degree);
			}
			listener.onAppStatusChanged(card,degree);
		}
		if ((degree >= 100) || (degree < 0)) {
			card.setDownloading(false);
		}
	}
}
