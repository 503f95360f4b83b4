/*
 * Runnable that asks the server whether an update exists. It always posts exactly one message 10
 * to the handler, and the message's data bundle holds STATUS, DES, VERSION and URL taken from the
 * reply.
 */
package com.valnovio.impp.helper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valnovio.impp.data.AppConfig;
import com.valnovio.impp.net.ApiClient;
import com.valnovio.impp.net.ApiResponse;

import org.json.JSONObject;

class UpdateCheckTask implements Runnable {

	final ConfigManager updater;

	private final Handler handler;

	UpdateCheckTask(ConfigManager updater, Handler handler) {
		this.updater = updater;
		this.handler = handler;
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		JSONObject json = new JSONObject();
		msg.what = 10; // 检查更新结果消息
		Bundle b = new Bundle();
		try {
			//HTTP请求

			json.put("VERSION", AppConfig.getShortVersion());
			json.put("PID", AppConfig.getProductId());
			json.put("OS_DES", AppConfig.getClientType());

			// The request blocks, which is why ConfigManager.checkUpdate starts this task on its
			// own thread.
			ApiResponse resp = ApiClient.getInstance().request(
					"CLIENT_UPDATE_CHECK", "APS", json);

			b.putInt("STATUS", resp.getActionInfo().getInt("STATUS"));
			b.putString("DES", resp.getActionInfo().getString("DES"));
			b.putString("VERSION", resp.getActionInfo().getString("VERSION"));
			b.putString("URL", resp.getActionInfo().getString("URL"));
		} catch (Exception e) {
			// Any failure, including a missing reply field, overwrites STATUS with 4. Fields
			// copied before the failure stay in the bundle.
			b.putInt("STATUS", 4); // 检查出错
			Log.e("AppUpdate", "Exception:" + e.getMessage() + " at "
					+ e.getClass().getName() + " \r\n " + e.toString());
		}
		msg.setData(b);
		handler.sendMessage(msg);
	}

}
