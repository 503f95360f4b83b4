/*
 * Click listener that, for any view clicked, asks the owning activity to show its address view.
 */
package com.valnovio.impp.business.membercard;

import android.view.View;

class AddressViewClickListener implements View.OnClickListener {
    final MerchantInfoActivity activity;

    AddressViewClickListener(MerchantInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showAddressView();
    }
}
