/*
 * Validates the account typed on the qq info page and then requests a bill; an empty account or
 * one over 30 characters shows a toast and stops. Otherwise it shows the progress dialog, sets
 * payType to "qq" so that RechargeHandler opens the qq submit page, and calls createBill with the
 * current card's app card id and the order from buildOrder.
 */
package com.valnovio.impp.business.game;

import android.view.View;
import android.widget.Toast;

import com.valnovio.impp.model.CardInfo;
import com.valnovio.impp.storage.StorageManager;

// 实现了点击 “提交”，即生成订单，过渡到提交界面
class QqSubmitClickListener implements View.OnClickListener {
	final GameRechargeActivity activity;
	QqSubmitClickListener(GameRechargeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.account = activity.accountInput.getText()
				.toString();
		// 进行判断是否合法
		if ("".equals(activity.account)) {
			Toast.makeText(activity, "qq号码为空，请输入",
					Toast.LENGTH_SHORT).show();
		} else {
			if (activity.account.length() > 30) {
				Toast.makeText(activity,
						"qq号码长度应小于或等于30个字符", Toast.LENGTH_SHORT)
						.show();
			} else {
				activity.showProgress();
				// 设置请求类型
				activity.payType = "qq";
				activity.orderTask = new GameRechargeService();
				// 根据app_card_id 创建订单
				CardInfo card = StorageManager
						.getInstance().getCurrentCard();
				activity.orderTask.createBill(Integer.parseInt(card
						.getAppCardId()), activity.buildOrder(),
						activity.orderHandler);
			}
		}
	}
}
