/*
 * ListView with pull-down-to-refresh and pull-up-to-load-more. onTouchEvent damps finger movement
 * and grows the header's visible height at the top, or the footer's bottom margin at the bottom.
 * On release it calls PupaPageListener.onRefresh or onLoadMore if the pull passed its threshold. A
 * Scroller then animates the header or footer back, stepped from computeScroll. Callers must call
 * stopRefresh or stopLoadMore when their work ends, because until then further pulls do not fire
 * again.
 */
package com.valnovio.impp.business.pupa;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.valnovio.impp.R;
import com.valnovio.impp.helper.AmountFormat;

public class PupaListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * -1 means no gesture is being tracked; the next touch event seeds it.
	 */
	private float lastY = -1;
	private Scroller scroller;
	private AbsListView.OnScrollListener scrollListener;
	private PupaListViewHeader header;
	private PupaListViewFooter footer;
	private PupaPageListener pageListener;
	private boolean scrollEnabled = true;
	private boolean pullLoadEnabled;
	private boolean pullRefreshEnabled = true;
	private boolean isLoading;
	private boolean isRefreshing = false;
	private boolean footerAdded = false;
	private TextView headerTime;
	/**
	 * Header height past which a release starts a refresh; it is package-private and never
	 * assigned inside this class.
	 */
	int refreshHeight;
	RelativeLayout headerContent;
	/**
	 * Chooses what computeScroll animates: 0 means the header height, 1 means the footer bottom
	 * margin.
	 */
	private int scrollMode;
	/**
	 * Latest total from onScroll, compared with the last visible position to tell whether the
	 * bottom row is showing.
	 */
	private int totalItemCount;

	public PupaListView(Context context) {
		super(context);
		init(context);
	}

	public PupaListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PupaListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		// super is called because this class's own setOnScrollListener only stores the caller's
		// listener. The view itself must receive scroll events to record totalItemCount.
		super.setOnScrollListener(this);
		header = new PupaListViewHeader(context);
		headerContent = (RelativeLayout) header
				.findViewById(R.id.xlistview_header_content);
		headerTime = (TextView) header
				.findViewById(R.id.xlistview_header_time);
		headerTime.setText(AmountFormat.getCurrentTime());
		addHeaderView(header);

		footer = new PupaListViewFooter(context);
		// The header's height is only known after layout, so it is handled in a global layout
		// listener.
		header.getViewTreeObserver().addOnGlobalLayoutListener(
				new HeaderHeightListener(this));
	}
	
	

	private void updateHeaderHeight(float delta) {
		// Adds delta to the current content height; for example, height 40 plus delta 15 gives 55,
		// and the header clamps negative results to 0.
		header.setVisiableHeight((int) delta + header.getHeaderHeight());
		if (pullRefreshEnabled && !isRefreshing) {
			if (header.getHeaderHeight() > refreshHeight) {
				header.setState(PupaListViewHeader.STATE_READY);
			} else {
				header.setState(PupaListViewHeader.STATE_NORMAL);
			}
		}
		// Keeps the list pinned to its first row while the header grows.
		setSelection(0);
	}

	private void updateFooterHeight(float delta) {

		int bottomMargin = footer.getBottomMargin() + (int) delta;
		if (pullLoadEnabled && !isLoading) {
			// A 50 px margin is the load-more threshold, the same value the release branch checks.
			if (bottomMargin > 50) {
				footer.setState(PupaListViewFooter.STATE_READY);
			} else {
				footer.setState(PupaListViewFooter.STATE_NORMAL);
			}
		}
		footer.setBottomMargin(bottomMargin);
	}

	private void notifyListScrolled() {
		if (scrollListener instanceof ListScrollListener) {
			((ListScrollListener) scrollListener).onListScrolled(this);
		}
	}

	private void resetHeader() {
		int height = header.getHeaderHeight();
		// The header is already closed, so there is nothing to animate.
		if (height == 0)
			return;
		// While refreshing, a header at or below the threshold stays where it is.
		if (isRefreshing && height <= refreshHeight) {
			return;
		}

		int finalHeight = 0;
		// While refreshing, an over-pulled header settles at refreshHeight instead of closing. For
		// example, height 150 with refreshHeight 100 scrolls by -50 over 400 ms.
		if (isRefreshing && height > refreshHeight) {
			finalHeight = refreshHeight;
		}
		scrollMode = 0;
		// The Scroller's y value stands for the header height, which computeScroll copies into the
		// header on each frame.
		scroller.startScroll(0, height, 0, finalHeight - height, 400);
		invalidate();
	}

	private void resetFooter() {
		int bottomMargin = footer.getBottomMargin();
		if (bottomMargin > 0) {
			scrollMode = 1;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
			invalidate();
		}
	}

	final void startLoadMore() {
		// isLoading is set before the callback, so the release branch starts no second load until
		// stopLoadMore clears it.
		isLoading = true;
		footer.setState(PupaListViewFooter.STATE_LOADING);
		if (pageListener != null) {
			pageListener.onLoadMore();
		}
	}

	public void stopRefresh() {
		if (!isRefreshing)
			return;
		isRefreshing = false;
		// With isRefreshing cleared, resetHeader animates the header fully closed.
		resetHeader();
	}

	public void stopLoadMore() {
		if (isLoading == true) {
			isLoading = false;
			footer.setState(PupaListViewFooter.STATE_NORMAL);
		}
	}

	@Override
	public void computeScroll() {
		// This returns true while the animation runs; postInvalidate schedules the next frame,
		// which calls computeScroll again.
		if (scroller.computeScrollOffset()) {
			if ( scrollMode == 0) {
				header.setVisiableHeight(scroller.getCurrY());
			} else {
				footer.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
			notifyListScrolled();
		}
		super.computeScroll();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Cached before forwarding so the touch handler can compare it with
		// getLastVisiblePosition.
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret = false;
		// With pulling disabled, touches go straight to ListView.
		if (!scrollEnabled)
			return super.onTouchEvent(ev);

		// Seeds lastY when a gesture reaches this view without an ACTION_DOWN here, so the first
		// move gives a zero delta.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:

			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Header branch: runs at the top when the header is already open or the drag goes
			// down. Dividing by 1.8 damps the pull, so a 90 px drag opens the header by 50 px.
			if (getFirstVisiblePosition() == 0
					&& (header.getHeaderHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / 1.8f);
				notifyListScrolled();
			} else if (getLastVisiblePosition() == totalItemCount - 1
					&& (footer.getBottomMargin() > 0 || deltaY < 0)) {
				// Footer branch: runs when the last row shows and the footer is already stretched
				// or the drag goes up. The sign is flipped so an upward drag grows the margin.
				updateFooterHeight(-deltaY / 1.8f);
			}
			break;
		// Any other action, such as up or cancel, ends the gesture. A release past the threshold
		// starts refresh or load-more unless that one is still running, then the header or footer
		// springs back.
		default:
			lastY = -1;
			if (getFirstVisiblePosition() == 0) {
				
				if (pullRefreshEnabled && !isRefreshing
						&& header.getHeaderHeight() > refreshHeight) {
					// Set before onRefresh so that resetHeader keeps the header at refreshHeight
					// instead of closing it.
					isRefreshing = true;
					header.setState(PupaListViewHeader.STATE_REFRESHING);
					if (pageListener != null) {
						pageListener.onRefresh();
					}
				}
				resetHeader();
			} else if (getLastVisiblePosition() == totalItemCount - 1) {
				if (pullLoadEnabled && !isLoading && footer.getBottomMargin() > 50) {
					startLoadMore();
				}
				resetFooter();
			}
			break;
		}
		// Every event also reaches ListView, so normal scrolling and clicks still work.
		ret = super.onTouchEvent(ev);
		return ret;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// add the footer view only once
		if (!footerAdded) {
			// The footer is added before super.setAdapter so that it is part of the adapter
			// ListView wraps.
			footerAdded = true;
			addFooterView(footer);

		}
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		// The listener is only stored here; it receives the events forwarded from onScroll and
		// onScrollStateChanged.
		scrollListener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;

		// Disabling collapses the footer content to zero height and removes its click handler.
		// Enabling clears isLoading, restores the content and resets the footer state.
		if (!pullLoadEnabled) {
			footer.hideContent();

			footer.setOnClickListener(null);

		} else {
			isLoading = false;

			footer.showContent();

			footer.setState(PupaListViewFooter.STATE_NORMAL);

			footer.setOnClickListener(new ListRetryClickListener(this));

		}

	}

	public void setPullRefreshEnable(boolean enable) {

		pullRefreshEnabled = enable;

		if (!pullRefreshEnabled) {
			// INVISIBLE keeps the layout space. The header still follows drags, but it never
			// enters the ready or refreshing state.
			headerContent.setVisibility(View.INVISIBLE);
		} else {
			headerContent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Drops any pull in progress: the header and footer go back to their resting state.
	 */
	public void reset() {
		isRefreshing = false;
		isLoading = false;
		header.setState(PupaListViewHeader.STATE_NORMAL);
		// Heights are set directly here, without the Scroller animation.
		header.setVisiableHeight(0);
		footer.setState(PupaListViewFooter.STATE_NORMAL);
		footer.setBottomMargin(0);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void setScrollAble(boolean able) {
		this.scrollEnabled = able;
	}

	public void setXListViewListener(PupaPageListener l) {
		// Receives onRefresh and onLoadMore; when it is null, releases only change state.
		pageListener = l;
	}
}
