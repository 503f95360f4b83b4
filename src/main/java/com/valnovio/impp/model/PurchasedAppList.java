/*
 * Holds one page of purchased apps, either assembled from given values or parsed from a response
 * whose APP_LIST entries become CardInfo objects.
 */
package com.valnovio.impp.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchasedAppList {
	/** APP_INFO列表长度 */
	private final int listSize;
	/** 总页数 */
	private final int pageTotal;
	/** 符合条件的应用数量 */
	private final int appTotal;
	private final ArrayList apps;

	public PurchasedAppList(int listSize, int pageTotal, int appTotal,
			ArrayList apps) {
		super();
		this.listSize = listSize;
		this.pageTotal = pageTotal;
		this.appTotal = appTotal;
		// The list is stored as passed, so later changes by the caller show through getApps.
		this.apps = apps;
	}

	/**
	 * LIST_SIZE, PAGE_TOTAL, APP_TOTAL and APP_LIST are required; a missing one throws
	 * JSONException.
	 */
	public PurchasedAppList(JSONObject json) throws JSONException {
		this.listSize = json.getInt("LIST_SIZE");
		this.pageTotal = json.getInt("PAGE_TOTAL");
		this.appTotal = json.getInt("APP_TOTAL");
		JSONArray jsons = json.getJSONArray("APP_LIST");
		this.apps = new ArrayList();
		for (int idx = 0; idx < jsons.length(); idx++) {
			apps.add(new CardInfo(jsons.getJSONObject(idx)));
		}
	}

	public int getPageTotal() {
		return pageTotal;
	}
	public int getAppTotal() {
		return appTotal;
	}
	public ArrayList getApps() {
		return apps;
	}
}
