// Stands in for SmartRefreshLayout 1.x (version 1 is not served by Maven Central): a container of
// one scrolling view. Pulling down at the top (past a quarter of its height) refreshes, pulling up
// at the end loads more when that is enabled; each calls its listener once until finished.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;
	private boolean refreshing, loading, enableLoadMore = true, noMoreData;
	private float downY;

	public SmartRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
		return this;
	}

	public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
		return this;
	}

	public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
		enableLoadMore = enabled;
		return this;
	}

	// look-and-feel settings of the real layout; the stand-in has one way to drag
	public SmartRefreshLayout setEnableLoadMoreWhenContentNotFull(boolean enabled) {
		return this;
	}

	public SmartRefreshLayout setEnableOverScrollDrag(boolean enabled) {
		return this;
	}

	public SmartRefreshLayout setEnableAutoLoadMore(boolean enabled) {
		return this;
	}

	public SmartRefreshLayout setEnableOverScrollBounce(boolean enabled) {
		return this;
	}

	public SmartRefreshLayout setEnableFooterFollowWhenLoadFinished(boolean enabled) {
		return this;
	}

	/** Refreshes as if pulled down. */
	public boolean autoRefresh() {
		if (refreshing) {
			return false;
		}
		refreshing = true;
		noMoreData = false;
		if (refreshListener != null) {
			refreshListener.onRefresh(this);
		}
		return true;
	}

	private void loadMore() {
		if (!loading && !noMoreData && enableLoadMore) {
			loading = true;
			if (loadMoreListener != null) {
				loadMoreListener.onLoadMore(this);
			}
		}
	}

	@Override
	public RefreshLayout finishRefresh() {
		return finishRefresh(0);
	}

	@Override
	public RefreshLayout finishRefresh(int delayed) {
		refreshing = false;
		return this;
	}

	@Override
	public RefreshLayout finishLoadMore(int delayed) {
		loading = false;
		return this;
	}

	@Override
	public RefreshLayout setNoMoreData(boolean noMoreData) {
		this.noMoreData = noMoreData;
		return this;
	}

	@Override
	public boolean isRefreshing() {
		return refreshing;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && getChildCount() > 0) {
			View content = getChildAt(0);
			float dy = ev.getY() - downY;
			return (dy > 0 && !content.canScrollVertically(-1)) || (dy < 0 && enableLoadMore && !content.canScrollVertically(1));
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dy = ev.getY() - downY;
			if (dy > getHeight() / 4f) {
				autoRefresh();
			} else if (-dy > getHeight() / 4f) {
				loadMore();
			}
		}
		return true;
	}
}
