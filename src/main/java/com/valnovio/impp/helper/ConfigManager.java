/*
 * Drives self-update. checkUpdate runs UpdateCheckTask on a new thread, whose result message goes
 * to the given handler. startDownload runs ApkDownloadThread, which calls downloadApk and then
 * installApk, while downloadApk posts progress messages to that same handler. Every download
 * writes to the one static APK path, so a new download replaces the previous file, and the class
 * itself is a lazily created singleton.
 */
package com.valnovio.impp.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.storage.PathConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConfigManager {
	// 获取储存更新文件的sd卡路径
	static final String apkPath = PathConfig.downloadDir + "/newapk.apk";

	private static ConfigManager instance = null;

	/**
	 * 单例模式
	 * */
	private ConfigManager() {
	}

	/**
	 * Created on the first call and returned unchanged afterwards.
	 */
	public static ConfigManager getInstance() {
		if (instance == null)
			instance = new ConfigManager();
		return instance;
	}

	/**
	 * 下载Apk
	 * 
	 * @param downloadUrl
	 *            下载地址
	 * @param progressDialog
	 *            进度条
	 * @param savePath
	 *            存放路径
	 * @param handler
	 *            修改进度条的handler
	 * 
	 * */
	File downloadApk(String downloadUrl, ProgressDialog progressDialog,
			String savePath, Handler handler) throws IOException {

		// 1.判断sd卡
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			throw new IOException();

		// These stay null until opened, so the finally block closes only what was created; storage
		// that is not mounted has already thrown an IOException before any connection opens.
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		try { // 2. 下载新版本apk
			int currentSize = 0;
			URL url = new URL(downloadUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			// getContentLength returns -1 when the server sends no length, and that value is
			// passed on unchanged as the progress total.
			int apkLength = conn.getContentLength(); // apk文件大小

			is = conn.getInputStream();
			File apkfile = new File(savePath);
			// Any earlier package at this path is deleted before the new one is written.
			if (apkfile.exists())
				apkfile.delete();

			fos = new FileOutputStream(apkfile);// 写文件
			bis = new BufferedInputStream(is);

			// currentSize记录已读进的累积大小
			int len = 0;
			byte[] buf = new byte[1024];
			// One progress message is posted per read of up to 1024 bytes, so a 1 MB file yields
			// at least 1024 messages, each carrying the running byte count.
			while ((len = bis.read(buf)) != -1) {
				fos.write(buf, 0, len);
				currentSize += len;
				// 3.更新progressDialog进度
				sendProgress(handler, progressDialog, apkLength, currentSize);
			}

			return apkfile;
		} finally {
			if (conn != null)
				conn.disconnect();

			if (is != null)
				is.close();

			if (fos != null)
				fos.close();

			if (bis != null) {
				bis.close();
			}
		}
	}

	private void sendProgress(Handler handler, ProgressDialog progressDialog,
			int all, int current) {
		// obj carries the dialog, arg1 the total length and arg2 the bytes read so far, leaving
		// the handler to update the dialog on its own thread.
		Message msg = handler.obtainMessage();
		msg.what = 13; // 下载进度消息
		msg.obj = progressDialog;
		msg.arg1 = all;
		msg.arg2 = current;
		handler.sendMessage(msg);
	}

	/**
	 * 执行安装
	 * */
	void installApk(File apkfile) {
		// A missing file returns silently, so ApkDownloadThread still reports success.
		if (!apkfile.exists())
			return;

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");

		// The installer is started from whichever activity the framework reports as current.
		IMPP.getInstance().getCurrentActivity()
				.startActivity(intent);
	}

	/**
	 * 启动时：建好下载目录，并检查服务器更新（结果由应用的 UpgradeHandler 处理）
	 */
	public void init(Context context) {
		new File(PathConfig.downloadDir).mkdirs();
		checkUpdate(IMPP.getInstance().getHandler());
	}

	/**
	 * 检查服务器更新
	 */
	public void checkUpdate(Handler handler) {
		new Thread(new UpdateCheckTask(this, handler)).start();
	}

	/**
	 * 开始下载
	 */
	public void startDownload(String url, ProgressDialog progressDialog,
			Handler handler) {
		new ApkDownloadThread(this, url, progressDialog, handler).start();
	}

	/**
	 * 下载更新，进度与结果交给应用的UpgradeHandler
	 */
	public void downloadUpdate(String url, ProgressDialog progressDialog,
			Activity activity) {
		startDownload(url, progressDialog, IMPP.getInstance().getHandler());
	}

}
