/*
 * A background loop that refreshes the stored values of cards "1" and "4" from BankCardManager
 * about once a second. It can run one server status update on its first pass. When anything
 * changed, it tells listeners through CardServerBase.notifyAppStatus. Between passes it waits on
 * the server's lock, so a notify on that lock wakes it early.
 */
package com.valnovio.impp.appstore;

import android.util.Log;

import com.valnovio.impp.app.cache.CardStorageManager;
import com.valnovio.impp.model.CardInfo;
import com.valnovio.impp.bankcard.BankCardManager;
import com.valnovio.impp.exception.ImppException;

import java.io.IOException;

import org.json.JSONException;

class BalanceChecker implements Runnable {
	final CardServerBase server;
	private boolean pendingSync;

	public BalanceChecker(CardServerBase server,boolean first) {
		this.server=server;
		// When true, the next pass calls updateAppStatus. The flag is cleared only after that call
		// returns normally, so a failure is retried on the following pass.
		pendingSync=first;
	}

	public void run() {
		while(true){
			Log.d("IMPP", "[CardServerBase]check balance");
			boolean doit=false;
			try {
				CardInfo smallCard=CardStorageManager.getInstance().getCard("1");
				String value=smallCard.getValue();
				String balance=BankCardManager.getInstance().readCardBalance();
				// A null stored value or a case-insensitive mismatch counts as a change. Any
				// exception, such as a missing card, skips this card for the pass without logging.
				if(value==null || !value.equalsIgnoreCase(balance)){
					smallCard.setValue(balance);
					doit=true;
				}

			}catch(Exception e){}
			try {
				CardInfo smallCard=CardStorageManager.getInstance().getCard("4");
				String value=smallCard.getValue();
				String cardInfo=BankCardManager.getInstance().getCardInfo();
				if(value==null || !value.equalsIgnoreCase(cardInfo)){
					smallCard.setValue(cardInfo);
					doit=true;
				}

			}catch(Exception e){}
			if(pendingSync){
				try {
					server.updateAppStatus(CardStorageManager.getInstance().getAllCards());
					pendingSync=false;
					doit=true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if(doit){
				try {
					CardServerBase.notifyAppStatus(CardStorageManager.getInstance().getAllCards());
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ImppException e) {
					e.printStackTrace();
				}
			}
			synchronized (server.lock) {
				try {
					server.lock.wait(1*1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
