package com.valnovio.impp.view;

import android.view.View;

/**
 * 滚动拖拽视图的拖拽事件监听接口
 *
 */
public interface ScrollDragListener {
	
	/**
	 * 点击添加按钮
	 */
	public void onAddClick();
	
	/**
	 * 项目被拖到新位置
	 * @param from 原来的位置
	 * @param to 新的位置
	 */
	public void onItemMoved(int from, int to);
	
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
