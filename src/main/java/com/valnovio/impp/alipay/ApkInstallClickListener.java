package com.valnovio.impp.alipay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class ApkInstallClickListener implements DialogInterface.OnClickListener {
	
	final AlipayLauncher launcher;
	
	private final String apkPath;
	
	private final Context context;
	
	ApkInstallClickListener(AlipayLauncher launcher, String apkPath, Context context) {
		this.launcher = launcher;
		this.apkPath = apkPath;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AlipayUtils.chmodFile("644", apkPath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed because context may not be an Activity, and starting an activity from another
		// context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + apkPath),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
