/*
 * The layout manager pairs the list with a PagerSnapHelper so each scroll settles on a single
 * item. When attached it hooks up the snap helper and a child-detach listener, and it removes the
 * listener when detached. A detached child is reported as released, with the direction of the last
 * vertical scroll. When scrolling stops, the snapped position is reported together with whether it
 * is the last item.
 */
package com.pelvovik.manager.layoutmanager;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.listener.OnViewPagerListener;

/**
 * 整页列表: one item per screen, snapping; tells when a page leaves and when one settles.
 */
public class LinearManager extends LinearLayoutManager {
    private final PagerSnapHelper mSnapHelper = new PagerSnapHelper();
    private OnViewPagerListener mListener;
    /**
     * The last vertical scroll delta; only scrollVerticallyBy sets it, so in a horizontal list it
     * stays 0.
     */
    private int mDrift;
    private final RecyclerView.OnChildAttachStateChangeListener mChildListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View v) {
        }

        @Override
        public void onChildViewDetachedFromWindow(View v) {
            if (mListener != null) {
                // Forward is any delta of 0 or more, so a release reported before any scroll
                // counts as forward.
                mListener.onPageRelease(mDrift >= 0, getPosition(v));
            }
        }
    };

    public LinearManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        mListener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // The snap helper is attached only when no fling listener is set, because attaching it
        // over another one throws IllegalStateException.
        if (view.getOnFlingListener() == null) {
            mSnapHelper.attachToRecyclerView(view);
        }
        // Paired with the removal in onDetachedFromWindow, so attaching again does not add a
        // second listener.
        view.addOnChildAttachStateChangeListener(mChildListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeOnChildAttachStateChangeListener(mChildListener);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE && mListener != null) {
            // An empty list has no snap view, so nothing is reported.
            View view = mSnapHelper.findSnapView(this);
            if (view != null) {
                int position = getPosition(view);
                // For 5 items, settling on position 4 reports it as the last page.
                mListener.onPageSelected(position, position == getItemCount() - 1);
            }
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        mDrift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }
}
