/*
 * Listens for package-added broadcasts. When the installed package is one of the two named below,
 * it sends empty message code 4, which PayResultHandler takes as a finished install and answers by
 * retrying the payment.
 */
package com.valnovio.impp.alipay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

public class InstallReceiver extends BroadcastReceiver {

	Handler handler;

	public InstallReceiver(Handler handler) {
		super();
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("InstallReceiver", intent.getDataString());
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			String packageName = intent.getDataString();
			Log.i("InstallReceiver", "execute_install_success" + packageName);
	        // The data string has the form package:<name>, so each comparison includes the scheme
	        // prefix; any other package is ignored.
	        if (packageName.equals("package:com.alipay.android.app")) {
				this.handler.sendEmptyMessage(4);
	        } else if (packageName.equals("package:com.unionpay.uppay")) {
	        	this.handler.sendEmptyMessage(4);
	        }		
		}
	}
}
