/*
 * Drives page-by-page loading of a list. A scroll listener, attached with addOnScrollListener,
 * asks the callback for the next page once the end of the list is visible. The caller must report
 * each finished request with onRequstCompleted and the new page numbers with setPage, or no
 * further page is asked for.
 */
package com.pelvovik.utils.helper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.adapter.BasePageAdapter;

/**
 * 分页加载: asks for the next page when the last item comes into view and pages are left, one
 * request at a time; tells whether the last item is shown.
 */
public class PageDataHandler {

    public interface Callback {
        void queryData(int page);

        void isLastItem(boolean isEnd);
    }

    private final BasePageAdapter<?> mAdapter;
    private final Callback mCallback;
    /**
     * Both start at 1, so until setPage is called no next page is requested and the footer shows
     * the end.
     */
    private int mCurrentPage = 1, mLastPage = 1;
    private boolean mRequesting;

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            // Other layout managers get no paging, because only LinearLayoutManager provides the
            // last visible position here.
            if (!(manager instanceof LinearLayoutManager)) {
                return;
            }
            int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
            // items is the last index. With 20 items it is 19, so the test last >= 18 passes once
            // position 18, the second-to-last item, is visible.
            int items = mAdapter.getItemCount() - 1;
            mCallback.isLastItem(last >= items - 1 && mCurrentPage >= mLastPage);
            // mRequesting stops later scroll events from asking again until onRequstCompleted
            // clears it.
            if (last >= items - 1 && mCurrentPage < mLastPage && !mRequesting) {
                mRequesting = true;
                mCallback.queryData(mCurrentPage + 1);
            }
        }
    };

    public PageDataHandler(BasePageAdapter<?> adapter, Callback callback) {
        mAdapter = adapter;
        mCallback = callback;
    }

    public void setPage(int currentPage, int lastPage) {
        mCurrentPage = currentPage;
        mLastPage = lastPage;
    }

    /** What the list's footer shows. */
    public BasePageAdapter.FootLoading getLoading() {
        return mCurrentPage < mLastPage ? BasePageAdapter.FootLoading.LOADING : BasePageAdapter.FootLoading.LOADING_END;
    }

    public void onRequstCompleted() {
        mRequesting = false;
    }

    public void addOnScrollListener(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(mScrollListener);
    }

    public void removeOnScrollListener(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(mScrollListener);
    }
}
