/*
 * Receives the map engine's general network and permission callbacks and only logs each error code
 * as a warning under the IMPP tag.
 */
package com.valnovio.impp.map;

import android.content.Context;
import android.util.Log;

import com.baidu.mapapi.MKGeneralListener;

/**
 * 常用事件监听，记录网络错误，授权验证错误等
 * 
 */
public class MapErrorListener implements MKGeneralListener {

	private Context context;

	public MapErrorListener(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void onGetNetworkState(int iError) {
		Log.w("IMPP", "获取网络状态错误:" + iError);
	}

	@Override
	public void onGetPermissionState(int iError) {
		Log.w("IMPP", "百度授权错误: " + iError);
	}

}
