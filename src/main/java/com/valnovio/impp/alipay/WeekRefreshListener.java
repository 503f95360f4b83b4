/*
 * Receives the payment service's request to open one of its screens and starts it through the
 * owning client's context.
 */
package com.valnovio.impp.alipay;

import android.content.Intent;
import android.os.Bundle;

import com.alipay.android.app.IRemoteServiceCallback;

/**
 * 安全支付服务回调：服务请求打开它的界面时，由调用方启动。
 */
class WeekRefreshListener extends IRemoteServiceCallback.Stub {

	final AlipayServiceClient client;

	WeekRefreshListener(AlipayServiceClient client) {
		this.client = client;
	}

	public void startActivity(String packageName, String className, int callingPid, Bundle bundle) {
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.setClassName(packageName, className);
		intent.putExtras(bundle);
		// The requesting process id is passed on under the extra "CallingPid", alongside the
		// service's own bundle.
		intent.putExtra("CallingPid", callingPid);
		this.client.context.startActivity(intent);
	}
}
