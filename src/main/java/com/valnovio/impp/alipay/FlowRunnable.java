/*
 * Prepares the APK through the launcher, then posts code 2 with the path to flowHandler, so the
 * install dialog is shown on that handler's thread.
 */
package com.valnovio.impp.alipay;

import android.os.Message;

class FlowRunnable implements Runnable {
	
	final private String apkPath;
	
	final AlipayLauncher launcher;
	
	FlowRunnable(AlipayLauncher launcher, String apkPath) {
		this.launcher = launcher;
		this.apkPath = apkPath;
	}

	public void run() {
		AlipayLauncher.prepareApk(this.launcher.context, apkPath);
		Message msg = new Message();
		msg.what = 2;
		msg.obj = apkPath;
		this.launcher.flowHandler.sendMessage(msg);
	}
};
