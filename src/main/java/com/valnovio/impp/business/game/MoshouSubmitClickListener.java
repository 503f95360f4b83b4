/*
 * Validates the moshou info page and then requests a bill. The account and the game account must
 * be non-empty and the account must pass AmountFormat.isValidEmail; each failure shows a toast and
 * stops there. On success it sets payType to "moshou" so that RechargeHandler opens the moshou
 * submit page, builds a GameOrder for the current rechargeAmount, shows the progress dialog and
 * calls createBill with the current card's app card id and the activity's handler.
 */
package com.valnovio.impp.business.game;

import android.view.View;
import android.widget.Toast;

import com.valnovio.impp.model.CardInfo;
import com.valnovio.impp.helper.AmountFormat;
import com.valnovio.impp.storage.StorageManager;

// ================== 魔兽充值数据处理 ===========
// 点击“填写”按钮，生成订单，过渡到提交界面
class MoshouSubmitClickListener implements View.OnClickListener {
	final GameRechargeActivity activity;
	MoshouSubmitClickListener(GameRechargeActivity activity) {
		this.activity = activity;

	}

	// 魔兽点击事件，进行对于数据的处理
	@Override
	public void onClick(View v) {
		activity.account = activity.accountInput.getText()
				.toString();
		activity.gameAccount = activity.gameAccountInput.getText()
				.toString();
		if ("".equals(activity.account)) {
			Toast.makeText(activity, "战网账号为空，请输入",
					Toast.LENGTH_SHORT).show();
		} else if ("".equals(activity.gameAccount)) {
			Toast.makeText(activity, "游戏账号为空，请输入",
					Toast.LENGTH_SHORT).show();
		} else {
			if (!AmountFormat.isValidEmail(activity.account)) {
				Toast.makeText(activity, "战网账号输入的邮箱格式错误",
						Toast.LENGTH_SHORT).show();
			}

			else {
				// 设定此时是 魔兽订单 的类型
				activity.payType = "moshou";
				// A new service object is made for each request and kept in orderTask.
				activity.orderTask = new GameRechargeService();
				GameOrder gameOrder = null;
				// Only 15 is matched; every other amount, including 30, gets the 30 product at
				// price 3000. Region and server codes are both -1 here.
				switch (activity.rechargeAmount) {
				case 15: // 充值15元
					gameOrder = new GameOrder("AASWZYMSSJ", "魔兽世界",
							"AASWZYMSSJ015CV", "魔兽世界2000分钟15元", 1500, -1, -1, activity.account,
							activity.gameAccount, "", "");
					break;
				default: // 充值30元
					gameOrder = new GameOrder("AASWZYMSSJ", "魔兽世界",
							"AASWZYMSSJ030CV", "魔兽世界4000分钟30元", 3000, -1, -1, activity.account,
							activity.gameAccount, "", "");
					break;
				}

				activity.showProgress();
				// 向服务器请求充值订单
				CardInfo card = StorageManager
						.getInstance().getCurrentCard();
				// The app card id is parsed with Integer.parseInt, so a non-numeric id throws
				// NumberFormatException; the reply reaches RechargeHandler through orderHandler.
				activity.orderTask.createBill(Integer.parseInt(card
						.getAppCardId()), gameOrder, activity.orderHandler);

			}

		}

	}
}
