/*
 * Dials the activity's selected merchant directly by starting a CALL intent with a tel: URI built
 * from its phone.
 */
package com.valnovio.impp.business.membercard;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

class CallMerchantClickListener implements View.OnClickListener {
    final MerchantInfoActivity activity;

    CallMerchantClickListener(MerchantInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent callIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + activity.selectedMerchant.getPhone()));
            activity.startActivity(callIntent);
        } catch (Exception e) {
            Log.e("IMPP", e.getMessage());
        }
    }
}
