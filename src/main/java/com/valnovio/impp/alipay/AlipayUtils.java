/*
 * Static helpers for the payment flow: showing a loading dialog, changing a file's mode through a
 * chmod process, and splitting key=value strings into a JSONObject.
 */
package com.valnovio.impp.alipay;

import android.app.ProgressDialog;
import android.content.Context;

import com.valnovio.impp.view.DialogHelper;

import java.io.IOException;

import org.json.JSONObject;

public class AlipayUtils {
	public static ProgressDialog showProgressDialog(Context context, String title, boolean cancelable) {
		ProgressDialog pd=DialogHelper.createLoadingDialog(
				context,
				title, cancelable);
		pd.show();
		return pd;
	}
	
	/**
	 * 用chmod命令修改文件权限
	 * @param mod
	 * @param path
	 */
	public static void chmodFile(String mod, String path) {
		try {
			String command = "chmod " + mod + " " + path;
			Runtime runtime = Runtime.getRuntime();
			// exec returns once the process starts; an IOException is printed, not thrown.
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static JSONObject parseKeyValues(String keyValues, String dv) {
		JSONObject out = new JSONObject();
		try {
			// The separator is a regular expression. Each entry's key is the text before its first
			// '=', and the value is everything after it, so "a=1;b=x=y" split on ";" gives a=1 and
			// b=x=y. A later duplicate key overwrites an earlier one. An entry without '=' makes
			// substring throw, and the object parsed so far is returned.
			String[] keyValueSets = keyValues.split(dv);
			for (int i = 0; i < keyValueSets.length; ++i) {
				String[] keyValue = keyValueSets[i].split("=");
				int startIndex = keyValue[0].length() + 1;
				String v = keyValueSets[i].substring(startIndex);
				out.put(keyValue[0], v);
			}
		}catch (Exception e) {
		}
		return out;
	}
}
