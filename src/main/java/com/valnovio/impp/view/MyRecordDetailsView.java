/*
 * Turns raw touch moves into header height, footer bottom margin or a one-row delete mode. One
 * Scroller animates the header or footer back, stepped frame by frame in computeScroll. Header and
 * footer states go 0 or 1 as a pull crosses its threshold, and 2 when refresh or loading starts;
 * stopRefresh and stopLoadMore end those phases. The header is added in init and the footer on the
 * first setAdapter call, so the delete logic unwraps a HeaderViewListAdapter to reach its
 * RecordListAdapter.
 */
package com.valnovio.impp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.valnovio.impp.R;
import com.valnovio.impp.helper.AmountFormat;

/**
 * A ListView with a pull-down header, a pull-up footer and a horizontal swipe that puts one row
 * into delete mode. A pull past the header threshold calls onRefreshDetails, and a pull past the footer
 * threshold calls onLoadMoreDetails.
 */
public class MyRecordDetailsView extends ListView implements
		AbsListView.OnScrollListener {

	/**
	 * Raw Y of the previous event in the gesture, or -1 between gestures. It is reset on up and
	 * moved forward on each move.
	 */
	private float downY = -1;
	/**
	 * Raw X of the last down event. It is never reset after that, so sideways distance is measured
	 * from the gesture's start.
	 */
	private float downX = -1;

	private Scroller scroller;
	private OnScrollListener scrollListener;
	/**
	 * Gets refresh and load-more calls. When it is null, states still change but no one is told.
	 */
	private DeleteListener xListViewListener;

	private XListViewHeader header;
	RelativeLayout headerContent;
	private TextView refreshTimeView;

	private XListViewFooter footer;

	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled;
	private boolean refreshing = false;
	private boolean loading;
	private boolean footerAdded = false;

	/**
	 * Header height a pull must exceed to refresh. It is not assigned in this class, and at 0 any
	 * visible header counts as past it.
	 */
	int pullRefreshHeight;
	
	/**
	 * Last count from onScroll, including header and footer rows, used to tell when the final row
	 * is visible.
	 */
	private int totalItemCount;
	/**
	 * While true, choicePosition holds the row put into delete mode; the next down event ends the
	 * mode.
	 */
	private boolean inChoiceMode;
	private int choicePosition;

	/**
	 * Tells computeScroll whether the scroller's Y drives the header height or the footer margin.
	 */
	private int scrollDirection;

	public MyRecordDetailsView(Context context) {
		super(context);
		init(context);
	}

	public MyRecordDetailsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyRecordDetailsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		super.setOnScrollListener(this);
		header = new XListViewHeader(context);
		headerContent = (RelativeLayout) header.findViewById(R.id.xlistview_header_content);
		refreshTimeView = (TextView) header.findViewById(R.id.xlistview_header_time);
		// The label starts at construction time until setRefreshTime replaces it.
		refreshTimeView.setText(AmountFormat.getCurrentTime());
		addHeaderView(header);
		footer = new XListViewFooter(context);
		ViewTreeObserver observer = header.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new RecordDetailsLayoutListener(this));
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;
		// Only the header's content is hidden. The header can still be pulled open, but no state
		// change or refresh follows.
		if (!pullRefreshEnabled) {
			headerContent.setVisibility(View.INVISIBLE);
		} else {
			headerContent.setVisibility(View.VISIBLE);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		if (!pullLoadEnabled) {
			footer.hide();
			footer.setOnClickListener(null);
		} else {
			// Enabling clears any running load and resets the footer to state 0.
			loading = false;
			footer.show();
			footer.setState(0);
			footer.setOnClickListener(new RecordDetailsClickListener(this));
		}
	}

	public void stopRefresh() {
		// Once refreshing is false, resetHeader animates the header fully closed.
		if (refreshing == true) {
			refreshing = false;
			resetHeader();
		}
	}

	public void stopLoadMore() {
		if (loading == true) {
			loading = false;
			footer.setState(0);
		}
	}

	public void setRefreshTime(String time) {
		refreshTimeView.setText(time);
	}

	private void notifyScrollListener() {
		if (scrollListener instanceof ListViewScrollListener2) {
			((ListViewScrollListener2) scrollListener).onListScrolled(this);
		}
	}

	private void updateHeaderHeight(float delta) {
		// delta arrives already divided by OFFSET_RADIO. setSelection(0) keeps the list pinned to
		// the top while the header grows.
		header.setVisiableHeight((int) delta
				+ header.getVisibleHeight());
		if (pullRefreshEnabled && !refreshing) {
			if (header.getVisibleHeight() > pullRefreshHeight) {
				header.setState(1);
			} else {
				header.setState(0);
			}
		}
		setSelection(0);
	}

	private void resetHeader() {
		int height = header.getVisibleHeight();
		// Skips when the header is closed, or when a refresh runs and the header is already at or
		// below the threshold. Example: height 180, threshold 120 while refreshing scrolls by -60
		// over 400 ms.
		if (height == 0 || (refreshing && height <= pullRefreshHeight)) {
			return;
		}
		int finalHeight = 0;
		if (refreshing && height > pullRefreshHeight) {
			finalHeight = pullRefreshHeight;
		}
		scrollDirection = SCROLL_DIRECTION_HEADER;
		scroller.startScroll(0, height, 0, finalHeight - height, 400);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		// Footer pulls are tracked as a bottom margin with a fixed 50 px threshold for state 1.
		int height = footer.getBottomMargin() + (int) delta;
		if (pullLoadEnabled && !loading) {
			if (height > 50) {
				footer.setState(1);
			} else {
				footer.setState(0);
			}
		}
		footer.setBottomMargin(height);
	}

	private void resetFooter() {
		int height = footer.getBottomMargin();
		// Always animates to 0; unlike the header, the footer keeps no resting height while
		// loading.
		if (height > 0) {
			scrollDirection = SCROLL_DIRECTION_FOOTER;
			scroller.startScroll(0, height, 0, -height, 400);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		// postInvalidate asks for another frame until the scroller finishes.
		if (scroller.computeScrollOffset()) {
			if (scrollDirection == SCROLL_DIRECTION_HEADER) {
				header.setVisiableHeight(scroller.getCurrY());
			} else {
				footer.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
			notifyScrollListener();
		}
		super.computeScroll();
	}

	public void setXListViewListener(DeleteListener l) {
		xListViewListener = l;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Stored before forwarding, so the pull logic knows the list length even with no outer
		// listener.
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
		// Seeds the start point from the first event seen when no down was recorded.
		if (downY == -1) {
			downY = ev.getRawY();
		}
		if (downX == -1) {
			downX = ev.getRawX();
		}
		int touchY = (int) ev.getY();
		int touchX = (int) ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			downX = ev.getRawX();
			// A touch during delete mode only ends that mode. Returning false declines the rest of
			// the gesture, so it neither scrolls nor clicks.
			if(inChoiceMode){
				RecordListAdapter adapter = (RecordListAdapter) ((HeaderViewListAdapter)getAdapter()).getWrappedAdapter();
				adapter.setDeleteMode(choicePosition,false);
				inChoiceMode = false;
				return false;
			}
			break;
		case MotionEvent.ACTION_UP:
			downY = -1;
			// If the adapter has already left delete mode, the view drops its own flag and skips
			// the pull handling.
			if(inChoiceMode){
				RecordListAdapter adapter = (RecordListAdapter) ((HeaderViewListAdapter)getAdapter()).getWrappedAdapter();
				if(!adapter.isDeleteMode()){
					inChoiceMode = false;
					return false;
				}
			}
			// At the top, a header past the threshold starts a refresh (state 2), then settles at
			// the threshold or closes. At the bottom, the footer does the same with its 50 px
			// margin.
			if (getFirstVisiblePosition() == 0) {
				if (pullRefreshEnabled
						&& header.getVisibleHeight() > pullRefreshHeight) {
					refreshing = true;
					header.setState(2);
					if (xListViewListener != null) {
						xListViewListener.onRefreshDetails();
					}
				}
				resetHeader();
			} else if (getLastVisiblePosition() == totalItemCount - 1) {
				if (pullLoadEnabled && footer.getBottomMargin() > 50) {
					startLoadMore();
				}
				resetFooter();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - downY;
			float deltaX = ev.getRawX() - downX;
			// A sideways drag of more than 100 px, less than 50 px up or down since the last move,
			// puts the row under the finger into delete mode.
			if((deltaX > 100 || deltaX < -100) && (deltaY > -50 && deltaY < 50) && !inChoiceMode){
					// pointToPosition takes view coordinates, so the local X and Y are used. The
					// event is declined even when no row is hit.
					int choicePosition = pointToPosition(touchX,touchY);
					if(choicePosition != -1){
						this.choicePosition = choicePosition;
						RecordListAdapter adapter = (RecordListAdapter) ((HeaderViewListAdapter)getAdapter()).getWrappedAdapter();
						adapter.setDeleteMode(choicePosition,true);
						inChoiceMode = true;
					}
					return false;
			}
			// Later moves measure deltaY from this point, so each move adds only its own
			// increment.
			downY = ev.getRawY();
			if (getFirstVisiblePosition() == 0
					&& (header.getVisibleHeight() > 0 || deltaY > 0)) {
				// A 90 px drag grows the header by 50 px, since 90 / 1.8 = 50.
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				notifyScrollListener();
			} else if (getLastVisiblePosition() == totalItemCount - 1
					&& (footer.getBottomMargin() > 0 || deltaY < 0)) {
				// The sign is flipped so that an upward drag, which has a negative deltaY, grows
				// the footer.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	final void startLoadMore() {
		loading = true;
		footer.setState(2);
		if (xListViewListener != null) {
			xListViewListener.onLoadMoreDetails();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added only once and before the adapter, so repeated setAdapter calls do
		// not stack footers.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}
	private static final int SCROLL_DIRECTION_HEADER = 0;
	private static final int SCROLL_DIRECTION_FOOTER = 1;

	private final static float OFFSET_RADIO = 1.8f;
}
