package com.valnovio.impp.view;

/**
 * 列表刷新时的回调
 * 
 *
 */
public interface ListRefreshCallback {
	
	/**
	 * 下拉刷新
	 */
	public void onRefresh();
	
	/**
	 * 下拉刷新过程中的进度显示
	 * @param percent 下拉显示的进度百分比
	 */
	public void onPullProgress(int percent);
	
	/**
	 * 上拉加载更多时触发事件
	 */
	public void onLoadMore();
}
