/*
 * Sets the input field's hint to the cart total stored in the service manager under
 * MarketCartTotalNum; a stored 3 gives a hint of 3 cards in total.
 */
package com.valnovio.impp;

import android.widget.EditText;

import com.valnovio.impp.framework.IMPP;

class ClassifyCartHintUpdater implements Runnable {
	final ClassifyActivity activity;

	private final EditText input;

	ClassifyCartHintUpdater(ClassifyActivity activity, EditText input) {
		this.activity = activity;
		this.input = input;
	}

	@Override
	public void run() {
		// When no total is stored, nothing changes and the previous hint stays.
		if(IMPP.getInstance().getServiceManager().get("MarketCartTotalNum")!=null){
		String hint = IMPP.getInstance().getServiceManager().get("MarketCartTotalNum").toString();	
			input.setHint("共计" + hint + "张卡");
		}
	}
}
