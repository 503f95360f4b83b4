/*
 * Connection kinds stored in NetStateManager.networkState; the receiver sets only two of them.
 */
package com.valnovio.impp.net;

/**
 * 网络状态
 */
public enum NetworkType {
	Mobile,
	WIFI,
	NOWAY
}
