/*
 * Declares the callbacks that report an operation's result, error or progress text, keyed by
 * operation name.
 */
package com.valnovio.impp.appstore;

public interface AppResultListener {

    public void notifyResult(String operation, Object param);

    public void notifyError(String operation, String error);

    public void notifyProgress(String operation, String description);
}
