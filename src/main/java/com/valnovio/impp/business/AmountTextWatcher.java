/*
 * Keeps the custom-amount field a whole number of at most four digits with no leading zero.
 * onTextChanged rolls the text back to the activity's m_lastAmount when input grows too long.
 * Otherwise it records the text as the new accepted value. afterTextChanged strips a single
 * leading zero. Each setText made here runs these callbacks again with the new text.
 */
package com.valnovio.impp.business;

import android.text.Editable;
import android.text.TextWatcher;

class AmountTextWatcher implements TextWatcher {

	private final CashChargeActivity activity;

	AmountTextWatcher(CashChargeActivity activity) {
		super();
		this.activity = activity;
	}

	public void afterTextChanged(final Editable s) {
		// An empty field returns to the smaller size, undoing the enlargement done before every
		// change.
		if (this.activity.mEtOtherMoney.getText().toString().equals("")) {
			this.activity.mEtOtherMoney.setTextSize(18);
		} else {

			if (this.activity.mEtOtherMoney.getText().toString().length() == 2) {
				String _first = this.activity.mEtOtherMoney.getText()
						.toString().substring(0, 1);
				String _second = this.activity.mEtOtherMoney.getText()
						.toString().substring(1, 2);

				// Turns "05" into "5". "00" has already been reduced to "0" by onTextChanged, so
				// "0" followed by "0" is not rewritten here.
				if (_first.equals("0")) {
					if (Integer.parseInt(_second) > 0) {
						this.activity.mEtOtherMoney.setText(_second);
					}
				}
			}
		}

	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Every edit first enlarges the text, and afterTextChanged shrinks it again only when the
		// field ends up empty.
		this.activity.mEtOtherMoney.setTextSize(30);
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!this.activity.mEtOtherMoney.getText().toString().equals("")) {
			// "00" collapses to "0", and the resulting setText fires this watcher again with "0".
			if (this.activity.mEtOtherMoney.getText().toString().equals("00")) {
				this.activity.mEtOtherMoney.setText("0");
			}
			// 输入不得大于9999
			else if (this.activity.mEtOtherMoney.getText().toString()
							.length() > 4
					|| Integer.parseInt(this.activity.mEtOtherMoney.getText()
					.toString()) > 9999) {
				// Typing a fifth digit after "1234" gives "12345", which fails the length test and
				// is replaced by the stored "1234".
				this.activity.mEtOtherMoney.setText(this.activity.m_lastAmount);
			} else {
				// Only text that passed both checks becomes the fallback value for the next
				// rollback.
				this.activity.m_lastAmount = this.activity.mEtOtherMoney
						.getText().toString();
			}

			this.activity.mEtOtherMoney.setSelection(this.activity.mEtOtherMoney
					.getText().toString().length()); // 光标始终在末尾
		}
	}
}
