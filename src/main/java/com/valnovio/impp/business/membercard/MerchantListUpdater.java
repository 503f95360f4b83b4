/*
 * Fills the merchant box of MemberCardDetailActivity2 with the first merchant of a loaded list.
 * Like CardInfoViewUpdater, each result lowers the activity's shared usesLeft counter. The
 * callback that brings the counter to zero dismisses the loading dialog. If that last callback
 * succeeded, the content is revealed; if it failed, a network error toast is shown.
 */
package com.valnovio.impp.business.membercard;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnovio.impp.R;

import java.util.ArrayList;

class MerchantListUpdater implements MerchantListCallback {
	final MemberCardDetailActivity2 activity;
	MerchantListUpdater(MemberCardDetailActivity2 activity) {
		this.activity = activity;
	}
	@Override
	public void onError(String errorMessage) {
		activity.usesLeft--;
		Log.d("IMPP", activity.usesLeft+"");
		if(activity.loadingDialog != null && activity.usesLeft == 0){
			activity.loadingDialog.dismiss();
			 Toast.makeText(activity, "网络链接错误！", 3000).show();
		}
	}
	@Override
	public void onMerchantList(ArrayList merchants, int totalCount) {
		activity.usesLeft--;
		Log.d("IMPP", activity.usesLeft+"");
		if(activity.loadingDialog != null && activity.usesLeft == 0){
			activity.loadingDialog.dismiss();
			activity.scrollView.setVisibility(View.VISIBLE);
			
		}
		
		// A total of 0 hides the whole box. Otherwise only the first merchant is shown, so the
		// list must be non-empty whenever the total is not zero. Its address joins province, city,
		// area, street and number with no separators.
		if(totalCount == 0){
			((LinearLayout)activity.findViewById(R.id.merchantBox)).setVisibility(LinearLayout.GONE);
		}else{
			TextView merchantName = (TextView) activity.findViewById(R.id.merchantName);
			TextView merchantAddress = (TextView) activity.findViewById(R.id.merchantAddres);
			Merchant merchant = (Merchant) merchants.get(0);
			merchantName.setText(merchant.getName());
			merchantAddress.setText(merchant.getProvince() +
					merchant.getCity() + merchant.getArea() +
					merchant.getStreet() + merchant.getStreetNumber());
		}
	}
}
