/*
 * Subclasses supply the wrapped view and the test for being at the top. The base catches a
 * downward drag from the top in onInterceptTouchEvent, takes over the gesture, and fires
 * onPullDownToRefresh when the finger lifts; subclasses call startPullUpRefresh themselves. Two
 * flags keep the two requests apart until the matching complete method clears them.
 */
package com.lt.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Wraps a scrolling view and reports a pull down at its top (refresh) and, where the subclass
 * says so, a pull up at its end (load more). Each report waits for its complete call before the
 * next one.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private OnRefreshListener<T> listener;
    private boolean pullDownRefreshing;
    private boolean pullUpRefreshing;
    /**
     * -1 means no pull is being tracked, while any real y is 0 or more.
     */
    private float downY = -1;
    /**
     * The scaled touch slop, the distance a finger must move before the movement counts as a drag.
     */
    private final int touchSlop;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Whether the view shows its first item at the top, so that a pull down means refresh.
     */
    protected abstract boolean isReadyForPullDown();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public void onPullDownRefreshComplete() {
        pullDownRefreshing = false;
    }

    public void onPullUpRefreshComplete() {
        pullUpRefreshing = false;
    }

    protected void startPullUpRefresh() {
        // Does nothing while either request is still open or no listener is set.
        if (!pullUpRefreshing && !pullDownRefreshing && listener != null) {
            pullUpRefreshing = true;
            listener.onPullUpToRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The start point is kept only when the view is already at its top; otherwise -1
                // stops later moves from being intercepted.
                downY = isReadyForPullDown() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Takes the gesture from the child only for a downward drag beyond the slop. For
                // example, with a slop of 24, a down at 100 and a move to 130 give 30 > 24, so the
                // child stops scrolling and onTouchEvent gets the rest of the gesture.
                return downY >= 0 && ev.getY() - downY > touchSlop;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // The refresh fires on lift only if the total downward distance still exceeds the slop, so
        // a pull that went back up fires nothing.
        if (action == MotionEvent.ACTION_UP && downY >= 0 && ev.getY() - downY > touchSlop
                && !pullDownRefreshing && !pullUpRefreshing && listener != null) {
            pullDownRefreshing = true;
            listener.onPullDownToRefresh(this);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Reset when each gesture ends, so the next pull needs a fresh down at the top.
            downY = -1;
        }
        // Keeps receiving events while a pull is tracked; returning true for DOWN claims the rest
        // of a gesture that no child took.
        return downY >= 0 || action == MotionEvent.ACTION_DOWN;
    }
}
