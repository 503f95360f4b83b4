/*
 * Draws a two-state toggle from a sliding button bitmap under a fixed shade bitmap, and the view
 * takes the size of the shade. A touch drags the button with the finger; on release the final x
 * decides on or off, and the listener hears only actual changes. onTouchEvent sets isSlip,
 * currentX and isButtonOn, and onDraw turns them into a horizontal offset for the button.
 */
package com.valnovio.impp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valnovio.impp.R;
import com.valnovio.impp.framework.IMPP;
import com.valnovio.impp.helper.DensityUtil;

public class SlipSwitch extends View {
	private Bitmap slipSwitchBtn;
	private Bitmap slipSwitchBg;

	/**
	 * maxLeft is how far the button shifts left when off; maxRight moves the release threshold
	 * left of the shade's center.
	 */
	private float downX, currentX, maxLeft, maxRight;
	private boolean isSlip = false;
	private boolean isButtonOn = false;
	
	private ScrollStateListener switchListener;
	private boolean hasListener = false;
	

	public SlipSwitch(Context context) {
		super(context);
		initBitmap();
	}

	public SlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBitmap();
	}

	private void initBitmap() {
		slipSwitchBtn = BitmapFactory.decodeResource(getResources(), R.drawable.slip_btn);
		slipSwitchBg = BitmapFactory.decodeResource(getResources(), R.drawable.slip_shade);

		maxLeft = DensityUtil.dpToPx(IMPP.getInstance(), 59.33f);
        maxRight = DensityUtil.dpToPx(IMPP.getInstance(), 15);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final Paint paint = new Paint();
		float left;
		// While dragging, the offset follows the finger as currentX - maxLeft: at 2px per dp
		// (maxLeft 118.66), a finger at 60 gives -58.66. Otherwise the offset is 0 when on and
		// -maxLeft when off, and the clamp below keeps it in that range.
		if (isSlip) {
			if (currentX - maxLeft >= 0) {
				left = 0;
			} else {
				left = currentX - maxLeft;
			}
		} else {
			if (isButtonOn) {
				left = 0;
			} else {
				left = -maxLeft;
			}
		}
		if (left > 0) {
			left = 0;
		} else if (left < -maxLeft) {
			left = -maxLeft;
		}
		canvas.drawBitmap(slipSwitchBtn, left, 0, paint);
		canvas.drawBitmap(slipSwitchBg, 0, 0, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's constraints and always takes the shade bitmap's size.
		setMeasuredDimension(slipSwitchBg.getWidth(), slipSwitchBg.getHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isSlip = true;
			downX = event.getX();
			currentX = downX;
			break;
		case MotionEvent.ACTION_MOVE:
			// Stops the parent, e.g. a scrolling container, from taking over the horizontal drag.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			currentX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			isSlip = false;
			currentX = event.getX();
			boolean isOn = isButtonOn;
			// Turns on when released at or past half the shade width minus maxRight; with a 200px
			// shade and a maxRight of 30, that means x >= 70.
			if (currentX >= slipSwitchBg.getWidth() / 2 - maxRight) {
				isButtonOn = true;
			} else {
				isButtonOn = false;
			}

			if (hasListener && isOn != isButtonOn) {
				switchListener.onStateChanged(isButtonOn);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			isSlip = false;
			break;
		default:
			break;
		}
		// Every event redraws, and returning true keeps the rest of the gesture coming to this
		// view.
		invalidate();
		return true;
	}

	public void setOnSwitchListener(ScrollStateListener listener) {
		this.switchListener = listener;
		hasListener = listener != null;
	}

	/**
	 * Sets the state without notifying the listener.
	 */
	public void setSwitchState(boolean isOn) {
		isButtonOn = isOn;
		invalidate();
	}
}
