/*
 * Header row for PupaListView. Its inner content starts at height 0, and the list changes that
 * height while dragging and animating. Bottom gravity anchors the content to the bottom edge as it
 * grows. setState switches between the arrow, the hint and the progress bar, and flips the arrow
 * when the ready threshold is crossed.
 */
package com.valnovio.impp.business.pupa;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnovio.impp.R;

public class PupaListViewHeader extends LinearLayout {
	private LinearLayout contentView;
	private ProgressBar progressBar;
	private ImageView arrow;
	private TextView hintText;
	private int state = STATE_NORMAL;

	private Animation rotateUp;
	private Animation rotateDown;

	/**
	 * Duration in milliseconds of each arrow flip.
	 */
	private final int rotateDuration = 180;

	public PupaListViewHeader(Context context) {
		super(context);
		init(context);
	}

	public PupaListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {

		// A zero starting height keeps the header closed until the list stretches it.
		LinearLayout.LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		contentView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.pupa_listview_header, null);
		addView(contentView, lp);
		setGravity(Gravity.BOTTOM);
		arrow = (ImageView) findViewById(R.id.xlistview_header_arrow);
		hintText = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
		// Both rotations pivot on the arrow's centre; fillAfter keeps the arrow at its end angle
		// once the animation finishes.
		rotateUp = new RotateAnimation(0.0F, -180.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		rotateUp.setDuration(rotateDuration);
		rotateUp.setFillAfter(true);
		rotateDown = new RotateAnimation(-180.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		rotateDown.setDuration(rotateDuration);
		rotateDown.setFillAfter(true);

	}

	public int getHeaderHeight() {
		// This is the laid-out height, so after setVisiableHeight it changes only at the next
		// layout pass.
		return contentView.getHeight();
	}

	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	
	/**
	 * 设置头部刷新状态
	 * 
	 * @param state
	 */
	public void setState(int state) {
		// Repeated calls with the same state do nothing, so the list can call this on every move
		// event without restarting animations.
		if (state == this.state)
			return;
		// The refreshing state shows only the progress bar; every other state shows the arrow.
		if (state == STATE_REFRESHING) {
			arrow.clearAnimation();
			arrow.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			arrow.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}
		switch (state) {
		case STATE_NORMAL:
			// The arrow flips back only when leaving READY; leaving REFRESHING just clears it.
			if (this.state == STATE_READY) {
				arrow.startAnimation(rotateDown);
			}
			if (this.state == STATE_REFRESHING) {
				arrow.clearAnimation();
			}
			hintText.setText(R.string.xlistview_header_hint_normal);
			break;
		case STATE_READY:
			if (this.state != STATE_READY) {
				arrow.clearAnimation();
				// The arrow turns to -180 degrees and stays there.
				arrow.startAnimation(rotateUp);
				hintText.setText(R.string.xlistview_header_hint_ready);
			}
			break;
		case STATE_REFRESHING:
			hintText.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
		}
		// The state is recorded last because the cases above compare against the previous one.
		this.state = state;
	}

	public void setVisiableHeight(int height) {
		// Negative heights clamp to 0, so a result of -20 closes the header.
		if (height < 0)
			height = 0;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView
				.getLayoutParams();
		lp.height = height;
		contentView.setLayoutParams(lp);
	}
}
