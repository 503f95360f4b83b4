/*
 * Runs once after the payway screen's first layout pass. It stores the list holder's height in the
 * shared array, and when that height is more than the screen height minus 168dp, it caps the
 * payway list at that value and tightens the next button's margins.
 */
package com.valnovio.impp.payment;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.valnovio.impp.helper.DensityUtil;

class AdjustHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * One-element array the caller also holds; slot 0 receives the measured holder height, so the
	 * caller can read it after layout.
	 */
	private final int[] heights;
	private final int screenHeight;
	
	final PaywayActivity activity;

	AdjustHeightListener(PaywayActivity activity, int[] heights, int screenHeight) {
		this.activity = activity;
		this.heights = heights;
		this.screenHeight = screenHeight;
	}

	@Override
	public void onGlobalLayout() {

		// Removing itself first makes this listener one-shot, so the relayout caused by its own
		// param changes does not run it again.
		activity.listHolder.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		heights[0] = activity.listHolder.getHeight();
		// Example: a 1920 px screen at density 3 gives a cap of 1920 - 504 = 1416. A 1500 px
		// holder is cut to 1416, while a 1400 px holder is left alone.
		if (heights[0] > screenHeight - DensityUtil.dpToPx(activity, 168.0F)) {
			ViewGroup.LayoutParams params = activity.paywayList.getLayoutParams();
			params.height = screenHeight - DensityUtil.dpToPx(activity, 168.0F);
			activity.paywayList.setLayoutParams(params);

			LinearLayout.LayoutParams nbparams = (LinearLayout.LayoutParams) activity.nextButton.getLayoutParams();
			nbparams.setMargins(0, DensityUtil.dpToPx(activity, 4.0F), 0,
					DensityUtil.dpToPx(activity, 12.0F));
			activity.nextButton.setLayoutParams(nbparams);
		}
	}
}
