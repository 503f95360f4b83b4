/*
 * Animation listener that, once its animation ends, shows one of two views and hides the other,
 * then attaches a horizontal scale-in animation to a third view.
 */
package com.valnovio.impp.business.phonecharge;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.valnovio.impp.R;
import com.valnovio.impp.framework.IMPP;

/**
 * 不同类型view渐变效果
 */
class AnimationEndListener implements Animation.AnimationListener {
    final PhoneRechargeActivity activity;
    private final boolean hideFirst;
    private final View fromView;
    private final View toView;
    private final View targetView;

    AnimationEndListener(PhoneRechargeActivity activity, boolean hideFirst,
	    View fromView, View toView, View targetView) {
	this.activity = activity;
	this.hideFirst = hideFirst;
	this.fromView = fromView;
	this.toView = toView;
	this.targetView = targetView;
    }
    
    @Override
    public void onAnimationStart(Animation arg0) {
	
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {

    }

    @Override
    public void onAnimationEnd(Animation arg0) {
	// When hideFirst is true, fromView goes GONE and toView appears; when false, the reverse
	// happens. GONE rather than INVISIBLE makes the hidden view give up its layout space.
	if (hideFirst) {
	    fromView.setVisibility(View.GONE);
	    toView.setVisibility(View.VISIBLE);
	} else {
	    fromView.setVisibility(View.VISIBLE);
	    toView.setVisibility(View.GONE);
	}
	// setAnimation only attaches the animation, which runs when targetView is next drawn. The
	// context comes from the IMPP singleton, not from the activity.
	targetView.setAnimation(AnimationUtils.loadAnimation(IMPP
		.getInstance(), R.anim.scale2d_in_h));
    }
}
