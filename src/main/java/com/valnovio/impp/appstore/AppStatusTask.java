/*
 * Delivers a card list to every registered AppListListener through onAppListLoaded;
 * notifyAppStatus posts it to the UI handler.
 */
package com.valnovio.impp.appstore;

import java.util.Vector;

class AppStatusTask implements Runnable {
	private final Vector cards;

	AppStatusTask(Vector cards) {
		this.cards = cards;
	}

	public void run() {
		for(int i=0;i<CardServerBase.listeners.size();i++){
			((AppListListener) CardServerBase.listeners.elementAt(i)).onAppListLoaded(cards);
		}
	}
}
