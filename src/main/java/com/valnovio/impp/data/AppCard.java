/*
 * Serializable app card record built from server JSON. The JSON constructor reads name, id, icon
 * and expend and throws JSONException if any key is missing or has the wrong type.
 */
package com.valnovio.impp.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCard implements Serializable {

	private String name;
	private int id;
	/**
	 * label and note are set only through setters, never from JSON.
	 */
	private String note;
	private String expend;
	private String label;
	private String icon;

	/**
	 * Leaves every field at its default of null or 0.
	 */
	public AppCard() {
	}

	public AppCard(JSONObject json) throws JSONException {
		this.name = json.getString("APPCARD_NAME");
		this.id = json.getInt("APPCARD_ID");
		this.icon = json.getString("APP_ICON");
		this.expend = json.getString("EXPEND");
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getExpend() {
		return expend;
	}

	public void setExpend(String expend) {
		this.expend = expend;
	}

	public String getIcon() {
		return icon;
	}

}
