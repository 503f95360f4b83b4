/*
 * ViewAnimator that ignores key and touch input while an animation it listens to is running. Its
 * setters install it as the listener on each animation passed in. It then counts starts minus
 * ends, and input passes again once the count is back to zero.
 */
package com.valnovio.impp.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewAnimator;

public class IMPPViewManager extends ViewAnimator implements
		Animation.AnimationListener {

	/**
	 * Example: a switch that runs both an in and an out animation raises this to 2, and input
	 * returns only after both have ended.
	 */
	private int animationCount = 0;

	public IMPPViewManager(Context context) {
		super(context);
	}

	public IMPPViewManager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		if (animationCount != 0) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (animationCount != 0) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void onAnimationEnd(Animation animation) {
		animationCount--;
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
		animationCount++;
	}

	public void setInAnimation(Context context, int resourceID) {
		// Goes through the Animation overload so the listener is attached here too.
		setInAnimation(AnimationUtils.loadAnimation(context, resourceID));
	}

	public void setInAnimation(Animation inAnimation) {
		if (inAnimation != null)
			inAnimation.setAnimationListener(this);
		super.setInAnimation(inAnimation);
	}

	public void setOutAnimation(Context context, int resourceID) {
		setOutAnimation(AnimationUtils.loadAnimation(context, resourceID));
	}

	public void setOutAnimation(Animation outAnimation) {
		if (outAnimation != null)
			outAnimation.setAnimationListener(this);
		super.setOutAnimation(outAnimation);
	}
}
