/*
 * Checks whether the secure payment service package is installed. If it is, checkAlipay returns
 * true. If not, checkAlipay shows a cancelable progress dialog, starts a FlowRunnable on a new
 * thread with a target path in the cache directory, and returns false. prepareApk, closeProgress
 * and showInstallDialog are package-level steps of that flow.
 */
package com.valnovio.impp.alipay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.valnovio.impp.view.DialogHelper;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 检查安全支付服务是否已安装；未安装时准备随包的安装文件并提示安装。
 */
public class AlipayLauncher {

	Context context;

	Handler callbackHandler;

	Handler flowHandler = new FlowHandler(this);

	private ProgressDialog progress;

	public AlipayLauncher(Context context, Handler callbackHandler) {
		this.context = context;
		this.callbackHandler = callbackHandler;
	}

	public boolean checkAlipay(AlipayPayer onCancel) {
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, and that
			// exception chooses the install path.
			context.getPackageManager().getPackageInfo("com.alipay.android.app", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			progress = AlipayUtils.showProgressDialog(context, "正在检测安全支付服务", true);
			// Cancelling the progress dialog hands control to the given payer.
			progress.setOnCancelListener(onCancel);
			// The asset copy and what follows run off the UI thread, with the target path fixed as
			// alipay.apk in the cache directory.
			new Thread(new FlowRunnable(this, context.getCacheDir().getAbsolutePath() + "/alipay.apk")).start();
			return false;
		}
	}

	/** 把随包的安装文件复制到 path */
	static void prepareApk(Context context, String path) {
		try {
			InputStream in = context.getAssets().open("alipay.apk");
			OutputStream out = new FileOutputStream(path);
			byte[] buffer = new byte[4096];
			// read returns -1 at the end of the asset, and the loop stops on any value that is not
			// positive.
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			out.close();
			in.close();
		} catch (Exception e) {
			// A failed copy is only printed, so the caller gets no signal and the file may be
			// missing or partial.
			e.printStackTrace();
		}
	}

	void closeProgress() {
		// progress is null if checkAlipay never took the not-installed branch, so the check avoids
		// a NullPointerException.
		if (progress != null)
			progress.dismiss();
	}

	void showInstallDialog(Context context, String path) {
		DialogHelper.createDialog(context, "安装提示", "为保证您的交易安全，需要您安装支付宝安全支付服务，才能进行付款。", "安 装", "取 消",
				new ApkInstallClickListener(this, path, context), new CancelClickListener(this), false);
	}
}
