/*
 * Parses an advert response into two lists of AdvertItem, one from FULL_LIST and one from
 * SPECIAL_LIST, both filled once at construction through parseAdverts.
 */
package com.valnovio.impp.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertList {
	private final ArrayList fullList;
	private final ArrayList specialList;
	
	public AdvertList(JSONObject json) throws JSONException {
		fullList = parseAdverts(json.getJSONArray("FULL_LIST"));
		specialList = parseAdverts(json.getJSONArray("SPECIAL_LIST"));
	}

	/**
	 * Converts each array element in order; one malformed element throws JSONException and aborts
	 * the whole AdvertList.
	 */
	private ArrayList parseAdverts(JSONArray jsons) throws JSONException {
		ArrayList list = new ArrayList();
		for(int i=0; i < jsons.length(); i++) {
			list.add( new AdvertItem(jsons.getJSONObject(i)) );
		}
		return list;
	}

	public ArrayList getFullList() {
		return fullList;
	}

	public ArrayList getSpecialList() {
		return specialList;
	}
}
