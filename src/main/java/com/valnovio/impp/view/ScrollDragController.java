package com.valnovio.impp.view;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * A thin wrapper over a ScrollDragView. The constructor casts its ScrollView argument, so passing
 * any other ScrollView type throws ClassCastException.
 */
public class ScrollDragController {
	private ScrollDragView scrollView;
	private Context context;
	
	/**
	 * 构造函数
	 * @param context
	 * @param scrollView 要操作响应拖拽控制的ScrollDragView实例
	 */
	public ScrollDragController(Context context, ScrollView scrollView) {
		this.scrollView = (ScrollDragView)scrollView;
		this.context = context;
	}
	
	public void refresh() {
		scrollView.refresh();
	}
	
	public void addView(View v) {
		scrollView.addItemView(v);
	}
	
	/**
	 * 初始化内容视图
	 * @param itemList 要显示的卡片列表数组
	 * @param listener 滚动视图拖拽状态改变时的监听接口
	 */
	public void setItems(ArrayList itemList, ScrollDragListener listener) {
		scrollView.updateItems(itemList, listener);
	}
	
	/**
	 * 初始化内容视图
	 * @param itemList 要显示的卡片列表数组
	 * @param listener 滚动视图拖拽状态改变时的监听接口
	 */
	public void setItemsInColumns(ArrayList itemList, ScrollDragListener listener, int areaWidth) {
		// The context is passed through so that the view can build the containers for each column.
		scrollView.setup(itemList, listener, context, areaWidth);
	}
}
