/*
 * Extends the store app record with the state of a purchased card: activation, status, merchants,
 * preview images, validity and local download state. The JSON constructor first lets AppInfo read
 * the shared keys without removing them, then reads its own keys with the same helpers, so most
 * absent keys become empty strings or 0. Several local fields such as balance, progress and
 * download state are not read from JSON and change only through setters. Several accessor pairs
 * share one field, and the whitelist test checks against the app ids from AppConfig.
 */
package com.valnovio.impp.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.valnovio.impp.data.AppConfig;

/***
 * 本类为 已采购卡 信息封装类
 */
public class CardInfo extends AppInfo implements Serializable {
	private String description = "";
	/**
	 * 6 is the status both for the no-arg constructor and for JSON without STATUS.
	 */
	private int status = 6;
	/**
	 * 应用是否启用
	 */
	private boolean enabled = true;
	/**
	 * 应用类型
	 */
	private String category = "";
	/**
	 * 客服电话
	 */
	private String serviceNumber = "";
	/**
	 * 采购流水ID
	 */
	private String appCardId = "";
	/**
	 * 应用排列序号
	 */
	private int sortOrder = -1;
	/**
	 * 副标题名称
	 */
	private String subtitle = "";
	/**
	 * 版本号
	 */
	private String version = "";
	/**
	 * 版本描述
	 */
	private String versionDescription = "";
	/**
	 * 发布日期
	 */
	private String publishTime = "";
	/**
	 * 激活方式
	 */
	private int activateWay = 3;
	/**
	 * 使用地
	 */
	private String locality = "";
	/**
	 * 是否已激活，默认为false
	 */
	private boolean active = false;
	/**
	 * 发起方式
	 */
	private String launchType = "";
	/**
	 * IC卡应用
	 */
	private String icCardApp = "";
	/**
	 * 需要升级的应用
	 */
	private String upgradeApp = "";
	private String remark = "";
	/*** 角色 */
	private String role = "";
	/** 有效期类型 */
	private String validityDateType = "";
	/*** 有效期限 */
	private String validityDate = "";
	/**
	 * 是否隐藏应用，默认为false
	 */
	private boolean hidden = false;
	/**
	 * -1 until setPosition is called; neither constructor assigns it.
	 */
	private int position = -1;
	/**
	 * Null unless setIconUrl is called; the icon is not read from JSON.
	 */
	private String iconUrl;
	/**
	 * 商户信息
	 */
	private ArrayList merchants;
	/**
	 * 预览图片地址
	 */
	private ArrayList previewImages;
	/** 应用包下载地址 */
	private String url = "";
	private String size = "";
	private String issuer = "";
	/** 余额（分），卡 "1" 与 "4" 的实时余额 */
	private String balance;
	/** 有效天数，-1 为不限 */
	private int validDays = -1;
	/** 广告语 */
	private String adText = "";
	/** 下载进度 */
	private int progress;
	private boolean downloading = false;
	/** 是否已安装：app.des 完整载入时为 true */
	private boolean installed = false;
	private int userState;
	private String extraInfo = "";
	private String cardData = "";
	/** 续费地址 */
	private String renewUrl = "";
	/** 会员卡号 */
	private String cardNumber = "";

	/**
	 * Leaves every field at its initializer, so status is 6, activateWay 3, sortOrder -1, and
	 * merchants and previewImages are null.
	 */
	public CardInfo() {
		super();
		this.active = false;
	}

	public CardInfo(JSONObject json) throws JSONException {
		// false keeps the caller's JSON object unchanged while AppInfo reads its keys.
		super(json, false);

		// 应用描述
		this.description = readString(json, "APP_DES", false);
		// 客服电话
		this.serviceNumber = readString(json, "ACSN", false);
		this.appCardId = readString(json, "APPCARD_ID", false);
		this.version = readString(json, "VERSION", false);
		this.versionDescription = readString(json, "VERSION_DES", false);
		this.publishTime = readString(json, "PUBLISH_TIME", false);
		// readInt yields 0 for an absent ACTIVATE_WAY, so JSON-built cards never keep the field's
		// initial 3 in that case.
		this.activateWay = readInt(json, "ACTIVATE_WAY", false);
		this.locality = readString(json, "LOCALITY", false);
		this.role = readString(json, "ROLE", false);
		this.validityDateType = readString(json, "VALIDITY_DATE_TYPE",
				false);
		this.validityDate = readString(json, "VALIDITY_DATE", false);
		// Only "1" or "true" in any letter case mark the card active; an absent key reads as an
		// empty string and so gives false.
		String activeStr = readString(json, "IS_ACTIVE", false);
		if (activeStr.equalsIgnoreCase("1")
				|| activeStr.equalsIgnoreCase("true"))
			this.active = true;
		else
			this.active = false;

		// Read directly rather than with readInt, whose default would be 0; absence here gives 6.
		if (json.has("STATUS")) {
			this.status = json.getInt("STATUS");
		} else {
			this.status = 6;
		}
		this.upgradeApp = readString(json, "UPGRADE_APP", false);
		// Always a non-null list after this constructor, empty when MERCHANTS is absent; each
		// element needs NAME, ADDRESS and PHONE.
		this.merchants = new ArrayList();
		if (json.has("MERCHANTS")) {
			// The cast requires MERCHANTS to be a JSON array; any other value type throws
			// ClassCastException, which is not a JSONException.
			JSONArray jsons = (JSONArray) json.get("MERCHANTS");
			for (int idx = 0; idx < jsons.length(); idx++) {
				merchants.add(new MerchantInfo(jsons.getJSONObject(idx)));
			}
		}
		// Like merchants, non-null and possibly empty; each preview entry is kept as its string
		// form.
		this.previewImages = new ArrayList();
		if (json.has("PREVIEW_IMG")) {
			JSONArray jsons = (JSONArray) json.get("PREVIEW_IMG");
			for (int idx = 0; idx < jsons.length(); idx++) {
				previewImages.add(jsons.getString(idx));
			}
		}
		// IC卡信息
		this.icCardApp = readString(json, "ICCARDAPP", false);
		// APP_CARD启动方式
		this.launchType = readString(json, "LAUNCHTYPE", false);
		this.renewUrl = readString(json, "RENEW_URL", false);
	}

	/**
	 * Scans AppConfig.getAppIds() and stops at the first id equal to appId ignoring case; returns
	 * false when none matches, including when appId is null, since equalsIgnoreCase(null) is
	 * false.
	 */
	public static boolean matchesWhitelist(String appId) {
		boolean find = false;
		for (String item : AppConfig.getAppIds()) {
			if (item.equalsIgnoreCase(appId)) {
				find = true;
				break;
			}
		}
		return find;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Serializes only the AppInfo fields through the parent's toJsonObject; card fields such as
	 * status or activation are not included.
	 */
	public String toJsonString() throws JSONException {
		return super.toJsonObject().toString();
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setActive(boolean isActive) {
		this.active = isActive;
	}
	public String getDescription() {
		return description;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * 检查是否为白名单应用
	 * 
	 * @return
	 */
	public boolean isWhitelisted() {
		return matchesWhitelist(this.getAppId());
	}
	public void setServiceNumber(String serviceNumber) {
		this.serviceNumber = serviceNumber;
	}
	public boolean isActive() {
		return active;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public int getStatus() {
		return status;
	}
	public void setAppCardId(String appCardId) {
		this.appCardId = appCardId;
	}

	public String getCategory() {
		return category;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	public String getServiceNumber() {
		return serviceNumber;
	}
	public void setVersionDescription(String versionDescription) {
		this.versionDescription = versionDescription;
	}
	public String getAppCardId() {
		return appCardId;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public int getSortOrder() {
		return sortOrder;
	}
	public void setLocality(String locality) {
		this.locality = locality;
	}
	public String getVersion() {
		return version;
	}

	/**
	 * @param pattern
	 *            要转换的格式
	 * @return 按给定格式输出的发布日期，无法解析时为空串
	 */
	public String formatPublishTime(String pattern) {
		// Reparses publishTime from one of two stored layouts and reformats it with pattern; any
		// parse failure yields an empty string.
		String result = "";
		try {
			Date date = null;
			// Empty or null publishTime returns the empty result before any parsing.
			if (TextUtils.isEmpty(publishTime)) {
				return result;
			}
			// A value of exactly 14 characters is read as yyyyMMddHHmmss; every other length is
			// tried as yyyy-MM-dd, for example a 10-character dashed date.
			if (publishTime.length() == "yyyyMMddHHmmss".length()) {
				date = new SimpleDateFormat("yyyyMMddHHmmss")
						.parse(publishTime);
			} else {
				date = new SimpleDateFormat("yyyy-MM-dd").parse(publishTime);
			}
			// pattern must be a valid SimpleDateFormat pattern; an invalid one throws
			// IllegalArgumentException, which the catch below does not handle.
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			result = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	public String getVersionDescription() {
		return versionDescription;
	}
	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}
	public int getActivateWay() {
		return activateWay;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setUpgradeApp(String upgradeApp) {
		this.upgradeApp = upgradeApp;
	}
	public String getLocality() {
		return locality;
	}
	public void setLaunchType(String launchType) {
		this.launchType = launchType;
	}

	public ArrayList getMerchants() {
		return merchants;
	}

	public void setIcCardApp(String icCardApp) {
		this.icCardApp = icCardApp;
	}
	public ArrayList getPreviewImages() {
		return previewImages;
	}
	public String getPublishTime() {
		return publishTime;
	}
	public boolean isHidden() {
		return hidden;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public String getUpgradeApp() {
		return upgradeApp;
	}
	public String getRole() {
		return role;
	}
	public String getValidityDateType() {
		return validityDateType;
	}
	public String getValidityDate() {
		return validityDate;
	}
	public String getLaunchType() {
		return launchType;
	}

	public String getIcCardApp() {
		return icCardApp;
	}

	/**
	 * setUrl and setDownloadUrl both write the same url field read by getDownloadUrl; the JSON
	 * constructor does not set it.
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	public void setDownloadUrl(String url) {
		this.url = url;
	}
	public String getDownloadUrl() {
		return url;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getSize() {
		return size;
	}
	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}
	public String getIssuer() {
		return issuer;
	}
	/**
	 * balance is shared with setValue and getValue; it starts null and only setters change it.
	 */
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public String getBalance() {
		return balance;
	}
	public void setValue(String value) {
		this.balance = value;
	}
	public String getValue() {
		return balance;
	}
	public void setValidDays(int validDays) {
		this.validDays = validDays;
	}
	public int getValidDays() {
		return validDays;
	}
	/**
	 * Returns validDays, like getValidDays.
	 */
	public int getValidity() {
		return validDays;
	}
	public void setAdText(String adText) {
		this.adText = adText;
	}
	/**
	 * Reads adText, the value stored by setAdText.
	 */
	public String getAdvertisement() {
		return adText;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
	public int getProgress() {
		return progress;
	}
	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}
	public boolean isDownloading() {
		return downloading;
	}
	public void setInstalled(boolean installed) {
		this.installed = installed;
	}
	public boolean isInstalled() {
		return installed;
	}
	/**
	 * Returns the installed flag, so downloaded and installed are not tracked separately.
	 */
	public boolean isDownloaded() {
		return installed;
	}
	public void setUserState(int userState) {
		this.userState = userState;
	}
	public int getUserState() {
		return userState;
	}
	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
	public String getExtraInfo() {
		return extraInfo;
	}
	public void setCardData(String cardData) {
		this.cardData = cardData;
	}
	public String getCardData() {
		return cardData;
	}
	/**
	 * renewUrl comes only from RENEW_URL in the JSON constructor; there is no setter.
	 */
	public String getRenewUrl() {
		return renewUrl;
	}
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	public String getCardNumber() {
		return cardNumber;
	}
}
