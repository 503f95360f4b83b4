/*
 * A Gallery where a fling moves one item. The fling is replayed as a left or right D-pad key,
 * chosen by whether the finger ended right or left of where it started, and the fling always
 * counts as handled.
 */
package com.valnovio.impp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class NormalGallery extends Gallery {

	public NormalGallery(Context context) {
		super(context);
	}

	public NormalGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NormalGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean isScrollingLeft = (e2.getX() > e1.getX());
		int keyCode;
		if (isScrollingLeft) {
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		onKeyDown(keyCode, null);
		return true;
	}
}
