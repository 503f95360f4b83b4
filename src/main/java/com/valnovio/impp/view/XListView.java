/*
 * Extends ListView with pull-down-to-refresh and pull-up-to-load-more. Touch moves stretch the
 * header's height or the footer's bottom margin by 1/1.8 of the finger travel. On release, a
 * header taller than refreshThreshold starts onRefresh and a footer margin over 50 px starts
 * onLoadMore on the ListRefreshCallback, and a Scroller animates the header or footer back. The
 * list registers itself as its own scroll listener to track totalItemCount, and forwards scroll
 * events to the listener set through setOnScrollListener. Callers end each cycle with stopRefresh
 * or stopLoadMore.
 */
package com.valnovio.impp.view;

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

public class XListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * -1 means no reference point yet; the next touch event takes its own Y, so its delta is 0.
     */
    private float lastY = -1;
    private Scroller mScroller;
    private OnScrollListener mScrollListener;
    private ListRefreshCallback mListener;
    private boolean pullLoadEnabled;
    private boolean pullRefreshEnabled = true;
    private boolean loading;
    private boolean refreshing = false;
    private XListViewHeader mHeaderView;
    RelativeLayout mHeaderContent;
    private TextView mHeaderTime;
    /**
     * Selects what the running Scroller drives: 0 is the header height, 1 is the footer margin.
     */
    private int scrollTarget;
    private boolean footerAdded = false;
    private int totalItemCount;
    private XListViewFooter mFooterView;
    /**
     * Header height needed to trigger a refresh. It is package-private and never assigned in this
     * class, so it starts at 0.
     */
    int refreshThreshold;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
    	mScroller = new Scroller(context, new DecelerateInterpolator());
        // Binds super's listener to this list. The overridden setOnScrollListener only stores a
        // caller's listener, so this registration is never replaced.
        super.setOnScrollListener(this);
        mHeaderView = new XListViewHeader(context);
        mHeaderContent = (RelativeLayout) mHeaderView.findViewById(R.id.xlistview_header_content);
        mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
        mHeaderTime.setText(AmountFormat.getCurrentTime());
        // The header is added at once; the footer is created here but is added only in setAdapter.
        addHeaderView(mHeaderView);
        mFooterView = new XListViewFooter(context);
        mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new XListViewLayoutListener(this));
    }

    private void notifyListenerScroll() {
    	if(mScrollListener instanceof ListViewScrollListener) {
    		((ListViewScrollListener)mScrollListener).onViewScrolled(this);
    	}
    }

    private void resetHeader() {
        int height = mHeaderView.getVisibleHeight();
        // 高度为０，或正在刷新且未超过刷新高度时不需要改变
        if (height == 0 || (refreshing && height <= refreshThreshold)) {
            return;
        }
        scrollTarget = 0; 
        int finalHeight = 0;
        // While refreshing, the header settles at refreshThreshold instead of 0: a height of 150
        // with a threshold of 100 animates by -50 over 400 ms.
        if (refreshing && height > refreshThreshold) {
            finalHeight = refreshThreshold;
        }
        mScroller.startScroll(0, height, 0, finalHeight - height, 400);
        invalidate();
    }

    private void resetFooter() {
        int bottomMargin = mFooterView.getBottomMargin();
        if (bottomMargin > 0) {
        	scrollTarget = 1;
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
            invalidate();
        }
    }

    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Each frame writes the Scroller's current value into the view picked by scrollTarget.
            // postInvalidate asks for the next frame until computeScrollOffset returns false.
            if (scrollTarget == 0) {
            	mHeaderView.setVisiableHeight(mScroller.getCurrY());
            } else {
            	mFooterView.setBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
            notifyListenerScroll();
        }
        super.computeScroll();
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (lastY == -1) {
            lastY = event.getRawY();
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = event.getRawY();
            break;           
        case MotionEvent.ACTION_MOVE:
            float deltaY = event.getRawY() - lastY;
            lastY = event.getRawY();
            // A header drag applies only when the first row is at the top and either the header is
            // visible or the finger moves down; a 90 px finger move changes the height by 50 px.
            if ((this.getFirstVisiblePosition() == 0) && 
            	((mHeaderView.getVisibleHeight() > 0) || (deltaY > 0.0F))) {
                updateHeaderHeight(deltaY / 1.8F);
                notifyListenerScroll();
            } else if ((this.getLastVisiblePosition() == this.totalItemCount - 1)
                && ((this.mFooterView.getBottomMargin() > 0) || (deltaY < 0.0F))) {
                updateFooterHeight(-deltaY / 1.8F);
            }
            break;
        // Any other action, such as release or cancel, ends the drag and decides between refresh
        // and load more.
        default:
            lastY = -1;
            if (getFirstVisiblePosition() == 0) {
                // invoke refresh
                if (pullRefreshEnabled && mHeaderView.getVisibleHeight() > refreshThreshold) {
                    refreshing = true;
                    mHeaderView.setState(2);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                }
                resetHeader();
            } else if (getLastVisiblePosition() == totalItemCount - 1) {
                // invoke load more.
                if (pullLoadEnabled && mFooterView.getBottomMargin() > 50) {
                	startLoadMore();
                }
                resetFooter();
            }
            break;
        }
        return super.onTouchEvent(event);
    }

    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    	// Kept for the last-row checks in onTouchEvent.
    	this.totalItemCount = totalItemCount;
        if (mScrollListener != null) {
        	mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
        	mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public void setAdapter(ListAdapter adapter) {
        if (!footerAdded) {
            footerAdded = true;
            // Added once, before super.setAdapter, since ListView on older platform releases
            // accepts footers only before an adapter is set.
            addFooterView(mFooterView);
        }
        super.setAdapter(adapter);
    }

    public void setOnScrollListener(OnScrollListener listener) {
    	this.mScrollListener = listener;
    }

    public void setPullLoadEnable(boolean pullLoadEnable) {
        this.pullLoadEnabled = pullLoadEnable;
        // Disabling hides the footer content and drops its click handler. Enabling clears any
        // stale loading flag, shows the normal hint and lets a footer click start loading.
        if (false == this.pullLoadEnabled) {
        	mFooterView.hide();
        	mFooterView.setOnClickListener(null);
        } else {
        	this.loading = false;
        	mFooterView.show();
        	mFooterView.setState(0);
        	mFooterView.setOnClickListener(new XListViewFooterListener(this));
        }
    }

    public void setPullRefreshEnable(boolean pullRefreshEnable) {
    	pullRefreshEnabled = pullRefreshEnable;
        if (!pullRefreshEnabled) {
        	mHeaderContent.setVisibility(View.INVISIBLE);
        } else {
        	mHeaderContent.setVisibility(View.VISIBLE);
        }
    }

    public void setRefreshTime(String time) {
        this.mHeaderTime.setText(time);
    }

    public void setXListViewListener(ListRefreshCallback listener) {
        this.mListener = listener;
    }

    final void startLoadMore() {
    	loading = true;
    	mFooterView.setState(2);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    public void stopRefresh() {
        // With refreshing cleared, resetHeader animates the header from its current height back to
        // 0.
        if (refreshing == true) {
        	refreshing = false;
            resetHeader();
        }
    }

    public void stopLoadMore() {
        if (loading == true) {
        	loading = false;
        	mFooterView.setState(0);
        }
    }

    private void updateFooterHeight(float deltaHeight) {
        int bottomMargin = mFooterView.getBottomMargin() + (int) deltaHeight;
        // The footer hint flips to ready above 50 px, but not while a load is running or loading
        // is disabled.
        if (pullLoadEnabled && !loading) {
            if (bottomMargin > 50) {
            	mFooterView.setState(1);
            } else {
            	mFooterView.setState(0);
            }
        }
        mFooterView.setBottomMargin(bottomMargin);
    }

    private void updateHeaderHeight(float deltaHeight) {
    	mHeaderView.setVisiableHeight((int) deltaHeight + mHeaderView.getVisibleHeight());
        if (pullRefreshEnabled && !refreshing) {
            if (mHeaderView.getVisibleHeight() > refreshThreshold) {
            	mHeaderView.setState(1);
            } else {
            	mHeaderView.setState(0);
            }
        }
        // Keeps the list pinned to its first row while the header grows.
        setSelection(0);
    }

}
