/*
 * Runs one named server action on its own thread. The action string chooses, ignoring case, which
 * CardServerBase method to call, and the arguments are cast from the list in the order the request
 * method added them. The outcome goes back through postCallback as type 2 with the returned value
 * or as type 3 with the exception message.
 */
package com.valnovio.impp.appstore;

import android.util.Log;

import com.valnovio.impp.model.CardInfo;
import com.valnovio.impp.exception.ImppException;

import java.util.ArrayList;
import java.util.Vector;

class ServerActionTask implements Runnable {
	final CardServerBase server;
	private final String action;
	private final ArrayList args;

	public ServerActionTask(CardServerBase server, String action,
			ArrayList params) {
		this.server = server;
		this.action = action;
		this.args = params;
	}
	
	public void run() {
		// Stays null for actions that return nothing (status update, download, free activation and
		// delete), so their success callback carries null.
		Object value = null;
		Log.d("IMPP", "[CardServerBase] action " + this.action);
		try {
			if (this.action.equalsIgnoreCase("getAppCount")){
				value = server.getAppCount();
			}else if (this.action.equalsIgnoreCase("getAdvert")){
				value = server.getAdvert();
			}else if (this.action.equalsIgnoreCase("getRecommandApp")){
				value = server.getRecommendedApps();
			}else if (this.action.equalsIgnoreCase("getSpecialApp")){
				value = server.getSpecialApp((String)args.get(0));
			}else if (this.action.equalsIgnoreCase("getChartsApp")){
				value = server.getChartsApp((String)args.get(0));
			}else if (this.action.equalsIgnoreCase("getAppTypes")){
				value = server.getAppTypes();
			}else if (this.action.equalsIgnoreCase("getSortApp")){
				value = server.getSortedApps((String)args.get(0),(String)args.get(1),(String)args.get(2));
			}else if (this.action.equalsIgnoreCase("getAppStatus")){
				Vector list = (Vector) args.get(0);
				server.updateAppStatus(list);
			}else if (this.action.equalsIgnoreCase("getPurchasedApp")){
				// Compared with "TRUE" ignoring case; any other string means false.
				boolean notInstalledOnly=((String)args.get(2)).equalsIgnoreCase("TRUE");
				value = server.getPurchasedApp((String)args.get(0),(String)args.get(1),notInstalledOnly);
			}else if (this.action.equalsIgnoreCase("getCardDetail")){
				value = server.getCard((String)args.get(0));
			}else if (this.action.equalsIgnoreCase("searchApp")){
				value=server.searchApp((String)args.get(0), (String)args.get(1), (String)args.get(2));
			}else if (this.action.equalsIgnoreCase("downloadApp")){
				server.downloadApp((CardInfo)args.get(0));
			}else if (this.action.equalsIgnoreCase("activeApp")){
				value=server.activateApp((String)args.get(0));
			}else if (this.action.equalsIgnoreCase("activeFreeApp")){
				server.activeFreeApp((CardInfo)args.get(0));
			}else if (this.action.equalsIgnoreCase("getMyCards")){
				value=server.getMyCards();
			}else if (this.action.equalsIgnoreCase("deleteCard")){
				server.deleteApp((String)args.get(0));
			}
			// An action name that matches no branch still reaches this line and reports success
			// with a null value.
			Log.d("IMPP", "[CardServerBase] action " + this.action + "success!");
			server.postCallback(action, 2, value);
		} catch (ImppException e) {
			Log.d("IMPP", "[CardServerBase] action " + this.action + "failled("
					+ e.getMessage() + ")!");
			// Only an ImppException reaches the listener as an error; any other runtime exception
			// ends the thread with no callback.
			server.postCallback(action, 3,e.getMessage());
		}
	}
}
