/*
 * Dialog button listener that navigates back through the app navigator with result code -1, no
 * result data, and left-to-right slide animations.
 */
package com.valnovio.impp.helper;

import android.content.DialogInterface;

import com.valnovio.impp.R;
import com.valnovio.impp.framework.IMPP;

class NavigateBackListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		IMPP.getInstance().getNavigator()
				.goBackWithResult(-1, null, R.anim.in_from_left, R.anim.out_to_right);
	}
}
