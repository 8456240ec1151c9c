// Stands in for SmartRefreshLayout 1.x's RefreshLayout (version 1 is not served by Maven Central):
// the refresh container as its listeners see it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
	RefreshLayout finishRefresh();

	RefreshLayout finishRefresh(int delayed);

	RefreshLayout finishLoadMore(int delayed);

	RefreshLayout setNoMoreData(boolean noMoreData);

	boolean isRefreshing();
}
