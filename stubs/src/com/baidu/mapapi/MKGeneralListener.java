// Stand-in for the map SDK's MKGeneralListener: network and key errors of the map manager.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
