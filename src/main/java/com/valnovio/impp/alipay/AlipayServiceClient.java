/*
 * Binds to the Alipay payment service and runs one payment on a background thread. pay starts the
 * bind when no service is held and launches a PayRunnable. That runnable waits on lock until
 * ServiceConn stores the binder and notifies, then calls Pay and posts the result under the given
 * what code.
 */
package com.valnovio.impp.alipay;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;

/*
 *  与安全支付服务建立链接
 */
public class AlipayServiceClient {

	static String TAG = "MobileSecurePayer";
	Integer lock = 0;
	IAlixPay service = null;
	boolean paying = false;
	Context context = null;

	ServiceConnection connection = new ServiceConn(this);

	/**
	 * 支付宝支付业务
	 * 
	 * @param info
	 * @return
	 */
	public boolean pay(final String info, final Handler handler, final int what, Context context) {
		// Refuses only a second call on this same instance while its payment runs.
		if (this.paying == true) {
			return false;
		}

		this.paying = true;
		this.context = context;
		if (this.service == null) {
			// The intent names the service interface and is limited to the Alipay package. It is
			// bound through the application context, the same one PayRunnable unbinds with.
			context.getApplicationContext().bindService(
					new Intent(IAlixPay.class.getName()).setPackage("com.alipay.android.app"), this.connection,
					Context.BIND_AUTO_CREATE);
		}
		Thread payThread = new Thread(new PayRunnable(this, info, context, what, handler));
		payThread.start();

		return true;
	}

	/**
	 * PayRunnable registers this on the service just before Pay and unregisters it after.
	 */
	IRemoteServiceCallback callback = new WeekRefreshListener(this);
}
