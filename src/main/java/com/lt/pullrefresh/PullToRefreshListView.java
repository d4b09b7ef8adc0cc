/*
 * Wraps a plain ListView and listens to its scrolling. Pull down is allowed when the list is empty
 * or its first row sits fully at the top. With scroll loading on and more data flagged, showing
 * the last row starts a pull-up request.
 */
package com.lt.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A pull-to-refresh list: with scroll loading on and more data to come, reaching the last row
 * asks for the next page.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {
    private boolean scrollLoadEnabled;
    /**
     * Starts as true; callers set it to false after the last page so that the end of the list
     * stops asking for more.
     */
    private boolean hasMoreData = true;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setOnScrollListener(this);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView list = getRefreshableView();
        // The first row's top is compared with the top padding, so a row partly scrolled off does
        // not count as being at the top.
        return list.getCount() == 0 || (list.getFirstVisiblePosition() == 0
                && (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop()));
    }

    public void setScrollLoadEnabled(boolean enabled) {
        scrollLoadEnabled = enabled;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // onScroll may fire many times while the end is in view, and startPullUpRefresh ignores
        // the repeats until onPullUpRefreshComplete. For example, rows 15 to 19 of 20 in view give
        // 15 + 5 >= 20.
        if (scrollLoadEnabled && hasMoreData && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startPullUpRefresh();
        }
    }
}
