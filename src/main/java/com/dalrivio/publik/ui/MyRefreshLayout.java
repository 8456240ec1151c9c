/*
 * Vertical layout that turns scrolling to the end of its ListView into a next-page request and
 * shows a status line below it. The host calls onUpPromat while pages remain and noLoad at the
 * end; onLoad fires once and then waits until the host calls setLoading(false). Tapping the status
 * line starts a refresh when a refresh listener is set and none is running.
 */
package com.dalrivio.publik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivio.publik.R;

/**
 * 分页列表: holds a ListView; scrolling to its end asks for the next page while more are
 * promised (a line below the list tells the state).
 */
public class MyRefreshLayout extends LinearLayout {
    private OnLoadListener mOnLoadListener;
    private OnRefreshListener mOnRefreshListener;
    /**
     * mLoading and mRefreshing block repeat requests until the host resets them; mCanLoad starts
     * false, so nothing loads before onUpPromat.
     */
    private boolean mLoading, mRefreshing, mCanLoad;
    private TextView mFooter;

    public MyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFooter = new TextView(getContext());
        mFooter.setPadding(0, 16, 0, 16);
        mFooter.setVisibility(GONE);
        mFooter.setOnClickListener(v -> {
            if (mOnRefreshListener != null && !mRefreshing) {
                setRefreshing(true);
                mOnRefreshListener.onRefresh();
            }
        });
        // Added after the inflated children, so the line sits below the list.
        addView(mFooter);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only ListView children present at inflation get the scroll listener; views added
            // later are not watched.
            if (child instanceof ListView) ((ListView) child).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                    // Example: 20 rows, first visible 12, 8 visible gives 20 >= 20, so the last
                    // row is on screen and onLoad runs if allowed.
                    if (total > 0 && first + visible >= total && mCanLoad && !mLoading && mOnLoadListener != null) {
                        setLoading(true);
                        mOnLoadListener.onLoad();
                    }
                }
            });
        }
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
        // setLoading(false) leaves the status text as it was.
        if (loading) footer(R.string.vepub_loading_more);
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
    }

    /** No more pages; a tap on the line loads the list anew. */
    public void noLoad() {
        mCanLoad = false;
        footer(R.string.vepub_no_more);
    }

    /** More pages are there. */
    public void onUpPromat() {
        mCanLoad = true;
        footer(R.string.vepub_pull_up_more);
    }

    private void footer(int text) {
        mFooter.setText(text);
        mFooter.setVisibility(VISIBLE);
    }

    public interface OnLoadListener {
        void onLoad();
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
