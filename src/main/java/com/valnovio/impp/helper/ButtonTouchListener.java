/*
 * Touch listener that swallows a second press on the same view when it arrives within 500 ms of
 * the first recorded press, so quick repeated taps do not reach the view's click handling twice.
 */
package com.valnovio.impp.helper;

import android.view.MotionEvent;
import android.view.View;

/***********************************************************
 ** 类 名 称: ButtonTouchListener
 ** 功能描述: 按钮点击监听
 ***********************************************************/
public class ButtonTouchListener implements View.OnTouchListener {
	private int tapCount = 0; // 记录单击次数
	private long firstTapTime = 0; // 记录首次点击时间
	private long secondTapTime = 0; // 记录二次点击时间
	private int tapViewId = 0; // 临时记录控件的ID

	/**
	 * 防连击的公用方法
	 * 
	 * @param view
	 *            控件对象（控件ID）
	 * @return boolean true-此次点击无效；false-此次点击有效
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Only ACTION_DOWN is counted, and returning true consumes the event. Example: presses at
		// 0 and 300 ms on one view return false, then true. A press at 700 ms resets the count and
		// view id, and then opens a new window as a first press.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 防多个控件同时点击，若果之前控件超过0.5s没有第二次点，则重置计数和控件Id
			if (0 != firstTapTime) {
				if (0 != tapViewId) {
					if (System.currentTimeMillis() - firstTapTime > 500) {
						tapCount = 0;
						tapViewId = 0;
					}
				}
			}
			tapCount++;
			if (1 == tapCount) {
				firstTapTime = System.currentTimeMillis();
				tapViewId = view.getId();
			} else if (tapCount >= 2) {
				secondTapTime = System.currentTimeMillis();
				// 判断依据：如果第二次认可的点击间隔不到0.5秒 并且 点击的控件是同一个则判定为快速点击
				if (secondTapTime - firstTapTime <= 500
						&& (view.getId() == tapViewId)) {
					return true;
				} else {
					// 无效的二次点击重置计时、计数和控件ID
					tapCount = 0;
					firstTapTime = 0;
					secondTapTime = 0;
					tapViewId = 0;
				}
			}
		}
		return false;
	}
}
