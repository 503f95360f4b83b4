/*
 * Gets true or false for a merchant location upload's outcome.
 */
package com.valnovio.impp.business.membercard;

public interface UploadCallback {
    public void onUploadResult(Boolean success);
}
