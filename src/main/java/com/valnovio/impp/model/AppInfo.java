/*
 * Holds the store-level description of one app, filled from a JSON object or through setters, and
 * can be written back to JSON. Both JSON constructors route every field through readString or
 * readInt, so absent keys yield empty strings or 0 instead of exceptions. With remove set, each
 * key read is deleted from the caller's JSONObject. CardInfo builds on these constructors and
 * helpers for its extra keys.
 */
package com.valnovio.impp.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本类为应用商店应用信息封装类
 */
public class AppInfo implements Serializable {
	/**
	 * 应用ID
	 */
	private String appId = "";
	/** 应用名称 */
	private String name = "";
	/** 应用开发商 */
	private String developer = "";
	/** 分类 */
	private String sort = "";
	/**
	 * 激活费用
	 */
	private int activateFee = 0;
	/**
	 * No initializer: null after the no-arg constructor, but an empty string after the JSON
	 * constructors when IMAGE_URL is absent.
	 */
	private String imageUrl;
	/**
	 * 关键字
	 */
	private String keywords = "";

	public AppInfo() {

	}

	public AppInfo(JSONObject json) throws JSONException {
		this(json, false);
	}

	public AppInfo(JSONObject json, boolean remove) throws JSONException {
		this.appId = readString(json, "APP_ID", remove);
		this.name = readString(json, "NAME", remove);
		this.developer = readString(json, "DEVELOPER", remove);
		this.sort = readString(json, "SORT", remove);
		this.activateFee = readInt(json, "ACTIVATE_FEE", remove);
		this.imageUrl = readString(json, "IMAGE_URL", remove);
		if (json.has("KEYWORDS")) {
			this.keywords = readString(json, "KEYWORDS", remove);
		} else {
			this.keywords = "";
		}
	}

	/**
	 * Writes the fields under the keys the constructor reads, but IMAGE_URL is not written, so an
	 * AppInfo rebuilt from this object has an empty imageUrl.
	 */
	public JSONObject toJsonObject() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("APP_ID", this.appId);
		obj.put("NAME", this.name);
		obj.put("DEVELOPER", this.developer);
		obj.put("SORT", this.sort);
		obj.put("ACTIVATE_FEE", this.activateFee);
		obj.put("KEYWORDS", this.keywords);

		return obj;
	}
	public String getName() {
		return name;
	}
	public int getActivateFee() {
		return activateFee;
	}
	public String getSort() {
		return sort;
	}
	public String getDeveloper() {
		return developer;
	}
	public String getAppId() {
		return appId;
	}

	public String getImageUrl() {
		return imageUrl;
	}
	public String getKeywords() {
		return keywords;
	}
	/**
	 * Returns an empty string when the key is absent; a present key is read with getString and
	 * then removed only if remove is true.
	 */
	protected String readString(JSONObject json, String key, boolean remove)
			throws JSONException {
		String value = "";
		if (json.has(key)) {
			value = json.getString(key);
			if (remove)
				json.remove(key);
		}
		return value;
	}
	/**
	 * Same as readString but defaults to 0; getInt throws JSONException if the present value
	 * cannot be read as a number.
	 */
	protected int readInt(JSONObject json, String key, boolean remove)
			throws JSONException {
		int value = 0;
		if (json.has(key)) {
			value = json.getInt(key);
			if (remove)
				json.remove(key);
		}
		return value;
	}
	public void setActivateFee(int activateFee) {
		this.activateFee = activateFee;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSort(String sort) {
		this.sort = sort;
	}
	public void setDeveloper(String developer) {
		this.developer = developer;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
