/*
 * Runs one payment call off the main thread. It waits on the client's lock until ServiceConn has
 * stored the service, then registers the client's callback and calls Pay with the order string. It
 * undoes the registration and the binding, then posts the result string to the handler under
 * resultWhat. An exception is posted instead as its toString text under the same code, so the
 * handler gets a message on both paths.
 */
package com.valnovio.impp.alipay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

class PayRunnable implements Runnable {

	final AlipayServiceClient client;
	
	private final String payInfo;
	
	private final Context context;
	
	private final int resultWhat;
	
	private final Handler handler;
	
	PayRunnable(AlipayServiceClient client, String payInfo
			, Context context, int resultWhat, Handler handler) {
		this.client = client;
		this.payInfo = payInfo;
		this.context = context;
		this.resultWhat = resultWhat;
		this.handler = handler;
	}
	
	public void run() {
		try {
			String strRet;
			// Checked under the lock, so a notify from onServiceConnected cannot slip in between
			// the check and the wait.
			synchronized (this.client.lock) {
				if (this.client.service == null)
					this.client.lock.wait();
			}
			this.client.service.registerCallback(this.client.callback);
			strRet = this.client.service.Pay(this.payInfo);
			Log.d("IMPP", "After Pay: " + strRet);
			this.client.paying = false;
			this.client.service.unregisterCallback(this.client.callback);
			// Uses the application context, the same one the bind was made with.
			this.context.getApplicationContext().unbindService(this.client.connection); 
			// 通知ui线程支付结果
			Message msg = new Message();
			msg.what = this.resultWhat;
			msg.obj = strRet;
			this.handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			// 通知ui线程提交数据异常
			Message msg = new Message();
			msg.what = this.resultWhat;
			msg.obj = e.toString();
			this.handler.sendMessage(msg);
		}
	}
}
