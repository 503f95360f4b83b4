/*
 * Handles balance-query replies for CashChargeActivity. Code 0 stores the raw balance and shows it
 * formatted in both labels. Code 1 shows the message object as a toast. Every outcome closes both
 * waiting dialogs, which ends both the initial load and the post-payment wait.
 */
package com.valnovio.impp.business;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.valnovio.impp.helper.AmountFormat;

class ChargeHandler extends Handler {

	private final CashChargeActivity activity;

	ChargeHandler(CashChargeActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(final Message msg) {

		super.handleMessage(msg);
		Log.d("[IMPP]", "ChargeHandler...");
		Object obj = msg.obj;
		switch (msg.what) {
		case 0: // 查询成功
			Log.d("[IMPP]", "电子余额或一卡通查询成功");
			// The unformatted value is kept because later payOrder calls send activity.balance.
			this.activity.balance = obj.toString();
			String balanceStr = AmountFormat.formatBalance(obj.toString());
			this.activity.mTvBalanceMoney.setText(balanceStr);
			this.activity.mTvBalanceMoney2.setText(balanceStr);

			// isPaied is set only by PayResultHandler, and clearing it here makes the success
			// toast appear once per payment.
			if (this.activity.isPaied) {
				Toast.makeText(this.activity.getApplicationContext(), "充值成功",
						Toast.LENGTH_SHORT).show();
				this.activity.isPaied = false;
			}

			break;
		case 1: // 查询失败
			Toast.makeText(this.activity.getApplicationContext(),
					obj.toString(), Toast.LENGTH_SHORT).show();
			break;
		default:
			Log.d("[IMPP]", "未收到查询结果");
			break;
		}

		// Dismissed on every code, including unknown ones, so a stray reply still ends the wait.
		if (this.activity.balanceWaitingDialog != null) {
			this.activity.balanceWaitingDialog.dismiss();
		}
		if (this.activity.topUpWaitingDialog != null) {
			this.activity.topUpWaitingDialog.dismiss();
		}
	}
}
