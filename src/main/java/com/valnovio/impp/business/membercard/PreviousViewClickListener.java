/*
 * Click listener that asks the owning activity to show its previous view, whichever view was
 * clicked.
 */
package com.valnovio.impp.business.membercard;

import android.view.View;

class PreviousViewClickListener implements View.OnClickListener {
    final MerchantInfoActivity activity;

    PreviousViewClickListener(MerchantInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showPreviousView();
    }
}
