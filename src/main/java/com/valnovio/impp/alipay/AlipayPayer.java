/*
 * Starts an Alipay payment and reports the outcome to a PayCallback. pay keeps the order string,
 * listens for package installs, and then takes one of two paths: it pays at once through a new
 * AlipayServiceClient, or it waits for the launcher's install flow. Pay results and install events
 * come back as messages to one PayResultHandler, which calls the callback. onCancel reports a
 * cancel directly.
 */
package com.valnovio.impp.alipay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

public class AlipayPayer implements DialogInterface.OnCancelListener {

	PayCallback callback = null;
	
	/**
	 * The no-argument Handler constructor binds to the looper of the constructing thread, so the
	 * payer must be built on a looper thread. As a field initializer it exists before the
	 * constructor passes it to the launcher.
	 */
	Handler handler = new PayResultHandler(this);
	
	Context context;
	
	AlipayLauncher launcher;
	
	InstallReceiver installReceiver;
	
	/**
	 * Kept so PayResultHandler can retry the same order after code 4.
	 */
	String payInfo;
	
	public AlipayPayer(Context context) {
		this.context = context;
		this.launcher = new AlipayLauncher(this.context, this.handler);
	}
	
	public void setCallback(PayCallback callback) {
		this.callback = callback;
	}
	
	public boolean pay(String info) {
		this.payInfo = info;
		 // The package scheme is needed for the filter to match package broadcasts, whose data is
		 // a package: URI.
		 IntentFilter intentFilter =  new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
	     intentFilter.addDataScheme("package");
		installReceiver = new InstallReceiver(this.handler);
		context.registerReceiver(installReceiver, intentFilter);
		// When checkAlipay returns false, nothing is paid here and true is returned.
		if (launcher.checkAlipay(this)) {
			return new AlipayServiceClient().pay(info, handler, 1, context);
		}
		
		return true;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		Log.d("IMPP", "AlipayServer user cancel!");
		if (this.callback != null) {
			this.callback.onFailure("已取消!");
		}
	}
}
