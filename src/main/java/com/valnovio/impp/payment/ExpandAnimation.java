/*
 * Animates the height of the activity's top info layout between 120dp and 190dp over 300 ms on a
 * linear curve, replacing its layout params on every frame. Mode 0 grows the layout and any other
 * mode shrinks it; PaymentClickListener passes its current flag as the mode.
 */
package com.valnovio.impp.payment;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.valnovio.impp.helper.DensityUtil;

class ExpandAnimation extends Animation {
	
	final PaymentActivity activity;
	private int mode = 0;
	
	public ExpandAnimation(PaymentActivity activity,int mode) {
		this.activity = activity;
		this.mode = mode;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {

		// The current params are read only so their margins can be copied into the new object.
		RelativeLayout.LayoutParams tmpParams = 
				(RelativeLayout.LayoutParams)activity.topInfoLayout.getLayoutParams();
		RelativeLayout.LayoutParams params;
		if(mode == 0){
			// Mode 0: at interpolatedTime 0.5 the height is 120dp + 35dp = 155dp, and it ends at
			// 190dp.
			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(activity, 120.0F)
							+ DensityUtil.dpToPx(activity, 70.0F * interpolatedTime));
		}else{
			// Any other mode runs in reverse, from 190dp down to 120dp.
			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(activity, 190.0F)
							- DensityUtil.dpToPx(activity, 70.0F * interpolatedTime));
		}
		// Only the four margins carry over; no other attribute of the old params is copied to the
		// replacement.
		params.setMargins(tmpParams.leftMargin,tmpParams.topMargin,
				tmpParams.rightMargin,tmpParams.bottomMargin);
		activity.topInfoLayout.setLayoutParams(params);
    }

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		// Setting these here gives every instance 300 ms linear timing; fill-after keeps the final
		// transformation once the animation ends.
		setDuration(300);
		setFillAfter(true);
		setInterpolator(new LinearInterpolator());
		super.initialize(width, height, parentWidth, parentHeight);
	}
}
