/*
 * Click listener that navigates back through the app navigator with the in_from_left and
 * out_to_right animations; onClick does not read the stored activity.
 */
package com.valnovio.impp.business.membercard;

import android.view.View;

import com.valnovio.impp.R;
import com.valnovio.impp.framework.IMPP;

class TransitionClickListenerAlt implements View.OnClickListener {
    final MerchantInfoActivity activity;

    TransitionClickListenerAlt(MerchantInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        IMPP.getInstance().getNavigator().goBack(R.anim.in_from_left, R.anim.out_to_right);
    }
}
