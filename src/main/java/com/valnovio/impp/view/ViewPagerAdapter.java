/*
 * Serves a fixed list of prebuilt page views to a ViewPager, using each view itself as the page
 * key.
 */
package com.valnovio.impp.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 该类内容是数据适配器，为ViewPager540统提供数据。 把每个页面看作一个 View, 统一放在一个 ArrayList
 * 中,里面是要显示的内容。
 * 
 */
public class ViewPagerAdapter extends PagerAdapter {

	private List views;
	
	/**
	 * When true, getItemPosition reports a view's current index by identity; when false, any view
	 * still in the list keeps its place.
	 */
	private boolean positionTracking = false;

	public ViewPagerAdapter(List views) {
		this.views = views;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// With no key object, the view at the position is removed instead.
		if (object == null) {
			container.removeView((View) views.get(position));
		} else {
			container.removeView((View) object);
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// A view no longer in the list returns POSITION_NONE so the pager drops its page on the
		// next notifyDataSetChanged.
		if (!views.contains(object))
			return POSITION_NONE;
		
		if (!positionTracking)
			return POSITION_UNCHANGED;

		for (int i = 0; i < views.size(); i++) {
			if (object == views.get(i))
				return i;
		}
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = (View) views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
	}
}
