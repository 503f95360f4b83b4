/*
 * Parses one page of an app list response: three required integer counters and an APP_LIST array,
 * each element turned into an AppInfo without removing keys.
 */
package com.valnovio.impp.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 本类为 各个应用列表 的封装类
 */
public class AppListResult {
	/** APP_INFO列表长度 */
	private final int listSize;
	/** 总页数 */
	private final int pageTotal;
	/** 符合条件的应用数量 */
	private final int appTotal;
	private final ArrayList apps;

	public AppListResult(JSONObject json) throws JSONException {
		this.listSize = json.getInt("LIST_SIZE");
		this.pageTotal = json.getInt("PAGE_TOTAL");
		this.appTotal = json.getInt("APP_TOTAL");
		JSONArray jsons = json.getJSONArray("APP_LIST");
		this.apps = new ArrayList();
		// A non-object element throws JSONException out of the constructor, so no partial result
		// is built.
		for (int idx = 0; idx < jsons.length(); idx++) {
			apps.add(new AppInfo(jsons.getJSONObject(idx)));
		}
	}

	public ArrayList getApps() {
		return apps;
	}
}
