/*
 * Handles the bill request's reply for GameRechargeActivity. It first dismisses the progress
 * dialog if one exists. On 200 it stores the PaymentOrder from msg.obj, sets its transaction name
 * and opens the submit page matching payType; on 300 it shows a retry toast.
 */
package com.valnovio.impp.business.game;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.valnovio.impp.model.PaymentOrder;

/********************************************************************************************************************
 * @ClassName: RechargeHandler
 * @Description: 充值返回结果Handler
 *******************************************************************************************************************/
class RechargeHandler extends Handler{
	final GameRechargeActivity activity;
	RechargeHandler(GameRechargeActivity activity){
		this.activity = activity;
	}
	/**请求结果消息处理机制
	 * （200，成功，300失败）**/
	@Override
	public void handleMessage(Message msg){
		super.handleMessage(msg);
		// The null check covers a reply that arrives when showProgress was never called.
		if(activity.progressDialog != null)
			activity.progressDialog.dismiss();
		// Any code other than 200 or 300 only dismisses the dialog.
		switch(msg.what){
		case 200:
			/**生成订单成功*/
			activity.paymentOrder = (PaymentOrder) msg.obj;	
			activity.paymentOrder.setTransName("游戏直充");
			if (activity.payType.equals("qq")) {
				activity.showQqSubmit();
			} else {
				activity.showMoshouSubmit();
			}
			break;
		case 300:
			/**订单生成失败*/
			Toast.makeText(activity,"创建订单失败，请重试", Toast.LENGTH_SHORT).show();
			break;
		}
	}

}
