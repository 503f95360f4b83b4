// Stand-in for the Alipay app's payment interface, written as a hand-made AIDL-style interface.
package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface IAlixPay {
	String Pay(String payInfo) throws RemoteException;

	void registerCallback(IRemoteServiceCallback callback) throws RemoteException;

	void unregisterCallback(IRemoteServiceCallback callback) throws RemoteException;

	abstract class Stub extends Binder implements IAlixPay {
		/** The service runs in this process, so its binder is the interface itself. */
		public static IAlixPay asInterface(IBinder binder) {
			// A binder from another process would fail this cast, where a generated AIDL stub
			// wraps it in a proxy.
			return (IAlixPay) binder;
		}
	}
}
