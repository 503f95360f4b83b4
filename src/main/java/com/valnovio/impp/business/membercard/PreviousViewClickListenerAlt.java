/*
 * Click listener that, like PreviousViewClickListener, calls the activity's showPreviousView on
 * any click.
 */
package com.valnovio.impp.business.membercard;

import android.view.View;

class PreviousViewClickListenerAlt implements View.OnClickListener {
    final MerchantInfoActivity activity;

    PreviousViewClickListenerAlt(MerchantInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showPreviousView();
    }
}
