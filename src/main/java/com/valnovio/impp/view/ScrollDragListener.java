package com.valnovio.impp.view;

import android.view.View;

/**
 * 滚动拖拽视图的拖拽事件监听接口
 *
 */
public interface ScrollDragListener {
	
	/**
	 * 开始拖拽
	 */
	public void onDragStart();
	
	/**
	 * 滚动视图滚动事件
	 * @param x 滚动后的x坐标
	 * @param y 滚动后的y坐标
	 */
	public void onScrollChanged(int x, int y);
	
	/**
	 * 点击事件
	 * @param view 
	 */
	public void onClick(View view);
	
	/**
	 * 删除项目事件
	 * @param view
	 */
	public void onDelete(View view);
}
