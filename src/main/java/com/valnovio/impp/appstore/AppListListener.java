/*
 * Declares the callbacks that report a loaded app list and a status change on one app.
 */
package com.valnovio.impp.appstore;

import com.valnovio.impp.model.CardInfo;

import java.util.Vector;

public interface AppListListener {

	public void onAppListLoaded(Vector newAppList);
	
	public void onAppStatusChanged(CardInfo app, int status);
	
}
