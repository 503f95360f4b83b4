/*
 * Drives the balance-query pages through the activity's view animator. Message 0 shows card number
 * and formatted balance on child 1, and message 1 shows the failure reason on child 2. Message 4
 * clears the PIN and returns to child 0. Messages 2 and 3 leave the screen through the navigator,
 * using those codes as the result.
 */
package com.valnovio.impp.payment;

import android.os.Handler;
import android.os.Message;

import com.valnovio.impp.R;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.helper.AmountFormat;

/**
 * 查询结果Handler
 * 
 */
class QueryBalanceResultHandler extends Handler {

	final QueryBalanceActivity activity;

	QueryBalanceResultHandler(QueryBalanceActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Object obj = msg.obj;
		switch (msg.what) {
		case 0:
			// The card number comes from the activity; only the balance comes from the message
			// payload.
			activity.sucCardNoText.setText("卡号：" + activity.cardNo.toString());
			activity.sucBalanceText.setText("余额："
					+ AmountFormat.formatAmount(obj.toString()));
			// Animations are set before setDisplayedChild so that this switch uses them. Forward
			// pages slide in from the right.
			activity.animator.setInAnimation(activity, R.anim.in_from_right);
			activity.animator.setOutAnimation(activity, R.anim.out_to_left);
			activity.animator.setDisplayedChild(1);
			break;
		case 1:
			activity.errInfoText.setText("失败原因：" + obj.toString());
			activity.animator.setInAnimation(activity, R.anim.in_from_right);
			activity.animator.setOutAnimation(activity, R.anim.out_to_left);
			activity.animator.setDisplayedChild(2);
			break;
		case 2:
			IMPP.getInstance()
					.getNavigator()
					.goBackWithResult(
							2,
							null, R.anim.in_from_left, R.anim.out_to_right);
			break;
		case 3:
			// Unlike code 2, this exit slides in from the right.
			IMPP.getInstance()
					.getNavigator()
					.goBackWithResult(
							3,
							null, R.anim.in_from_right, R.anim.out_to_left);
			break;
		case 4:
			activity.keyboard.clearInput();
			// Returning to the input page reverses the direction and slides in from the left.
			activity.animator.setInAnimation(activity, R.anim.in_from_left);
			activity.animator.setOutAnimation(activity, R.anim.out_to_right);
			activity.animator.setDisplayedChild(0);
			break;
		default:
			break;
		}
		// The dialog is closed whatever the code, even for navigation messages.
		if (activity.loadingDialog != null) {
			activity.loadingDialog.dismiss();
		}
	}
}
