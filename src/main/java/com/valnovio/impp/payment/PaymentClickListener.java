/*
 * Routes taps on the payment screen to actions. The back and result buttons leave the flow or step
 * through it, the password field opens the keyboard popup and scrolls the form, and the drop
 * button toggles the top info area. Cancel, confirm-result and back-to-pay send codes 2, 3 and 4
 * to the activity's result handler, and these are the codes PaymentHandler acts on.
 */
package com.valnovio.impp.payment;

import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.valnovio.impp.R;
import com.valnovio.impp.framework.IMPP;

class PaymentClickListener implements View.OnClickListener {

	final PaymentActivity activity;

	PaymentClickListener(PaymentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Leaves the flow with result code 2, the same code PaymentHandler's cancel case returns.
		case R.id.btnBack:
			IMPP.getInstance().getNavigator()
					.goBackWithResult(2, null,
							R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.tvPayPassword:
			activity.keyboard.showAtLocation(activity.payPasswordText,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			activity.keyboard.prepareInput();

			if (activity.scrollView != null) {
				// The scroll is delayed 200 ms so it reads heights after the keyboard popup has
				// been shown. It is skipped when the layout has no scroll view.
				activity.scrollView.postDelayed(new ScrollToInputTask(this),
						200);
			}
			break;
		case R.id.btnSurePayment:
			activity.submitPayment();
			break;
		case R.id.btnCancelPay:
			Log.d("[IMPP]", "取消支付...");
			activity.resultHandler.sendEmptyMessage(2);
			break;
		case R.id.btnSurePayResult:
			Log.d("[IMPP]", "确定成功...");
			activity.resultHandler
					.sendEmptyMessage(3);
			break;
		case R.id.btnBackPay:
			Log.d("[IMPP]", "返回支付...");
			activity.resultHandler.sendEmptyMessage(4);
			break;

		case R.id.ibdrop:
			// flag records the top area's state: 0 collapsed, 1 expanded. The old flag becomes the
			// animation mode, so 0 grows the area and 1 shrinks it. The label text changes 200 ms
			// in, before the 300 ms animation ends.
			if (activity.flag == 0) {
				ExpandAnimation animation = new ExpandAnimation(
						activity, activity.flag);
				activity.topInfoLayout.startAnimation(animation);
				activity.dropText.postDelayed(new CollapseLabelTask(this),
						200);
				activity.flag = 1;
			} else {

				ExpandAnimation animation = new ExpandAnimation(
						activity, activity.flag);
				activity.topInfoLayout.startAnimation(animation);
				activity.dropText.postDelayed(new ExpandLabelTask(this), 200);
				activity.flag = 0;
			}
			break;

		default:
			break;

		}
	}
}
