/*
 * Shows the user guide as one full-screen UserGuideView. A click passed to this listener and the
 * back key both go back through the navigator, using the same slide-out animations.
 */
package com.valnovio.impp;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.framework.IMPPActivity;
import com.valnovio.impp.view.UserGuideView;

/**
 * The user guide pages; the start button on the last page and the back key close it.
 */
public class UserGuideActivity extends IMPPActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		IMPP.getInstance().getNavigator().goBack(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UserGuideView guideView = UserGuideView.create(this);
		guideView.setOnClickListener(this);
		setContentView(guideView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			IMPP.getInstance().getNavigator().goBack(R.anim.in_from_left, R.anim.out_to_right);
			// Returning true consumes the back key, so the default handling does not also run
			// after goBack.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
