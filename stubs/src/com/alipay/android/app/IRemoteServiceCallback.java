// Stand-in for the Alipay app's callback interface, through which it asks the caller to open its screens.
package com.alipay.android.app;

import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;

public interface IRemoteServiceCallback {
	void startActivity(String packageName, String className, int callingPid, Bundle bundle) throws RemoteException;

	abstract class Stub extends Binder implements IRemoteServiceCallback {
	}
}
