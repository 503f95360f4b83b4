/*
 * Keeps app-wide settings in the "config" SharedPreferences file and in static fields, so init
 * must run before any other method, or prefs and editor are null. init loads the last saved
 * version code and the installed package's version code and name. These drive version-change
 * detection and the reset of the four guide flags and pending update info. The saved phone and
 * password live in the same file, and every setter commits at once. App ids, pay channels, client
 * type and similar values are fixed constants.
 */
package com.valnovio.impp.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.valnovio.impp.framework.IMPP;

public class AppConfig {

	private static SharedPreferences prefs;
	private static SharedPreferences.Editor editor;
	private static int lastVersion;
	private static int currentVersion;
	private static String currentVersionName;

	private static final String package_op_guide = "PACKAGE_OP_GUIDE";
	private static final String market_op_guide = "MARKET_OP_GUIDE";
	private static final String map_op_guide = "MAP_OP_GUIDE";
	private static final String update_ver = "update_ver";
	private static final String update_msg = "update_msg";
	private static final String update_url = "update_url";
	
	private static final String[] appIds = { "2345257", "2345254", "2345253", "2345255" };
	private static final String[] payChannels = { "UNIONPAY", "ALIPAY" };

	public static String getAppVersionName() {
		return currentVersionName;
	}

	public static void init() {
		Context app = IMPP.getInstance().getApplicationContext();
		prefs = app.getSharedPreferences("config", 0);
		editor = prefs.edit();
		AppConfig.lastVersion = prefs.getInt("last_ver", 0);
		PackageManager pm = app.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(app.getPackageName(), 0);
			currentVersion = pi.versionCode;
			currentVersionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Without package info the current version falls back to the saved one, so
			// isVersionChanged returns false and the version name is empty.
			currentVersion = AppConfig.lastVersion;
			currentVersionName = "";
		}
	}

	/**
	 * True when a saved update version exists and differs from the installed version name. For
	 * example, saved "2.1.0" with installed "2.0.5" gives true, while saved "" or "2.0.5" gives
	 * false. Any difference counts, not only a higher version.
	 */
	public static boolean hasUpdate() {
		String ver = prefs.getString(update_ver, "");
		if(!ver.equals("") && !ver.equals(currentVersionName)) {
			return true;
		}
		return false;
	}
	
	public static void saveUpdateInfo(String version, String message, String url) {
		editor.putString(update_ver, version);
		editor.putString(update_msg, message);
		editor.putString(update_url, url);
		editor.commit();
	}
	
	/**
	 * On first launch last_ver is absent and reads 0, so any nonzero version code counts as a
	 * change.
	 */
	public static boolean isVersionChanged() {
		return lastVersion != currentVersion;
	}

	/**
	 * 新版本，将更新标识
	 */
	public static void saveVersionAndResetGuides() {
		// Stores the current version so isVersionChanged turns false, sets every guide flag back
		// to true and clears the pending update info, all in one commit.
		editor.putInt("last_ver", currentVersion);
		lastVersion = currentVersion;
		editor.putBoolean(package_op_guide, true);
		editor.putBoolean(market_op_guide, true);
		editor.putBoolean(map_op_guide, true);
		editor.putBoolean("KABAO_OP_GUIDE", true);
		editor.putString(update_ver, "");
		editor.putString(update_msg, "");
		editor.putString(update_url, "");
		editor.commit();
	}

	public static String getUpdateVersion() {
		return prefs.getString(update_ver, "");
	}

	public static String getUpdateMessage() {
		return prefs.getString(update_msg, "");
	}

	public static String getUpdateUrl() {
		return prefs.getString(update_url, "");
	}

	/**
	 * This and the other three guide getters return true until the matching mark method stores
	 * false, and a missing key also reads true.
	 */
	public static boolean isMapGuideShown() {
		return prefs.getBoolean(map_op_guide, true);
	}

	public static void markMapGuideShown() {
		editor.putBoolean(map_op_guide, false);
		editor.commit();
	}

	public static boolean isKabaoGuideShown() {
		return prefs.getBoolean("KABAO_OP_GUIDE", true);
	}

	public static void markKabaoGuideShown() {
		editor.putBoolean("KABAO_OP_GUIDE", false);
		editor.commit();
	}

	public static boolean isMarketGuideShown() {
		return prefs.getBoolean(market_op_guide, true);
	}

	public static void markMarketGuideShown() {
		editor.putBoolean(market_op_guide, false);
		editor.commit();
	}

	public static boolean isPackageGuideShown() {
		return prefs.getBoolean(package_op_guide, true);
	}

	public static void markPackageGuideShown() {
		editor.putBoolean(package_op_guide, false);
		editor.commit();
	}

	public static void saveUserPhone(String phone) {
		editor.putString("USER_PHONE", phone);
		editor.commit();
	}

	public static void saveUserPassword(String pwd) {
		editor.putString("USER_PWD", pwd);
		editor.commit();
	}

	public static String getUserPhone() {
		return prefs.getString("USER_PHONE", "");
	}

	public static String getUserPassword() {
		return prefs.getString("USER_PWD", "");
	}

	/**
	 * Returns the shared static array itself, so a caller writing into it changes the value for
	 * every later caller.
	 */
	public static String[] getAppIds() {
		return appIds;
	}

	public static String getVersionType() {
		return "1";
	}

	public static String getScreenType() {
		return "MIDDLE";
	}

	/**
	 * Needs at least three dot-separated parts, so "2.3.1" becomes "2.31". Fewer parts throw
	 * ArrayIndexOutOfBoundsException, and parts after the third are dropped.
	 */
	public static String getShortVersion() {
		String[] vers = currentVersionName.split("\\.");
		return vers[0] + "." + vers[1] + vers[2];
	}
	
	public static String getClientType() {
		return "1";
	}
	
	public static String getProductId() {
		return "1";
	}

	public static String[] getPayChannels() {
		return payChannels;
	}
}
