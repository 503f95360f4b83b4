/*
 * Goes back through the shared navigator with the switch in and out animations on any click; the
 * clicked view and the held activity are not used.
 */
package com.valnovio.impp;

import android.view.View;

import com.valnovio.impp.framework.IMPP;

class ClassifyTransitionClickListener implements View.OnClickListener {
	final ClassifyActivity activity;

	ClassifyTransitionClickListener(ClassifyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		IMPP.getInstance().getNavigator().goBack(R.anim.switch_in, R.anim.switch_out);

	}
}
