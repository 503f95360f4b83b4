/*
 * Same lifecycle bookkeeping, input blocking, double-back exit and idle-timer restart as the plain
 * base activity, built on MapActivity so that map screens share this behaviour.
 */
package com.valnovio.impp.framework;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.baidu.mapapi.MapActivity;

public class IMPPMapActivity extends MapActivity {

	private Toast toast;

	private boolean inputBlocked = false;

	boolean backPressed;

	private void showExitHint() {
		toast = Toast.makeText(this, "再次点击会退出手机卡包", Toast.LENGTH_SHORT);
		backPressed = false;
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		if (inputBlocked) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (inputBlocked) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	protected void onCreate(Bundle savedInstanceState) {
		((IMPP) getApplication()).addActivity(this);

		super.onCreate(savedInstanceState);

		showExitHint();
	}

	protected void onDestroy() {
		((IMPP) getApplication()).removeActivity(this);

		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// A second press within 3000 ms of the first exits: the hint is cancelled, this
			// activity finishes and exitApp closes the other tracked activities.
			if (backPressed) {
				toast.cancel();
				finish();
				IMPP.getInstance().exitApp();
			} else {
				toast.show();
				backPressed = true;

				(new Handler()).postDelayed(
						new MapActivityExitReset(this), 3000);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onPause() {
		// Blocks input from pause until the next onResume, so no event reaches a screen that is
		// leaving the foreground.
		inputBlocked = true;
		super.onPause();
	}

	protected void onResume() {
		((IMPP) getApplication()).setCurrentActivity(this);
		inputBlocked = false;

		super.onResume();
	}

	public void onUserInteraction() {
		IMPP.getInstance().restartIdleTimer();
	}

	@Override
	protected boolean isRouteDisplayed() {
		// Tells MapActivity that this screen shows no route.
		return false;
	}
}
