/*
 * Main-thread handler for the phone-number lookup result, using the message codes sent by
 * RechargeService.sendSuccess and sendFailure. On 200 it takes an AreaInfo and builds the location
 * string. It then copies each par value into the activity's payAmounts, fills six price labels and
 * starts an animation on each of six price wrappers. On 300 it shows the error text as a toast.
 */
package com.valnovio.impp.business.phonecharge;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;

/**
 * 获取电话费归属地Handler
 */
class AreaHandler extends Handler {
    final PhoneRechargeActivity activity;

    AreaHandler(PhoneRechargeActivity activity) {
	this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
	if (msg.what == 200) {
	    Log.d("IMPP", "获取归属地success");
	    AreaInfo areaInfo = (AreaInfo) msg.obj;
	    // The three parts are joined with no separator between them.
	    activity.address = areaInfo.getProvince() + areaInfo.getCity() + areaInfo.getType();
	    List items = areaInfo.getParValues();
	    // Values are copied in list order, and the labels below read indices 0 to 5, so list item
	    // i ends up in price text i+1.
	    for (int i = 0; i < items.size(); i++) {
		activity.payAmounts[i] = ((LabelValue) items.get(i)).getValue();
	    }
	    activity.addressText.setText("归属地:" + activity.address);
	    activity.priceText1.setText("售价:" + activity.payAmounts[0]);
	    activity.priceText2.setText("售价:" + activity.payAmounts[1]);
	    activity.priceText3.setText("售价:" + activity.payAmounts[2]);
	    activity.priceText4.setText("售价:" + activity.payAmounts[3]);
	    activity.priceText5.setText("售价:" + activity.payAmounts[4]);
	    activity.priceText6.setText("售价:" + activity.payAmounts[5]);
	    // Every wrapper gets an animation built by the activity from its own icon and price text,
	    // with the last argument set to true.
	    activity.priceWrap1.startAnimation(activity.buildHideAnimation(
		    activity.priceWrap1, activity.phoneIcon1, activity.priceText1, true)); // view渐变效果
	    activity.priceWrap2.startAnimation(activity.buildHideAnimation(
		    activity.priceWrap2, activity.phoneIcon2, activity.priceText2, true));
	    activity.priceWrap3.startAnimation(activity.buildHideAnimation(
		    activity.priceWrap3, activity.phoneIcon3, activity.priceText3, true));
	    activity.priceWrap4.startAnimation(activity.buildHideAnimation(
		    activity.priceWrap4, activity.phoneIcon4, activity.priceText4, true));
	    activity.priceWrap5.startAnimation(activity.buildHideAnimation(
		    activity.priceWrap5, activity.phoneIcon5, activity.priceText5, true));
	    activity.priceWrap6.startAnimation(activity.buildHideAnimation(
		    activity.priceWrap6, activity.phoneIcon6, activity.priceText6, true));
	} else if (msg.what == 300) {
	    Log.d("IMPP", "获取归属地error");
	    // This is the text passed to sendFailure, which is an exception's getMessage and can be
	    // null.
	    String errorMsg = (String) msg.obj;
	    activity.showToast(errorMsg);
	}
    }
}
