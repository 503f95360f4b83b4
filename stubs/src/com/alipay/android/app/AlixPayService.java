// Stand-in for the Alipay app's payment service: answers unpaid unless a test's own call sets it to pay; a payment
// is told to the merchant's server at the pay info's notify_url, as the real service does.
package com.alipay.android.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlixPayService extends Service {
	private static boolean paying;

	public static void setPaying(boolean pay) {
		paying = pay;
	}

	/** As the real service does once it has the money: posts the order number to the pay info's notify_url, the merchant's server. */
	private static void notifyMerchant(String payInfo) {
		Matcher url = Pattern.compile("notify_url=\"([^\"]+)\"").matcher(payInfo), trade = Pattern.compile("out_trade_no=\"([^\"]+)\"").matcher(payInfo);
		if (!url.find() || !trade.find())
			return;
		try {
			HttpURLConnection post = (HttpURLConnection) new URL(url.group(1)).openConnection();
			post.setDoOutput(true);
			post.getOutputStream().write(("out_trade_no=" + trade.group(1) + "&trade_status=TRADE_SUCCESS").getBytes("UTF-8"));
			post.getResponseCode();
			post.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new IAlixPay.Stub() {
			public String Pay(String payInfo) {
				if (!paying)
					return "resultStatus={4000};memo={未支付};result={success=\"false\"}";
				notifyMerchant(payInfo);
				return "resultStatus={9000};memo={};result={success=\"true\"}";
			}

			public void registerCallback(IRemoteServiceCallback callback) {
			}

			public void unregisterCallback(IRemoteServiceCallback callback) {
			}
		};
	}
}
