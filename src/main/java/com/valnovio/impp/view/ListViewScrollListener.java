package com.valnovio.impp.view;

import android.view.View;
import android.widget.AbsListView;

/**
 * ListView滚动消息回调
 * 
 *
 */
public interface ListViewScrollListener extends AbsListView.OnScrollListener {

	/**
	 * 触发滚动事件
	 * @param view
	 */
	public void onViewScrolled(View view);
}
