/*
 * Runs the update download off the main thread: the package is streamed to ConfigManager's fixed
 * path and handed to the installer, then the handler gets message 12, or 11 if any step threw.
 */
package com.valnovio.impp.helper;

import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;

import com.valnovio.impp.data.AppConfig;

import java.io.File;

class ApkDownloadThread extends Thread {
	final ConfigManager updater;
	private final String url;
	private final Handler handler;
	private final ProgressDialog dialog;

	ApkDownloadThread(ConfigManager updater, String url,
			ProgressDialog dialog, Handler handler) {
		this.updater = updater;
		this.url = url;
		this.dialog = dialog;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			File file = updater.downloadApk(url, dialog,
					ConfigManager.apkPath, handler);
			updater.installApk(file);
			// The saved update info is overwritten only after both the download and the installer
			// launch returned without exception.
			AppConfig.saveUpdateInfo("", "", "");
			handler.sendEmptyMessage(12); // 下载完成
			dialog.dismiss();
		} catch (Exception e) {
			dialog.dismiss();
			handler.sendEmptyMessage(11); // 下载出错
			Log.e("AppUpdate", e.toString());
		}
	}
}
