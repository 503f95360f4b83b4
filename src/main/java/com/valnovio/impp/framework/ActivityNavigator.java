/*
 * Keeps a stack of the activities that opened other screens. Opening a screen pushes the current
 * activity, and going back pops one and finishes the current activity. The current activity is
 * read from the IMPP application and written back to it, and each base activity also sets it in
 * onResume.
 */
package com.valnovio.impp.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Stack;

public class ActivityNavigator {
	/**
	 * Holds the opener of each open() call; when it is empty, both back methods only log and
	 * finish nothing.
	 */
	private Stack activityStack = null;

	protected ActivityNavigator() {
		activityStack = new Stack();
	}

	public void goBack(int enterAnim, int exitAnim) {
		if (activityStack.size() >= 1) {
			Activity lastActivity = (Activity) activityStack.pop();

			Activity currentActivity = IMPP.getInstance()
					.getCurrentActivity();
			// finish comes first because Android applies overridePendingTransition to the
			// transition just started by finish or startActivity.
			currentActivity.finish();
			currentActivity.overridePendingTransition(enterAnim, exitAnim);

			IMPP.getInstance().setCurrentActivity(lastActivity);
		} else {
			Log.e("IMPP", "no enough activity to back");
		}
	}

	public void goBackWithResult(int resultcode, Bundle data, int enterAnim,
			int exitAnim) {
		if (activityStack.size() >= 1) {
			Activity lastActivity = (Activity) activityStack.pop();

			Activity currentActivity = IMPP.getInstance()
					.getCurrentActivity();

			Intent returnIntent = new Intent(currentActivity, lastActivity
					.getClass());
			if (data != null) {
				returnIntent.putExtras(data);
			}

			// The result is set before finish so it goes back with the closing activity; the
			// intent's target class only carries the extras.
			currentActivity.setResult(resultcode, returnIntent);
			currentActivity.finish();
			currentActivity.overridePendingTransition(enterAnim, exitAnim);

			IMPP.getInstance().setCurrentActivity(lastActivity);
		} else {
			Log.e("IMPP", "no enough activity to back");
		}
	}

	public void open(Class destClass, Bundle params, int requestcode,
			int enterAnim, int exitAnim) {
		Activity currentActivity = IMPP.getInstance()
				.getCurrentActivity();

		Intent intent = new Intent(currentActivity, destClass);
		if (params != null) {
			intent.putExtras(params);
		}
		// A negative request code, such as the -1 that UnlockTask passes, starts the screen
		// without expecting a result.
		if (requestcode < 0) {
			currentActivity.startActivity(intent);
		} else {
			currentActivity.startActivityForResult(intent, requestcode);
		}

		currentActivity.overridePendingTransition(enterAnim, exitAnim);

		activityStack.push(currentActivity);
	}
}
