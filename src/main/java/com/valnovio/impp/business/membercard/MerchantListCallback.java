/*
 * Receives a parsed merchant page with the reply's total, or an error text.
 */
package com.valnovio.impp.business.membercard;

import java.util.ArrayList;

public interface MerchantListCallback {
    public void onMerchantList(ArrayList merchantList, int total);

    public void onError(String message);
}
