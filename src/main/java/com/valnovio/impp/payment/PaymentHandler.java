/*
 * Drives PaymentActivity's screens from payment outcome codes: 0 success, 1 failure, 2 cancel, 3
 * confirm result, 4 return to payment. Success and failure flip the view animator to the result
 * pages (children 1 and 2), and code 4 returns to child 0 with the keyboard cleared. Code 0 with
 * definedSuccess set, and codes 2 and 3, end the activity through the navigator with result 0, 2
 * or 3. Every message, handled or not, ends by dismissing the loading dialog.
 */
package com.valnovio.impp.payment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.valnovio.impp.R;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.helper.AmountFormat;

class PaymentHandler extends Handler {
	final PaymentActivity activity;

	PaymentHandler(PaymentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Log.d("[IMPP]", "PaymentHandler:" + msg.what);
		Object obj = msg.obj;
		switch (msg.what) {
		case 0:
			// When definedSuccess is set, the built-in success page is skipped and the caller gets
			// result 0 at once.
			if (activity.definedSuccess) {
				IMPP.getInstance().getNavigator()
						.goBackWithResult(0, null,
								R.anim.in_from_right,
								R.anim.out_to_left);
			} else {
				// payType 2 hides the bill id, terminal and date rows; their text is still filled
				// in below.
				if (activity.payType == 2) {
					activity.sucBillIdText.setVisibility(View.GONE);
					activity.sucTerminalText.setVisibility(View.GONE);
					activity.sucCreateDateText.setVisibility(View.GONE);
				}
				// Each row appends the order value to the view's current text, so the text set in
				// the layout serves as the label prefix.
				activity.sucBillIdText.setText(activity.sucBillIdText
						.getText()
						+ String.valueOf(activity.paymentOrder.getOrderId()));
				activity.sucTerminalText.setText(activity.sucTerminalText
						.getText() + activity.paymentOrder.getTerminal());
				activity.sucCreateDateText
						.setText(activity.sucCreateDateText.getText()
								+ activity.util
										.formatDate(activity.paymentOrder
												.getCreateTime()));

				// The amount is converted to its string form and formatted by
				// AmountFormat.formatAmount before being appended.
				activity.sucAmountText.setText(activity.sucAmountText
						.getText()
						+ AmountFormat.formatAmount(activity.paymentOrder
								.getAmount().toString()));

				activity.animator.setInAnimation(activity,
						R.anim.in_from_right);
				activity.animator.setOutAnimation(activity,
						R.anim.out_to_left);
				activity.animator.setDisplayedChild(1);
			}

			break;
		case 1:
			// obj must be non-null here, because its text is shown as the failure reason.
			activity.errInfoText
					.setText("失败原因：" + obj.toString());
			activity.animator.setInAnimation(activity, R.anim.in_from_right);
			activity.animator.setOutAnimation(activity, R.anim.out_to_left);
			activity.animator.setDisplayedChild(2);

			break;

		case 2:
			IMPP.getInstance().getNavigator()
					.goBackWithResult(2, null,
							R.anim.in_from_left,
							R.anim.out_to_right);
			break;
		case 4:
			// Clears the entered password before sliding back to the input page, so a retry starts
			// empty.
			activity.keyboard.clearInput();
			activity.animator.setInAnimation(activity,
					R.anim.in_from_left);
			activity.animator.setOutAnimation(activity,
					R.anim.out_to_right);
			activity.animator.setDisplayedChild(0);
			break;

		case 3:
			IMPP.getInstance().getNavigator()
					.goBackWithResult(3, null,
							R.anim.in_from_right,
							R.anim.out_to_left);
			break;

		default:
			break;
		}

		if (activity.loadingDialog != null) {
			activity.loadingDialog.dismiss();
		}
	}
}
