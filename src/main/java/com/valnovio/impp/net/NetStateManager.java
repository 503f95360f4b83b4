/*
 * Keeps a process-wide networkState that a connectivity broadcast receiver sets to WIFI when Wi-Fi
 * is on and joined to a network, and to Mobile otherwise. It starts as Mobile, and NOWAY is never
 * assigned here.
 */
package com.valnovio.impp.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetStateManager {
	
	public static NetworkType networkState = NetworkType.Mobile;
	static Context appContext;

	public static class NetStateReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			NetStateManager.appContext = context;
			if("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())){
				
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				// A network id of -1 means Wi-Fi is enabled but not associated with a network.
				if(! wifiManager.isWifiEnabled() || (-1 == wifiInfo.getNetworkId()) ){
					NetStateManager.networkState = NetworkType.Mobile;
				} else {
					NetStateManager.networkState = NetworkType.WIFI;
				}
			}
		}

	}
}
