/*
 * Pull-down header whose visible part is an inflated container that starts at height 0 and is
 * grown and shrunk by the list through setVisiableHeight. setState switches between pull (0),
 * release-ready (1) and refreshing (2). The first two states show an arrow turned by half-turn
 * animations, the last shows a progress bar, and the hint text follows the state.
 */
package com.valnovio.impp.view;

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

/**
 * 控制顶部刷新按钮的高度
 */
public class XListViewHeader extends LinearLayout {
	/** 当前的状态 */
    private int mState = 0;
    /**
     * Duration in milliseconds of each arrow rotation.
     */
    private final int rotateDuration = 180;
    private ImageView mArrowImageView;
    private TextView mHintTextView;
    private Animation mRotateDown;
    private ProgressBar mProgressBar;
    private Animation mRotateUp;
    private LinearLayout mContainer;

    public XListViewHeader(Context context) {
        super(context);
        init(context);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);  
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        addView(mContainer, lp);
        setGravity(Gravity.BOTTOM);
        mArrowImageView = (ImageView)findViewById(R.id.xlistview_header_arrow);
        mHintTextView = (TextView)findViewById(R.id.xlistview_header_hint_textview);
        mProgressBar = (ProgressBar)findViewById(R.id.xlistview_header_progressbar);
        // Both rotations turn the arrow half a turn about its centre, and setFillAfter keeps the
        // final angle once the animation ends.
        mRotateUp = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateUp.setDuration(rotateDuration);
        mRotateUp.setFillAfter(true);
        mRotateDown = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateDown.setDuration(rotateDuration);
        mRotateDown.setFillAfter(true);
    }

    /**
     * Reads the container's laid-out height, not the height last requested in its layout params.
     */
    public int getVisibleHeight() {
    	// 当前高度
        return mContainer.getHeight();
    }

    public void setState(int state) {
        // Repeating the current state returns at once, so animations don't restart while the pull
        // stays on one side of the threshold.
        if (state == mState) return ;
        
        if (state == 2) { //正在刷新
        	mArrowImageView.clearAnimation();
        	mArrowImageView.setVisibility(View.INVISIBLE);
        	mProgressBar.setVisibility(View.VISIBLE);
        } else {
        // mArrowImageView显示下拉箭头
        	mArrowImageView.setVisibility(View.VISIBLE);
        	mProgressBar.setVisibility(View.INVISIBLE);
        }
        
        switch(state) {
        case 0: // 顶部为下拉态
            // Dropping back from ready plays the reverse rotation, returning the arrow to its
            // starting angle; leaving refreshing just clears any animation.
            if (mState == 1) {
            	mArrowImageView.startAnimation(mRotateDown);
            }
            if (mState == 2) {
            	mArrowImageView.clearAnimation();
            }
            mHintTextView.setText(R.string.xlistview_header_hint_normal);
            break;
        case 1: // 顶部为松开刷新态
            // Entering ready from any other state restarts the half-turn and shows the ready hint.
            if (mState != 1) {
            	mArrowImageView.clearAnimation();
            	mArrowImageView.startAnimation(mRotateUp);
            	mHintTextView.setText(R.string.xlistview_header_hint_ready);
            }
            break;
        case 2:  // 顶部为刷新态
        	mHintTextView.setText(R.string.xlistview_header_hint_loading);
            break;
        }
        
        // 记录当前状态
        mState = state;
    }

    public void setVisiableHeight(int height) {
    	// 负数，则高度为0
        if (height < 0) height = 0;
        // Only the layout params height changes; the new size takes effect at the next layout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mContainer.getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }
}
