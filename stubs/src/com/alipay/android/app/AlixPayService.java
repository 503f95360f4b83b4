// Stand-in for the Alipay app's payment service: answers unpaid unless a test's own call sets it to pay.
package com.alipay.android.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AlixPayService extends Service {
	private static boolean paying;

	public static void setPaying(boolean pay) {
		paying = pay;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new IAlixPay.Stub() {
			public String Pay(String payInfo) {
				return paying ? "resultStatus={9000};memo={};result={success=\"true\"}"
						: "resultStatus={4000};memo={未支付};result={success=\"false\"}";
			}

			public void registerCallback(IRemoteServiceCallback callback) {
			}

			public void unregisterCallback(IRemoteServiceCallback callback) {
			}
		};
	}
}
