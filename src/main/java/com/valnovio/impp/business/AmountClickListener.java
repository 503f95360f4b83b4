/*
 * Handles every button click on the top-up screen by acting on the shared CashChargeActivity. The
 * flipper has three pages: 0 for preset amounts, 1 for custom-amount entry, 2 for confirmation.
 * Preset buttons set OTHERMODE to 0 and start a payment with a fixed amount string. The
 * custom-amount buttons set OTHERMODE to 1 and switch pages. OTHERMODE is read later to decide
 * which page a back action returns to.
 */
package com.valnovio.impp.business;

import android.view.View;

import com.valnovio.impp.R;
import com.valnovio.impp.framework.IMPP;

class AmountClickListener implements View.OnClickListener {

	private final CashChargeActivity activity;

	AmountClickListener(CashChargeActivity activity) {
		super();
		this.activity = activity;
	}

	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btnBackCCharge: // 返回
			IMPP.getInstance().getNavigator().goBack(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.btnCTen: // 十元
			// OTHERMODE must be set before startPay, because startPay checks and validates the
			// amount only when the mode is 1.
			this.activity.OTHERMODE = 0;
			this.activity.startPay("10");
			break;
		case R.id.btnCThirty: // 三十元
			this.activity.OTHERMODE = 0;
			this.activity.startPay("30");
			break;
		case R.id.btnCFifty: // 五十元
			this.activity.OTHERMODE = 0;
			this.activity.startPay("50");
			break;
		case R.id.btnCHundred: // 一百元
			this.activity.OTHERMODE = 0;
			this.activity.startPay("100");
			break;
		case R.id.btnCTwoHundred: // 二百元
			this.activity.OTHERMODE = 0;
			this.activity.startPay("200");
			break;
		case R.id.btnCOtherMoney: // 其他金额
			// Setting mode 1 before any amount is typed means back from the confirmation page
			// lands on page 1.
			this.activity.OTHERMODE = 1;
			this.activity.mViewFlipper.setInAnimation(this.activity,
					R.anim.in_from_right);
			this.activity.mViewFlipper.setOutAnimation(this.activity,
					R.anim.out_to_left);
			this.activity.mViewFlipper.setDisplayedChild(1);
			break;
		case R.id.btnBackCChargeMain: // 主页返回
			this.activity.mViewFlipper.setInAnimation(this.activity,
					R.anim.in_from_left);
			this.activity.mViewFlipper.setOutAnimation(this.activity,
					R.anim.out_to_right);
			this.activity.mViewFlipper.setDisplayedChild(0);
			break;
		case R.id.btnGoCashCharge: // 确定输入金额充值
			// The raw field text is passed on, and startPay rejects an empty or non-positive value
			// with a toast.
			this.activity.OTHERMODE = 1;
			this.activity.startPay(this.activity.mEtOtherMoney.getText()
					.toString());
			break;
		case R.id.btnBackCChargeOther: // 其他金额返回
			this.activity.mViewFlipper.setInAnimation(this.activity,
					R.anim.in_from_left);
			this.activity.mViewFlipper.setOutAnimation(this.activity,
					R.anim.out_to_right);
			// Back from the confirmation page goes to the page the amount was chosen on: "30" from
			// a preset button returns to page 0.
			if (this.activity.OTHERMODE == 0) {
				this.activity.mViewFlipper.setDisplayedChild(0);
			} else {
				this.activity.mViewFlipper.setDisplayedChild(1);
			}
			break;
		case R.id.btnSureCashCharge: // 确定支付
			// toPayment does nothing while no order has been received or built.
			this.activity.toPayment();
			break;
		}
	}
}
