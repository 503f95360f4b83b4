/*
 * Hands the bound service to AlipayServiceClient. onServiceConnected stores the interface and
 * notifies under the client's lock, waking a PayRunnable that waits there. onServiceDisconnected
 * clears the reference, so a later pay binds again.
 */
package com.valnovio.impp.alipay;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;

class ServiceConn implements ServiceConnection {
	
	final AlipayServiceClient client;
	
	ServiceConn(AlipayServiceClient client) {
		this.client = client;
	}

	public void onServiceConnected(ComponentName className, IBinder service) {
		synchronized (this.client.lock) {
			this.client.service = IAlixPay.Stub.asInterface(service);
			this.client.lock.notify();
		}
	}

	public void onServiceDisconnected(ComponentName className) {
		this.client.service = null;
	}
}
