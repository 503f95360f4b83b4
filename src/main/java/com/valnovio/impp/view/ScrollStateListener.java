package com.valnovio.impp.view;

/**
 * Reports whether a scrolling view has reached its top or its bottom.
 */
public interface ScrollStateListener {
	/**
	 * 控件滚动时被调用
	 * 
	 * @param bUpToDown
	 *            true: 顶端<br>
	 *            false: 底端
	 */
	public void onStateChanged(boolean bUpToDown);
}
