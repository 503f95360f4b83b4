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
    
    /**
     * Codes 200 and 300 match RechargeService.sendSuccess and sendFailure. 200 carries an AreaInfo
     * and 300 an error string.
     */
    @Override
    public void handleMessage(Message msg) {
	if (msg.what == 200) {
	    Log.d("IMPP", "获取归属地success");
	    AreaInfo areaInfo = (AreaInfo) msg.obj;
	    // A null province, city or type is appended as the text "null".
	    activity.areaName = new StringBuilder(String.valueOf(areaInfo.getProvince()))
		    .append(areaInfo.getCity()).append(areaInfo.getType())
		    .toString();
	    // Values fill prices in reply order. More entries than prices holds throws. The six price
	    // texts below read prices[0] to prices[5], so fewer entries leave those slots with their
	    // earlier contents.
	    List items = areaInfo.getParValues();
	    for (int i = 0; i < items.size(); i++) {
		activity.prices[i] = ((LabelValue) items.get(i)).getValue();
	    }
	    activity.areaText.setText("归属地:" + activity.areaName);
	    activity.priceText1.setText("售价:" + activity.prices[0]);
	    activity.priceText2.setText("售价:" + activity.prices[1]);
	    activity.priceText3.setText("售价:" + activity.prices[2]);
	    activity.priceText4.setText("售价:" + activity.prices[3]);
	    activity.priceText5.setText("售价:" + activity.prices[4]);
	    activity.priceText6.setText("售价:" + activity.prices[5]);
	    // hideFirst is true here, so when each fade ends its listener hides the front view and
	    // shows the back view holding the price.
	    activity.frontView1.startAnimation(activity.buildHideAnimation(
		    activity.frontView1, activity.backView1, activity.priceText1, true)); // view渐变效果
	    activity.frontView2.startAnimation(activity.buildHideAnimation(
		    activity.frontView2, activity.backView2, activity.priceText2, true));
	    activity.frontView3.startAnimation(activity.buildHideAnimation(
		    activity.frontView3, activity.backView3, activity.priceText3, true));
	    activity.frontView4.startAnimation(activity.buildHideAnimation(
		    activity.frontView4, activity.backView4, activity.priceText4, true));
	    activity.frontView5.startAnimation(activity.buildHideAnimation(
		    activity.frontView5, activity.backView5, activity.priceText5, true));
	    activity.frontView6.startAnimation(activity.buildHideAnimation(
		    activity.frontView6, activity.backView6, activity.priceText6, true));
	} else if (msg.what == 300) {
	    Log.d("IMPP", "获取归属地error");
	    String errorMsg = (String) msg.obj;
	    activity.showToast(errorMsg);
	}
    }
}
